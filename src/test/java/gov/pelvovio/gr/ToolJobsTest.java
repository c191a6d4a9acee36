/*
 * JUnit tests that open a sample file in a started Gr controller and then drive its Tools menu,
 * the Page > Properties dialog and its mouse handlers, checking the page's graphs, series,
 * children and formatter afterwards. Each test stores the started controller in field c, which
 * graph, series and selectCurve read, so start must come first. When a test uses the dialog,
 * menuLater opens it while a background task waits for it, edits it on the event thread and
 * presses OK. The test thread then polls in 50 ms steps until the result shows. The tree helpers
 * find nodes by unwrapping ObjectEffigy wrappers and open the tree's popup by handing a
 * right-button release to its mouse listeners.
 */
package gov.pelvovio.gr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.tools.TimeMarker;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.Zoom;
import gov.pelvovio.gr.visual.gui.GrObjectPropertiesDialog;

import java.awt.Window;

import org.junit.Test;

/** The tools, animations, page formats, drawn elements, 3-D pages and Properties tree from Gr's
  * start. */
public class ToolJobsTest extends GrTestSupport {
  /**
   * Set by each test from start; the helpers below read the page through it, so they fail until a
   * test has assigned it.
   */
  GrController c;

  /**
   * Reads the page's current graph list on each call, so a graph added later is seen; an index
   * past the list's end throws.
   */
  Graph graph(int i) {
    return (Graph) c.getPage().getGraphList().get(i);
  }

  /**
   * The series of the first curve of the given graph; the tools change it in place, so tests call
   * this again after each action rather than keeping the old value.
   */
  DataSeries series(int graph) {
    return ((Curve) graph(graph).getCurves().get(0)).getSeries();
  }

  @Test
  public void animationStepsAndRunsTheTimeMarkerOfThePage() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    PageOfGraphs page = c.getPage();
    Zoom zoom = graph(0).getXZoom();
    // Page > Properties...: a Time Marker added under the page, given the x zoom and a series
    inBackground(() -> {
      Window w = waitFor(GrObjectPropertiesDialog.class);
      onEdt(() -> {
        TimeMarker marker = new TimeMarker();
        page.add(marker);
        marker.add(zoom);
        marker.add(series(0));
      });
      click(w, "OK");
    });
    menuLater("Page", "Properties...");
    // Polls every 50 ms until a Forward button is found in the Gr window and is showing, which
    // happens once the dialog has added the Time Marker.
    for (int i = 0; i < 100 && find(gr, javax.swing.AbstractButton.class, "Forward") == null
                             || !find(gr, javax.swing.AbstractButton.class, "Forward").isShowing(); i++)
      Thread.sleep(50);
    // The x zoom's view minimum tracks the marker's position: Forward must raise it and Back lower
    // it, and the menu's Step Forward must then return it to the Forward value within 1e-6.
    double start = zoom.getViewMin();
    click(gr, "Forward");
    double forward = zoom.getViewMin();
    assertTrue(forward > start);
    click(gr, "Back");
    assertTrue(zoom.getViewMin() < forward);
    menu("Tools", "Step Forward");
    assertEquals(forward, zoom.getViewMin(), 1e-6);
    // a larger step moves further; sleep and priority settings reach the marker
    menu("Tools", "Increase Step");
    menu("Tools", "Step Backward");
    menu("Tools", "Step Forward");
    menu("Tools", "Increase Sleep Duration");
    menu("Tools", "Increase Thread Priority");
    // Takes the last TimeMarker among the page's children, which is the one the dialog added.
    TimeMarker marker = null;
    for (java.util.Enumeration e = page.children(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof TimeMarker) marker = (TimeMarker) o;
    }
    gov.pelvovio.gr.GrHashList settings = marker.getProperties();
    // The step size starts from the marker's default, and one Increase Step must leave it at 2.
    assertEquals(2, ((gov.pelvovio.gr.GrProperty) settings.get("stepSize")).value);
    // The expected sleep is derived from a fresh marker's default rather than a fixed number; with
    // a default of 100 it would be (int) (101 * 1.1f) = 111.
    int defaultSleep = (Integer) ((gov.pelvovio.gr.GrProperty) new TimeMarker().getProperties().get("sleep")).value;
    // one more, then a tenth more
    assertEquals((int) ((defaultSleep + 1) * 1.1f), ((gov.pelvovio.gr.GrProperty) settings.get("sleep")).value);
    assertEquals("Maximum", ((gov.pelvovio.gr.GrProperty) settings.get("priority")).value);
    // Play moves the view in the background, so the test polls every 50 ms, at most 100 times,
    // until the minimum leaves the Forward value; Run (Toggle) then switches that run again.
    click(gr, "Play");
    for (int i = 0; i < 100 && zoom.getViewMin() == forward; i++) Thread.sleep(50);
    assertNotEquals(forward, zoom.getViewMin(), 0);
    menu("Tools", "Run (Toggle)");
  }

  @Test
  public void meanOfAnAnimatedCurveCoversBothItsPoints() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    // Here the marker is attached directly on the event thread instead of through the Properties
    // dialog.
    TimeMarker marker = new TimeMarker();
    onEdt(() -> {
      c.getPage().add(marker);
      marker.add(graph(0).getXZoom());
      marker.add(series(0));
    });
    // the marker shows STAGE at its second time step only
    menu("Tools", "Step Forward");
    assertEquals(1, series(0).getBegin());
    selectCurve(0);
    // With the curve showing only its second step (begin 1), the mean must widen the series back
    // to begin 0 and end 1, so both points count.
    menu("Tools", "Calculate Mean");
    assertEquals(0, series(0).getBegin());
    assertEquals(1, series(0).getEnd());
  }

  /** Page > Properties...: selects the tree node standing for this object. */
  static void selectNode(javax.swing.JTree tree, Object object) {
    // The loop re-reads getRowCount on every pass, so each row expanded on a miss adds its
    // children as later rows, and the tree is searched depth first. Matching is by identity with
    // the unwrapped subject.
    for (int row = 0; row < tree.getRowCount(); row++) {
      Object node = tree.getPathForRow(row).getLastPathComponent();
      while (node instanceof ObjectEffigy) node = ((ObjectEffigy) node).getSubject();
      if (node == object) {
        tree.setSelectionRow(row);
        return;
      }
      tree.expandRow(row);
    }
    throw new AssertionError("no node for " + object);
  }

  /** Right-clicks the tree and clicks this item of its popup (Add New's items included). */
  static void popupClick(Window dialog, javax.swing.JTree tree, String item) throws Exception {
    // A synthetic button-3 MOUSE_RELEASED at (5, 5) with the popup-trigger flag set is given
    // straight to the tree's mouse listeners, so no real mouse input is needed.
    onEdt(() -> {
      java.awt.event.MouseEvent click = new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED,
          0, java.awt.event.InputEvent.BUTTON3_MASK, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3);
      for (java.awt.event.MouseListener l : tree.getMouseListeners()) l.mouseReleased(click);
      javax.swing.JPopupMenu popup = null;
      // The popup may sit in a window of its own or inside the dialog's layered pane, so showing
      // windows are searched first, then the dialog, which must be a JDialog for the cast.
      for (Window w : Window.getWindows())
        if (popup == null && w.isShowing()) popup = popupOf(w, tree);
      if (popup == null) popup = popupOf(((javax.swing.JDialog) dialog).getLayeredPane(), tree);
      javax.swing.JMenuItem menuItem = find(popup, javax.swing.JMenuItem.class, item);
      popup.setVisible(false);
      menuItem.doClick();
    });
  }

  /**
   * Depth-first search of the component tree for a JPopupMenu whose invoker is the given
   * component; returns null when none is found.
   */
  static javax.swing.JPopupMenu popupOf(java.awt.Component c, java.awt.Component invoker) {
    if (c instanceof javax.swing.JPopupMenu && ((javax.swing.JPopupMenu) c).getInvoker() == invoker)
      return (javax.swing.JPopupMenu) c;
    if (c instanceof java.awt.Container)
      for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
        javax.swing.JPopupMenu found = popupOf(child, invoker);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void propertiesTreeAddsTheCrossSectionCalculatorAndTheParticleTracker() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    PageOfGraphs page = c.getPage();
    inBackground(() -> {
      Window w = waitFor(GrObjectPropertiesDialog.class);
      javax.swing.JTree tree = find(w, javax.swing.JTree.class, null);
      // The page node is selected again before each popup, so both tools are added under the page.
      for (String item : new String[] {"Cross Section Calculator", "Particle Tracker"}) {
        onEdt(() -> selectNode(tree, page));
        popupClick(w, tree, item);
      }
      click(w, "OK");
    });
    menuLater("Page", "Properties...");
    // Waits for the first child, then re-reads the child classes every 50 ms, at most 100 times,
    // until the Particle Tracker appears.
    for (int i = 0; i < 100 && page.getChildCount() < 1; i++) Thread.sleep(50);
    java.util.List<Class> added = new java.util.ArrayList<>();
    for (java.util.Enumeration e = page.children(); e.hasMoreElements();) added.add(e.nextElement().getClass());
    for (int i = 0; i < 100 && !added.contains(gov.pelvovio.sfhydro.si3d.ParticleTracker.class); i++) {
      Thread.sleep(50);
      added.clear();
      for (java.util.Enumeration e = page.children(); e.hasMoreElements();) added.add(e.nextElement().getClass());
    }
    // The failure message lists the child classes found.
    assertTrue(added.toString(), added.contains(gov.pelvovio.sfhydro.gr.tools.CrossSectionCalculator.class));
    assertTrue(added.toString(), added.contains(gov.pelvovio.sfhydro.si3d.ParticleTracker.class));
  }

  @Test
  public void propertiesTreeCopiesACurveIntoAnotherGraph() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    // The curve is taken before the dialog opens; the identity check below shows that the target
    // got a new curve, not this object.
    Object curve = graph(0).getCurves().get(0);
    Graph target = graph(1);
    inBackground(() -> {
      Window w = waitFor(GrObjectPropertiesDialog.class);
      javax.swing.JTree tree = find(w, javax.swing.JTree.class, null);
      onEdt(() -> selectNode(tree, curve));
      popupClick(w, tree, "Copy");
      onEdt(() -> selectNode(tree, target));
      popupClick(w, tree, "Paste New Copy");
      click(w, "OK");
    });
    menuLater("Page", "Properties...");
    for (int i = 0; i < 100 && target.getCurves().size() < 2; i++) Thread.sleep(50);
    assertEquals(2, target.getCurves().size());
    assertTrue(target.getCurves().get(1) != curve);
  }

  /** The value field of the properties panel's row with this description. */
  static javax.swing.JTextField field(java.awt.Component c, String description) {
    // Recursive search for a JLabel whose text equals the description exactly; it returns the
    // first JTextField in that label's parent, so label and field must share a row container.
    // Returns null if no label matches.
    if (c instanceof javax.swing.JLabel && description.equals(((javax.swing.JLabel) c).getText()))
      return find(c.getParent(), javax.swing.JTextField.class, null);
    if (c instanceof java.awt.Container)
      for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
        javax.swing.JTextField found = field(child, description);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void propertiesTreeEditsSeveralNodesAtOnce() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    Graph first = graph(0), second = graph(1);
    inBackground(() -> {
      Window w = waitFor(GrObjectPropertiesDialog.class);
      javax.swing.JTree tree = find(w, javax.swing.JTree.class, null);
      // selectNode replaces the selection, so the first graph's row is saved and added back after
      // the second is selected, which leaves both graphs selected.
      onEdt(() -> {
        selectNode(tree, first);
        int row = tree.getSelectionRows()[0];
        selectNode(tree, second);
        tree.addSelectionRow(row);
      });
      onEdt(() -> {
        // a click in the field gives it the focus, then the new title is typed
        javax.swing.JTextField title = field(w, "Title");
        // Focus is given by calling the field's focus listeners directly with a FOCUS_GAINED
        // event, with no real focus change.
        for (java.awt.event.FocusListener l : title.getFocusListeners())
          l.focusGained(new java.awt.event.FocusEvent(title, java.awt.event.FocusEvent.FOCUS_GAINED));
        title.setText("Both");
      });
      click(w, "OK");
    });
    menuLater("Page", "Properties...");
    // The dialog applies the title on OK, so the test waits until the second graph shows it before
    // checking both.
    for (int i = 0; i < 100 && !"Both".equals(second.getTitle()); i++) Thread.sleep(50);
    assertEquals("Both", first.getTitle());
    assertEquals("Both", second.getTitle());
  }

  /**
   * Selects curve 0 of graph g on the current page through the three-argument helper.
   */
  void selectCurve(int g) {
    selectCurve(c.getPage(), g, 0);
  }

  @Test
  public void fillGapsLinearlyAndParabolically() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    selectCurve(0);
    menu("Tools", "Linearly");
    // STAGE misses 32.125, between 1.27 and 1.30
    assertEquals(5, series(0).getNumPoints());
    // 1.285 is halfway between 1.27 and 1.30, the straight-line value at the missing time.
    assertEquals(1.285f, series(0).getArray()[7], 1e-4f);
    selectCurve(1);
    // The parabolic fill is checked by its point count only.
    menu("Tools", "Parabolically");
    // FLOW misses 32.08333 and 32.125
    assertEquals(5, series(1).getNumPoints());
  }

  @Test
  public void godinFilterAndMean() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    selectCurve(0);
    menu("Tools", "Godin Filter");
    // the filter fills the gap at 32.125 before it smooths
    assertEquals(5, series(0).getNumPoints());
    assertEquals(1.25f, series(0).getArray()[3], 1e-4f);
    selectCurve(1);
    menu("Tools", "Calculate Mean");
    // the series becomes its mean, 462, across its range
    assertEquals(2, series(1).getNumPoints());
    assertEquals(462f, series(1).getArray()[1], 1e-4f);
    assertEquals(462f, series(1).getArray()[3], 1e-4f);
  }

  @Test
  public void drawACurveWithTheMouse() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    // Each of the three press/release pairs, at x 200, 300 and 400 and a quarter of the panel's
    // height, goes straight to the controller's mouse methods and should add one point. The drawn
    // curve is taken as the last curve of graph 1, so three points are expected.
    menu("Tools", "Start Drawing");
    java.awt.Component panel = grPanel();
    for (int x : new int[] {200, 300, 400}) {
      c.mousePressed(new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
          java.awt.event.InputEvent.BUTTON1_MASK, x, panel.getHeight() / 4, 1, false, java.awt.event.MouseEvent.BUTTON1));
      c.mouseReleased(new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_RELEASED, 0,
          java.awt.event.InputEvent.BUTTON1_MASK, x, panel.getHeight() / 4, 1, false, java.awt.event.MouseEvent.BUTTON1));
    }
    menu("Tools", "Stop Drawing");
    Curve drawn = (Curve) graph(1).getCurves().get(graph(1).getCurves().size() - 1);
    assertEquals(3, drawn.getSeries().getNumPoints());
  }

  @Test
  public void formatMenuSetsThePageFormatter() throws Exception {
    c = start(sample("sample.gs").getAbsolutePath());
    // Working Format is checked by its formatter's toString and Slide Format by class; Report
    // Format is chosen but not checked, and Default Format must restore the plain PageFormatter
    // class.
    menu("Tools", "Working Format");
    assertEquals("Working Formatter", c.getPage().getFormatter().toString());
    menu("Tools", "Slide Format");
    assertEquals(gov.pelvovio.sfhydro.gr.formats.SlideFormatter.class, c.getPage().getFormatter().getClass());
    menu("Tools", "Report Format");
    menu("Tools", "Default Format");
    assertEquals(gov.pelvovio.gr.visual.PageFormatter.class, c.getPage().getFormatter().getClass());
  }
}
