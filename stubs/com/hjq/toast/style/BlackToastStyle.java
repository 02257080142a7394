// Stand-in for the Toaster toast library, which no registry here serves: only the members this app calls.
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Light text on a dark rounded background.
 */
public class BlackToastStyle {

    /**
     * In the Toaster library, createView takes only a Context and the text is set afterwards; this
     * stub takes the text and sets it here.
     */
    public View createView(Context context, CharSequence text) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE000000);
        background.setCornerRadius(10 * density);
        TextView textView = new TextView(context);
        textView.setBackground(background);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        int padding = (int) (12 * density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setText(text);
        return textView;
    }
}
