/*
 * Drives Gr end to end through GrTestSupport. Each test starts the program on a file and checks
 * the page, the objects under the controller or the files written. Any dialog the program raises
 * is answered from a background thread, queued before the call that blocks on it. Page contents
 * are read through points, which returns the first curve's series array of a graph; index 0 is
 * taken as the first point's x and index 1 as its y. PostScript output is checked twice: render
 * runs Ghostscript on it, and darkPixels counts how much was drawn.
 */
package gov.pelvovio.gr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.data.DelimitedDataFile;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.gui.OpenConfirmationDialog;
import gov.pelvovio.gr.visual.gui.PrintPsFileDialog;
import gov.pelvovio.gr.visual.j2d.J2dGrPanel;
import gov.pelvovio.gr.visual.j2d.PageOfJ2dGraphs;
import gov.pelvovio.sfhydro.data.GrGsDataFile;
import gov.pelvovio.sfhydro.gr.formats.ReportFormatter;
import gov.pelvovio.sfhydro.gr.formats.SlideFormatter;
import gov.pelvovio.sfhydro.gr.formats.VariableSizeFormatter;
import gov.pelvovio.sfhydro.gr.formats.WorkingFormatter;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

/** Opening, overlaying and saving files, PostScript and scripts, from Gr's start. */
public class FileJobsTest extends GrTestSupport {

  /**
   * Returns the whole series array of graph number graph's first curve; callers read it as x, y
   * pairs, so index 4 is the third point's x.
   */
  static float[] points(PageOfGraphs page, int graph) {
    return ((Curve) ((Graph) page.getGraphList().get(graph)).getCurves().get(0)).getSeries().getArray();
  }

  @Test
  public void delimitedHeaderLinesFromOptionsDialogAreRead() throws Exception {
    // The answers run off the test thread because start does not return while the File Options
    // dialog is up.
    inBackground(() -> {
      Window w = waitFor(OpenConfirmationDialog.class);
      chooseFormat(w, "gov.pelvovio.gr.data.DelimitedDataFile", false);
      // Options... opens a second modal dialog, so it is clicked with invokeLater. Clicking it
      // through onEdt would wait in invokeAndWait until that dialog closed, and this thread would
      // never reach its fields.
      javax.swing.SwingUtilities.invokeLater(() -> find(w, javax.swing.AbstractButton.class, "Options...").doClick());
      Window options = waitFor(DelimitedDataFile.DDFConfigDialog.class);
      onEdt(() -> find(options, JTextField.class, null).setText("1"));
      click(options, "OK");
      click(w, "OK");
    });
    // With 1 typed in, the first point is (1, 1.5), where FormatJobsTest reads (0, 1) from the
    // same sample with the dialog's defaults.
    float[] p = points(start(sample("delim.txt").getAbsolutePath()).getPage(), 0);
    assertEquals(1f, p[0], 0f);
    assertEquals(1.5f, p[1], 0f);
  }

  @Test
  public void scriptPresetOfFileOptionsRunsTheScript() throws Exception {
    File gs = sample("sample.gs");
    File script = new File(folder.getRoot(), "script.txt");
    Files.write(script.toPath(), ("OPEN \"" + gs + "\"\n").getBytes());
    inBackground(() -> {
      Window w = waitFor(OpenConfirmationDialog.class);
      onEdt(() -> {
        // The loop does not stop at the first match, so the last item whose text contains
        // ScriptFile ends up selected.
        JComboBox combo = find(w, JComboBox.class, null);
        for (int i = 0; i < combo.getItemCount(); i++)
          if (((String) combo.getItemAt(i)).contains("ScriptFile")) combo.setSelectedIndex(i);
      });
      click(w, "OK");
    });
    PageOfGraphs page = start(script.getAbsolutePath()).getPage();
    // The script's only command opens sample.gs, which gives the same two graphs that
    // sampleScriptRunsFromFileOpen counts.
    assertEquals(2, page.getGraphList().size());
  }

  @Test
  public void templateOpensFromFileOpen() throws Exception {
    GrController c = start(sample("page.xml").getAbsolutePath());
    // The template is opened over the page read from page.xml and must replace its title and the
    // first graph's y-axis title.
    c.openFile(sample("template.grt"));
    assertEquals("Delta stations", c.getPage().getTitle());
    assertEquals("Stage, ft", ((Graph) c.getPage().getGraphList().get(0)).getYAxis().getTitle());
  }

  @Test
  public void java2dPageOfAGrFileIsTheOneShown() throws Exception {
    // Queued before start, since time.txt does not end in .gs and so raises the File Options
    // dialog.
    answerFileOptions("gov.pelvovio.gr.data.TimeDataFile", false);
    GrController c = start("-j2d", sample("time.txt").getAbsolutePath());
    assertTrue(c.getPage() instanceof PageOfJ2dGraphs);
    J2dGrPanel panel = (J2dGrPanel) c.m_grPanel;
    assertEquals(2, c.getPage().getGraphList().size());
    // Identity, not equality: the panel must hold the controller's own page object.
    assertTrue(findPage(panel) == c.getPage());
  }

  static Object findPage(J2dGrPanel panel) throws Exception {
    // m_page is private, so it is read by reflection, and getDeclaredField throws if the field is
    // renamed.
    java.lang.reflect.Field f = J2dGrPanel.class.getDeclaredField("m_page");
    f.setAccessible(true);
    return f.get(panel);
  }

  @Test
  public void overlayAddsTheFileToTheCurrentPage() throws Exception {
    GrController c = start(sample("page.xml").getAbsolutePath());
    answerFileOptions("gov.pelvovio.gr.data.XyDataFile", true);
    c.openFile(sample("xy.txt"));
    int curves = 0;
    for (Object graph : c.getPage().getGraphList()) curves += ((Graph) graph).getCurves().size();
    // page.xml holds one curve, as GrStartTest checks, so the overlay must add two curves across
    // the graphs to reach three.
    assertEquals(3, curves);
  }

  @Test
  public void grGsFileSavesItsStartYear() throws Exception {
    answerFileOptions("gov.pelvovio.sfhydro.data.GrGsDataFile", false);
    // sample.gs is copied as grgs.txt so the name does not end in .gs; that makes the File Options
    // dialog appear, where GrGsDataFile can be chosen.
    GrController c = start(sample("sample.gs", "grgs.txt").getAbsolutePath());
    GrGsDataFile file = null;
    for (Enumeration e = c.children(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof GrGsDataFile) file = (GrGsDataFile) o;
    }
    File out = new File(folder.getRoot(), "saved.gs");
    // Pointing the file property at a new path makes write leave the copied sample untouched.
    file.setProperty("file", out.getAbsolutePath());
    file.write();
    // The fourth line of the written file must begin with the year 2003.
    String dateRow = Files.readAllLines(out.toPath()).get(3);
    assertTrue(dateRow, dateRow.trim().startsWith("2003"));
  }

  @Test
  public void pageSavedAsXmlOpensAgain() throws Exception {
    answerFileOptions("gov.pelvovio.gr.data.TimeDataFile", false);
    GrController c = start(sample("time.txt").getAbsolutePath());
    float[] before = points(c.getPage(), 0);
    File xml = new File(folder.getRoot(), "saved.xml");
    // The chooser answer is queued first because savePageAs waits in a modal file chooser.
    answerFileChooser(xml);
    c.savePageAs();
    c.openFile(xml);
    assertEquals(2, c.getPage().getGraphList().size());
    // Values may drift through the XML round trip, so each is compared within 1e-3.
    assertArrayEquals(before, points(c.getPage(), 0), 1e-3f);
  }

  @Test
  public void dataSavedAsGsOpensAgain() throws Exception {
    GrController c = start(sample("sample.gs").getAbsolutePath());
    float[] before = points(c.getPage(), 1);
    File gs = new File(folder.getRoot(), "saved.gs");
    // saveToDataFile takes the path directly, so no chooser is answered. The second graph's points
    // must come back within 1e-4.
    c.saveToDataFile(gs.getAbsolutePath());
    c.openFile(gs);
    assertArrayEquals(before, points(c.getPage(), 1), 1e-4f);
  }

  /** Renders a PostScript file with Ghostscript; fails on any error, returns the page. */
  static BufferedImage render(File ps) throws Exception {
    // Writes a 30 dpi, 24-bit PNG beside the PostScript file; -dBATCH and -dNOPAUSE make
    // Ghostscript exit without prompting.
    File png = new File(ps.getPath() + ".png");
    Process gs = new ProcessBuilder("gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=png16m", "-r30",
                                    "-sOutputFile=" + png, ps.getPath()).redirectErrorStream(true).start();
    // Standard error is merged into this text, and -q suppresses the banner. Any output at all
    // therefore means Ghostscript reported something, so the text must be empty as well as the
    // exit code zero.
    String out = new String(gs.getInputStream().readAllBytes());
    assertEquals(out, 0, gs.waitFor());
    assertEquals("", out);
    return ImageIO.read(png);
  }

  /**
   * Counts pixels whose lowest packed byte, the blue channel, is below 128, as a measure of how
   * much ink was drawn.
   */
  static int darkPixels(BufferedImage image) {
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if ((image.getRGB(x, y) & 0xff) < 128) n++;
    return n;
  }

  @Test
  public void postScriptOfEachPageFormatRenders() throws Exception {
    GrController c = start(sample("sample.gs").getAbsolutePath());
    // Each formatter is applied in turn to the same page. Each writes a file named after its
    // class, and more than 500 dark pixels at 30 dpi counts as a drawn page.
    PageFormatter[] formats = { new PageFormatter(), new WorkingFormatter(), new ReportFormatter(),
                                new SlideFormatter(), new VariableSizeFormatter() };
    for (PageFormatter format : formats) {
      c.applyFormat(format);
      File ps = new File(folder.getRoot(), format.getClass().getSimpleName() + ".ps");
      c.printPage(ps.getAbsolutePath());
      assertTrue(format.toString(), darkPixels(render(ps)) > 500);
    }
  }

  @Test
  public void postScriptHasASymbolAtEachPoint() throws Exception {
    GrController c = start(sample("sample.gs").getAbsolutePath());
    File symbols = new File(folder.getRoot(), "symbols.grt");
    // The template text is written on the fly and applied over the opened page.
    Files.write(symbols.toPath(), "GRAPH \"S\"\nCURVE 0 0 0 true true 0 1 true 10 2\n".getBytes());
    c.openTemplate(symbols.getAbsolutePath());
    // the print dialog's "Reduce Points on Symbols" unticked: every point keeps its symbol
    c.getPage().m_psOptions.setUseSymbolPointReduction(false);
    File ps = new File(folder.getRoot(), "symbols.ps");
    c.printPage(ps.getAbsolutePath());
    String text = new String(Files.readAllBytes(ps.toPath()));
    // Counts " fsquare" lines as the pieces of the split minus one; four are expected.
    assertEquals(4, text.split(" fsquare\n").length - 1);
    render(ps);
  }

  @Test
  public void saveAsPsShowsThePrintDialog() throws Exception {
    GrController c = start(sample("sample.gs").getAbsolutePath());
    File ps = new File(folder.getRoot(), "page.ps");
    // Both answers wait in their own threads before printPage, which waits on each dialog in turn.
    // The file must then exist with content.
    answerFileChooser(ps);
    inBackground(() -> click(waitFor(PrintPsFileDialog.class), "Close"));
    c.printPage();
    assertTrue(ps.length() > 0);
  }

  @Test
  public void sampleScriptRunsFromFileOpen() throws Exception {
    File script = sample("script.grs");
    String text = new String(Files.readAllBytes(script.toPath()));
    // Each quoted file name in the script becomes an absolute path in the test folder, so
    // sample.gs is read there and out.ps and out.gs are written there.
    for (String name : new String[] {"sample.gs", "out.ps", "out.gs"})
      text = text.replace("\"" + name + "\"", "\"" + new File(folder.getRoot(), name) + "\"");
    Files.write(script.toPath(), text.getBytes());
    sample("sample.gs");
    GrController c = start(script.getAbsolutePath());
    assertEquals(2, c.getPage().getGraphList().size());
    // out.ps must render without a Ghostscript message and out.gs must be non-empty, proving the
    // script both printed and saved.
    render(new File(folder.getRoot(), "out.ps"));
    assertTrue(new File(folder.getRoot(), "out.gs").length() > 0);
  }

  @Test
  public void cancelledSaveAsOfAProjectFileWritesNothing() throws Exception {
    File xml = sample("page.xml");
    GrController c = start(xml.getAbsolutePath());
    GrFile project = null;
    for (Enumeration e = c.children(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof gov.pelvovio.gr.data.XMLProjectFile) project = (GrFile) o;
    }
    // A fixed modification time shows whether anything rewrote the file.
    xml.setLastModified(1000000000000L);
    inBackground(() -> {
      // Any JDialog is taken as the chooser, and cancelSelection closes it without choosing a
      // file.
      Window w = waitFor(javax.swing.JDialog.class);
      onEdt(() -> find(w, javax.swing.JFileChooser.class, null).cancelSelection());
    });
    // The item at index 1 of the project file's menu is clicked as Save As. onEdt returns only
    // after doClick does, and the modal chooser keeps events flowing so the background cancel can
    // run.
    javax.swing.JMenuItem saveAs = ((javax.swing.JMenu) project.getMenuCommands()).getItem(1);
    onEdt(saveAs::doClick);
    assertEquals(1000000000000L, xml.lastModified());
  }

  @Test
  public void timeFileSkipsAQuotedHeaderLine() throws Exception {
    File time = new File(folder.getRoot(), "headed.txt");
    // The first line holds only quoted names, so it is not a time and must be skipped. The first
    // point then reads as time 32 with value 1.25.
    Files.write(time.toPath(), "\"Date\", \"Stage\"\n\"2003/02/01 00:00\", 1.25\n\"2003/02/01 00:15\", 1.30\n".getBytes());
    answerFileOptions("gov.pelvovio.gr.data.TimeDataFile", false);
    float[] p = points(start(time.getAbsolutePath()).getPage(), 0);
    assertEquals(32f, p[0], 1e-4f);
    assertEquals(1.25f, p[1], 1e-6f);
  }

  /** DWR1 and DB2 files of two columns whose lines miss one value, or both. */
  @Test
  public void dwr1AndDb2ColumnsKeepTheirTimesPastMissingValues() throws Exception {
    // the same lines in each format: one value missing, then the other, then both; the last line
    // is read at 01:00 of day 32 from the Dwr1 file and at noon of day 36 from the Db2 file
    String[] formats = {"gov.pelvovio.sfhydro.data.Dwr1DataFile", "gov.pelvovio.sfhydro.data.Db2DataFile"};
    String[] texts = {"h1\nh2\nh3\nh4\n01FEB2003 0000 1.25 2.5\n01FEB2003 0015 -901 2.6\n"
        + "01FEB2003 0030 1.31 -901\n01FEB2003 0045 -901 -901\n01FEB2003 0100 1.40 2.8\n",
        "t\nh2\nh3\nh4\nh5\nh6\nDATE_STAGE_FLOW\n030201 1.25 2.5\n030202 -999999 2.6\n"
        + "030203 1.31 -999999\n030204 -999999 -999999\n030205 1.40 2.8\n"};
    // Each column keeps three of the five lines: the first column at 00:00, 00:30 and 01:00, the
    // second at 00:00, 00:15 and 01:00. That gives six floats per graph, with the last time at
    // index 4 and its value at index 5.
    float[] lastTimes = {32f + 1f / 24, 36.5f};
    for (int f = 0; f < 2; f++) {
      File file = new File(folder.getRoot(), "two" + f + ".txt");
      Files.write(file.toPath(), texts[f].getBytes());
      answerFileOptions(formats[f], false);
      PageOfGraphs page = start(file.getAbsolutePath()).getPage();
      for (int graph = 0; graph < 2; graph++) {
        float[] p = points(page, graph);
        assertEquals(6, p.length);
        assertEquals(lastTimes[f], p[4], 1e-4f);
      }
      assertEquals(1.40f, points(page, 0)[5], 1e-6f);
      assertEquals(2.8f, points(page, 1)[5], 1e-6f);
    }
  }
}
