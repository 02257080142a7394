// Stand-in for the R class that an Android build generates from androidx.core's resources: Debian's
// aapt cannot compile those against its framework, which lacks android:lStar. Only the members that
// androidx.core's ColorStateListInflaterCompat reads; the app defines no attributes of its own, so
// alpha and lStar are read from the framework's attributes.
package androidx.core;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int alpha = android.R.attr.alpha;
        public static final int lStar = android.R.attr.lStar;
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 1;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 2;
    }
}
