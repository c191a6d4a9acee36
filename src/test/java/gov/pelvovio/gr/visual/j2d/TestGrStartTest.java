/*
 * Starts TestGr through its main method, finds the displayable TestGr frame among all AWT frames
 * and searches its components for the J2dGrPanel. It checks that the panel's page holds one graph,
 * that the graph's first curve has five points, and that the x view covers 0 to 5. It then
 * disposes the window.
 */
package gov.pelvovio.gr.visual.j2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.TestGr;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.Curve;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import org.junit.Test;

/** TestGr shows a Java 2D page with one graph of ten values (five points). */
public class TestGrStartTest {

  /**
   * Searches depth first in component order and returns the first J2dGrPanel it meets, or null
   * when the tree has none.
   */
  static J2dGrPanel findPanel(Component c) {
    if (c instanceof J2dGrPanel) return (J2dGrPanel) c;
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        J2dGrPanel panel = findPanel(child);
        if (panel != null) return panel;
      }
    return null;
  }

  @Test
  public void testGrShowsOneGraphOfItsPoints() {
    System.setProperty("gov.pelvovio.gr.grhome", new File(".").getAbsolutePath());
    TestGr.main(new String[0]);
    J2dGrPanel panel = null;
    // Disposed frames are not displayable, so TestGr frames closed earlier are skipped; if several
    // displayable ones exist, the last one in the list wins.
    for (Frame frame : Frame.getFrames())
      if (frame instanceof TestGr && frame.isDisplayable()) panel = findPanel(frame);
    assertNotNull(panel);
    PageOfJ2dGraphs page = panel.m_page;
    assertEquals(1, page.getGraphList().size());
    Graph graph = (Graph) page.getGraphList().get(0);
    Curve curve = (Curve) graph.getCurves().get(0);
    assertEquals(5, curve.getSeries().getNumPoints());
    // zoomed to fit: the view holds x from 0 to 5
    assertTrue(graph.getXZoom().getViewMin() <= 0 && graph.getXZoom().getViewMax() >= 5);
    // Disposing the window makes its frame non-displayable, so a later run of this search does not
    // find it.
    javax.swing.SwingUtilities.getWindowAncestor(panel).dispose();
  }
}
