/*
 * Fixed view ids; messageTextId finds the text view inside the rationale popup layout.
 */
package app.resid;

public abstract class ViewIds {

    public static int loadingImageId = 2131230805;

    public static int errorViewId = 2131231043;

    public static int retryButtonId = 2131231044;

    public static int messageTextId = 2131231153;

    public static int webViewId = 2131231166;

}
