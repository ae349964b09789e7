package caltadex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GrdStatsTest {
  @Test
  void arrayHoldsOneMeanForEachNFromNminToNmax() {
    // Every tree starts infected: with z = 0 all die, with z = 1 all heal.
    assertArrayEquals(new double[] {1, 1, 1}, GrdStats.array(2, 3, 5, 1.0, 1.0, 0, 1, 1095, 100));
    assertArrayEquals(new double[] {0, 0}, GrdStats.array(2, 6, 7, 1.0, 1.0, 1, 1, 1095, 100));
  }
}
