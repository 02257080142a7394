package app.resid;

public abstract class ViewIds {

    public static int imageId = 2131230805;

    public static int dividerId = 2131231043;

    public static int buttonId = 2131231044;

    public static int messageTextId = 2131231153;

    public static int iconId = 2131231166;

}
