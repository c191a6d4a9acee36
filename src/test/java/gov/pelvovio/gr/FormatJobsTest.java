/*
 * Runs one test per row of formats. Gr starts on a copy of a sample resource, and the File Options
 * dialog is answered with the row's format unless the copy's name ends in .gs. The first point of
 * the first curve of the first graph must then equal the row's x and y within 1e-3. A sample entry
 * may name a resource and, after a colon, the name to copy it as.
 */
package gov.pelvovio.gr;

import static org.junit.Assert.assertEquals;

import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** Gr started on a sample file, its format chosen in the File Options dialog; the new page's
  * first curve starts at the sample's first point. */
@RunWith(Parameterized.class)
public class FormatJobsTest extends GrTestSupport {
  /**
   * The Parameterized runner builds one instance per row, and the name pattern labels each run
   * with its format class.
   */
  @Parameters(name = "{0}")
  public static Collection<Object[]> formats() {
    return Arrays.asList(new Object[][] {
      {"gov.pelvovio.gr.data.XyDataFile", "xy.txt", 0f, 1.5f},
      {"gov.pelvovio.gr.data.TimeDataFile", "time.txt", 32f, 1.25f},
      {"gov.pelvovio.sfhydro.data.GsDataFile", "sample.gs", 32f, 1.23f},
      {"gov.pelvovio.sfhydro.data.GrGsDataFile", "sample.gs:grgs.txt", 32f, 1.23f},
      {"gov.pelvovio.sfhydro.data.CR10DataFile", "cr10.dat", 32.5729f, 1.234f},
      {"gov.pelvovio.sfhydro.data.SFPortsDataFile", "sfports.txt", 32f, 1.23f},
      {"gov.pelvovio.sfhydro.data.VPVDataFile", "vpv.txt", 32.5f, 0f},
      {"gov.pelvovio.sfhydro.data.Db1DataFile", "db1.txt", 32f, 1.25f},
      {"gov.pelvovio.sfhydro.data.Db2DataFile", "db2.txt", 32.5f, 1.25f},
      {"gov.pelvovio.sfhydro.data.Dwr1DataFile", "dwr1.txt", 32f, 1.25f},
      {"gov.pelvovio.sfhydro.data.Noaa1DataFile", "noaa1.txt", 32f, 1.234f},
      {"gov.pelvovio.gr.data.DelimitedDataFile", "delim.txt", 0f, 1f},
      {"gov.pelvovio.sfhydro.data.DssAsciiDataFile", "dss.txt", 64.5833f, 120.5f},
      {"gov.pelvovio.sfhydro.data.BDMFDataFile", "bdmf.txt", 0f, 123.4f},
      {"gov.pelvovio.sfhydro.data.LineDataFile", "line.txt", 10f, 20f},
      {"gov.pelvovio.sfhydro.data.Si3dSpaceFile99", "si3dspace.txt", 0f, 123.4f},
    });
  }

  String format, file;
  float x, y;

  public FormatJobsTest(String format, String file, float x, float y) {
    this.format = format;
    this.file = file;
    this.x = x;
    this.y = y;
  }

  @Test
  public void opensAsNewPage() throws Exception {
    // A .gs file opens as GsDataFile with no dialog; another name asks for its format.
    String[] names = (file + ":" + file).split(":");
    // Appending the name to itself makes names[1] the copy's name in both cases. "xy.txt" splits
    // into xy.txt twice, while "sample.gs:grgs.txt" gives sample.gs then grgs.txt, so the GrGs row
    // is copied to a name that raises the dialog.
    if (!names[1].endsWith(".gs"))
      answerFileOptions(format, false);
    PageOfGraphs page = start(sample(names[0], names[1]).getAbsolutePath()).getPage();
    Curve curve = (Curve) ((Graph) page.getGraphList().get(0)).getCurves().get(0);
    float[] points = curve.getSeries().getArray();
    assertEquals(x, points[0], 1e-3f);
    assertEquals(y, points[1], 1e-3f);
  }
}
