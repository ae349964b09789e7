/*
 * Draws on a 110 by 110 white image and reads single pixels just inside and just outside what each
 * Draw call should paint, checking the coordinate mapping, pen width, image placement and the
 * colour and font passed on to the Graphics2D.
 */
package caltadex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DrawTest {
  @Test
  void mapsUserCoordinatesWithFivePercentMarginsAndYUpwards() {
    // 0..10 on 110 px with 0.5 units of margin: 10 px per unit, px(x) = 10x+5, py(y) = 105-10y
    BufferedImage img = new BufferedImage(110, 110, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 110, 110);
    Draw d = new Draw(g, 110, 110);
    d.setXscale(0, 10);
    d.setYScale(0, 10);
    d.setPenColor(Color.RED);
    assertEquals(Color.RED, g.getColor());
    d.line(0, 1, 10, 1);
    // y = 1 maps to row 105 - 10 = 95. The default pen is 2*0.002*110 = 0.44 px wide, so row 90
    // stays white.
    assertEquals(Color.RED.getRGB(), img.getRGB(55, 95));
    assertEquals(Color.WHITE.getRGB(), img.getRGB(55, 90));
    d.setPenRadius(0.05); // 11 px wide
    d.line(2, 0, 2, 10);
    // x = 2 maps to column 25, and an 11 px pen covers about 19.5 to 30.5, so column 29 is red and
    // column 31 is white.
    assertEquals(Color.RED.getRGB(), img.getRGB(29, 50));
    assertEquals(Color.WHITE.getRGB(), img.getRGB(31, 50));

    BufferedImage green = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    green.setRGB(0, 0, Color.GREEN.getRGB()); green.setRGB(0, 1, Color.GREEN.getRGB());
    green.setRGB(1, 0, Color.GREEN.getRGB()); green.setRGB(1, 1, Color.GREEN.getRGB());
    d.drawImage(green, 6, 8, 1); // the square x 55..75, y 15..35
    assertEquals(Color.GREEN.getRGB(), img.getRGB(56, 16));
    assertEquals(Color.GREEN.getRGB(), img.getRGB(74, 34));
    // One pixel past the right edge and one below the bottom edge stay white.
    assertEquals(Color.WHITE.getRGB(), img.getRGB(76, 25));
    assertEquals(Color.WHITE.getRGB(), img.getRGB(65, 36));
    // A null image must return without drawing or throwing.
    d.drawImage(null, 6, 8, 1);

    Font font = new Font("Serif", Font.ITALIC, 13);
    d.setFont(font);
    d.setPenColor();
    assertEquals(font, g.getFont());
    assertEquals(Color.BLACK, g.getColor());
  }
}
