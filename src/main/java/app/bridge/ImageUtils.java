/*
 * Helpers for camera and gallery images. One method shrinks a Bitmap into a Base64 JPEG string,
 * searching for a JPEG quality that fits a byte limit. The other creates a uniquely named,
 * timestamped .jpg file in the app's external Pictures directory.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ImageUtils {// 图像处理工具（例如压缩图片）
    public static String compressToBase64(Bitmap bitmap, int maxSize, Boolean isHead) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality 100 is kept when its output already fits maxSize. Otherwise at most six rounds
        // halve the range 0..50: starting at mid 25, a size under 90% of maxSize moves min up
        // (next mid 37), and a size over maxSize moves max down. The search stops early once a
        // size lands between 90% and 100% of maxSize.
        if (baos.toByteArray().length > maxSize) {
            // 二分查找合适的压缩质量
            int min = 0;
            int max = 50; // 限制最大质量
            for (int i = 0; i < 6; i++) {
                int mid = (min + max) / 2;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, mid, baos);
                int size = baos.toByteArray().length;
                if (size < maxSize * 0.9) min = mid;
                else if (size > maxSize) max = mid;
                else break;
            }
        }
        // These are the bytes of the last attempt, which may still exceed maxSize when six rounds
        // do not reach the target band.
        byte[] bytes = baos.toByteArray();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Output over 1,000,000 bytes is not encoded; the literal "big" is returned in its place.
        if (bytes.length > 1000000) return "big";
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return isHead ? "data:image/png;base64," + base64 : base64;
    }

    public static File createImageFile(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            // createTempFile adds generated characters between the prefix and ".jpg", so calls
            // within the same second still get distinct files. On IOException the method returns
            // null.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

}
