// Replacement of ZBar's Java API (net.sourceforge.zbar), decoding with zxing core: a decoded code.
package net.sourceforge.zbar;

/** One code found in an image. */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The text the code holds. */
    public String getData() {
        return data;
    }
}
