package ru.ixbevex.Knock.MyFunction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * Bitmap helpers for the chat, contact, file and public-post pictures. A null bitmap gives null,
 * and a size of 0 (a view not laid out yet) keeps the picture's own size, except in
 * getRoundedCornerBitmapInChat, whose caller shows the broken-file icon when it throws.
 */
public class ImageWork {
    private static final String LOG_TAG = "MyLogs [ImageWork]";
    /** Longest side of a file-list thumbnail. */
    private static final int FILE_TRUMB_SIZE = 512;

    public ImageWork() {
    }

    // картинка в чате: 2/3 ширины и не выше половины экрана, со скругленными углами
    public Bitmap getRoundedCornerBitmapInChat(Bitmap bitmap, int dispW, int dispH) {
        if (bitmap == null) {
            throw new IllegalArgumentException("no bitmap");
        }
        // Example: a 1080 x 1920 display allows at most 720 px wide and 960 px high. With no
        // display size, the picture's own size is the limit.
        int maxW = dispW > 0 ? dispW * 2 / 3 : bitmap.getWidth();
        int maxH = dispH > 0 ? dispH / 2 : bitmap.getHeight();
        Bitmap scaled = scaleToFit(bitmap, maxW, maxH);
        // The radius is 1/12 of the shorter side: a 720 x 540 picture gets 45 px corners.
        return roundCorners(scaled, Math.min(scaled.getWidth(), scaled.getHeight()) / 12f);
    }

    // фото контакта со скругленными углами
    public Bitmap getRoundedCornerBitmapPortrait(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A larger radius than in chat: 1/8 of the shorter side, so 200 x 300 gives 25 px.
        return roundCorners(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f);
    }

    // картинка под размер view w x h (обрезка по центру) со скругленными углами
    public Bitmap getCornerBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        Bitmap fitted = bitmap;
        if (w > 0 && h > 0) {
            // Cropping to w:h first lets the scale to w x h keep the proportions instead of
            // stretching.
            fitted = Bitmap.createScaledBitmap(cropCenter(bitmap, w, h), w, h, true);
        }
        return roundCorners(fitted, Math.min(fitted.getWidth(), fitted.getHeight()) / 12f);
    }

    // круглый аватар из центра картинки
    public Bitmap getRoundedAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A 1:1 crop gives the largest centred square. A radius of half its side turns it into a
        // circle.
        Bitmap square = cropCenter(bitmap, 1, 1);
        return roundCorners(square, square.getWidth() / 2f);
    }

    // квадратная миниатюра файла со скругленными углами
    public Bitmap getRoundedFileImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap square = cropCenter(bitmap, 1, 1);
        // Only shrinks; a square of 512 px or less keeps its size.
        if (square.getWidth() > FILE_TRUMB_SIZE) {
            square = Bitmap.createScaledBitmap(square, FILE_TRUMB_SIZE, FILE_TRUMB_SIZE, true);
        }
        return roundCorners(square, square.getWidth() / 12f);
    }

    // обрезка по центру в пропорции w:h (квадрат, если размер не задан) и масштаб до w x h
    public Bitmap cropSquareTrumb(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        if (w <= 0 || h <= 0) {
            // With no target size only the square crop is made, without scaling.
            return cropCenter(bitmap, 1, 1);
        }
        return Bitmap.createScaledBitmap(cropCenter(bitmap, w, h), w, h, true);
    }

    // поворот картинки по EXIF в градусах: 0, 90, 180 или 270
    public int getOrientation(Context context, Uri uri) {
        // The stream is closed by try-with-resources. A provider that gives no stream counts as an
        // unrotated picture.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Also covers NORMAL, UNDEFINED and the mirrored orientations, all treated as no
                // rotation.
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable source also counts as unrotated, so callers always get one of the four
            // angles.
            Log.e(LOG_TAG, "[getOrientation] error [" + e.getMessage() + "]");
            return 0;
        }
    }

    /** Scales up or down so the picture fits inside maxW x maxH, keeping its proportions. */
    private Bitmap scaleToFit(Bitmap bitmap, int maxW, int maxH) {
        // The smaller ratio makes both sides fit. Example: 2000 x 1000 into 720 x 960 gives
        // min(0.36, 0.96) = 0.36, so 720 x 360. Both ratios above 1 enlarge the picture.
        double scale = Math.min((double) maxW / bitmap.getWidth(), (double) maxH / bitmap.getHeight());
        // At least 1 px, so a very thin picture never scales to a zero side, which
        // createScaledBitmap rejects.
        int newW = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
        int newH = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        // The input itself comes back when no scaling is needed.
        if (newW == bitmap.getWidth() && newH == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
    }

    /** The largest centred part of the picture with the proportions w:h. */
    private Bitmap cropCenter(Bitmap bitmap, int w, int h) {
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        int cropW = srcW;
        // long keeps srcW * h from overflowing. Example: 4000 x 3000 at 1:1 gives cropH 4000 >
        // 3000, so the crop is 3000 x 3000 at x offset 500.
        int cropH = (int) ((long) srcW * h / w);
        if (cropH > srcH) {
            cropH = srcH;
            cropW = (int) ((long) srcH * w / h);
        }
        cropW = Math.max(1, cropW);
        cropH = Math.max(1, cropH);
        // A picture already in the proportion is returned as the same object, not a copy.
        if (cropW == srcW && cropH == srcH) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
    }

    private Bitmap roundCorners(Bitmap bitmap, float radius) {
        // ARGB_8888 keeps the area outside the rounded rectangle transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The rectangle has the bitmap's exact size, so the CLAMP edges are never drawn.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
