/*
 * Runs MainActivity under Robolectric as Android would start it, then plays the page through Page,
 * which calls the WebView client the activity installed, and checks what the activity loads,
 * shows, saves or starts. Each test begins with a fresh activity from start(), but saved
 * preferences are shared by every activity in the same test, which the restart checks rely on.
 * Expected URLs end in a t parameter holding the current date, so the constants are built from the
 * clock when the class loads. A run that crosses midnight between class loading and start() would
 * therefore expect the wrong URL.
 */
package com.gallerex.cn.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;

import app.resid.ViewIds;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as Android starts it, and the page's links through the WebView's client.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
     * hyphens, so every expected host URL and the crash time prefix share this one value.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    /**
     * Hosts in failover order: PORTAL_A has index 0 and is loaded at start and after env=prod, and
     * PORTAL_B has index 1; the third host appears only inline in the failover test.
     */
    private static final String PORTAL_A = "https://web.portal-a.example?t=" + TODAY;
    private static final String PORTAL_B = "https://web.portal-b.example?t=" + TODAY;
    /**
     * Loaded for any env other than prod; unlike the portals it uses http.
     */
    private static final String STAGING = "http://staging.portal-a.example?t=" + TODAY;

    private static MainActivity start() {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the WebView, its client and the first load are all in place before any test acts.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences settings(MainActivity activity) {
        // The activity's private "setting" file; the tests read the keys env, loginTimeOut and
        // h5Crash from it.
        return activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private static View errorView(MainActivity activity) {
        return activity.findViewById(ViewIds.errorViewId);
    }

    private static Button retryButton(MainActivity activity) {
        return activity.findViewById(ViewIds.retryButtonId);
    }

    /** The JSON inside javascript:fdt.jsBridge.<function>('...'). */
    private static JSONObject jsArgument(String url, String function) throws Exception {
        // The activity answers the page by loading a javascript: URL that calls a bridge function
        // with one quoted argument; this rebuilds that call's opening.
        String prefix = "javascript:fdt.jsBridge." + function + "('";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        // The substring drops the prefix and the closing quote and parenthesis (length minus 2),
        // then URL-decodes before parsing, so the activity must URL-encode its JSON: for example
        // '%7B%7D' gives {}.
        return new JSONObject(URLDecoder.decode(url.substring(prefix.length(), url.length() - 2), "UTF-8"));
    }

    @Test
    public void startSetsUpTheWebViewAndLoadsTheFirstHost() {
        MainActivity activity = start();
        WebSettings settings = Page.webView(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // 100 is the text zoom percentage, so page text is not scaled.
        assertEquals(100, settings.getTextZoom());
        // The activity appends this marker to the default user agent; only the ending is checked
        // because the default part depends on the SDK.
        assertTrue(settings.getUserAgentString().endsWith(" deepLinkEnable version/1.0.0"));
        assertEquals(PORTAL_A, Page.lastUrl(activity));
        // The loading image stays up until onPageFinished, and the error view starts hidden.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.loadingImageId).getVisibility());
        assertEquals(View.GONE, errorView(activity).getVisibility());
    }

    @Test
    public void pageLoadedHidesLoadingAndErrorViews() {
        MainActivity activity = start();
        Page.finished(activity, PORTAL_A);
        assertEquals(View.GONE, activity.findViewById(ViewIds.loadingImageId).getVisibility());
        assertEquals(View.GONE, errorView(activity).getVisibility());
    }

    @Test
    public void failedHostShowsRetryThatMovesToTheNextHostAndWrapsAround() {
        MainActivity activity = start();
        // A main-frame failure of the current host shows the error view, and the retry label
        // carries the index of the host that failed.
        Page.failed(activity, PORTAL_A);
        assertEquals(View.VISIBLE, errorView(activity).getVisibility());
        assertEquals("重试-0", retryButton(activity).getText().toString());

        // A retry shows a toast and loads the next host: index 0 moves to 1.
        retryButton(activity).performClick();
        assertEquals("加载中，请稍后...", ShadowToast.getTextOfLatestToast());
        assertEquals(PORTAL_B, Page.lastUrl(activity));

        // Failures step 1 to 2 and the label follows; retrying after index 2 wraps to index 0,
        // which shows there are three hosts (0, 1, 2, 0).
        Page.failed(activity, PORTAL_B);
        retryButton(activity).performClick();
        Page.failed(activity, "https://web.portal-c.example?t=" + TODAY);
        assertEquals("重试-2", retryButton(activity).getText().toString());
        retryButton(activity).performClick();
        assertEquals(PORTAL_A, Page.lastUrl(activity));

        // Any successful finish of the host hides the error view again.
        Page.finished(activity, PORTAL_A);
        assertEquals(View.GONE, errorView(activity).getVisibility());
    }

    @Test
    public void errorsOfTheBridgeOtherHostsOrPartsOfThePageChangeNothing() {
        MainActivity activity = start();
        // Three failures that must be ignored: a bridge link, a host outside the list, and a
        // non-main-frame resource of the current host. hostIndex staying 0 shows that none of them
        // moved the failover.
        Page.failed(activity, "forexmaster://fdt/getShellVersion");
        Page.failed(activity, "https://cdn.example.org/app.js");
        Page.failed(activity, "https://web.portal-a.example/logo.png", false);
        assertEquals(View.GONE, errorView(activity).getVisibility());
        assertEquals(0, activity.hostIndex);
        Page.finished(activity, PORTAL_A);
        assertEquals(View.GONE, errorView(activity).getVisibility());
    }

    @Test
    public void changeEnvSavesItReloadsAndSurvivesARestart() {
        MainActivity activity = start();
        // The env value is saved before the reload, so a second start() in the same test reads it
        // and also begins on STAGING.
        Page.open(activity, "forexmaster://fdt/changeenv?env=test");
        assertEquals("test", settings(activity).getString("env", null));
        assertEquals(STAGING, Page.lastUrl(activity));
        assertEquals(STAGING, Page.lastUrl(start()));

        // prod switches both the running activity and the next start back to the first production
        // host.
        Page.open(activity, "forexmaster://fdt/changeenv?env=prod");
        assertEquals(PORTAL_A, Page.lastUrl(activity));
        assertEquals(PORTAL_A, Page.lastUrl(start()));
    }

    @Test
    public void anyEnvOtherThanProdLoadsTheTestHost() {
        MainActivity activity = start();
        // Nothing is compared against a fixed list here; "uat" shows that any value other than
        // prod selects STAGING.
        Page.open(activity, "forexmaster://fdt/changeenv?env=uat");
        assertEquals(STAGING, Page.lastUrl(activity));
        // The production host's failover does not follow errors of the test host.
        Page.failed(activity, STAGING);
        assertEquals(View.GONE, errorView(activity).getVisibility());
    }

    @Test
    public void loginTimeoutIsSaved() {
        MainActivity activity = start();
        // accountId is stored as a string under loginTimeOut.
        Page.open(activity, "forexmaster://fdt/loginTimeout?accountId=900");
        assertEquals("900", settings(activity).getString("loginTimeOut", null));
    }

    @Test
    public void shellVersionIsSentToThePage() throws Exception {
        MainActivity activity = start();
        // The version request is answered with a call to uploadShellVersionToWeb: code "200", plus
        // a message with the shell version, the platform and the OS release.
        Page.open(activity, "forexmaster://fdt/getShellVersion");
        JSONObject result = jsArgument(Page.lastUrl(activity), "uploadShellVersionToWeb");
        assertEquals("200", result.getString("code"));
        JSONObject message = result.getJSONObject("message");
        assertEquals("1.0.0", message.getString("version"));
        assertEquals("android", message.getString("platform"));
        assertEquals(Build.VERSION.RELEASE, message.getString("systemVersion"));
    }

    @Test
    public void pageCrashIsSavedAndTheNextReplacesIt() throws Exception {
        MainActivity activity = start();
        // Both crashes go to the single h5Crash key, so the second replaces the first. Query
        // values are kept as strings ("2", not 2) and joined by device model, OS release, app
        // version and a time that starts with today's date.
        Page.open(activity, "forexmaster://fdt/H5Crash?msg=boom&error=TypeError&file=app.js&line=10&col=5");
        Page.open(activity, "forexmaster://fdt/H5Crash?msg=again&error=RangeError&file=b.js&line=2&col=7");
        JSONObject crash = new JSONObject(settings(activity).getString("h5Crash", null));
        assertEquals("h5 crash", crash.getString("type"));
        assertEquals("again", crash.getString("msg"));
        assertEquals("RangeError", crash.getString("error"));
        assertEquals("b.js", crash.getString("file"));
        assertEquals("2", crash.getString("line"));
        assertEquals("7", crash.getString("col"));
        assertEquals(Build.MODEL, crash.getString("mobileModel"));
        assertEquals(Build.VERSION.RELEASE, crash.getString("mobileSystem"));
        assertEquals("1.0.0", crash.getString("AppVersion"));
        assertTrue(crash.getString("time").startsWith(TODAY));
    }

    @Test
    public void statusBarSwitchesFullscreenAndOrientation() {
        MainActivity activity = start();
        // hide=1 sets FLAG_FULLSCREEN and landscape=1 requests landscape; the 0 values below clear
        // the flag and return to unspecified rather than portrait.
        Page.open(activity, "forexmaster://fdt/statusBar?hide=1&landscape=1");
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        Page.open(activity, "forexmaster://fdt/statusBar?hide=0&landscape=0");
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void outsideWebViewOpensTheBrowser() {
        MainActivity activity = start();
        // The url parameter is not encoded in this link, yet the whole value reaches the intent's
        // data.
        Page.open(activity, "forexmaster://fdt/outsidewebview?url=https://example.org/a");
        // The browser is opened with ACTION_VIEW and the BROWSABLE category, not with
        // startActivityForResult.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.org/a", intent.getDataString());
    }

    @Test
    public void backGoesToThePageOnlyWhileWebBackIsOn() {
        MainActivity activity = start();
        // With goBack=1, back is handed to the page by calling goBackByNative with an empty
        // argument, and the activity keeps running.
        Page.open(activity, "forexmaster://fdt/updateGoBack?goBack=1");
        activity.onBackPressed();
        assertEquals("javascript:fdt.jsBridge.goBackByNative('')", Page.lastUrl(activity));
        assertFalse(activity.isFinishing());

        // With goBack=0, back falls through to the default behaviour and finishes the activity.
        Page.open(activity, "forexmaster://fdt/updateGoBack?goBack=0");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ordinaryLinksLoadInTheWebViewAndBridgeLinksDoNot() {
        MainActivity activity = start();
        // The client takes these three bridge links and loads nothing. The last URL is still the
        // start page, and no activity was started.
        Page.open(activity, "forexmaster://fdt/insidewebview?url=https://example.org/b");
        Page.open(activity, "forexmaster://fdt/commonDeepLink?type=1");
        Page.open(activity, "forexmaster://fdt/loginTimeout?accountId=900");
        assertEquals(PORTAL_A, Page.lastUrl(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An ordinary link is not taken, so Page.open loads it in the WebView.
        Page.open(activity, "https://example.org/news?id=3");
        assertEquals("https://example.org/news?id=3", Page.lastUrl(activity));
    }

    @Test
    public void pagesOfOtherSitesGetNoAnswerFromTheBridge() {
        MainActivity activity = start();
        // The WebView now shows a page outside the hosts. The bridge links after it still return
        // true, because the last URL stays the news page, but they have no effect: env is unsaved
        // and no browser is started.
        Page.open(activity, "https://example.org/news?id=3");
        Page.open(activity, "forexmaster://fdt/changeenv?env=test");
        Page.open(activity, "forexmaster://fdt/outsidewebview?url=https://example.org/a");
        assertNull(settings(activity).getString("env", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://example.org/news?id=3", Page.lastUrl(activity));
    }
}
