// Stand-in for the ZBar Java binding (net.sourceforge.zbar), which no registry serves; the
// decoding is done through zxing (see ImageScanner). Written from Knock's callers.
// Config.java: the setting names for ImageScanner.setConfig. ENABLE switches QR decoding on and
// off; the density settings are only stored (zxing always looks at every row and column).
package net.sourceforge.zbar;

public class Config {

    public static final int ENABLE = 0;
    /**
     * ZBar's scanner uses these two densities as the scan-line step; in this stub they are only
     * stored and change nothing.
     */
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
