/*
 * Runs a Swing animation of disease spreading through a garden of n*n trees, and can chart
 * averaged results over a range of n. All state is static and shared: the slider-set parameters,
 * the current Garden, the day counter t, the timer T, and graphMode with graphArray. Each timer
 * tick advances the garden one day and redraws it, stopping once no tree is infected. Any slider
 * change rebuilds the garden through newGarden. Background workers compute the chart data or
 * export a table over n and z to a file. GardenPanel paints either the garden or the chart,
 * depending on graphMode.
 */
package caltadex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Egy n*n fából álló kertben a fák betegségének terjedését szimuláló grafikus
 * alkalmazás.
 */
public class CaltaDex {

    /**
     * Each image is loaded once when the class initializes; each may be null, because readImage
     * returns null when reading fails.
     */
    static final BufferedImage tree;
    static final BufferedImage disease;
    static final BufferedImage healed;
    static final BufferedImage dead;

    static {
        tree = readImage("tree.png");
        disease = readImage("disease.png");
        healed = readImage("healed.png");
        dead = readImage("dead.png");
    }

    /**
     * Milliseconds between timer ticks; each tick is one simulated day, so about three days pass
     * per second.
     */
    static final int timerStep = 333;
    /**
     * Day counter shown in the status text; newGarden resets it to 0, and so does the timer action
     * when the infection dies out.
     */
    static long t = 0;
    /**
     * Created in main on the event dispatch thread, only after the GUI exists, because its action
     * uses the buttons and labels.
     */
    static Timer T;

    private static JFrame frame;
    private static JPanel contentPane;
    private static JPanel leftPane;
    private static JPanel rightPane;
    static GardenPanel gardenPanel;
    private static JSlider LSlider;
    private static JSlider nSlider;
    private static JSlider p0Slider;
    private static JSlider xSlider;
    private static JSlider zSlider;
    private static JSlider tlSlider;
    private static JSlider rSlider;
    private static JSlider nminSlider;
    private static JSlider nmaxSlider;
    private static JButton pause;
    private static JButton restart;
    private static JButton graph;
    private static JButton export;
    private static JButton switchMode;
    private static JLabel statusLabel;

    static double L = 1.0; // a kert mérete
    static int n = 10; // a fák száma egy sorban, összesen n*n fa
    /**
     * p0 and z are fractions; their sliders hold thousandths, so a slider value of 25 gives 0.025,
     * shown as 2,5%.
     */
    static double p0 = 0.025;
    static double z = 0.01;
    static int x = 7;
    /**
     * 365 * 3 = 1095 days.
     */
    static long t_limit = 365 * 3; // a szimuláció maximális hossza
    /**
     * Kept in thousandths of L; the default 100 is shown as r/L = 0.1.
     */
    static int r = 100;
    static int nmin = 1;
    static int nmax = 20;
    /**
     * Built from the defaults above when the class initializes; newGarden replaces it with a fresh
     * Garden on every restart or slider change.
     */
    static Garden garden = new Garden(L, n, p0, z, x, t_limit, r);

    /**
     * The German locale uses a comma as decimal separator, so 2.5 prints as "2,5".
     */
    private static final Locale locale = Locale.GERMAN;
    static NumberFormat formatter = NumberFormat.getInstance(locale);
    static NumberFormat formatter3;
    static {
        // formatter always prints one fraction digit, for percentages; formatter3 always prints
        // three, for the export table.
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
        formatter3 = NumberFormat.getInstance(locale);
        formatter3.setMaximumFractionDigits(3);
        formatter3.setMinimumFractionDigits(3);
    }

    /**
     * Selects what GardenPanel paints and which buttons are enabled.
     */
    static boolean graphMode = false;
    /**
     * Stays null until the first chart run finishes; each row is one curve, holding one value per
     * n at index n - nmin.
     */
    static double[][] graphArray = null;

    private static JFileChooser fileChooser;
    /**
     * Start of the current chart run; set on the worker thread and read in done to report the
     * elapsed seconds.
     */
    private static long timestamp;

    static {
        // Asks before overwriting an existing file in a save dialog. Yes approves, No or closing
        // the question leaves the chooser open for another name, and Cancel closes the chooser as
        // cancelled. Open dialogs, and new files, go straight to the default approval.
        fileChooser = new JFileChooser() {

            @Override
            public void approveSelection() {
                File file = getSelectedFile();
                if (file.exists() && getDialogType() == JFileChooser.SAVE_DIALOG) {
                    Object[] options = {"Igen", "Nem", "Mégse"};
                    final ImageIcon icon = new ImageIcon(readImage("Mazsola.jpg").getScaledInstance(120, 80, Image.SCALE_SMOOTH));
                    // The default button is options[1], "Nem", so pressing Enter does not
                    // overwrite.
                    int result = JOptionPane.showOptionDialog(this,
                            "A fájl már létezik. Felülírjuk?",
                            "Fájl felülírása",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            icon,
                            options,
                            options[1]);
                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            super.approveSelection();
                            return;
                        case JOptionPane.NO_OPTION:
                            return;
                        case JOptionPane.CLOSED_OPTION:
                            return;
                        case JOptionPane.CANCEL_OPTION:
                            cancelSelection();
                            return;
                    }
                }
                super.approveSelection();
            }
        };
        // Only files can be chosen, and the chooser starts in the working directory of the
        // process.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
    }

    /**
     * Runs averaged per exported cell and per chart point; a larger count gives smoother values
     * but takes proportionally longer.
     */
    private final static int runsExport = 20;
    private final static int runsGraph = 100;

    private final static ActionListener updateTimerAction = new ActionListener() {
        // Order per tick: count the day, advance the garden, paint it, then test whether the
        // infection has ended.
        @Override
        public void actionPerformed(ActionEvent e) {
            t += 1;
            garden.step();
            draw();
            check();
        }

        // When no tree is infected, the timer stops and t returns to 0, but the garden is kept;
        // pressing START again steps that same garden with a day count starting from 0.
        private void check() {
            if (garden.getInfected() == 0) {
                draw();
                T.stop();
                pause.setText("START");
                t = 0;
            }
        }
    };

    private final static ActionListener buttonListener = new ActionListener() {
        // Each branch tests the event source by identity against one button, so exactly one branch
        // acts per click.
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source.equals(pause)) {
                // restart() also honours the initial delay, so the first day after START comes one
                // timerStep later.
                if (!T.isRunning()) {
                    pause.setText("PAUSE");
                    T.restart();
                } else {
                    T.stop();
                    pause.setText("START");
                }
            }

            if (source.equals(restart)) {
                newGarden();
            }

            if (source.equals(graph)) {
                // Requires nmin strictly below nmax, so the chart's x range 0..nmax - nmin is not
                // empty.
                if (nmin >= nmax) {
                    JOptionPane.showMessageDialog(frame,
                            "<html><span style=\"font-family: serif; font-style: italic;\">n</span><sub>min</sub>-nek kisebbnek kell lennie"
                            + "<span style=\"font-family: serif; font-style: italic;\">n</span><sub>max</sub>-nál.</html>",
                            "Hiba",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Graph and mode switch stay disabled while the worker runs, so no second run can
                // start and the mode cannot change mid-run; done re-enables them.
                graph.setEnabled(false);
                switchMode.setEnabled(false);
                statusLabel.setText("Grafikon generálása folyamatban…");
                SwingWorker<double[][], Integer> graphWorker = new SwingWorker<double[][], Integer>() {
                    // Copies that shadow the statics: sliders moved during the run don't reach it.
                    final int nmin = CaltaDex.nmin, nmax = CaltaDex.nmax, x = CaltaDex.x, r = CaltaDex.r;
                    final double p0 = CaltaDex.p0, z = CaltaDex.z;

                    @Override
                    protected double[][] doInBackground() throws Exception {
                        // Computes one averaged value per n with GrdStats.count, publishing each
                        // finished n as progress; for example, nmin = 1 and nmax = 20 fill indices
                        // 0..19. L and t_limit are read from the statics, which no slider changes.
                        timestamp = System.currentTimeMillis();
                        int numOfDataSets = 1;
                        double arr[][] = new double[numOfDataSets][];
                        for (int i = 0; i < numOfDataSets; i++) {
                            arr[i] = new double[nmax - nmin + 1];
                            for (int n = nmin; n <= nmax; n++) {
                                arr[i][n - nmin] = GrdStats.count(runsGraph, L, n, p0, z, x, t_limit, r);
                                publish(n);
                            }
                        }
                        return arr;
                    }

                    // Runs on the event dispatch thread with the values published since the last
                    // call; only the newest n is shown.
                    @Override
                    protected void process(List<Integer> list) {
                        statusLabel.setText("<html>Grafikon generálása folyamatban… " + "(<span style=\"font-family: serif; font-style: "
                                + "italic;\">n</span> = " + list.get(list.size() - 1) + ")</html>");
                    }

                    // Runs on the event dispatch thread after doInBackground ends, whether
                    // normally or with an exception.
                    @Override
                    protected void done() {
                        try {
                            // If get() fails, graphArray keeps its previous value and the status
                            // tells of the error. The buttons are re-enabled either way.
                            graphArray = get();
                            // Repaints straight away so the new curve appears; the status reports
                            // runsGraph and the elapsed time in seconds, to one decimal.
                            draw();
                            statusLabel.setText(runsGraph + " futásból átlagolva a grafikon generálása "
                                    + formatter.format((System.currentTimeMillis() - timestamp) / 1000.0)
                                    + " s-ig tartott");
                        } catch (InterruptedException | ExecutionException ex) {
                            statusLabel.setText("Hiba a grafikon generálásánál");
                        }
                        graph.setEnabled(true);
                        switchMode.setEnabled(true);
                    }
                };
                graphWorker.execute();
            }

            if (source.equals(export)) {
                // Unlike the chart, export allows nmin equal to nmax, giving a single row.
                if (nmin > nmax) {
                    JOptionPane.showMessageDialog(frame,
                            "<html><span style=\"font-family: serif; font-style: italic;\">n</span><sub>min</sub> nem lehet nagyobb "
                            + "<span style=\"font-family: serif; font-style: italic;\">n</span><sub>max</sub>-nál.</html>",
                            "Hiba",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The export button stays disabled until done, which runs however the worker ends,
                // even after an exception thrown by the simulation.
                export.setEnabled(false);
                SwingWorker<Void, Void> exportWorker = new SwingWorker<Void, Void>() {
                    // Copies that shadow the statics: sliders moved during the run don't reach it.
                    final int nmin = CaltaDex.nmin, nmax = CaltaDex.nmax, x = CaltaDex.x, r = CaltaDex.r;
                    final double p0 = CaltaDex.p0;

                    // Dialogs are shown on the event dispatch thread; this thread waits for them.
                    @Override
                    protected Void doInBackground() throws Exception {
                        // A one-element array carries the dialog result out of the lambda, which
                        // cannot assign a local variable. invokeAndWait blocks this worker thread
                        // until the dialog closes.
                        final int[] returnVal = new int[1];
                        SwingUtilities.invokeAndWait(() -> returnVal[0] = fileChooser.showSaveDialog(frame));
                        // If the dialog is cancelled, nothing is written and the worker simply
                        // ends.
                        if (returnVal[0] == JFileChooser.APPROVE_OPTION) {
                            SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(frame,
                                    "Az exportálás elkezdődött. Beállításoktól függően akár sok ideig is eltarthat.",
                                    "Exportálás elkezdődött",
                                    JOptionPane.INFORMATION_MESSAGE));
                            File file = fileChooser.getSelectedFile();
                            // The file is written as UTF-8; try-with-resources closes it even if a
                            // simulation call throws.
                            try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
                                // The z grid runs 0, 0.02, …, 0.5: 26 columns. The loops compare
                                // against zmax + 1e-4 so that 0.5 is still included, despite the
                                // rounding error that builds up from repeated addition.
                                double zmin = 0.0;
                                double zmax = 0.5;
                                double zdiff = 0.02;
                                // The header line records the range and the fixed parameters, with
                                // r shown as r/L, so a file can be read without the program.
                                writer.println("n: [" + nmin + "; " + nmax + "], z: [" + zmin + "; " + zmax
                                        + "] increment = " + zdiff
                                        + ", p0 = " + p0
                                        + ", x = " + x
                                        + ", r/L = " + r / 1000.0
                                        + ". Pontosság: " + runsExport + " futtatás.");
                                // top labels
                                String data = "n\\z\t|";
                                // The header row has an "n\z" corner cell, then each z to three
                                // decimals; the underline grows by one segment per column.
                                String line = "____|";
                                for (double z1 = zmin; z1 < zmax + 1e-4; z1 += zdiff) {
                                    data += "\t" + formatter3.format(z1);
                                    line += "________";
                                }
                                writer.println(data);
                                writer.println(line);
                                // obtain data
                                for (int n = nmin; n <= nmax; n++) {
                                    // One row per n, beginning with n and a separator, followed by
                                    // one tab-separated cell per z.
                                    data = n + "\t|";
                                    for (double z1 = zmin; z1 < zmax + 1e-4; z1 += zdiff) {
                                        // Each call returns one averaged value for every n in
                                        // nmin..nmax; only the entry at n - nmin is written to
                                        // this row's cell. Progress goes to standard output.
                                        double[] array = GrdStats.array(runsExport, nmin, nmax, L, p0, z1, x, t_limit, r);
                                        data += "\t" + formatter3.format(array[n - nmin]);
                                        System.out.println("\tz = " + z1 + " done");
                                    }
                                    writer.println(data);
                                    System.out.println("n = " + n + " done");
                                }
                                // Closing here flushes the data to disk before the success message
                                // appears.
                                writer.close();
                                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(frame,
                                        "Az exportálás sikeresen befejeződött.",
                                        "Exportálás vége",
                                        JOptionPane.INFORMATION_MESSAGE));
                            } catch (FileNotFoundException ex) {
                                // A file that cannot be opened gets an error dialog as well; an
                                // unknown encoding is only logged.
                                System.err.println("Hiba a fájl írásánál");
                                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(frame,
                                        "Hiba a fájl írásánál", "Hiba", JOptionPane.ERROR_MESSAGE));
                            } catch (UnsupportedEncodingException ex) {
                                System.err.println("Hiba a fájl írásánál: ismeretlen karakterkódolás");
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void done() {
                        export.setEnabled(true);
                    }
                };
                exportWorker.execute();
            }

            // Chart mode stops the animation and disables START and the new-garden button, while
            // enabling chart generation; animation mode reverses this. Export stays available in
            // both modes.
            if (source.equals(switchMode)) {
                if (graphMode) {
                    graphMode = false;
                    pause.setEnabled(true);
                    restart.setEnabled(true);
                    graph.setEnabled(false);
                    statusLabel.setText(" ");
                    switchMode.setText("Váltás grafikonra");
                } else {
                    graphMode = true;
                    T.stop();
                    pause.setText("START");
                    pause.setEnabled(false);
                    restart.setEnabled(false);
                    graph.setEnabled(true);
                    statusLabel.setText(" ");
                    switchMode.setText("Váltás animációra");
                }
                // Leaving chart mode, draw rewrites the cleared status with the garden figures;
                // entering chart mode, the status stays blank.
                draw();
            }
        }
    };

    private final static ChangeListener sliderListener = new ChangeListener() {
        // Values are copied into the statics, and titles updated, only once the user releases the
        // slider. newGarden, though, runs on every change event, including during a drag, and
        // rebuilds from the values last committed.
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();
            if (!source.getValueIsAdjusting()) {
                if (source.equals(nSlider)) {
                    n = nSlider.getValue();
                    nSlider.setBorder(BorderFactory.createTitledBorder(
                            "<html><span style=\"font-family: serif; font-style: italic;\">n</span> = " + n + "</html>"));
                }

                if (source.equals(p0Slider)) {
                    // Slider thousandths become a fraction, e.g. 25 → 0.025, titled 2,5%.
                    p0 = (double) p0Slider.getValue() / 1000;
                    p0Slider.setBorder(BorderFactory.createTitledBorder(
                            "<html><span style=\"font-family: serif; font-style: italic;\">p</span><sub>0</sub> = "
                            + formatter.format(100 * p0) + "%</html>"));
                }

                if (source.equals(xSlider)) {
                    x = xSlider.getValue();
                    xSlider.setBorder(BorderFactory.createTitledBorder(
                            "<html><span style=\"font-family: serif; font-style: italic;\">x</span> = " + x + "</html>"));
                }

                if (source.equals(zSlider)) {
                    z = (double) zSlider.getValue() / 1000;
                    zSlider.setBorder(BorderFactory.createTitledBorder(
                            "<html><span style=\"font-family: serif; font-style: italic;\">z</span> = "
                            + formatter.format(100 * z) + "%</html>"));
                }

                if (source.equals(rSlider)) {
                    // r is stored as the raw slider value and divided by 1000 only for display.
                    r = rSlider.getValue();
                    rSlider.setBorder(BorderFactory.createTitledBorder(
                            "<html><span style=\"font-family: serif; font-style: italic;\">r/L</span> = " + r / 1000.0 + "</html>"));
                }

                // The nmin and nmax sliders are not checked against each other here; their order
                // is checked only when a chart or export starts.
                if (source.equals(nminSlider)) {
                    nmin = nminSlider.getValue();
                    nminSlider.setBorder(BorderFactory.createTitledBorder(
                            "<html><span style=\"font-family: serif; font-style: italic;\">n</span><sub>min</sub> = " + nmin + "</html>"));
                }

                if (source.equals(nmaxSlider)) {
                    nmax = nmaxSlider.getValue();
                    nmaxSlider.setBorder(BorderFactory.createTitledBorder(
                            "<html><span style=\"font-family: serif; font-style: italic;\">n</span><sub>max</sub> = " + nmax + "</html>"));
                }
            }
            newGarden();
        }
    };

    /**
     * Must run on the event dispatch thread. The garden panel goes on the left; sliders, status
     * and buttons are stacked on the right. initSlidersConstruct must come before initSliders,
     * which adds the sliders it creates. initButtons creates the buttons that the listeners
     * compare against.
     */
    private static void createAndShowGUI() {
        frame = new JFrame("Beteges kertecske");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);

        contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.LINE_AXIS));

        leftPane = new JPanel();
        leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.PAGE_AXIS));
        gardenPanel = new GardenPanel();
        leftPane.add(gardenPanel);
        contentPane.add(leftPane);

        rightPane = new JPanel();
        rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.PAGE_AXIS));
        // 600×600, the same size as GardenPanel, so both halves line up.
        rightPane.setPreferredSize(new Dimension(600, 600));
        rightPane.add(Box.createRigidArea(new Dimension(0, 50)));

        initSlidersConstruct();
        initSliders();
        rightPane.add(Box.createRigidArea(new Dimension(0, 10)));
        initRatio();
        rightPane.add(Box.createRigidArea(new Dimension(0, 10)));
        initButtons();
        rightPane.add(Box.createRigidArea(new Dimension(0, 200)));

        contentPane.add(rightPane);

        frame.setContentPane(contentPane);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Each slider starts at its static's current value, and percentage sliders scale by 1000 with
     * truncation. Label tables map positions to small labels: every 5 for n, every 200 thousandths
     * for p0 and z (shown as 0%..100% by integer division), and every 50 for r, shown as i /
     * 1000.0.
     */
    private static void initSlidersConstruct() {
        Font font = new Font("Sans", Font.PLAIN, 8);

        nSlider = new JSlider(JSlider.HORIZONTAL, 1, 50, n);
        nSlider.setBorder(BorderFactory.createTitledBorder(
                "<html><span style=\"font-family: serif; font-style: italic;\">n</span> = " + n + "</html>"));
        Hashtable labelTableN = new Hashtable();
        for (int i = 5; i <= 50; i += 5) {
            JLabel label = new JLabel(i + "");
            label.setFont(font);
            labelTableN.put(new Integer(i), label);
        }
        nSlider.setLabelTable(labelTableN);
        nSlider.setPaintLabels(true);
        nSlider.addChangeListener(sliderListener);

        p0Slider = new JSlider(JSlider.HORIZONTAL, 0, 1000, (int) (1000 * p0));
        p0Slider.setBorder(BorderFactory.createTitledBorder(
                "<html><span style=\"font-family: serif; font-style: italic;\">p</span><sub>0</sub> = "
                + formatter.format(100 * p0) + "%</html>"));
        Hashtable labelTableP0 = new Hashtable();
        for (int i = 0; i <= 1000; i += 200) {
            JLabel label = new JLabel(i / 10 + "%");
            label.setFont(font);
            labelTableP0.put(new Integer(i), label);
        }
        p0Slider.setLabelTable(labelTableP0);
        p0Slider.setPaintLabels(true);
        p0Slider.addChangeListener(sliderListener);

        xSlider = new JSlider(JSlider.HORIZONTAL, 1, 14, x);
        xSlider.setBorder(BorderFactory.createTitledBorder(
                "<html><span style=\"font-family: serif; font-style: italic;\">x</span> = " + x + "</html>"));
        Hashtable labelTableX = new Hashtable();
        for (int i = 1; i <= 14; i++) {
            JLabel label = new JLabel(i + "");
            label.setFont(font);
            labelTableX.put(new Integer(i), label);
        }
        xSlider.setLabelTable(labelTableX);
        xSlider.setPaintLabels(true);
        xSlider.addChangeListener(sliderListener);

        zSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, (int) (1000 * z));
        zSlider.setBorder(BorderFactory.createTitledBorder(
                "<html><span style=\"font-family: serif; font-style: italic;\">z</span> = " + 100 * z + "%</html>"));
        Hashtable labelTableZ = new Hashtable();
        for (int i = 0; i <= 1000; i += 200) {
            JLabel label = new JLabel(i / 10 + "%");
            label.setFont(font);
            labelTableZ.put(new Integer(i), label);
        }
        zSlider.setLabelTable(labelTableZ);
        zSlider.setPaintLabels(true);
        zSlider.addChangeListener(sliderListener);

        rSlider = new JSlider(JSlider.HORIZONTAL, 1, 500, r);
        rSlider.setBorder(BorderFactory.createTitledBorder(
                "<html><span style=\"font-family: serif; font-style: italic;\">r/L</span> = " + r / 1000.0 + "</html>"));
        Hashtable labelTableR = new Hashtable();
        for (int i = 50; i <= 500; i += 50) {
            JLabel label = new JLabel(i / 1000.0 + "");
            label.setFont(font);
            labelTableR.put(new Integer(i), label);
        }
        rSlider.setLabelTable(labelTableR);
        rSlider.setPaintLabels(true);
        rSlider.addChangeListener(sliderListener);

        nminSlider = new JSlider(JSlider.HORIZONTAL, 1, 50, nmin);
        nminSlider.setBorder(BorderFactory.createTitledBorder(
                "<html><span style=\"font-family: serif; font-style: italic;\">n</span><sub>min</sub> = " + nmin + "</html>"));
        Hashtable labelTableNmin = new Hashtable();
        for (int i = 5; i <= 50; i += 5) {
            JLabel l = new JLabel(Integer.toString(i));
            l.setFont(font);
            labelTableNmin.put(new Integer(i), l);
        }
        nminSlider.setLabelTable(labelTableNmin);
        nminSlider.setPaintLabels(true);
        nminSlider.addChangeListener(sliderListener);

        nmaxSlider = new JSlider(JSlider.HORIZONTAL, 1, 50, nmax);
        nmaxSlider.setBorder(BorderFactory.createTitledBorder(
                "<html><span style=\"font-family: serif; font-style: italic;\">n</span><sub>max</sub> = " + nmax + "</html>"));
        Hashtable labelTableNmax = new Hashtable();
        for (int i = 5; i <= 50; i += 5) {
            JLabel l = new JLabel(Integer.toString(i));
            l.setFont(font);
            labelTableNmax.put(new Integer(i), l);
        }
        nmaxSlider.setLabelTable(labelTableNmax);
        nmaxSlider.setPaintLabels(true);
        nmaxSlider.addChangeListener(sliderListener);
    }

    /**
     * Sliders are stacked top to bottom in the order added.
     */
    private static void initSliders() {
        JPanel sliderPane = new JPanel();
        sliderPane.setLayout(new BoxLayout(sliderPane, BoxLayout.PAGE_AXIS));
        sliderPane.add(nSlider);
        sliderPane.add(p0Slider);
        sliderPane.add(xSlider);
        sliderPane.add(zSlider);
        sliderPane.add(rSlider);
        sliderPane.add(nminSlider);
        sliderPane.add(nmaxSlider);
        rightPane.add(sliderPane);
    }

    /**
     * Builds the first status text from the initial garden and t = 0. Adding 0.0 to n * n makes
     * the division floating-point: 3 infected of 10 * 10 gives 100 * 3 / 100.0 = 3,0%.
     */
    private static void initRatio() {
        JPanel statusPanel = new JPanel();
        String s = "<html>" + "A(z) " + t + ". napon a beteg fák aránya "
                + formatter.format((100 * garden.getInfected() / (n * n + 0.0))) + "%, "
                + "maximális fertőzöttség a(z) "
                + garden.t_infectedMax
                + ". napon, aránya "
                + formatter.format((100 * garden.infectedMax / (n * n + 0.0))) + "%.</html>";
        statusLabel = new JLabel(s);
        statusPanel.add(statusLabel);
        rightPane.add(statusPanel);
    }

    /**
     * Chart generation starts disabled because the program opens in animation mode. The mnemonics
     * allow Alt+S, R, G, X and V.
     */
    private static void initButtons() {
        JPanel buttonsPane = new JPanel();
        buttonsPane.setLayout(new BoxLayout(buttonsPane, BoxLayout.LINE_AXIS));
        pause = new JButton("START");
        pause.setMnemonic(KeyEvent.VK_S);
        pause.addActionListener(buttonListener);
        restart = new JButton("Új kert");
        restart.setMnemonic(KeyEvent.VK_R);
        restart.addActionListener(buttonListener);
        graph = new JButton("Grafikon generálása");
        graph.setMnemonic(KeyEvent.VK_G);

        graph.setEnabled(false);
        graph.addActionListener(buttonListener);
        export = new JButton("Exportálás 3D");
        export.setMnemonic(KeyEvent.VK_X);
        export.addActionListener(buttonListener);
        switchMode = new JButton("Váltás grafikonra");
        switchMode.setMnemonic(KeyEvent.VK_V);
        switchMode.addActionListener(buttonListener);
        buttonsPane.add(pause);
        buttonsPane.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonsPane.add(restart);
        buttonsPane.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonsPane.add(graph);
        buttonsPane.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonsPane.add(export);
        buttonsPane.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonsPane.add(switchMode);
        rightPane.add(buttonsPane);
    }

    /**
     * The timer is created only after the GUI, so its action finds the buttons and labels in
     * place.
     */
    public static void main(String[] args) {
        // schedule this for the event dispatch thread (edt)
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                createAndShowGUI();
                T = new Timer(timerStep, updateTimerAction);
                // The first tick comes one timerStep after start. With coalescing off, ticks that
                // queue up while the event thread is busy are each delivered instead of merged, so
                // no day is skipped.
                T.setInitialDelay(timerStep);
                T.setCoalesce(false);
            }
        });
    }

    /**
     * If the resource is missing, ImageIO.read gets a null URL and throws
     * IllegalArgumentException. That exception is caught here and null is returned.
     */
    static BufferedImage readImage(String s) {
        BufferedImage img = null;
        try {
            // The resource is looked up under /images/ from the classpath root.
            img = ImageIO.read(CaltaDex.class.getResource("/images/" + s));
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("Hiba a kép olvasásánál.");
        }
        return img;
    }

    /**
     * paintImmediately paints at once, rather than queueing a repaint that Swing could merge with
     * the next one, so each simulated day is drawn. In animation mode the status also shows the
     * day, the current and peak infected shares of n * n trees, and the peak day.
     */
    private static void draw() {
        if (graphMode) {
            gardenPanel.paintImmediately(0, 0, gardenPanel.getWidth(), gardenPanel.getHeight());
        } else {
            gardenPanel.paintImmediately(0, 0, gardenPanel.getWidth(), gardenPanel.getHeight());
            // When getHeal() is false, the current share is shown in red.
            if (garden.getHeal()) {
                statusLabel.setText("<html>" + "A(z) " + t + ". napon a beteg "
                        + "fák aránya " + formatter.format((100 * garden.getInfected() / (n * n + 0.0)))
                        + "%, " + "maximális fertőzöttség a(z) " + garden.t_infectedMax + ". napon, aránya "
                        + formatter.format((100 * garden.infectedMax / (n * n + 0.0))) + "%.</html>");
            } else {
                statusLabel.setText("<html>" + "A(z) " + t + ". napon a beteg fák aránya <span style=\"color: red;\">"
                        + formatter.format((100 * garden.getInfected() / (n * n + 0.0))) + "%</span>, "
                        + "maximális fertőzöttség a(z) " + garden.t_infectedMax + ". napon, aránya "
                        + formatter.format((100 * garden.infectedMax / (n * n + 0.0))) + "%.</html>");
            }
        }
    }

    /**
     * Stops the timer, resets the day count, and builds a new Garden from the current statics; in
     * chart mode draw only repaints the chart.
     */
    private static void newGarden() {
        T.stop();
        pause.setText("START");
        t = 0;
        garden = new Garden(L, n, p0, z, x, t_limit, r);
        draw();
    }

    /**
     * Fixed 600×600 panel; paintComponent hands its Graphics to a Draw with the same size and
     * fills it with either the chart or the garden.
     */
    private static class GardenPanel extends JPanel {

        public GardenPanel() {
            setBorder(BorderFactory.createLineBorder(Color.black));
            setBackground(Color.WHITE);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(600, 600);
        }

        /**
         * In chart mode, x runs 0..nmax - nmin, so the value for n sits at n - nmin, and y runs
         * 0..1 as a share. Ticks and labels use the current nmin and nmax sliders.
         */
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Draw D = new Draw((Graphics2D) g, 600, 600);
            if (graphMode) {
                D.setXscale(0, nmax - nmin);
                D.setYScale(0, 1);
                D.setPenRadius(.003);
                if (graphArray != null) {
                    for (double[] array : graphArray) {
                        Stats.plotLinesHelp(array, D);
                    }
                }
                D.setPenRadius();
                D.line(0, 0, nmax - nmin, 0);
                D.setFont(new Font("Sans", Font.PLAIN, 10));
                for (int i = nmin; i <= nmax; i++) {
                    D.line(i - nmin, 0, i - nmin, -0.005);
                    D.centeredText(i + "", i - nmin, -0.025);
                }
                D.line(0, 0, 0, 1);
                for (int i = 0; i <= 10; i++) {
                    // Tick widths are a fixed fraction of the x range, 1/75 for the 11 long ticks
                    // and 1/200 for the 21 short ones, so their drawn length does not depend on
                    // nmax - nmin.
                    double w = (nmax - nmin) / 75.0;
                    D.line(0, i / 10.0, -w, i / 10.0);
                }
                for (int i = 0; i <= 20; i++) {
                    double w = (nmax - nmin) / 200.0;
                    D.line(0, i / 20.0, -w, i / 20.0);
                }
                D.setPenColor(Color.RED);
                if (graphArray != null) {
                    for (double[] array : graphArray) {
                        // The first and last curve values are labelled in pixel space at y = 570 -
                        // 550 * value: 0 lands at 570, 1 at 20, and 0.4 at 350.
                        g.drawString(formatter.format(array[0] * 100) + "%", 3, 570 - (int) (550 * array[0]));
                        g.drawString(formatter.format(array[array.length - 1] * 100) + "%", 3, 570 - (int) (550 * array[array.length - 1]));
                    }
                }
                D.setPenColor();
                g.drawString("100%", 3, 25);
                g.drawString("0%", 3, 580);
                D.setFont(new Font("Serif", Font.ITALIC, 13));
                g.drawString("n", 585, 580);
                g.drawString("q", 20, 10);
            } else {
                // Cells are centred on integer coordinates with half a cell of margin. The range
                // is taken from garden.n, the size of the garden being drawn.
                D.setXscale(-.5, garden.n - .5);
                D.setYScale(-.5, garden.n - .5);
                garden.draw(D);
            }
        }
    } // end GardenPanel
}
