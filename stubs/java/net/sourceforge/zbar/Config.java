// Replacement of ZBar's Java API (net.sourceforge.zbar), decoding with zxing core: scanner settings.
package net.sourceforge.zbar;

/** Scanner setting names, as ZBar numbers them. */
public class Config {
    /** Spacing of the scan columns. */
    public static final int X_DENSITY = 0x100;
    /** Spacing of the scan rows. */
    public static final int Y_DENSITY = 0x101;
}
