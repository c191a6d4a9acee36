/*
 * Starts Gr the way its main does, once in the default mode and once with -j2d, on page.xml read
 * straight from the test resources. Each run must show a page of the matching kind with the
 * hand-made contents.
 */
package gov.pelvovio.gr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.gl.PageOfGlGraphs;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Gr's own start, in both modes, opening a file named on its command line. */
public class GrStartTest {
  Gr gr;

  @BeforeClass
  public static void grhome() {
    // Set once for the class, pointing Gr's home at the working directory.
    System.setProperty("gov.pelvovio.gr.grhome", new File(".").getAbsolutePath());
  }

  @After
  public void close() {
    // Only a started Gr is disposed.
    if (gr != null) gr.dispose();
  }

  static String resource(String name) {
    return new File("src/test/resources/" + name).getAbsolutePath();
  }

  /** Starts Gr as its main does, with these arguments. */
  Gr start(String... args) {
    gr = new Gr("Gr");
    gr.parseCommandLine(args);
    gr.setupAndShow();
    return gr;
  }

  /**
   * page.xml holds one graph titled Stage, with one curve of three points.
   */
  static void assertHandPage(PageOfGraphs page) {
    List<Graph> graphs = page.getGraphList();
    assertEquals(1, graphs.size());
    assertEquals("Stage", graphs.get(0).getTitle());
    List<Curve> curves = graphs.get(0).getCurves();
    assertEquals(1, curves.size());
    assertEquals(3, curves.get(0).getSeries().getNumPoints());
  }

  @Test
  public void openGlStartOpensCommandLineFile() {
    PageOfGraphs page = start(resource("page.xml")).m_grCon.getPage();
    assertTrue(page instanceof PageOfGlGraphs);
    assertHandPage(page);
  }

  @Test
  public void java2dStartOpensCommandLineFile() {
    PageOfGraphs page = start("-j2d", resource("page.xml")).m_grCon.getPage();
    assertTrue(page instanceof gov.pelvovio.gr.visual.j2d.PageOfJ2dGraphs);
    assertHandPage(page);
  }
}
