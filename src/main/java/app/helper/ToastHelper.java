/*
 * A process-wide singleton that shows black-styled toasts through Toaster and exposes the app and
 * OS version strings. Its context starts null and must be set through setContext before getContext
 * or getAppVersionName are used. The toast methods don't need it.
 */
package app.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.BlackToastStyle;

public class ToastHelper {

    private Context context;
    private static ToastHelper instance;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showShortToast(String msg){
        final ToastParams params = new ToastParams();
        // 短吐司显示
        params.duration = Toast.LENGTH_SHORT;
        params.text = msg;
        params.style = new BlackToastStyle();
        Toaster.show(params);
    }

    public void showLongToast(String msg){
        final ToastParams params = new ToastParams();
        // 长吐司显示
        params.duration = Toast.LENGTH_LONG;
        params.text = msg;
        params.style = new BlackToastStyle();
        Toaster.show(params);
    }

    public String getAppVersionName() {
        String versionName = null;
        // Throws if setContext was never called, since context is dereferenced directly. Returns
        // null when the package lookup fails.
        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getOsVersion() {
        // The user-visible release string, for example "13", not the API level.
        return Build.VERSION.RELEASE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ToastHelper() {

    }
}
