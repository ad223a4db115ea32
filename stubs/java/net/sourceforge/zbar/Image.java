// Replacement of ZBar's Java API (net.sourceforge.zbar), decoding with zxing core: an image to scan.
package net.sourceforge.zbar;

/** A frame to scan: "Y800" (8-bit grey, one byte a pixel, row by row) as the camera's luma plane. */
public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
