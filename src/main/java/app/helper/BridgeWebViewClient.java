/*
 * Drives the app's WebView: it hides the loading and error overlays when a page finishes, moves to
 * the next host when the main page of the current host fails, and turns navigations to the bridge
 * scheme into native actions. The activity and appContext fields must be set before the WebView
 * uses this client, because every callback dereferences activity. The callbacks share noError:
 * each navigation passed to shouldOverrideUrlLoading sets it, a main-frame failure clears it, and
 * onPageFinished then leaves the error view up. Ordinary URLs are loaded by the client itself.
 */
package app.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.WebViewBridge;

import com.gallerex.cn.stock.MainActivity;

public class BridgeWebViewClient extends WebViewClient {

    public MainActivity activity;
    public Context appContext;
    /**
     * True until a main-frame load of the current host fails. It is set back to true at the start
     * of every shouldOverrideUrlLoading call, so a failure only lasts until the next navigation.
     */
    public boolean noError = true;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The loading indicator is hidden on every finish, failed pages included. The error view
        // is hidden only if no main-frame error cleared noError after the last navigation.
        activity.loadingView.setVisibility(View.GONE);
        if (noError) {
            activity.errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Uri uri = request.getUrl();
        String host = uri.getHost();
        // Only the page itself counts: a failed image or script leaves the page and its host as they are.
        if (host == null || !request.isForMainFrame()) {
            return;
        }
        // Failures on the bridge host are ignored. A failure counts only when activity.currentHost
        // contains the failing host.
        if (!host.equals("fdt")) {
            if (activity.currentHost.contains(host)) {
                noError = false;
                Log.d("TAG", "onReceivedError: ");
                // hostIndex is advanced before showErrorState runs, so the activity's error
                // handling already sees the next index, for example 1 after a failure at 0.
                activity.hostIndex += 1;
                activity.showErrorState();
            }
        }
    }

    /**
     * Always returns true, so the WebView never navigates on its own. Bridge URLs go to
     * WebViewBridge and every other URL is reloaded through view.loadUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        noError = true;
        Uri uri = request.getUrl();
        String urlString = uri.toString();

        String scheme = uri.getScheme();
        // A URL is a bridge call when its scheme contains the marker and its host is exactly
        // "fdt". For example, such a URL with path /loginTimeout?accountId=7 reaches
        // saveLoginTimeout with "7".
        boolean isBridgeUrl = scheme != null && scheme.contains("forexmaster") && "fdt".equals(uri.getHost());

        if (isBridgeUrl) {
            // Only the portal's own pages are answered, not outside sites opened from them.
            if (!activity.isPortalPage(view.getUrl())) {
                return true;
            }
            // Actions are matched by substring on the whole URL in this order, so the first
            // matching branch wins. A bridge URL that matches no branch is still consumed and
            // nothing happens. A query parameter missing from the URL reaches WebViewBridge as
            // null.
            if (urlString.contains("://fdt/changeenv")) {
                String env = uri.getQueryParameter("env");
                WebViewBridge.saveEnvironment(activity, view, env);
            } else if (urlString.contains("://fdt/loginTimeout")) {
                String accountId = uri.getQueryParameter("accountId");
                WebViewBridge.saveLoginTimeout(activity, accountId);
            } else if (urlString.contains("://fdt/getShellVersion")) {
                String data = uri.getQueryParameter("data");
                WebViewBridge.uploadShellVersion(activity, view);
            } else if (urlString.contains("://fdt/H5Crash")) {
                String msg = uri.getQueryParameter("msg");
                String file = uri.getQueryParameter("file");
                String line = uri.getQueryParameter("line");
                String col = uri.getQueryParameter("col");
                String error = uri.getQueryParameter("error");
                WebViewBridge.reportH5Crash(activity, msg, error, file, line, col);
            } else if (urlString.contains("://fdt/statusBar")) {
                String hide = uri.getQueryParameter("hide");
                String landscape = uri.getQueryParameter("landscape");
                WebViewBridge.setFullscreen(activity, hide);
                WebViewBridge.setOrientation(activity, landscape);
            } else if (urlString.contains("://fdt/outsidewebview")) {
                String url = uri.getQueryParameter("url");
                WebViewBridge.openBrowser(activity, url);
            } else if (urlString.contains("://fdt/insidewebview")) {
                String url = uri.getQueryParameter("url");
                WebViewBridge.doNothing(activity, url);
            } else if (urlString.contains("://fdt/callCamera")) {
                String index = uri.getQueryParameter("index");
                WebViewBridge.checkCameraPermission(appContext, activity);
            } else if (urlString.contains("://fdt/callAlbum")) {
                String index = uri.getQueryParameter("index");
                WebViewBridge.checkStoragePermission(appContext, activity);
            } else if (urlString.contains("://fdt/commonDeepLink")) {
                String type = uri.getQueryParameter("type");
            } else if (urlString.contains("://fdt/updateGoBack")) {
                String goBackValue = uri.getQueryParameter("goBack");
                // Only the exact value "1" enables web back navigation. "true", "0" or a missing
                // parameter all disable it.
                boolean goBack = "1".equals(goBackValue);
                WebViewBridge.setWebBackEnabled(activity, goBack);
            }
            // Handled here: the WebView itself can't load this scheme and would show an error page.
            return true;
        } else {
            // Non-bridge URLs, including those on other hosts, are loaded into this same WebView
            // rather than an outside browser.
            view.loadUrl(urlString);
            return true;
        }
    }
}
