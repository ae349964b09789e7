/*
 * Builds gardens whose outcome does not depend on chance, or rebuilds random ones until a wanted
 * start appears. It then steps them and checks the cell codes, the infected count, the peak, the
 * heal flag and the value run() returns.
 */
package caltadex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GardenTest {
  @Test
  void withoutHealingAnInfectedTreeGoesThroughEachStageAndDies() {
    Garden g = new Garden(1.0, 1, 1.0, 0, 3, 0, 100);
    for (int stage = 1; stage <= 3; stage++) {
      g.step();
      assertEquals(stage, g.G[0][0]);
      assertEquals(1, g.getInfected());
    }
    g.step();
    assertEquals(4, g.G[0][0]); // x+1: dead
    assertEquals(0, g.getInfected());
    // run() gives 1.0 when the only tree dies, and 0.0 in the healing test below, where every tree
    // heals.
    assertEquals(1.0, new Garden(1.0, 1, 1.0, 0, 3, 1095, 100).run());
  }

  @Test
  void withCertainHealingEveryInfectedTreeHealsInItsFirstStep() {
    Garden g = new Garden(1.0, 3, 1.0, 1, 2, 0, 100);
    g.step();
    for (byte[] row : g.G) {
      assertArrayEquals(new byte[] {4, 4, 4}, row); // x+2: healed
    }
    assertEquals(0, g.getInfected());
    assertEquals(0.0, new Garden(1.0, 3, 1.0, 1, 2, 1095, 100).run());
  }

  @Test
  void zeroLengthInfectsEveryHealthyTreeAndStopsHealingAtEightyPercent() {
    Garden g;
    // The starting infection is random, so the garden is rebuilt until at least one tree is
    // infected.
    do {
      g = new Garden(0, 4, 0.5, 0, 2, 0, 100);
    } while (g.getInfected() == 0);
    assertTrue(g.getHeal());
    g.step();
    assertEquals(16, g.getInfected());
    // The peak of 16 is recorded together with its day, 1.
    assertEquals(16, g.infectedMax);
    assertEquals(1, g.t_infectedMax);
    // All 16 of 16 trees infected is above 80%, so healing switches off.
    assertFalse(g.getHeal());
    for (byte[] row : g.G) {
      for (byte tree : row) {
        assertTrue(tree == 0 || tree == 1);
      }
    }

    // No tree heals while the flag is off, even with z = 1.
    do {
      g = new Garden(0, 10, 0.01, 1, 2, 1095, 100);
    } while (g.getInfected() != 1);
    g.step(); // the one tree infects the other 99, then heals
    assertEquals(99, g.getInfected());
    assertFalse(g.getHeal());
    g.step();
    assertEquals(99, g.getInfected());
  }

  @Test
  void nothingSpreadsWhereTheChanceIsNotPositive() {
    // n*r/1000 = 1 = L: the chance at distance 1 is 1-1*1/1 = 0
    Garden g = new Garden(1.0, 10, 0.5, 0, 2, 0, 100);
    int infected = g.getInfected();
    g.step();
    // The count is unchanged and every cell is still -2 or 1, so no tree was infected, killed or
    // healed.
    assertEquals(infected, g.getInfected());
    for (byte[] row : g.G) {
      for (byte tree : row) {
        assertTrue(tree == -2 || tree == 1);
      }
    }
  }
}
