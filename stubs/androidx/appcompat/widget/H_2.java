// Stand-in: AppCompat has no class of this name. It hands on to androidx.core's ContextCompat.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class H_2 {

    private static final H_2 INSTANCE = new H_2();

    private H_2() {
    }

    public static H_2 g() {
        return INSTANCE;
    }

    public Drawable i(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
