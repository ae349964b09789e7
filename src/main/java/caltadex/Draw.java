package caltadex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

/**
 * Draws in user coordinates straight onto a Graphics2D of width*height pixels; y grows upwards and
 * each axis range gets a margin of 5% of the range on both sides.
 */
class Draw {
  private final Graphics2D g;
  private final int width;
  private final int height;
  private double xmin, xmax, ymin, ymax; // user range, margins included

  public Draw(Graphics2D g, int width, int height) {
    /* Input: graphics to draw on, its size in pixels
     * Output: new Draw object, scales 0..1, thin black pen
     */
    this.g = g; this.width = width; this.height = height;
    setXscale(0, 1);
    setYScale(0, 1);
    setPenRadius();
    setPenColor();
  }
  public void setXscale(double min, double max) {
    double margin = 0.05*(max-min);
    xmin = min-margin; xmax = max+margin;
  }
  public void setYScale(double min, double max) {
    double margin = 0.05*(max-min);
    ymin = min-margin; ymax = max+margin;
  }
  private double px(double x) {
    return width*(x-xmin)/(xmax-xmin);
  }
  private double py(double y) {
    return height*(ymax-y)/(ymax-ymin);
  }
  public void setPenRadius(double r) {
    g.setStroke(new BasicStroke((float)(2*r*width), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
  }
  public void setPenRadius() {
    setPenRadius(0.002);
  }
  public void setPenColor(Color c) {
    g.setColor(c);
  }
  public void setPenColor() {
    setPenColor(Color.BLACK);
  }
  public void setFont(Font f) {
    g.setFont(f);
  }
  public void line(double x0, double y0, double x1, double y1) {
    g.draw(new Line2D.Double(px(x0), py(y0), px(x1), py(y1)));
  }
  public void centeredText(String s, double x, double y) {
    /* Draws s centred on (x, y) in the current font
     */
    FontMetrics fm = g.getFontMetrics();
    g.drawString(s, (float)(px(x)-fm.stringWidth(s)/2.), (float)(py(y)+(fm.getAscent()-fm.getDescent())/2.));
  }
  public void drawImage(BufferedImage img, double x, double y, double r) {
    /* Draws img scaled into the square of half-side r centred on (x, y); a null image draws nothing
     */
    if (img == null) {
      return;
    }
    int left = (int)Math.round(px(x-r)), top = (int)Math.round(py(y+r));
    g.drawImage(img, left, top, (int)Math.round(px(x+r))-left, (int)Math.round(py(y-r))-top, null);
  }
}
