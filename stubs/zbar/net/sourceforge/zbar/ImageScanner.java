// Stand-in for the ZBar Java binding (net.sourceforge.zbar), which no registry serves; the
// decoding is handed on to zxing (com.google.zxing:core). Written from Knock's callers.
// ImageScanner.java: scanImage looks for QR codes in a "Y800"/"GREY" image (or an "RGB4" one,
// which is made grey first), returns how many it found (0 for none) and keeps them for
// getResults.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {

    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    private final Map<Long, Integer> config = new HashMap<>();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public ImageScanner() {
    }

    /**
     * Stores a setting. Config.ENABLE for Symbol.QRCODE or Symbol.NONE (all symbologies) decides
     * whether QR codes are looked for; every other setting is kept but has no effect.
     */
    public void setConfig(int symbology, int setting, int value) {
        if (setting == Config.ENABLE && symbology == Symbol.NONE) {
            config.put(key(Symbol.QRCODE, setting), value);
        }
        // ZBar's scanner acts on every setting. Here only ENABLE for QR codes (or for NONE) has
        // any effect; other settings are kept but ignored.
        config.put(key(symbology, setting), value);
    }

    private static long key(int symbology, int setting) {
        return ((long) symbology << 32) | (setting & 0xffffffffL);
    }

    private boolean qrEnabled() {
        Integer v = config.get(key(Symbol.QRCODE, Config.ENABLE));
        return v == null || v != 0;
    }

    /** Scans the image; returns the number of codes found, 0 when there are none. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        int w = image.getWidth();
        int h = image.getHeight();
        // Only QR codes are looked for. ZBar's scanner, with no settings changed, also decodes the
        // linear barcodes (EAN, UPC, Code 128 and others).
        if (qrEnabled() && w > 0 && h > 0) {
            byte[] grey = image.greyPixels();
            LuminanceSource source = new PlanarYUVLuminanceSource(grey, w, h, 0, 0, w, h, false);
            Set<String> texts = decode(new BinaryBitmap(new HybridBinarizer(source)));
            if (texts.isEmpty()) {
                texts = decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            }
            for (String text : texts) {
                found.add(new Symbol(Symbol.QRCODE, text));
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    private static Set<String> decode(BinaryBitmap bitmap) {
        Set<String> texts = new LinkedHashSet<>();
        try {
            for (Result r : new QRCodeMultiReader().decodeMultiple(bitmap, HINTS)) {
                texts.add(r.getText());
            }
        } catch (NotFoundException e) {
            // the multi-code finder saw nothing; the single-code reader below tries once more
        }
        if (texts.isEmpty()) {
            try {
                texts.add(new QRCodeReader().decode(bitmap, HINTS).getText());
            } catch (NotFoundException | ChecksumException | FormatException e) {
                // no readable code in the picture
            }
        }
        return texts;
    }

    /** The codes found by the last scanImage (empty before the first scan). */
    public SymbolSet getResults() {
        return results;
    }
}
