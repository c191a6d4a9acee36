/*
 * Runs Gr on sample.gs and checks how its Edit, View, Page, Tools and Help jobs change the page,
 * its graphs and their data series. Each test first calls startOnSample, which sets the controller
 * field c that every reading helper goes through. Jobs that open a dialog start a background task
 * that waits for the dialog and acts on it, then pick the menu item with menuLater. Mouse jobs
 * call the controller's listener methods directly, with events built by mouse. Changes that land
 * later are polled for, in 50 ms steps.
 */
package gov.pelvovio.gr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.gui.HelpAboutDialog;
import gov.pelvovio.gr.visual.gui.ModifyDialog;

import java.awt.Component;
import java.io.File;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.JRadioButton;

import org.junit.Test;

/** Edit, View, Page and Help jobs from Gr's start on sample.gs, through the menus and the mouse. */
public class EditViewPageJobsTest extends GrTestSupport {
  /**
   * Controller of the Gr started by startOnSample; page, graph, series and values all read through
   * it, so each test must start Gr before using them.
   */
  GrController c;

  PageOfGraphs page() {
    return c.getPage();
  }

  Graph graph(int i) {
    return (Graph) page().getGraphList().get(i);
  }

  gov.pelvovio.gr.data.DataSeries series(int graph) {
    return ((Curve) graph(graph).getCurves().get(0)).getSeries();
  }

  float[] values(int graph) {
    // The tests read this array as interleaved x, y pairs: index 1 is the first y, index 3 the
    // second, and length / 2 the number of points.
    return series(graph).getArray();
  }

  void selectCurve(int g, int curve) {
    selectCurve(page(), g, curve);
  }

  void startOnSample(String... mode) throws Exception {
    // Mode flags come first and the sample path last, so startOnSample("-j2d") passes {"-j2d",
    // path to sample.gs}.
    String[] args = new String[mode.length + 1];
    System.arraycopy(mode, 0, args, 0, mode.length);
    args[mode.length] = sample("sample.gs").getAbsolutePath();
    c = start(args);
    // the page takes the panel's size when the panel first paints
    for (int i = 0; i < 100 && page().getWidth() != c.m_grPanel.getWidth(); i++) Thread.sleep(50);
  }

  @Test
  public void selectAllDeleteThenUndoAndRedo() throws Exception {
    startOnSample();
    selectCurve(0, 0);
    menu("Edit", "Select All");
    menu("Edit", "Delete");
    // a series never ends empty: deleting every point brings two back
    assertEquals(2, series(0).getNumPoints());
    menu("Edit", "Undo");
    // Undo brings back the 4 points the first series had before the delete.
    assertEquals(4, series(0).getNumPoints());
    menu("Edit", "Redo");
    assertEquals(2, series(0).getNumPoints());
  }

  @Test
  public void deletingTheOnlyPointBringsItBack() throws Exception {
    startOnSample();
    selectCurve(0, 0);
    gov.pelvovio.gr.data.DataSeries series = series(0);
    // one point, and no gaps left from the file
    onEdt(() -> {
      series.getDeletedList().clear();
      series.setArray(new float[] {32f, 1.25f});
    });
    menu("Edit", "Select All");
    menu("Edit", "Delete");
    // The single point, x 32 and y 1.25, is still there after Delete.
    assertEquals(32f, series.getArray()[0], 0f);
    assertEquals(1.25f, series.getArray()[1], 0f);
  }

  @Test
  public void cutCopyAndPaste() throws Exception {
    startOnSample();
    selectCurve(1, 0);
    menu("Edit", "Copy");
    menu("Page", "New Graph");
    // Graph 2 is the graph New Graph just added; selecting it makes Paste put the copied curve
    // there.
    page().selectShowingGraph(2, true, true);
    menu("Edit", "Paste");
    assertEquals(1, graph(2).getCurves().size());
    // Index 1 is the first y, so the pasted curve starts with the same value as the copied one.
    assertEquals(values(1)[1], values(2)[1], 0f);
    selectCurve(0, 0);
    menu("Edit", "Cut");
    assertEquals(0, graph(0).getCurves().size());
    // Cutting the only curve leaves graph 0 with no curves, titled "Empty".
    assertEquals("Empty", graph(0).getTitle());
  }

  @Test
  public void modifyDialogOkAddsAConstant() throws Exception {
    startOnSample();
    selectCurve(0, 0);
    menu("Edit", "Select All");
    float before = values(0)[1];
    // Started before menuLater, so it is already waiting when the dialog appears; the fields are
    // set on the event thread before OK is clicked.
    inBackground(() -> {
      Window w = waitFor(ModifyDialog.class);
      onEdt(() -> {
        find(w, JRadioButton.class, "Add").setSelected(true);
        constantField(w).setText("1");
      });
      click(w, "OK");
    });
    menuLater("Edit", "Modify");
    // Polls for up to 100 × 50 ms, about 5 s, for the first y to change; the assertion then checks
    // it rose by exactly the constant 1.
    for (int i = 0; i < 100 && values(0)[1] == before; i++) Thread.sleep(50);
    assertEquals(before + 1, values(0)[1], 1e-6f);
  }

  /** Edit > Modify, given settings as the script's MODIFY gives them, then closed. */
  void modify(String... settings) throws Exception {
    // Lets the test wait until the dialog has been applied and disposed; await fails the test if
    // that takes more than 20 s.
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    inBackground(() -> {
      ModifyDialog w = waitFor(ModifyDialog.class);
      onEdt(() -> {
        // The settings are KEY=VALUE strings, the same form the script's MODIFY uses.
        w.applyModification(java.util.Arrays.asList(settings));
        w.dispose();
      });
      done.countDown();
    });
    menuLater("Edit", "Modify");
    assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
  }

  @Test
  public void modifiedValuesSnapToTheNearestStep() throws Exception {
    startOnSample();
    selectCurve(0, 0);
    gov.pelvovio.gr.data.DataSeries series = series(0);
    // y snaps to steps of 1 from 0.5, as the dimension's Snap and Snap Offset set it
    onEdt(() -> {
      series.setArray(new float[] {32f, 0.6f, 33f, 1.4f});
      series.getDimension(1).setProperty("snap", "1");
      series.getDimension(1).setProperty("snapOffset", "0.5");
    });
    menu("Edit", "Select All");
    modify("ACTION=ADD", "INPUT=0", "DIM=Y");
    // Adding 0 still snaps: the steps are 0.5 + k, so 0.6 goes to 0.5 (0.1 away) and 1.4 goes to
    // 1.5 (0.1 away, against 0.9 to 0.5).
    assertEquals(0.5f, series.getArray()[1], 1e-6f);
    assertEquals(1.5f, series.getArray()[3], 1e-6f);
  }

  @Test
  public void modifyByANarrowerCurveKeepsTheSelectionWhenTooFewPointsRemain() throws Exception {
    startOnSample();
    // FLOW now spans 32.1 to 32.2, over only the last point of STAGE
    onEdt(() -> series(1).setArray(new float[] {32.1f, 1f, 32.2f, 1f}));
    selectCurve(0, 0);
    modify("ACTION=ADD", "INPUT=G2 C1", "DIM=Y");
    gov.pelvovio.gr.data.DataSeries series = series(0);
    // All 4 points remain and all 4 stay selected, the last selected index being 3.
    assertEquals(4, series.getNumPoints());
    assertEquals(4, series.getNumSelected());
    assertEquals(3, series.getSelectedIndexes()[3]);
  }

  @Test
  public void resampledCurvesSelectEveryNewPointAndInterpolateFromTheFirstPoint() throws Exception {
    startOnSample();
    // STAGE's 4 points chosen by a window over the lower graph, resampled every 40 minutes to
    // 7, then all chosen by a Ctrl window
    menu("Edit", "Select");
    // Drag points are panel pixels; h / 2 is the line between the upper and lower graphs.
    int w = c.m_grPanel.getWidth(), h = c.m_grPanel.getHeight();
    drag(20, h / 2 + 2, w - 2, h - 20, InputEvent.BUTTON1_MASK);
    // 0.0277778 of a day is 40 minutes; resampling over the 4 chosen points gives 7 points.
    modify("ACTION=NONE", "INTERVAL=REGULAR", "REGINTERVAL=0.0277778", "REGOFFSET=0", "RESAMP=INTERP");
    gov.pelvovio.gr.data.DataSeries series = series(0);
    assertEquals(7, series.getNumPoints());
    drag(20, h / 2 + 2, w - 2, h - 20, InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
    assertEquals(7, series.getNumSelected());
    // FLOW holds 456, 460 and 470 at 32, 32.04167 and 32.16667
    selectCurve(1, 0);
    modify("ACTION=NONE", "INTERP=PARAB", "INTERVAL=REGULAR", "REGINTERVAL=0.0277778", "REGOFFSET=0", "RESAMP=INTERP");
    assertEquals(7, values(1).length / 2);
    // Index 3 is the y of the second resampled point, 40 minutes after the first. 458.667 is the
    // straight line between the first two FLOW points there: 456 + 4 × (40 / 60).
    assertEquals(458.667f, values(1)[3], 1e-2f);
  }

  @Test
  public void movingAverageIsSymmetricAboutASpike() throws Exception {
    startOnSample();
    selectCurve(0, 0);
    // 21 points at x 0 to 20, all with y 0.
    float[] spike = new float[42];
    for (int i = 0; i < 21; i++) spike[2 * i] = i;
    // Index 21 is the y of the point at x 10 (2 × 10 + 1), the spike.
    spike[21] = 8;
    gov.pelvovio.gr.data.DataSeries series = series(0);
    onEdt(() -> series.setArray(spike));
    menu("Edit", "Select All");
    modify("ACTION=AVG", "AVGSPAN=4", "AVGSAMPLES=8");
    // the points within half a span of either end are dropped
    float[] y = new float[21];
    // Puts each remaining y at its x; x values dropped by the average keep y 0.
    for (int i = 0; i < series.getNumPoints(); i++) y[(int) series.getArray()[2 * i]] = series.getArray()[2 * i + 1];
    assertTrue(y[10] > y[8] && y[8] > 0);
    assertEquals(y[9], y[11], 1e-6f);
    assertEquals(y[8], y[12], 1e-6f);
    // x 13 is 3 from the spike, more than half the span of 4, so its average never reaches the
    // spike.
    assertEquals(0f, y[13], 0f);
  }

  @Test
  public void java2dPageDrawsTheEditedCurve() throws Exception {
    startOnSample("-j2d");
    selectCurve(0, 0);
    menu("Edit", "Select All");
    // green pixels of the lower graph, STAGE, before and after its values drop by 3 (below the view)
    int[] green = new int[2];
    for (int phase = 0; phase < 2; phase++) {
      if (phase == 1) {
        float first = values(0)[1];
        inBackground(() -> {
          ModifyDialog w = waitFor(ModifyDialog.class);
          onEdt(() -> {
            w.applyModification(java.util.Arrays.asList("ACTION=ADD", "INPUT=-3"));
            w.dispose();
          });
        });
        menuLater("Edit", "Modify");
        // Waits up to 5 s for the first y to change before the second screenshot is taken.
        for (int i = 0; i < 100 && values(0)[1] == first; i++) Thread.sleep(50);
      }
      java.awt.image.BufferedImage shot = screenshot();
      for (int x = 20; x < shot.getWidth(); x++)
        for (int y = shot.getHeight() / 2; y < shot.getHeight(); y++)
          if ((shot.getRGB(x, y) & 0xffffff) == 0x00ff00) green[phase]++;
    }
    assertTrue(green[0] > 50);
    // Lowered by 3 the curve lies below the view, so no green pixels are left.
    assertEquals(0, green[1]);
  }

  /** The Modify dialog's constant operand, the field that starts at 0. */
  static JTextField constantField(Component c) {
    // Depth-first search that returns the first text field whose text starts with "0 ", or null if
    // there is none.
    if (c instanceof JTextField && ((JTextField) c).getText().startsWith("0 ")) return (JTextField) c;
    if (c instanceof java.awt.Container)
      for (Component child : ((java.awt.Container) c).getComponents()) {
        JTextField found = constantField(child);
        if (found != null) return found;
      }
    return null;
  }

  MouseEvent mouse(int id, int x, int y, int modifiers) {
    // The click count is 1 and the button is BUTTON1; the tests vary only the modifier masks.
    return new MouseEvent(c.m_grPanel, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1);
  }

  @Test
  public void zoomBoxWithTheMouseAndZoomAll() throws Exception {
    startOnSample();
    double before = graph(1).getXZoom().getViewLength();
    // a box inside the upper graph, in Zoom mode (the mode Gr starts in)
    c.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 300, 100, InputEvent.BUTTON1_MASK));
    c.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 450, 200, InputEvent.BUTTON1_MASK));
    c.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 450, 200, InputEvent.BUTTON1_MASK));
    assertTrue(graph(1).getXZoom().getViewLength() < before);
    menu("View", "Zoom All");
    // before comes from graph 1 but is checked on graph 0, so this also needs both graphs to share
    // the same full x view length.
    assertEquals(before, graph(0).getXZoom().getViewLength(), 1e-6);
    menu("View", "Zoom In");
    assertTrue(graph(0).getXZoom().getViewLength() < before);
    menu("View", "Zoom Out");
    // The looser tolerance allows for Zoom In then Zoom Out landing near the starting length
    // rather than exactly on it.
    assertEquals(before, graph(0).getXZoom().getViewLength(), 1e-3);
  }

  @Test
  public void panAndLockX() throws Exception {
    startOnSample();
    menu("View", "Zoom In");
    double min = graph(0).getXZoom().getViewMin();
    menu("View", "Pan Right");
    assertNotEquals(min, graph(0).getXZoom().getViewMin(), 0);
    // a right-button drag pans; with X locked it moves y alone
    menu("View", "Lock X");
    min = graph(0).getXZoom().getViewMin();
    double yMin = graph(0).getYZoom().getViewMin();
    // META_MASK is the AWT modifier mask that also stands for the right button.
    c.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 400, 400, InputEvent.META_MASK));
    c.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 300, 450, InputEvent.META_MASK));
    c.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 300, 450, InputEvent.META_MASK));
    assertEquals(min, graph(0).getXZoom().getViewMin(), 0);
    assertNotEquals(yMin, graph(0).getYZoom().getViewMin(), 0);
  }

  @Test
  public void graphsAndPages() throws Exception {
    startOnSample();
    menu("Page", "New Graph");
    assertEquals(3, page().getShowList().size());
    page().selectShowingGraph(0, true, true);
    menu("Page", "Hide Graph");
    assertEquals(2, page().getShowList().size());
    menu("Page", "Show Graph");
    assertEquals(3, page().getShowList().size());
    PageOfGraphs first = page();
    menu("Page", "New Page");
    // New Page makes a new page current; Next Page must then return to the first one.
    assertNotEquals(first, page());
    menu("Edit", "Next Page");
    assertEquals(first, page());
  }

  @Test
  public void classicTemplateStylesEachNamedCurve() throws Exception {
    startOnSample();
    menuLater("Page", "Open classic template...");
    answerFileChooser(sample("template.grt"));
    // Polls up to 5 s for the template's page title; the empty event-thread task then runs after
    // any work queued before it.
    for (int i = 0; i < 100 && !"Delta stations".equals(page().getTitle()); i++) Thread.sleep(50);
    onEdt(() -> {});
    assertEquals(2f, ((Curve) graph(0).getCurves().get(0)).getLineWidth(), 0f);
    // the template's red shows on the OpenGL page, on screen
    java.awt.image.BufferedImage shot = screenshot();
    int red = 0;
    for (int x = 0; x < shot.getWidth(); x++)
      for (int y = 0; y < shot.getHeight(); y++)
        if ((shot.getRGB(x, y) & 0xffffff) == 0xff0000) red++;
    assertTrue(red > 50);
    // each GRAPH line starts its curves from the first
    File two = new File(folder.getRoot(), "two.grt");
    // The two CURVE lines differ in a single field, 3 against 4, which the assertions read back as
    // the line widths of each graph's first curve.
    java.nio.file.Files.write(two.toPath(), ("GRAPH \"A\"\nCURVE 0 0 1 true true 0 3 false 0 5\n"
        + "GRAPH \"B\"\nCURVE 0 0 1 true true 0 4 false 0 5\n").getBytes());
    // Opened directly, without the file chooser, so the change is in place when the call returns.
    c.openTemplate(two.getAbsolutePath());
    assertEquals(3f, ((Curve) graph(0).getCurves().get(0)).getLineWidth(), 0f);
    assertEquals(4f, ((Curve) graph(1).getCurves().get(0)).getLineWidth(), 0f);
  }

  @Test
  public void classicTemplateStylesThreeGraphs() throws Exception {
    startOnSample();
    menu("Page", "New Graph");
    File three = new File(folder.getRoot(), "three.grt");
    java.nio.file.Files.write(three.toPath(), ("GRAPH \"A\"\nXAXIS 0 400 32 34 0.5 0.1 \"0.0\" \"Day\"\n"
        + "GRAPH \"B\"\nYAXIS -5 20 0 3 1 0.25 \"0.00\" \"Stage\"\nGRAPH \"C\"\n").getBytes());
    menuLater("Page", "Open classic template...");
    answerFileChooser(three);
    // Polls up to 5 s for the third graph's title, the last one the template sets.
    for (int i = 0; i < 100 && !"C".equals(graph(2).getTitle()); i++) Thread.sleep(50);
    assertEquals("A", graph(0).getTitle());
    assertEquals("B", graph(1).getTitle());
    assertEquals("C", graph(2).getTitle());
  }

  void drag(int x0, int y0, int x1, int y1, int modifiers) {
    c.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x0, y0, modifiers));
    // A drag is pressed, moved to the midpoint, moved to the end, then released.
    c.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, modifiers));
    c.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, modifiers));
    c.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x1, y1, modifiers));
  }

  @Test
  public void selectPointsWithTheMouseAndDragThem() throws Exception {
    startOnSample();
    menu("Edit", "Select");
    int w = c.m_grPanel.getWidth(), h = c.m_grPanel.getHeight();
    // a window over the whole upper graph, right of the side bars
    drag(20, 2, w - 2, h / 2 - 20, InputEvent.BUTTON1_MASK);
    List selected = page().getSelectedSeriesList();
    assertEquals(1, selected.size());
    gov.pelvovio.gr.data.DataSeries series = (gov.pelvovio.gr.data.DataSeries) selected.get(0);
    assertEquals(series.getNumPoints(), series.getNumSelected());
    float before = series.getArray()[1];
    // press on a selected point, found with the page's own hit test, and drag it down
    for (int x = 0; x < w; x += 2)
      for (int y = 0; y < h / 2; y += 2)
        if (page().containsSelectedPoint(new java.awt.Rectangle(x - 2, y - 2, 5, 5), false)) {
          drag(x, y, x, y + 60, InputEvent.BUTTON1_MASK);
          assertTrue(series.getArray()[1] < before);
          return;
        }
    throw new AssertionError("no selected point on screen");
  }

  @Test
  public void moveAGraphByItsSideBar() throws Exception {
    startOnSample();
    int h = c.m_grPanel.getHeight();
    assertEquals("STAGE", graph(0).getTitle());
    // the side bar runs down the left edge of each graph: the upper graph is dragged below the other
    c.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 2, h / 4, 0));
    drag(2, h / 4, 2, h - 2, InputEvent.BUTTON1_MASK);
    // After the drop near the bottom edge, FLOW is first in the graph list, so the order has
    // swapped.
    assertEquals("FLOW", graph(0).getTitle());
  }

  @Test
  public void xmlTemplateAndApplyTemplate() throws Exception {
    startOnSample();
    File template = sample("page.xml");
    menuLater("Page", "Open XML template...");
    answerFileChooser(template);
    for (int i = 0; i < 100 && !"Stage".equals(graph(0).getTitle()); i++) Thread.sleep(50);
    onEdt(() -> {});
    assertEquals("Stage, ft", graph(0).getYAxis().getTitle());
    graph(0).getYAxis().setTitle("changed");
    menu("Tools", "Apply template");
    assertEquals("Stage, ft", graph(0).getYAxis().getTitle());
  }

  @Test
  public void guiOptionsSetUndoLevelsAndLookAndFeel() throws Exception {
    startOnSample();
    gov.pelvovio.gr.visual.gui.GuiOptions options = null;
    // Takes the GuiOptions among the controller's children; if there are several, the last one
    // wins.
    for (java.util.Enumeration e = c.children(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof gov.pelvovio.gr.visual.gui.GuiOptions) options = (gov.pelvovio.gr.visual.gui.GuiOptions) o;
    }
    java.util.HashMap props = new java.util.HashMap();
    props.put("undoLevels", "1");
    props.put("lookAndFeel", "javax.swing.plaf.nimbus.NimbusLookAndFeel");
    gov.pelvovio.gr.visual.gui.GuiOptions edited = options;
    onEdt(() -> {
      edited.setProperties(props);
      edited.notifyObservers();
    });
    assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", javax.swing.UIManager.getLookAndFeel().getClass().getName());
    selectCurve(0, 0);
    menu("Edit", "Select All");
    menu("Edit", "Delete");
    menu("Edit", "Select All");
    menu("Edit", "Delete");
    // With undoLevels set to 1, two deletes leave only one undo entry.
    assertEquals(1, c.m_undoList.getChildCount());
    // Sets the Metal look and feel again, so tests that run later are not drawn with Nimbus.
    onEdt(() -> {
      try {
        javax.swing.UIManager.setLookAndFeel(new javax.swing.plaf.metal.MetalLookAndFeel());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  public void helpAboutOpens() throws Exception {
    startOnSample();
    menuLater("Help", "About");
    HelpAboutDialog about = waitFor(HelpAboutDialog.class);
    assertNotNull(about);
    // The dialog is disposed on the event thread once it is known to have opened.
    onEdt(about::dispose);
  }
}
