/*
 * Starts the application once, finds its frame by title, then drives it through ordered tests that
 * share that frame and the static state of CaltaDex, so each test begins where the last one
 * stopped. Every read or write of Swing state goes through edt, which runs a callable on the event
 * thread and returns its result. waitFor polls such a callable until it holds. Components are
 * found by a depth-first search on type plus button text or slider title. Clicks are queued on the
 * event thread so the test thread stays free to answer the modal dialogs they open.
 */
package caltadex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/* Drives the window that CaltaDex.main builds, as a user would; one window for the whole class. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CaltaDexWindowTest {
  /**
   * Set once in start; every helper that searches the window reads it, and it stays null until the
   * frame is showing.
   */
  static Frame frame;

  @BeforeAll
  static void start() {
    CaltaDex.main(new String[0]);
    // The tests call CaltaDex.T.isRunning, so they must not start before main has created T as
    // well as the frame.
    waitFor(() -> {
      for (Frame f : Frame.getFrames()) {
        if (f.isShowing() && f.getTitle().equals("Beteges kertecske")) {
          frame = f;
        }
      }
      return frame != null && CaltaDex.T != null;
    });
  }

  static void waitFor(Callable<Boolean> condition) {
    // The deadline is 30 seconds from the first call. With a 20 ms sleep per loop, the condition
    // is checked at most about 1500 times before the timeout assertion fails.
    long end = System.currentTimeMillis() + 30000;
    try {
      // The condition itself runs on the event thread, so it may read Swing and CaltaDex state
      // directly.
      while (!edt(condition)) {
        assertTrue(System.currentTimeMillis() < end, "timed out");
        Thread.sleep(20);
      }
    } catch (InterruptedException e) {
      fail(e);
    }
  }

  /**
   * invokeAndWait blocks the caller until the event thread has run c, so this must be called from
   * another thread. A checked exception from c is wrapped and ends as a test failure. The
   * AtomicReference carries the result back across threads.
   */
  static <T> T edt(Callable<T> c) {
    AtomicReference<T> result = new AtomicReference<>();
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          result.set(c.call());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    } catch (Exception e) {
      fail(e);
    }
    return result.get();
  }

  /**
   * Returns the first match in component order, checking each component before its children, or
   * null when nothing matches.
   */
  static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && p.test(type.cast(c))) {
        return type.cast(c);
      }
      if (c instanceof Container) {
        T found = find((Container) c, type, p);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  static AbstractButton button(Container root, String text) {
    return find(root, AbstractButton.class, b -> b.getText().equals(text));
  }

  /* Clicks later on the event thread, since the click may open a modal dialog. */
  static void click(AbstractButton b) {
    // invokeLater returns at once, so callers must wait for any effect of the click themselves,
    // usually with waitFor.
    SwingUtilities.invokeLater(b::doClick);
  }

  static String title(JSlider s) {
    // Removes HTML tags, so "<html><b>n</b> = 15</html>" gives "n = 15". A slider whose border is
    // not a TitledBorder would throw here.
    return ((TitledBorder) s.getBorder()).getTitle().replaceAll("<[^>]*>", "");
  }

  static JSlider slider(String name) {
    // The " = " suffix keeps "n" from matching the sliders titled nmin or nmax.
    return find(frame, JSlider.class, s -> title(s).startsWith(name + " = "));
  }

  static void set(String name, int value) {
    edt(() -> {
      // The tests read the effect right after set returns, which relies on the slider's listeners
      // running inside setValue on the event thread.
      slider(name).setValue(value);
      return null;
    });
  }

  static String status() {
    // Takes the first JLabel the search meets, so the status text must stay the first label in the
    // frame's tree.
    return find(frame, JLabel.class, l -> true).getText();
  }

  /* Waits for a showing modal dialog that p accepts. */
  static JDialog dialog(Predicate<JDialog> p) {
    AtomicReference<JDialog> d = new AtomicReference<>();
    waitFor(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && p.test((JDialog) w)) {
          // If several showing dialogs match, the last one in getWindows order is kept.
          d.set((JDialog) w);
        }
      }
      return d.get() != null;
    });
    return d.get();
  }

  static JDialog message(String title) {
    return dialog(d -> d.getTitle().equals(title));
  }

  /* Answers the message with its only button and waits for it to close. */
  static void ok(String title) {
    JDialog d = message(title);
    // Clicks the first JButton found in the dialog.
    click(find(d, JButton.class, b -> true));
    // Waiting for the close keeps a later message() call from finding this same dialog again.
    waitFor(() -> !d.isShowing());
  }

  /**
   * Paints the panel into an off-screen 600 by 600 image on the event thread and returns its
   * pixels row by row, so pixel (x, y) sits at index 600*y + x.
   */
  static int[] paintGarden() {
    return edt(() -> {
      JComponent panel = CaltaDex.gardenPanel;
      BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
      panel.paint(img.createGraphics());
      return img.getRGB(0, 0, 600, 600, null, 0, 600);
    });
  }

  @Test
  @Order(1)
  void startShowsTheTenByTenGardenAtDayZero() {
    assertEquals(10, CaltaDex.garden.n);
    assertTrue(status().startsWith("<html>A(z) 0. napon"));
    int[] pixels = paintGarden();
    Garden g = CaltaDex.garden;
    for (int i = 0; i < 10; i++) {
      for (int j = 0; j < 10; j++) {
        // The scale -0.5..9.5 with 5% margins puts tree (i, j) at (600(i+1)/11, 600(10-j)/11).
        BufferedImage state = g.G[i][j] == -2 ? CaltaDex.tree : g.G[i][j] <= g.x ? CaltaDex.disease
            : g.G[i][j] == g.x + 1 ? CaltaDex.dead : CaltaDex.healed;
        // For example, tree (0, 9) lies at column 600*1/11 = 54 and row 600*1/11 = 54, which is
        // index 600*54 + 54. Only the picture's top-left pixel is compared.
        assertEquals(state.getRGB(0, 0), pixels[600 * (600 * (10 - j) / 11) + 600 * (i + 1) / 11]);
      }
    }
  }

  @Test
  @Order(2)
  void startAdvancesTheDayPausesAndStopsWhenNothingIsInfected() {
    set("z", 0);
    set("p0", 500);
    // Found once by its START text and kept, since the same button reads PAUSE while the timer
    // runs.
    AbstractButton pause = button(frame, "START");
    click(pause);
    waitFor(() -> CaltaDex.t >= 2);
    // Both the text and the timer are checked, because the queued click and the timer start are
    // seen only once the event thread has handled them.
    waitFor(() -> pause.getText().equals("PAUSE") && CaltaDex.T.isRunning());
    click(pause);
    waitFor(() -> pause.getText().equals("START"));
    assertFalse(edt(CaltaDex.T::isRunning));
    // With the timer stopped, the day read here can no longer change before the next assertions.
    long day = edt(() -> CaltaDex.t);
    assertEquals(day, edt(() -> CaltaDex.garden.t));
    assertTrue(status().startsWith("<html>A(z) " + day + ". napon"));

    set("p0", 0);
    click(pause);
    // With p0 at 0, the expected run takes one step and then ends on its own. The garden stays at
    // day 1, the timer stops, the button goes back to START, and CaltaDex.t returns to 0.
    waitFor(() -> CaltaDex.garden.t == 1 && !CaltaDex.T.isRunning());
    assertEquals("START", pause.getText());
    assertEquals(0, CaltaDex.t);
  }

  @Test
  @Order(3)
  void newGardenStartsAtDayZeroFromTheSliderValues() {
    set("p0", 500);
    Garden old = CaltaDex.garden;
    // Moves the old garden and the counter off day zero, so the assertions below show that the
    // new-garden button resets both.
    edt(() -> {
      old.step();
      CaltaDex.t = 1;
      return null;
    });
    click(button(frame, "Új kert"));
    // The click runs later, so the test waits until a different Garden object is installed.
    waitFor(() -> CaltaDex.garden != old);
    Garden g = CaltaDex.garden;
    assertEquals(0, g.t);
    assertEquals(0, CaltaDex.t);
    assertEquals(0.5, g.p0);
    assertEquals(CaltaDex.n, g.n);
    assertEquals(CaltaDex.x, g.x);
    assertEquals(CaltaDex.z, g.z);
    assertEquals(CaltaDex.r, g.r);
    assertTrue(status().startsWith("<html>A(z) 0. napon"));
  }

  @Test
  @Order(4)
  void slidersSetTheirValuesAndTitles() {
    set("n", 15);
    set("p0", 300);
    set("x", 3);
    set("z", 200);
    set("r/L", 250);
    set("nmin", 3);
    set("nmax", 6);
    // The p0 and z titles show per-mille slider values as percent with a decimal comma (300 gives
    // 30,0%). The r/L title shows the value divided by 1000 with a decimal point (250 gives 0.25).
    assertEquals(List.of("n = 15", "p0 = 30,0%", "x = 3", "z = 20,0%", "r/L = 0.25", "nmin = 3", "nmax = 6"),
        edt(() -> List.of(title(slider("n")), title(slider("p0")), title(slider("x")), title(slider("z")),
            title(slider("r/L")), title(slider("nmin")), title(slider("nmax")))));
    Garden g = CaltaDex.garden;
    assertEquals(15, g.n);
    // Changing n rebuilds the grid as n by n.
    assertEquals(15, g.G.length);
    assertEquals(0.3, g.p0);
    assertEquals(3, g.x);
    assertEquals(0.2, g.z);
    // The garden keeps r as the raw slider value 250, while the title shows 0.25.
    assertEquals(250, g.r);
    assertEquals(3, CaltaDex.nmin);
    assertEquals(6, CaltaDex.nmax);
  }

  @Test
  @Order(5)
  void switchingToGraphModeAndBack() {
    // All four buttons are looked up before any click, since two of their texts change with the
    // mode.
    AbstractButton start = button(frame, "START");
    AbstractButton newGarden = button(frame, "Új kert");
    AbstractButton graph = button(frame, "Grafikon generálása");
    AbstractButton switchMode = button(frame, "Váltás grafikonra");
    set("p0", 500);
    click(start);
    waitFor(() -> CaltaDex.T.isRunning());
    click(switchMode);
    waitFor(() -> CaltaDex.graphMode);
    // Switching to graph mode stops a running timer.
    assertFalse(edt(CaltaDex.T::isRunning));
    assertEquals(List.of(true, false, false, "START", "Váltás animációra"), edt(() -> List.of(graph.isEnabled(),
        start.isEnabled(), newGarden.isEnabled(), start.getText(), switchMode.getText())));
    click(switchMode);
    waitFor(() -> !CaltaDex.graphMode);
    assertEquals(List.of(false, true, true, "Váltás grafikonra"), edt(() -> List.of(graph.isEnabled(),
        start.isEnabled(), newGarden.isEnabled(), switchMode.getText())));
  }

  @Test
  @Order(6)
  void graphGenerationPlotsOneFractionForEachN() {
    set("p0", 500);
    set("z", 0);
    set("nmin", 2);
    set("nmax", 4);
    AbstractButton graph = button(frame, "Grafikon generálása");
    click(button(frame, "Váltás grafikonra"));
    click(graph);
    // The graph button is disabled while generating, so waiting for it to be enabled again marks
    // the end of the run.
    waitFor(() -> CaltaDex.graphArray != null && graph.isEnabled());
    // One row with nmax - nmin + 1 = 3 fractions, one for each n from 2 to 4.
    assertEquals(1, CaltaDex.graphArray.length);
    double[] a = CaltaDex.graphArray[0];
    assertEquals(3, a.length);
    for (double v : a) {
      assertTrue(0 <= v && v <= 1);
    }
    assertTrue(status().matches("100 futásból átlagolva a grafikon generálása \\d+,\\d s-ig tartott"));
    // The scale 0..2 x 0..1 with 5% margins puts (0.5, y) at (600*0.6/2.2, 600*(1.05-y)/1.1).
    int[] pixels = paintGarden();
    // The segment from (0, a[0]) to (1, a[1]) has height (a[0] + a[1]) / 2 at x = 0.5, and
    // 600*0.6/2.2 = 163.6 truncates to column 163. Masking with 0xffffff drops the alpha byte, so
    // 0 means black.
    assertEquals(0, pixels[600 * (int) (600 * (1.05 - (a[0] + a[1]) / 2) / 1.1) + 163] & 0xffffff);

    // A wider range of n after the graph was made repaints the old graph.
    set("nmax", 6);
    // graphArray still holds the single three-value row, because moving a slider does not make a
    // new one.
    assertEquals(1, CaltaDex.graphArray.length);

    // A slider moved while the graph is made sets the next graph, not this one.
    set("nmin", 29);
    set("nmax", 30);
    click(graph);
    // Waits until the status shows generation is under way before nmax is moved.
    waitFor(() -> status().endsWith("= 29)</html>"));
    set("nmax", 31);
    waitFor(graph::isEnabled);
    // Two values, for n = 29 and 30, taken from the range at the click rather than the nmax of 31
    // set afterwards.
    assertEquals(2, CaltaDex.graphArray[0].length);
    assertTrue(status().startsWith("100 futásból"));

    // Cleared so that assertNull below shows the rejected request stored nothing.
    CaltaDex.graphArray = null;
    set("nmin", 3);
    set("nmax", 3);
    click(graph);
    // A range holding a single n is expected to bring up the Hiba message rather than a graph.
    ok("Hiba");
    assertNull(CaltaDex.graphArray);
    click(button(frame, "Váltás animációra"));
    waitFor(() -> !CaltaDex.graphMode);
  }

  /**
   * When exists is true, the overwrite question comes before the start message and is answered
   * with Igen. The helper then acknowledges the start and end messages and waits for the export
   * button to be enabled again.
   */
  static void export(File file, boolean exists) {
    click(button(frame, "Exportálás 3D"));
    // The outer search finds the dialog holding a chooser; the inner one gets the chooser itself.
    JFileChooser chooser = find(dialog(d -> find(d, JFileChooser.class, c -> true) != null), JFileChooser.class, c -> true);
    // Queued rather than waited for, because approving closes the modal chooser and the export
    // then opens further modal messages.
    SwingUtilities.invokeLater(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    if (exists) {
      JDialog overwrite = message("Fájl felülírása");
      JOptionPane pane = find(overwrite, JOptionPane.class, o -> true);
      assertEquals("A fájl már létezik. Felülírjuk?", pane.getMessage());
      assertNotNull(pane.getIcon());
      click(button(overwrite, "Igen"));
    }
    ok("Exportálás elkezdődött");
    ok("Exportálás vége");
    waitFor(() -> button(frame, "Exportálás 3D").isEnabled());
  }

  @Test
  @Order(7)
  void exportWritesTheTableOverNAndZ(@TempDir File dir) throws Exception {
    set("nmin", 2);
    set("nmax", 2);
    File file = new File(dir, "tabla.txt");
    // Swing is used on the event thread alone: a repaint asked for from another thread means a
    // chooser or dialog shown from the export's worker.
    AtomicReference<JComponent> offEdt = new AtomicReference<>();
    // Installs the checking manager only for the export's duration.
    RepaintManager.setCurrentManager(new RepaintManager() {
      @Override
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        if (!SwingUtilities.isEventDispatchThread()) {
          // Only the first component repainted off the event thread is kept.
          offEdt.compareAndSet(null, c);
        }
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    try {
      export(file, false);
    } finally {
      // Null makes Swing fall back to a default manager for the tests that follow.
      RepaintManager.setCurrentManager(null);
    }
    assertNull(offEdt.get());
    List<String> lines = Files.readAllLines(file.toPath());
    // Four lines: the range line, the header, one line not checked here, and the row for n = 2.
    assertEquals(4, lines.size());
    assertTrue(lines.get(0).startsWith("n: [2; 2], z: [0.0; 0.5] increment = 0.02"));
    String[] header = lines.get(1).split("\t");
    // Two label columns plus 26 z columns: 0 to 0.5 in steps of 0.02 is 25 steps, so 26 values.
    assertEquals(28, header.length);
    assertEquals(List.of("n\\z", "|", "0,000", "0,020", "0,500"),
        List.of(header[0], header[1], header[2], header[3], header[27]));
    String[] row = lines.get(3).split("\t");
    assertEquals("2", row[0]);
    assertEquals(28, row.length);
    for (int k = 2; k < 28; k++) {
      // Values use a decimal comma, which must be turned into a point before parseDouble.
      double v = Double.parseDouble(row[k].replace(',', '.'));
      assertTrue(0 <= v && v <= 1);
    }

    Files.writeString(file.toPath(), "régi");
    export(file, true);
    // The header matching the first run's shows the old content was replaced instead of kept.
    assertEquals(lines.get(1), Files.readAllLines(file.toPath()).get(1));

    set("nmin", 3);
    AbstractButton export = button(frame, "Exportálás 3D");
    click(export);
    // nmin 3 above nmax 2 is expected to bring up the Hiba message and leave the export button
    // usable.
    ok("Hiba");
    assertTrue(export.isEnabled());
  }
}
