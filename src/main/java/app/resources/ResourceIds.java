/*
 * Exposes three integer identifiers as public static, non-final fields that any code can reassign.
 */
package app.resources;

// Raw Android resource identifiers.
public abstract class ResourceIds {
    public static int firstResourceId = 2131230893;
    public static int secondResourceId = 2131231087;
    public static int thirdResourceId = 2131231165;
}
