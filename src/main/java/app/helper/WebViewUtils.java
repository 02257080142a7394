/*
 * Helpers for the app's WebView. One builds and loads a javascript: URL that calls a function on
 * the page's fdt.jsBridge object. The other applies a fixed set of settings.
 */
package app.helper;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URLEncoder;

public abstract class WebViewUtils {

    /**
     * callJsFunction("onResult", "a b", view) loads javascript:fdt.jsBridge.onResult('a+b'), so
     * the page gets form-encoded text it must decode. A null param calls the function with no
     * arguments. function is inserted as given.
     */
    public static void callJsFunction(String function, String param, WebView webView) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:")
                .append("fdt.jsBridge").append(".")
                .append(function).append("(");
        if (param != null){
            stringBuilder.append("'").append(URLEncoder.encode(param)).append("'");
        }
        stringBuilder.append(")");

        webView.loadUrl(stringBuilder.toString());
    }

    public static void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        //与js交互
        webSettings.setJavaScriptEnabled(true);
        //关闭文字缩放
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        //默认缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

    }
}
