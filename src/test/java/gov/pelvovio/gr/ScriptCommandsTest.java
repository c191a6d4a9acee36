/*
 * Writes a script into the test folder, starts Gr on it and checks the page the commands leave.
 * run joins the lines and replaces DIR with the folder's path, so a test can give absolute paths.
 * Samples are copied into the same folder beforehand, since some commands name them without DIR.
 */
package gov.pelvovio.gr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The script commands, run from a .grs file that File > Open (here Gr's command line) opens. */
public class ScriptCommandsTest extends GrTestSupport {

  GrController run(String... lines) throws Exception {
    File script = new File(folder.getRoot(), "commands.grs");
    Files.write(script.toPath(), String.join("\n", lines).replace("DIR", folder.getRoot().getPath()).getBytes());
    return start(script.getAbsolutePath());
  }

  @Test
  public void scriptCommandsRun() throws Exception {
    sample("sample.gs");
    sample("xy.txt");
    sample("template.grt");
    // The second script runs last, through OPENSCRIPT; its SYSTEM command creates a file in the
    // test folder as proof that it ran.
    Files.write(new File(folder.getRoot(), "more.grs").toPath(), String.join("\n",
      "DESELECTALL", "SELECTCURVE \"G1 C2\"", "CUT", "SELECTGRAPH \"2\"", "HIDEGRAPH", "MOVEGRAPH \"1\"",
      "SYSTEM \"touch " + folder.getRoot() + "/ran\"").getBytes());
    PageOfGraphs page = run(
      "OPEN \"DIR/sample.gs\"",
      "SETFORMAT \"gov.pelvovio.gr.data.XyDataFile\"",
      "OVERLAY \"xy.txt\"",
      "OPENTEMPLATE \"template.grt\"",
      "SETPAGEFORMAT \"gov.pelvovio.sfhydro.gr.formats.WorkingFormatter\"",
      "SELECTCURVE \"G3 C1\"",
      "COPY",
      "NEWGRAPH",
      "PASTE",
      "SELECTALL",
      "MODIFY \"ACTION=ADD\" \"INPUT=1\"",
      "OPENSCRIPT \"more.grs\"").getPage();
    List<Graph> graphs = page.getGraphList();
    // Graphs are looked up by title because NEWGRAPH and MOVEGRAPH change their order in the list.
    java.util.Map<String, Graph> byTitle = new java.util.HashMap<>();
    for (Graph graph : graphs) byTitle.put(graph.getTitle(), graph);
    assertEquals("Delta stations", page.getTitle());
    assertEquals("Working Formatter", page.getFormatter().toString());
    assertEquals(4, graphs.size());
    // the overlay's second series joined the first graph and was cut from it again
    assertEquals(1, byTitle.get("Stage").getCurves().size());
    assertTrue(!byTitle.get("FLOW").getShow());
    // the third graph's series, copied, pasted beside it, then raised by one
    List<Curve> pasted = byTitle.get("Data Column 0").getCurves();
    assertEquals(2, pasted.size());
    for (Curve curve : pasted)
      assertEquals(2.5f, curve.getSeries().getArray()[1], 0f);
    // The SYSTEM command's file may appear after start returns, so it is polled up to 50 times, 50
    // ms apart.
    for (int i = 0; i < 50 && !new File(folder.getRoot(), "ran").exists(); i++) Thread.sleep(50);
    assertTrue(new File(folder.getRoot(), "ran").exists());
  }

  @Test
  public void graphNumbersNeedNoQuotes() throws Exception {
    sample("sample.gs");
    List<Graph> graphs =
      run("OPEN \"DIR/sample.gs\"", "SELECTGRAPH 1", "MOVEGRAPH 1", "SELECTGRAPH 2").getPage().getGraphList();
    // Unquoted numbers must work as quoted ones: after the move, only the graph at index 1 ends up
    // selected.
    assertTrue(!graphs.get(0).getSelected());
    assertTrue(graphs.get(1).getSelected());
  }
}
