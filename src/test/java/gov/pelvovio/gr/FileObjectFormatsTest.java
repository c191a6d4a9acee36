package gov.pelvovio.gr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.visual.gl.GlCurve;
import gov.pelvovio.gr.visual.gl.GlDiscontinuousTriFanSurface;
import gov.pelvovio.gr.visual.gl.GlRectAnimation;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/** Opening the formats whose files hold objects other than plotted series: each is chosen in the
  * File Options dialog and the file, under the controller, holds what it read. */
public class FileObjectFormatsTest extends GrTestSupport {

  /** The objects, effigies unwrapped, that the opened file of this format holds. */
  List<GrObject> open(String format, File file) {
    answerFileOptions(format, false);
    GrController c = start(file.getAbsolutePath());
    List<GrObject> held = new ArrayList<>();
    for (Enumeration e = c.children(); e.hasMoreElements();) {
      GrObject o = (GrObject) e.nextElement();
      if (o.getClass().getName().equals(format))
        for (Enumeration f = o.children(); f.hasMoreElements();) {
          GrObject child = (GrObject) f.nextElement();
          while (child instanceof ObjectEffigy) child = ((ObjectEffigy) child).getSubject();
          held.add(child);
        }
    }
    return held;
  }

  @Test
  public void si3dFieldFileKeepsLatticePoints() throws Exception {
    List<GrObject> held = open("gov.pelvovio.sfhydro.data.Si3dFieldFile", sample("si3dfield.txt"));
    DataSeries field = (DataSeries) held.get(0);
    // 4020,1020 and 4050,1050 lie on the 30-unit lattice; 4010 does not
    assertEquals(2, field.getNumPoints());
    assertEquals(4050f, field.getArray()[5], 0f);
  }

  @Test
  public void bathymetryFileMakesSurfaceAnimationAndOutline() throws Exception {
    List<GrObject> held = open("gov.pelvovio.sfhydro.data.Si3dBathymetryFile", sample("bathy.txt"));
    assertTrue(held.get(0) instanceof GlDiscontinuousTriFanSurface);
    assertTrue(held.get(1) instanceof GlRectAnimation);
    assertTrue(held.get(2) instanceof GlCurve);
  }

  /** A DEM file: fixed-width header, then 1201 profiles of 9 fields and 1201 elevations. */
  @Test
  public void demFileReadsItsProfiles() throws Exception {
    File dem = new File(folder.getRoot(), "test.dem");
    try (Writer w = new FileWriter(dem)) {
      StringBuilder header = new StringBuilder();
      for (int i = 0; i < 546; i++) header.append(' ');
      for (int i = 0; i < 8; i++) header.append(String.format("%24s", "0.0D+00"));
      for (int i = 0; i < 130; i++) header.append(' ');
      w.write(header.toString());
      for (int r = 0; r < 1201; r++) {
        StringBuilder profile = new StringBuilder();
        for (int s = 0; s < 9; s++) profile.append("0 ");
        for (int c = 0; c < 1201; c++) profile.append(r).append(' ');
        w.write(profile.toString());
      }
    }
    DataSeries elevations = (DataSeries) open("gov.pelvovio.sfhydro.data.DemDataFile", dem).get(0);
    float[] points = elevations.getArray();
    // point (c=5, r=7) holds x 5, y 7 and the elevation written for profile 7
    int i = (7 * 1201 + 5) * 3;
    assertEquals(5f, points[i], 0f);
    assertEquals(7f, points[i + 1], 0f);
    assertEquals(7f, points[i + 2], 0f);
    // the last profile and its last elevation are read too
    i = (1200 * 1201 + 1200) * 3;
    assertEquals(1200f, points[i], 0f);
    assertEquals(1200f, points[i + 2], 0f);
  }
}
