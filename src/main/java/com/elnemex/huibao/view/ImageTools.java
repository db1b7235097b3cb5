/*
 * Saves bitmaps as PNG files on external storage and decodes a smaller bitmap from an image file.
 * Both save methods go ahead only when storage is mounted. They write the PNG through a stream
 * that is closed in finally, and delete the file if writing throws; one takes a directory and a
 * name, the other a full path. convertToBitmap reads the image size first, picks a sample size
 * from how far the image exceeds w by h, then decodes it, returning null if anything throws.
 */
package com.elnemex.huibao.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 图片处理工具类
 */
public final class ImageTools {
    /**
     * 保存图片到SD卡
     *
     * @param photoBitmap
     * @param path
     * @param photoName
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
                                         String photoName) {
        // When storage is not mounted, the method returns without writing and without telling the
        // caller.
        if (checkSDCardAvailable()) {
            File photoFile = new File(path, photoName);
            FileOutputStream fileOutputStream = null;
            try {
                // Opening the stream creates or empties the file before the null check, so a null
                // bitmap leaves an empty file.
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    // PNG is lossless, so the encoder ignores the quality value 100.
                    if (photoBitmap.compress(
                            Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (Exception e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
        if (checkSDCardAvailable()) {
            File photoFile = new File(path);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    if (photoBitmap.compress(
                            Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (Exception e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查SD卡是否存在
     */
    public static boolean checkSDCardAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 将SD卡上的图片转成截取过后的bitmap
     *
     * @param pathString
     * @param w
     * @param h          截取的图片大小
     */
    public final static Bitmap convertToBitmap(String pathString, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight and allocates no pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(pathString, opts);
            // 获取bitmap分辨率的宽和高
            int width = opts.outWidth;
            int height = opts.outHeight;
            Float scaleWidth = 0.f, scaleHeight = 0.f;
            // For example, 1200 by 900 into 500 by 500 gives scales 2.4 and 1.8; the larger one
            // cast to int is 2, so the result is 600 by 450, still above the bound. An image that
            // already fits keeps both scales at 0, and a sample size below 1 decodes at full size.
            if (width > w || height > h) {
                // 等比例缩放，或裁剪
                scaleWidth = ((float) width) / w;
                scaleHeight = ((float) height) / h;
            }
            opts.inJustDecodeBounds = false;
            float scale = Math.max(scaleWidth, scaleHeight);
            opts.inSampleSize = (int) scale;
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
                    BitmapFactory.decodeFile(pathString, opts));
            // If the second decode returns null, getWidth throws, and the catch makes the method
            // return null.
            bitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak.get().getHeight(), null, true);
            if (bitmap == null) {
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
