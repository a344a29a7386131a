// Stand-in for the ZBar Java binding (net.sourceforge.zbar), which no registry serves; the
// decoding is done through zxing (see ImageScanner). Written from Knock's callers.
// Symbol.java: one decoded code, its text (getData) and its kind (getType); the constants name
// symbologies for getType and ImageScanner.setConfig.
package net.sourceforge.zbar;

public class Symbol {

    /** No symbology; with ImageScanner.setConfig it means "every symbology". */
    public static final int NONE = 0;
    /** QR Code, the only kind this stand-in decodes. */
    public static final int QRCODE = 64;

    /**
     * Unlike ZBar's Symbol, keeps no location or quality.
     */
    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Symbol[type=" + type + ", data=" + data + "]";
    }
}
