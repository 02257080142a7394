/*
 * Fixed layout resource ids; PermissionRequestHandler inflates the popup layout from
 * rationalePopupLayoutId.
 */
package app.resid;

public abstract class LayoutIds {

    public static int webLayoutId = 2131427356;

    public static int rationalePopupLayoutId = 2131427430;

}
