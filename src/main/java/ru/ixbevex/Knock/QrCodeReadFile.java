/*
 * Reads a barcode or QR code from an image file with ZBar. QrResult accepts only .bmp, .jpg and
 * .png names, decodes the file at full resolution through readImage, copies its ARGB pixels into a
 * ZBar "RGB4" image, converts that to "Y800" grey and scans it. It returns the data of the last
 * symbol found, or an empty string. Two static helpers turn a Bitmap into bytes: raw pixels, or
 * JPEG.
 */
package ru.ixbevex.Knock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrCodeReadFile {

    private static final String LOG_TAG = "MyLogs [QrCodeReadFile]";
    ImageScanner scanner;

    public QrCodeReadFile()
    {
        scanner = new ImageScanner();
    }

    /**
     * Runs once when the class is first used, so the native libraries are loaded before any
     * ImageScanner is created.
     */
    static
    {
        System.loadLibrary("iconv");
        System.loadLibrary("zbarjni");
    }

    public String QrResult(String FilePathQrImage) {
        String lastScannedCode = "";
        File QrFile = new File(FilePathQrImage);
        int dotIndex = QrFile.getName().lastIndexOf(".");
        // The extension keeps its dot and is case-sensitive: "code.JPG" gives ".JPG" and is
        // rejected, as is ".jpeg".
        String ext = dotIndex >= 0 ? QrFile.getName().substring(dotIndex) : "";
        Log.d(LOG_TAG,"[QrResult] формат файла ["+ext+"]");

        if ( ext.equals(".bmp") | ext.equals(".jpg")  | ext.equals(".png")) {
            // Конвертируем изображение в формат для обработки
            Bitmap bitmap = readImage(QrFile);
            if (bitmap == null) {
                return lastScannedCode;
            }
            Log.d(LOG_TAG,"[QrResult] формат bitmap w["+String.valueOf(bitmap.getWidth())+"] h["+String.valueOf(bitmap.getHeight())+"]");

            // One int per pixel; a 1000×1000 image needs 1,000,000 ints, about 4 MB.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Image barcode = new Image(bitmap.getWidth(), bitmap.getHeight(), "RGB4");
            barcode.setData(pixels);

            // A nonzero result means ZBar found at least one symbol; zero leaves the empty string.
            int result = scanner.scanImage(barcode.convert("Y800"));

            if (result != 0) {
                SymbolSet syms = scanner.getResults();
                // Each symbol overwrites the previous one, so with several codes in the image only
                // the last is returned.
                for (Symbol sym : syms) {
                    lastScannedCode=sym.getData();
                    Log.d(LOG_TAG, "[QrResult] QR-CODE Result ["+lastScannedCode+"]");
                }
            }
        }else {
            Log.d(LOG_TAG,"[QrResult] Не читаемые формат файла");
        }
        return lastScannedCode;
    }

    /**
     * Copies uncompressed pixel memory; for ARGB_8888 a 100×100 bitmap gives 40,000 bytes.
     */
    public static byte[] convertBitmapToBytes(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return  buffer.array();
    }

    /**
     * The bitmap is recycled before returning, so callers must not draw or reuse it afterwards.
     */
    public static byte[] convertBitmap(Bitmap bitmap) {

        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return baos.toByteArray();
    }

    // непосредственно само чтение, можно выбирать масштаб изображения
    public Bitmap readImage(File filename) {

      Bitmap bitmap = null;
      try {

          // This first pass reads only the dimensions and allocates no pixel memory.
          BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
          boundsOptions.inJustDecodeBounds = true;
          FileInputStream stream1 = new FileInputStream(filename);
          BitmapFactory.decodeStream(stream1, null, boundsOptions);
          stream1.close();

          // With inSampleSize 1 the image decodes at full size; a value of 2 would halve each
          // side.
          int scale = 1;

          BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
          decodeOptions.inSampleSize = scale;
          FileInputStream stream2 = new FileInputStream(filename);
          bitmap = BitmapFactory.decodeStream(stream2, null, decodeOptions);
          stream2.close();
          return bitmap;

      } catch (FileNotFoundException e) {
      } catch (IOException e) {
          e.printStackTrace();
      }
      return null;
    }

}
