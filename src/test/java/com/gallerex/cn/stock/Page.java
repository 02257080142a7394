/*
 * Acts as the page and the network for tests: Robolectric's WebView runs no page, so links,
 * finished loads and load errors are handed straight to the WebViewClient that MainActivity set.
 * open() mirrors a real WebView, which loads a link only when the client does not take it, and
 * then runs the main looper so posted work has happened before assertions. lastUrl() reads the
 * shadow's record of the last loadUrl argument, which is how tests see both page loads and
 * javascript: calls into the page.
 */
package com.gallerex.cn.stock;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

/**
 * Plays the page's part: hands links, loads and load errors to the WebView's own client.
 */
final class Page {

    private Page() {
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(app.resid.ViewIds.webViewId);
    }

    static WebViewClient client(MainActivity activity) {
        // Looked up on every call, so a client the activity replaces is always the one used.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    static String lastUrl(MainActivity activity) {
        // This includes javascript: URLs, so after a bridge answer it returns the call rather than
        // the page address.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Only the URL and the main-frame flag vary between calls; every request is a GET with a user
     * gesture, no redirect and no headers.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** A link the page follows, e.g. "forexmaster://fdt/getShellVersion". */
    static void open(MainActivity activity, String url) {
        // true means the app handled the link itself; false leaves it to the WebView.
        if (!client(activity).shouldOverrideUrlLoading(webView(activity), request(url, true))) {
            // Not taken by the app: the WebView loads the link itself.
            webView(activity).loadUrl(url);
        }
        // Runs work the client posted to the main thread, such as toasts or delayed loads, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void finished(MainActivity activity, String url) {
        // Unlike open(), this does not idle the looper: the client's view changes are expected to
        // happen synchronously.
        client(activity).onPageFinished(webView(activity), url);
    }

    static void failed(MainActivity activity, String url) {
        // Defaults to a main-frame failure, the only kind that may start the host failover.
        failed(activity, url, true);
    }

    /** mainFrame false: an image, script or other part of the page failed. */
    static void failed(MainActivity activity, String url, boolean mainFrame) {
        // Every error is reported as a failed host lookup with a fixed description, so tests vary
        // only the URL and the frame.
        client(activity).onReceivedError(webView(activity), request(url, mainFrame), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }
}
