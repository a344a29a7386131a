// Stand-in for the ZBar Java binding (net.sourceforge.zbar), which no registry serves; the
// decoding is done through zxing (see ImageScanner). Written from Knock's callers.
// Image.java: a picture handed to ImageScanner. Formats understood:
//   "Y800" (alias "GREY"): grey, one byte per pixel, row by row, set with setData(byte[]);
//          a longer array is accepted and only its first width*height bytes are used, so a
//          whole NV21 camera frame can be passed (its first plane is the Y800 picture).
//   "RGB4": one int per pixel, 0xAARRGGBB as Android's Bitmap.getPixels gives, set with
//          setData(int[]); convert("Y800") turns it into grey.
package net.sourceforge.zbar;

public class Image {

    private int width;
    private int height;
    private String format;
    private byte[] bytes;
    private int[] ints;

    public Image() {
    }

    public Image(int width, int height) {
        setSize(width, height);
    }

    public Image(int width, int height, String format) {
        setSize(width, height);
        setFormat(format);
    }

    public void setSize(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative image size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFormat(String format) {
        if (format == null || format.length() != 4) {
            throw new IllegalArgumentException("format must be a four-character code: " + format);
        }
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setData(byte[] data) {
        this.bytes = data;
        this.ints = null;
    }

    public void setData(int[] data) {
        this.ints = data;
        this.bytes = null;
    }

    public byte[] getData() {
        return bytes;
    }

    /** Returns a new image holding this picture in the given format ("Y800"/"GREY" only). */
    public Image convert(String target) {
        // Only grey targets are supported here. ZBar's convert also produces other fourcc formats.
        if (!isGrey(target)) {
            throw new UnsupportedOperationException("conversion to " + target + " is not supported");
        }
        Image out = new Image(width, height, target);
        out.setData(greyPixels());
        return out;
    }

    static boolean isGrey(String format) {
        return "Y800".equals(format) || "GREY".equals(format);
    }

    /** The picture as width*height grey bytes, whatever supported format it is held in. */
    byte[] greyPixels() {
        int n = width * height;
        if (isGrey(format)) {
            if (bytes == null || bytes.length < n) {
                throw new IllegalArgumentException(format + " image " + width + "x" + height
                        + " needs " + n + " bytes, has " + (bytes == null ? 0 : bytes.length));
            }
            if (bytes.length == n) {
                return bytes;
            }
            byte[] y = new byte[n];
            System.arraycopy(bytes, 0, y, 0, n);
            return y;
        }
        if ("RGB4".equals(format)) {
            if (ints == null || ints.length < n) {
                throw new IllegalArgumentException("RGB4 image " + width + "x" + height
                        + " needs " + n + " ints, has " + (ints == null ? 0 : ints.length));
            }
            byte[] y = new byte[n];
            for (int i = 0; i < n; i++) {
                int p = ints[i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                // ITU-R BT.601 luma, in integer arithmetic.
                y[i] = (byte) ((299 * r + 587 * g + 114 * b + 500) / 1000);
            }
            return y;
        }
        throw new UnsupportedOperationException("image format " + format + " is not supported");
    }
}
