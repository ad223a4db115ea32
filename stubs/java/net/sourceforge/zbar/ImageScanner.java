// Replacement of ZBar's Java API (net.sourceforge.zbar), decoding with zxing core: the scanner.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

/** Finds the codes in a grey image with zxing's readers (QR code and the other formats zxing knows). */
public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * ZBar's scan-line densities have no counterpart in zxing, which always reads the whole
     * frame; the settings are accepted and change nothing.
     */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Scans the image; returns the number of codes found (0 or 1), which getResults then holds. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<Symbol>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            found.add(new Symbol(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
