/*
 * Keeps an off-screen AWT ARGB image that callers draw into with Java2D, and copies its pixels
 * into an SWT image to paint onto a GC. clearArea must run first for each paint: it grows the
 * buffers to cover the GC clipping rectangle and fills that rectangle with the colour that
 * imageData marks as transparent. getGraphics returns null until it has run. drawBuffer then reads
 * the clipped ARGB pixels, writes them as 24-bit bytes into imageData, rebuilds the SWT image and
 * draws only the clipped region.
 */
package imaging;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public final class PixelBuffer {
  /**
   * Red in the high byte, green in the middle and blue in the low byte, matching the order in
   * which drawBuffer writes each pixel.
   */
  private static final PaletteData palette = new PaletteData(0xff0000, 0x00ff00, 0x0000ff);
  private BufferedImage bufferImage;
  private Image swtImage;
  private ImageData imageData;
  private int pixels[];

  public final void clearArea(GC gc) {
    Rectangle clipping = gc.getClipping();
    int xStart = clipping.x;
    int yStart = clipping.y;
    int xWidth = clipping.width;
    int yHeight = clipping.height;
    int currentWidth = 0;
    int currentHeight = 0;
    if (swtImage != null) {
      currentWidth = swtImage.getImageData().width;
      currentHeight = swtImage.getImageData().height;
    }
    // Buffers only grow: a clip of (10,20,300,200) on an empty buffer allocates 310x220, and
    // Math.max below keeps any side that is already large enough.
    if (xStart + xWidth > currentWidth || yStart + yHeight > currentHeight) {
      if (bufferImage != null) {
        bufferImage.flush();
      }
      if (swtImage != null) {
        swtImage.dispose();
      }
      bufferImage = null;
      imageData = null;
      pixels = null;
      currentWidth = Math.max(xStart + xWidth, currentWidth);
      currentHeight = Math.max(yStart + yHeight, currentHeight);
      bufferImage = new BufferedImage(currentWidth, currentHeight, BufferedImage.TYPE_INT_ARGB);
      imageData = new ImageData(currentWidth, currentHeight, 24, palette);
      imageData.transparentPixel = 0x123456;
      pixels = new int[currentWidth * currentHeight];
    }
    Graphics graphics = bufferImage.getGraphics();
    graphics.setColor(new Color(0x123456));
    graphics.fillRect(xStart, yStart, xWidth, yHeight);
  }

  public final Graphics2D getGraphics() {
    if (bufferImage == null) {
      return null;
    }
    return (Graphics2D) bufferImage.getGraphics();
  }

  public final void drawBuffer(GC gc) {
    if (bufferImage == null) {
      return;
    }
    Rectangle clipping = gc.getClipping();
    int xStart = clipping.x;
    int yStart = clipping.y;
    int xWidth = clipping.width;
    int yHeight = clipping.height;
    // With depth 24 this is 3 bytes per pixel, and the shift below starts at 16, so red, green and
    // blue are written and the alpha byte is dropped.
    int byteLimit = imageData.depth / 8;
    byte data[] = imageData.data;
    // Fills pixels row by row with a scan size of xWidth, which is why a pixel's index is
    // columnIndex + i * xWidth.
    bufferImage.getRGB(xStart, yStart, xWidth, yHeight, pixels, 0, xWidth);
    for (int i = 0; i < yHeight; i++) {
      int pixelOffset = (yStart + i) * imageData.bytesPerLine + xStart * byteLimit;
      for (int columnIndex = 0; columnIndex < xWidth; columnIndex++) {
        int arrayIndex = columnIndex + i * xWidth;
        int pixelValue = pixels[arrayIndex];
        int shiftValue = imageData.depth - 8;
        // Write the pixel's bytes, most significant first
        for (; shiftValue >= 0; shiftValue -= 8) {
          data[pixelOffset++] = (byte) (pixelValue >> shiftValue);
        }
      }
    }
    // The previous SWT image is disposed before it is replaced, so only one is held at a time.
    if (swtImage != null) {
      swtImage.dispose();
    }
    swtImage = new Image(Display.getDefault(), imageData);
    gc.drawImage(swtImage, clipping.x, clipping.y, clipping.width, clipping.height, clipping.x, clipping.y, clipping.width, clipping.height);
  }
}
