package caltadex;

class Stats {
  static void plotLinesHelp(double[] a, Draw d) {
    /* Draws the polyline through the points (i, a[i])
     */
    for (int i = 1; i < a.length; i++) {
      d.line(i-1, a[i-1], i, a[i]);
    }
  }
}
