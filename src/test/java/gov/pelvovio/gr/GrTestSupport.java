package gov.pelvovio.gr;

import gov.pelvovio.gr.visual.gui.OpenConfirmationDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts Gr as its main does and answers its dialogs as a user would. */
public abstract class GrTestSupport {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  protected Gr gr;

  @Before
  public void grhome() {
    System.setProperty("gov.pelvovio.gr.grhome", new File(".").getAbsolutePath());
  }

  @After
  public void close() {
    for (Thread t : answering) t.interrupt();
    answering.clear();
    if (gr != null) gr.dispose();
    for (Window w : Window.getWindows()) w.dispose();
  }

  /** A copy of a test resource in the test's own folder. */
  protected File sample(String name) throws IOException {
    return sample(name, name);
  }

  /** A copy of a test resource under another name. */
  protected File sample(String name, String as) throws IOException {
    File f = new File(folder.getRoot(), as);
    Files.copy(new File("src/test/resources/" + name).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return f;
  }

  protected GrController start(String... args) {
    gr = new Gr("Gr");
    gr.parseCommandLine(args);
    gr.setupAndShow();
    return gr.m_grCon;
  }

  /** The page panel as it shows on screen, once a repaint has settled. */
  protected java.awt.image.BufferedImage screenshot() throws Exception {
    Component panel = grPanel();
    onEdt(panel::repaint);
    java.awt.Robot robot = new java.awt.Robot();
    java.awt.image.BufferedImage last = null;
    for (int i = 0; i < 20; i++) {
      Thread.sleep(300);
      java.awt.Point at = panel.getLocationOnScreen();
      java.awt.image.BufferedImage now = robot.createScreenCapture(
          new java.awt.Rectangle(at.x, at.y, panel.getWidth(), panel.getHeight()));
      if (last != null && same(last, now)) return now;
      last = now;
    }
    return last;
  }

  static boolean same(java.awt.image.BufferedImage a, java.awt.image.BufferedImage b) {
    for (int x = 0; x < a.getWidth(); x += 3)
      for (int y = 0; y < a.getHeight(); y += 3)
        if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
    return true;
  }

  /** Selects a curve as script SELECTCURVE does: its graph, then the curve, then the page's list. */
  protected static void selectCurve(gov.pelvovio.gr.visual.PageOfGraphs page, int graph, int curve) {
    page.selectShowingGraph(graph, true, true);
    ((gov.pelvovio.gr.visual.Graph) page.getShowList().get(graph)).selectCurve(curve, false);
    page.updateSelectedSeriesList();
  }

  /** The panel that shows the page. */
  protected Component grPanel() {
    return gr.m_grCon.m_grPanel;
  }

  @SuppressWarnings("unchecked")
  protected static <T extends Component> T find(Component c, Class<T> type, String text) {
    if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
      return (T) c;
    if (c instanceof javax.swing.JMenu) c = ((javax.swing.JMenu) c).getPopupMenu();
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type, text);
        if (found != null) return found;
      }
    return null;
  }

  /** Waits for a showing window of this type. */
  protected static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing()) return type.cast(w);
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type.getSimpleName() + " showed");
  }

  protected static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Answers dialogs from the background, as a user would, while the program waits on them. */
  protected interface Answer { void run() throws Exception; }

  static final java.util.List<Thread> answering = new java.util.ArrayList<>();

  protected static void inBackground(Answer answer) {
    Thread t = new Thread(() -> {
      try {
        answer.run();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    t.setDaemon(true);
    t.start();
    answering.add(t);
  }

  /** Sets the File Options dialog's format and Overlay / New Page. */
  protected static void chooseFormat(Window w, String format, boolean overlay) throws Exception {
    onEdt(() -> {
      find(w, JComboBox.class, null).setSelectedItem(format);
      find(w, AbstractButton.class, overlay ? "Overlay" : "New Page").setSelected(true);
    });
  }

  protected static void click(Window w, String button) throws Exception {
    onEdt(() -> find(w, AbstractButton.class, button).doClick());
  }

  /** Clicks a menu item of Gr's menu bar, by its menu and item names, as a user would. */
  protected void menu(String menu, String item) throws Exception {
    onEdt(() -> menuItem(menu, item).doClick());
  }

  /** Clicks a menu item that opens a modal dialog, without waiting for it to close. */
  protected void menuLater(String menu, String item) {
    SwingUtilities.invokeLater(() -> menuItem(menu, item).doClick());
  }

  javax.swing.JMenuItem menuItem(String menu, String item) {
    javax.swing.JMenuBar bar = gr.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++)
      if (bar.getMenu(i).getText().equals(menu)) {
        javax.swing.JMenuItem found = find(bar.getMenu(i).getPopupMenu(), javax.swing.JMenuItem.class, item);
        if (found != null) return found;
      }
    throw new AssertionError("no menu item " + menu + " > " + item);
  }

  /** Answers the next file chooser with this file. */
  protected static void answerFileChooser(File file) {
    inBackground(() -> {
      Window w = waitFor(javax.swing.JDialog.class);
      onEdt(() -> {
        javax.swing.JFileChooser chooser = find(w, javax.swing.JFileChooser.class, null);
        chooser.setSelectedFile(file);
        if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(new File[] {file});
        chooser.approveSelection();
      });
    });
  }

  /** Answers the File Options dialog: this format typed in, Overlay or New Page, OK. */
  protected static void answerFileOptions(String format, boolean overlay) {
    inBackground(() -> {
      Window w = waitFor(OpenConfirmationDialog.class);
      chooseFormat(w, format, overlay);
      click(w, "OK");
    });
  }
}
