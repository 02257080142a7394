/*
 * Hosts a WebView that loads a portal page chosen by the stored environment setting, and supplies
 * photos to that page. onCreate sets up the views, attaches a BridgeWebViewClient that holds this
 * activity, and then calls loadPage. loadPage builds the URL from either the test host or the
 * production host at hostIndex, adding a date query. A photo from the camera (request 3) or a
 * gallery pick (request 4) goes to a system crop activity (request 5). The cropped file is then
 * decoded, compressed to Base64 and passed to the page's uploadImageBase64ToWeb function.
 * cameraImageUri and cropImageUri carry state across these results and are saved with the instance
 * state.
 */
package com.gallerex.cn.stock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.content.FileProvider;

import app.bridge.ImageUtils;
import app.bridge.WebViewBridge;

import app.helper.BridgeWebViewClient;
import app.helper.ToastHelper;
import app.helper.WebViewUtils;

import app.resid.LayoutIds;
import app.resid.StringIds;
import app.resid.ViewIds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends Activity {

    private WebView webView;
    private final String testHost = "http://staging.portal-a.example";
    /**
     * Production hosts, chosen by hostIndex; buildPageUrl wraps the index back to 0 when it runs
     * past the end.
     */
    private final String[] hostUrls = {
            "https://web.portal-a.example",
            "https://web.portal-b.example",
            "https://web.portal-c.example",
    };

    public View loadingView, errorView;

    public SharedPreferences preferences;

    public int hostIndex = 0;
    /**
     * Host of the last production URL built; buildPageUrl updates it, and test loads leave it
     * unchanged.
     */
    public String currentHost = hostUrls[0];

    /**
     * When true, back presses are handed to WebViewBridge.goBack for the page instead of closing
     * the activity.
     */
    public boolean webBackEnabled = false;

    /**
     * Sends the image at uri to any app that handles the crop action and asks it to write the
     * result to cropImageUri; the result arrives as request 5, and when no crop app exists only a
     * toast is shown.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置数据及其附加格式
        intent.setDataAndType(uri, "image/*");
        // 授予读取该 Uri 的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Every crop asks for this same output location, and case 5 later reads the result back
        // from this field.
        cropImageUri = Uri.parse("file:////sdcard/image_output.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri); // 输出图片Uri
        try {
            startActivityForResult(intent, 5);
        } catch (ActivityNotFoundException e) {
            ToastHelper.getInstance().showShortToast("没有可以裁剪照片的应用");
        }
    }

    private File tempImageFile = null;
    private Uri cameraImageUri = null;
    private Uri cropImageUri = null;

    // 3: 拍照返回, 4: 相册选择返回, 5: 裁剪返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored and leave the stored URIs as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    cropImage(cameraImageUri);
                    break;
                case 4:
                    // A gallery pick returns its content URI in the result intent's data.
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                case 5:
                    // The crop result is read from the path chosen in cropImage, not from the
                    // returned intent.
                    File f = new File(cropImageUri.getPath());
                    if (f.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(cropImageUri.getPath());
                        // A file that exists but cannot be decoded as a bitmap ends with a toast,
                        // and nothing is sent to the page.
                        if (bitmap == null) {
                            ToastHelper.getInstance().showShortToast("保存失败，请确认应用读写权限");
                            return;
                        }
                        String imgBase64 = ImageUtils.compressToBase64(bitmap, 400000, true);
                        final JSONObject result = buildImageResult(f,imgBase64);
                        // The JavaScript call is posted to the UI thread, where WebView calls must
                        // run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebViewUtils.callJsFunction("uploadImageBase64ToWeb",result.toString(),webView);
                            }
                        });
                    } else {
                        ToastHelper.getInstance().showShortToast("找不到照片");
                    }
                    break;
            }
        }
    }

    /**
     * Deletes the image file first, then wraps the Base64 data as code "200" with a message
     * holding the image and platform "android"; any exception from put is swallowed and the object
     * is returned anyway.
     */
    private static JSONObject buildImageResult(File imageFile, String data) {
        imageFile.delete();
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("image", data);
            obj.put("platform", "android");
            json.put("message", obj);
            json.put("code", "200");
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public void onBackPressed() {
        if (webBackEnabled) {
            WebViewBridge.goBack(this, webView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both URIs are written even when null, and onCreate reads them back under the same keys.
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putParcelable("cropImageUri", cropImageUri);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera or crop app was in front: their results still need these.
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            cropImageUri = savedInstanceState.getParcelable("cropImageUri");
        }
        setContentView(LayoutIds.webLayoutId);
        // Portrait, as the manifest asks, also where the host does not apply the manifest's value.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        loadingView = findViewById(ViewIds.loadingImageId);
        errorView = findViewById(ViewIds.errorViewId);

        webView = findViewById(ViewIds.webViewId);

        WebViewUtils.configureWebView(webView);
        ToastHelper.getInstance().setContext(getApplicationContext());
        preferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        // The client gets this activity both as its activity and as its context.
        BridgeWebViewClient bridgeWebViewClient = new BridgeWebViewClient();
        bridgeWebViewClient.activity = this;
        bridgeWebViewClient.appContext = this;

        webView.setWebViewClient(bridgeWebViewClient);

        // loadPage needs preferences, webView and the client set above, because it casts the
        // WebView's client to BridgeWebViewClient, so it runs last.
        loadPage();
    }


    /**
     * Any env other than "prod", including an unknown value, selects the test host. Production
     * wraps an out-of-range hostIndex to 0 and records the chosen host in currentHost. The t value
     * is the current date as yyyy-MM-dd, so loads on the same day share one URL.
     */
    private String buildPageUrl(String env) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        String initUrl = "";
        if (!"prod".equals(env)) {
            // 测试环境
            initUrl = testHost;
            initUrl = initUrl + "?t=";
        } else {
            // 正式环境
            if (this.hostIndex > this.hostUrls.length - 1) {
                this.hostIndex = 0;
            }
            this.currentHost = this.hostUrls[this.hostIndex];
            initUrl = this.currentHost + "?t=";
        }
        String timestamp = formatter.format(date);
        initUrl = initUrl + timestamp;
        return initUrl;
    }

    public void loadPage() {
        // The env setting defaults to prod when it has never been stored.
        String env = preferences.getString("env", "prod");
        if (webView != null) {
            // A new load starts without the error of the last one, so its onPageFinished hides the error view.
            ((BridgeWebViewClient) webView.getWebViewClient()).noError = true;
            // The cache, including disk files, is cleared before every load.
            webView.clearCache(true);
            WebSettings settings = webView.getSettings();
            String userAgentString = settings.getUserAgentString();
            // 拼接 deepLinkEnable + 空格 + version/ + version
            userAgentString = userAgentString + " deepLinkEnable version/" + ToastHelper.getInstance().getAppVersionName();
            settings.setUserAgentString(userAgentString);
            String url = buildPageUrl(env);
            webView.loadUrl(url);
        }
    }

    /**
     * True for pages of the test host or a production host, the only pages whose bridge links are
     * answered.
     */
    public boolean isPortalPage(String url) {
        // A null url is treated as empty; its missing scheme and authority give an origin that
        // matches none of the hosts.
        Uri page = Uri.parse(url == null ? "" : url);
        String origin = page.getScheme() + "://" + page.getAuthority();
        // Only an exact scheme-plus-authority match counts, so another port or a subdomain is
        // rejected, while paths and queries are ignored.
        return origin.equals(testHost) || Arrays.asList(hostUrls).contains(origin);
    }

    /**
     * Swaps the loading view for the error view and labels the retry button with the title string,
     * a dash and hostIndex minus one.
     */
    public void showErrorState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        Button button = findViewById(ViewIds.retryButtonId);
        button.setText(getString(StringIds.titleStringId) + "-" + (hostIndex - 1));
    }

    /**
     * Any app offering image content can answer, and the pick returns as request 4.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 4);
    }

    public void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no camera app resolves the intent or the temporary file cannot be
        // created; otherwise the camera writes to a FileProvider URI for that file and returns as
        // request 3, which then crops cameraImageUri.
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                tempImageFile = ImageUtils.createImageFile(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tempImageFile != null) {
                cameraImageUri = FileProvider.getUriForFile(this, "com.fdt.bee", tempImageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, 3);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Takes a View so it can serve as a click handler; it shows a loading toast and reloads with
     * the current settings.
     */
    public void refresh(View view) {
        ToastHelper.getInstance().showLongToast("加载中，请稍后...");
        loadPage();
    }
}
