// Stand-in for the Toaster toast library, which no registry here serves: only the members this app calls.
package com.hjq.toast;

import com.hjq.toast.style.BlackToastStyle;

public class ToastParams {

    public CharSequence text;

    public int duration;

    public BlackToastStyle style;
}
