// Stand-in for the ZBar Java binding (net.sourceforge.zbar), which no registry serves; the
// decoding is done through zxing (see ImageScanner). Written from Knock's callers.
// SymbolSet.java: the read-only collection of Symbols found by the last ImageScanner.scanImage.
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {

    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = Collections.unmodifiableList(symbols);
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
