/*
 * Follows a photo from callCamera or callAlbum through the crop activity to the page. The activity
 * starts a capture (request 3) or a pick (request 4), then a crop (request 5) that writes to a
 * fixed file; it then reads that file, compresses it to base64 and calls uploadImageBase64ToWeb.
 * Tests act as the camera, album and crop apps by writing the crop file and returning results, so
 * that file is state shared between tests. Native graphics mode gives real JPEG encoding and
 * decoding, which makes the byte sizes and decoded dimensions meaningful.
 */
package com.gallerex.cn.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import app.bridge.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A photo from the camera or the album, cropped, then sent to the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /** Where cropImage asks the crop activity to write. */
    private static final File CROP_OUTPUT = new File("/sdcard/image_output.jpg");

    /**
     * The path is fixed, so a file left over from one test would make the next test's crop look
     * like it succeeded.
     */
    @After
    public void removeCropOutput() {
        CROP_OUTPUT.delete();
    }

    private static MainActivity start() {
        return start(Robolectric.buildActivity(MainActivity.class));
    }

    /** Both permissions granted and a camera app installed. */
    private static MainActivity start(ActivityController<MainActivity> controller) {
        // Camera permission is granted after setup. The registered camera lets the capture intent
        // resolve to a handler.
        MainActivity activity = controller.setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return activity;
    }

    private static ShadowActivity.IntentForResult started(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void answer(Activity activity, Intent request, int resultCode, Intent data) {
        // Results are handled on the main thread, so the looper is idled before checking toasts or
        // the page URL.
        shadowOf(activity).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seed 7 gives the same pixels on every run. Alpha is forced opaque and the colours are
     * random, so the image compresses poorly and its JPEG is large, which the size tests rely on.
     */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Quality runs from 0 to 100, and 100 gives the largest file.
     */
    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** Opens the capture intent and returns the crop intent that the photo leads to. */
    private static ShadowActivity.IntentForResult captureAndCrop(MainActivity activity) {
        Page.open(activity, "forexmaster://fdt/callCamera");
        ShadowActivity.IntentForResult capture = started(activity);
        assertEquals(3, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo is written to a content URI whose authority the test checks; the crop later
        // receives the same URI as its input.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertTrue(photo.toString(), photo.toString().startsWith("content://com.fdt.bee/"));

        // The camera returns no data; the activity must go on from the URI it handed out.
        answer(activity, capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started(activity);
        assertEquals(5, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        // The crop is always told to write to CROP_OUTPUT, which is why tests create or delete
        // that file to control the outcome.
        assertEquals(Uri.parse("file:////sdcard/image_output.jpg"),
                crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));
        return crop;
    }

    private static void writeCropOutput(byte[] bytes) throws IOException {
        // The directory may not exist in the sandbox, so it is created first.
        CROP_OUTPUT.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(CROP_OUTPUT)) {
            out.write(bytes);
        }
    }

    @Test
    public void cameraPhotoIsCroppedAndSentToThePage() throws Exception {
        MainActivity activity = start();
        ShadowActivity.IntentForResult crop = captureAndCrop(activity);
        // A 40 by 30 solid red image; only its dimensions are checked after the round trip.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        writeCropOutput(jpeg(photo, 100));

        answer(activity, crop.intent, Activity.RESULT_OK, null);
        String url = Page.lastUrl(activity);
        String prefix = "javascript:fdt.jsBridge.uploadImageBase64ToWeb('";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        // The JSON argument is URL-encoded, as in MainActivityTest.jsArgument.
        JSONObject result = new JSONObject(URLDecoder.decode(url.substring(prefix.length(), url.length() - 2), "UTF-8"));
        assertEquals("200", result.getString("code"));
        assertEquals("android", result.getJSONObject("message").getString("platform"));
        String image = result.getJSONObject("message").getString("image");
        // The data URI prefix says png, but BitmapFactory decodes whatever bytes it holds, here
        // the JPEG from the crop file.
        assertTrue(image.startsWith("data:image/png;base64,"));
        byte[] sent = Base64.decode(image.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        // The crop file is deleted once its image has been sent.
        assertFalse(CROP_OUTPUT.exists());
    }

    /** Opens the album and returns the crop intent that the picked image leads to. */
    private static ShadowActivity.IntentForResult pickAndCrop(MainActivity activity) {
        Page.open(activity, "forexmaster://fdt/callAlbum");
        ShadowActivity.IntentForResult pick = started(activity);
        assertEquals(4, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/media/12");
        answer(activity, pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = started(activity);
        assertEquals(5, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        return crop;
    }

    // FileProvider caches its roots for the whole sandbox, while Robolectric gives each test other
    // folders: only one test of the run may take a photo with the camera.
    @Test
    public void albumPickIsCroppedAndErrorsOrCancelSendNothing() throws Exception {
        MainActivity activity = start();
        ShadowActivity.IntentForResult crop = pickAndCrop(activity);
        String before = Page.lastUrl(activity);
        // A successful crop whose output file is missing gives a not-found toast and sends
        // nothing.
        answer(activity, crop.intent, Activity.RESULT_OK, null);
        assertEquals("找不到照片", ShadowToast.getTextOfLatestToast());

        writeCropOutput("not an image".getBytes(StandardCharsets.UTF_8));
        // Bytes that do not decode as an image give the save-failure toast instead.
        answer(activity, crop.intent, Activity.RESULT_OK, null);
        assertEquals("保存失败，请确认应用读写权限", ShadowToast.getTextOfLatestToast());

        // A cancelled crop or pick is ignored: no "找不到照片" now that the file is gone.
        CROP_OUTPUT.delete();
        // A cancelled crop and then a cancelled pick are both ignored. Nothing starts, the page
        // URL is unchanged and the latest toast is still the save failure.
        answer(activity, crop.intent, Activity.RESULT_CANCELED, null);
        Page.open(activity, "forexmaster://fdt/callAlbum");
        answer(activity, started(activity).intent, Activity.RESULT_CANCELED, null);
        assertNull(started(activity));
        assertEquals(before, Page.lastUrl(activity));
        assertEquals("保存失败，请确认应用读写权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropResultStillReachesThePageAfterTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ShadowActivity.IntentForResult crop = pickAndCrop(start(controller));
        // recreate() destroys the activity and builds a new one. The crop result then goes to the
        // new instance, so what the pending crop needs outlasts the recreation.
        controller.recreate();
        // A 20 by 10 noise image written after the recreation is enough to reach the upload.
        writeCropOutput(jpeg(noise(20, 10), 100));

        answer(controller.get(), crop.intent, Activity.RESULT_OK, null);
        assertTrue(Page.lastUrl(controller.get()).startsWith("javascript:fdt.jsBridge.uploadImageBase64ToWeb('"));
        assertFalse(CROP_OUTPUT.exists());
    }

    @Test
    public void withoutACropAppThePickedImageGivesAMessage() {
        MainActivity activity = start();
        Page.open(activity, "forexmaster://fdt/callAlbum");
        ShadowActivity.IntentForResult pick = started(activity);
        // From here on, starting an intent that no activity resolves fails. No crop app is
        // registered, so the crop cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);

        answer(activity, pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/12")));
        // Nothing is started and a toast reports that no app can crop the photo.
        assertNull(started(activity));
        assertEquals("没有可以裁剪照片的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressToBase64KeepsQuality100WhenItFitsElseSearchesLowerOrGivesBig() {
        Bitmap small = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.BLUE);
        // The 20 by 20 blue image fits a 400000-byte limit at quality 100, so the result is
        // exactly the NO_WRAP base64 of the quality-100 JPEG; passing true only adds the data URI
        // prefix.
        String fits = ImageUtils.compressToBase64(small, 400000, false);
        assertEquals(Base64.encodeToString(jpeg(small, 100), Base64.NO_WRAP), fits);
        assertEquals("data:image/png;base64," + fits, ImageUtils.compressToBase64(small, 400000, true));

        Bitmap photo = noise(200, 200);
        int full = jpeg(photo, 100).length;
        // With the limit at half the full-quality size (for example 30000 for a 60000-byte JPEG),
        // the result falls below it. Its width is still 200, so quality was lowered and the image
        // was not resized.
        byte[] lower = Base64.decode(ImageUtils.compressToBase64(photo, full / 2, false), Base64.DEFAULT);
        assertTrue(lower.length < full / 2);
        assertEquals(200, BitmapFactory.decodeByteArray(lower, 0, lower.length).getWidth());

        // Even with no byte limit, a 1200 by 1200 image returns the string big, so that result
        // does not depend on the limit.
        assertTrue("big".equals(ImageUtils.compressToBase64(noise(1200, 1200), Integer.MAX_VALUE, true)));
    }
}
