/*
 * A fixed string resource id, kept as a plain static int.
 */
package app.resid;

public abstract class StringIds {

    public static int titleStringId = 2131689626;

}
