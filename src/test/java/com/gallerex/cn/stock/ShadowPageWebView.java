/*
 * Keeps the last URL loaded that is not a javascript: URL and returns it from getUrl, so a test
 * that runs script through loadUrl still reads the page's address. Every call still reaches the
 * base shadow.
 */
package com.gallerex.cn.stock;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, with getUrl() as a device gives it: a javascript: URL runs in the page
 * and leaves the page's URL as it is.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    private String page;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // A javascript: URL leaves page unchanged but is still passed to super below, so the base
        // shadow sees every load.
        if (!url.startsWith("javascript:")) {
            page = url;
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    @Override
    protected String getUrl() {
        // Null until a URL that is not a javascript: URL has been loaded.
        return page;
    }
}
