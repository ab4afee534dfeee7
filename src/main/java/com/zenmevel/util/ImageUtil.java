/*
 * Converts bitmaps to and from bytes, rotates, saves and renders them, and wraps Android's
 * FaceDetector for single-face detection plus a multi-frame check that every face is confident and
 * has stayed near the first one. The two getOneFace variants differ only in decode sample size,
 * and the two stability checks only in how many eye distances of drift they allow. Saving writes
 * under AppConstant.IMG_PATH, and getImageContentUri looks up or registers a file in the external
 * images MediaStore table.
 */
package com.zenmevel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.zenmevel.constant.AppConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 图片工具类
 */
public class ImageUtil {

    private ImageUtil() {
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always JPEG at quality 100 whatever the source, so any alpha channel is lost.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        // decodeByteArray itself returns null for data it cannot decode, so callers get null for
        // both empty and corrupt input.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public static InputStream byte2Input(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on for smoother edges; for 90 or 270 degrees the result's width and height
        // are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 人脸识别（拍脸），没有人脸返回null
     */
    public static FaceDetector.Face getOneFace(Context context, InputStream inputStream) {
        return findOneFace(inputStream, 1);
    }

    /**
     * 人脸识别（拍舌头）：脸离镜头近，图片缩小一半再识别，没有人脸返回null
     */
    public static FaceDetector.Face getOneFace2(Context context, InputStream inputStream) {
        return findOneFace(inputStream, 2);
    }

    private static FaceDetector.Face findOneFace(InputStream inputStream, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // FaceDetector 只支持 RGB_565
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // A sample size of 2 halves each side, so a 1280x960 stream decodes as 640x480, a quarter
        // of the pixels.
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (bitmap == null) {
            return null;
        }
        // FaceDetector 要求宽度为偶数
        if (bitmap.getWidth() % 2 != 0) {
            // Dropping the last column keeps the full height, e.g. width 641 becomes 640.
            Bitmap even = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
            bitmap.recycle();
            bitmap = even;
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        // The detector is sized to this bitmap and asked for at most one face, matching the
        // one-slot array.
        FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
        int num = detector.findFaces(bitmap, faces);
        bitmap.recycle();
        return num > 0 ? faces[0] : null;
    }

    /**
     * 连续几帧的人脸是否正常：可信度够，且位置没有明显移动（不超过半个眼距）
     */
    public static boolean isFaceNormal(List<FaceDetector.Face> faces) {
        return isFaceStable(faces, 0.5f);
    }

    /**
     * 拍舌头时连续几帧的人脸是否正常：张嘴时头部会动，允许移动一个眼距
     */
    public static boolean isFaceTongueNormal(List<FaceDetector.Face> faces) {
        return isFaceStable(faces, 1.0f);
    }

    private static boolean isFaceStable(List<FaceDetector.Face> faces, float tolerance) {
        if (faces == null || faces.isEmpty()) {
            return false;
        }
        PointF first = new PointF();
        // Every frame is compared with the first frame's midpoint, not with its neighbour, so slow
        // drift still adds up toward the limit.
        faces.get(0).getMidPoint(first);
        PointF point = new PointF();
        for (FaceDetector.Face face : faces) {
            if (face.confidence() < FaceDetector.Face.CONFIDENCE_THRESHOLD) {
                return false;
            }
            face.getMidPoint(point);
            float distance = (float) Math.hypot(point.x - first.x, point.y - first.y);
            // The limit scales with each face's own eye distance: with 60 px and tolerance 0.5, a
            // shift of (18, 24) is exactly 30 px and passes, while 31 px fails.
            if (distance > face.eyesDistance() * tolerance) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存图片到 AppConstant.IMG_PATH 目录，文件名以 .png 结尾时存为PNG，否则存为JPEG
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(AppConstant.IMG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        // The extension test ignores case, so "a.PNG" is saved as PNG, while ".jpg" or no
        // extension gives JPEG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 100, out);
            out.flush();
            LogUtil.i("saveBitmap-->" + file.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e("saveBitmap-->" + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把View画成图片
     */
    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 回收ImageView里的图片
     */
    public static void recycleBitmap(Drawable drawable) {
        // Drawables of other types and already recycled bitmaps are left alone; the drawable must
        // not be drawn again after this.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 文件转为媒体库的content Uri（Android 7.0以上不能把file Uri交给其他应用）
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // An existing row is reused by appending its _ID to the table Uri; returning
                // inside try still runs the finally that closes the cursor.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        // With no row for the path, a new one is inserted holding only DATA, and insert's Uri,
        // which may be null, is returned.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
