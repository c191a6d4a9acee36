/*
 * Each test builds a tool as the Properties tree would: a new object added to the page, data added
 * under it, then one of its menu commands clicked. Results are read either from a series changed
 * in place or from the objects the command adds under the tool, gathered by children with effigies
 * unwrapped. stage starts Gr on sample.gs once per test and keeps the controller in c, so tests
 * that need only a page call it first. The bathymetry and model helpers build a small Si3d case
 * for the last tests.
 */
package gov.pelvovio.gr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.data.DataDimension;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.tools.DimensionOrganizer;
import gov.pelvovio.gr.tools.LinePointReducer;
import gov.pelvovio.gr.tools.TimeMarker;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.gl.GlVectorAnimation;
import gov.pelvovio.sfhydro.data.CR10DataFile;
import gov.pelvovio.sfhydro.gr.tools.GodinFilter;
import gov.pelvovio.sfhydro.gr.tools.UV2DirSpeed;
import gov.pelvovio.sfhydro.gr.tools.VectAnimCalculator;
import gov.pelvovio.sfhydro.si3d.Bathymetry;
import gov.pelvovio.sfhydro.si3d.gl.GlBathymetryGrid;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.Test;

/** Tools made as the Properties tree makes them (a new object under a node, series pasted
  * under it), each run by its own command from the tree's popup. */
public class ToolCommandsTest extends GrTestSupport {
  /**
   * Set by stage, or by a test that starts Gr itself; GrTestSupport disposes the program after
   * each test.
   */
  GrController c;

  /** Clicks one of the object's own commands, as the tree's popup offers them. */
  static void command(GrObject object, String text) throws Exception {
    // getMenuCommands gives either a single item, clicked when its text matches, or a menu
    // searched by find, which descends into the menu's popup.
    JMenuItem commands = object.getMenuCommands();
    JMenuItem item = text.equals(commands.getText()) ? commands : find(commands, JMenuItem.class, text);
    // onEdt waits for doClick to return. The command has therefore run unless it opened a modal
    // dialog that another thread answers.
    onEdt(() -> item.doClick());
  }

  static List<GrObject> children(GrObject o) {
    List<GrObject> list = new ArrayList<>();
    for (Enumeration e = o.children(); e.hasMoreElements();) {
      // An effigy may wrap another effigy, so the loop unwraps until it reaches the real object.
      GrObject child = (GrObject) e.nextElement();
      while (child instanceof ObjectEffigy) child = ((ObjectEffigy) child).getSubject();
      list.add(child);
    }
    return list;
  }

  DataSeries stage() throws Exception {
    // Starts Gr only on the first call in a test, then returns the series of the first curve of
    // graph 0.
    if (c == null) c = start(sample("sample.gs").getAbsolutePath());
    return ((Curve) ((Graph) c.getPage().getGraphList().get(0)).getCurves().get(0)).getSeries();
  }

  @Test
  public void linePointReducerCalculates() throws Exception {
    LinePointReducer reducer = new LinePointReducer();
    // A copy is reduced so that the page's own series keeps its points.
    DataSeries copy = (DataSeries) stage().createCopy(true);
    c.getPage().add(reducer);
    reducer.add(copy);
    command(reducer, "Calculate");
    // the points of STAGE lie near one line: its ends remain
    assertEquals(2, copy.getNumPoints());
  }

  @Test
  public void godinFilterToolCalculates() throws Exception {
    GodinFilter filter = new GodinFilter();
    DataSeries copy = (DataSeries) stage().createCopy(true);
    c.getPage().add(filter);
    filter.add(copy);
    command(filter, "Calculate");
    // The filter must leave the copy with five points.
    assertEquals(5, copy.getNumPoints());
  }

  @Test
  public void godinFilterResamplesAlongItsTimeDimension() throws Exception {
    stage();
    // a value, then the time in days, every quarter hour for three hours
    float[] values = {0, 1, 4, 2, 2, 4, 1, 0, 1, 4, 2, 2, 4};
    // Each point is (value, time in days). k/96 days is k quarter hours, so k = 4 falls at one
    // hour and k = 8 at two.
    float[] points = new float[26];
    for (int k = 0; k < 13; k++) {
      points[2 * k] = values[k];
      points[2 * k + 1] = k / 96f;
    }
    GodinFilter filter = new GodinFilter();
    c.getPage().add(filter);
    // tDim 1 makes the second value of each point its time.
    filter.setProperty("tDim", "1");
    filter.setProperty("parabolicInterpolation", "true");
    DataSeries interpolated = new DataSeries(points.clone(), 2);
    filter.add(interpolated);
    command(filter, "Calculate");
    // too short to filter, so left resampled hourly: the values at 1 and 2 hours
    assertEquals(2f, interpolated.getArray()[2], 1e-4f);
    // Index 2 is the value of the second hourly point, values[4] = 2; index 4 is that of the
    // third, values[8] = 1.
    assertEquals(1f, interpolated.getArray()[4], 1e-4f);
    // averaged over the hour around each sample instead, by trapezoids
    filter.setProperty("parabolicInterpolation", "false");
    DataSeries averaged = new DataSeries(points.clone(), 2);
    // Cleared on this series as well as in the filter's property before the averaging run.
    averaged.m_bInterpolateSamples = false;
    filter.add(averaged);
    command(filter, "Calculate");
    // Trapezoids over 0:30 to 1:30 cover the values 4, 2, 2, 4, 1: (4/2 + 2 + 2 + 4 + 1/2) / 4 =
    // 2.625. Around two hours, the values 1, 0, 1, 4, 2 give (1/2 + 0 + 1 + 4 + 2/2) / 4 = 1.625.
    assertEquals(2.625f, averaged.getArray()[2], 1e-4f);
    assertEquals(1.625f, averaged.getArray()[4], 1e-4f);
  }

  @Test
  public void uv2DirSpeedConvertsBothWays() throws Exception {
    stage();
    UV2DirSpeed tool = new UV2DirSpeed();
    // Two points of three values, the last two read as u and v. The pair (3, 4) becomes a
    // direction of 53.13 degrees, the angle whose tangent is 4/3, and a speed of 5, the square
    // root of 9 + 16.
    DataSeries uv = new DataSeries(new float[] {0, 3, 4, 1, 0, 2}, 3);
    c.getPage().add(tool);
    tool.add(uv);
    command(tool, "Convert to Dir-Speed");
    assertEquals(53.13f, uv.getArray()[1], 1e-2f);
    assertEquals(5f, uv.getArray()[2], 1e-5f);
    // Converting back must restore u = 3 and v = 4 within 1e-4.
    command(tool, "Convert to U-V");
    assertEquals(3f, uv.getArray()[1], 1e-4f);
    assertEquals(4f, uv.getArray()[2], 1e-4f);
  }

  @Test
  public void vectorFieldAnimationCalculatorMakesAnAnimation() throws Exception {
    stage();
    VectAnimCalculator calculator = new VectAnimCalculator();
    c.getPage().add(calculator);
    // time, direction, speed
    calculator.add(new DataSeries(new float[] {32, 0, 1, 33, 90, 2}, 3));
    command(calculator, "Calculate");
    boolean animation = false, marker = false;
    // The calculator must add both a vector animation and a time marker under itself.
    for (GrObject child : children(calculator)) {
      animation |= child instanceof GlVectorAnimation;
      marker |= child instanceof TimeMarker;
    }
    assertTrue(animation && marker);
  }

  @Test
  public void dimensionOrganizerCombinesDimensionsIntoASeries() throws Exception {
    DataSeries series = stage();
    DimensionOrganizer organizer = new DimensionOrganizer();
    c.getPage().add(organizer);
    // Paste as DataSeries: the dimensions of a series, copied in the tree, under the organizer
    for (GrObject child : children(series))
      if (child instanceof DataDimension) organizer.add(child);
    command(organizer, "Combine into Data Series");
    DataSeries combined = null;
    for (GrObject child : children(organizer))
      if (child instanceof DataSeries) combined = (DataSeries) child;
    // Only the DataDimension children of the stage series were added, so combining them must
    // rebuild its point count and its second value.
    assertEquals(series.getNumPoints(), combined.getNumPoints());
    assertEquals(series.getArray()[1], combined.getArray()[1], 0f);
  }

  @Test
  public void seriesCommandsSelectAndDeletePoints() throws Exception {
    DataSeries series = stage();
    command(series, "Select All");
    // The stage series from sample.gs has four points.
    assertEquals(4, series.getNumSelected());
    command(series, "Deselect All");
    assertEquals(0, series.getNumSelected());
    command(series, "Select All");
    command(series, "Delete Selected Points");
    // a series never ends empty: two points come back
    assertEquals(2, series.getNumPoints());
  }

  @Test
  public void bathymetryCreatesAGrid() throws Exception {
    stage();
    // The four i, j pairs below form a 2 by 2 grid.
    Bathymetry bathymetry = new Bathymetry();
    c.getPage().add(bathymetry);
    // i, j, depth index
    bathymetry.add(new DataSeries(new float[] {0, 0, 2, 1, 0, 3, 0, 1, 1, 1, 1, 4}, 3));
    command(bathymetry, "Create Grid");
    boolean grid = false;
    for (GrObject child : children(bathymetry)) grid |= child instanceof GlBathymetryGrid;
    assertTrue(grid);
  }

  @Test
  public void cr10FileDropsReadingsOffTheQuarterHour() throws Exception {
    java.io.File cr10 = sample("cr10.dat");
    List<String> lines = new ArrayList<>(java.nio.file.Files.readAllLines(cr10.toPath()));
    // A copy of the line at index 1, with its time changed from 1400 to 1407, is inserted after
    // it, giving the five points counted next.
    lines.add(2, lines.get(1).replace("04+1400.", "04+1407."));
    java.nio.file.Files.write(cr10.toPath(), lines);
    answerFileOptions("gov.pelvovio.sfhydro.data.CR10DataFile", false);
    c = start(cr10.getAbsolutePath());
    assertEquals(5, ((Curve) ((Graph) c.getPage().getGraphList().get(0)).getCurves().get(0)).getSeries().getNumPoints());
    CR10DataFile file = null;
    for (GrObject child : children(c))
      if (child instanceof CR10DataFile) file = (CR10DataFile) child;
    // one notice for each of the file's four series
    inBackground(() -> {
      // Each notice is waited on until it closes; otherwise the next waitFor would find the same
      // dialog again.
      for (int i = 0; i < 4; i++) {
        java.awt.Window notice = waitFor(javax.swing.JDialog.class);
        click(notice, "OK");
        while (notice.isShowing()) Thread.sleep(20);
      }
    });
    command(file, "Eliminate Non-15-Minute Data");
    // the 14:07 reading goes
    assertEquals(4, ((Curve) ((Graph) c.getPage().getGraphList().get(0)).getCurves().get(0)).getSeries().getNumPoints());
  }

  @Test(timeout = 60000)
  public void crossSectionCalculatorFollowsALineOverTheSurface() throws Exception {
    stage();
    gov.pelvovio.sfhydro.gr.tools.CrossSectionCalculator calculator = new gov.pelvovio.sfhydro.gr.tools.CrossSectionCalculator();
    c.getPage().add(calculator);
    // one surface cell, 0..10 each way, 2 deep; a cross section along y = 5
    calculator.add(new DataSeries(new float[] {5, 5, 2, 0, 0, 2, 10, 0, 2, 10, 10, 2, 0, 10, 2}, 3));
    // The line runs from (2, 5) to (8, 5), six units long.
    calculator.add(new gov.pelvovio.gr.data.XyDataSeries(new float[] {2, 5, 8, 5}));
    command(calculator, "Calculate");
    // Among the XyDataSeries children, the output is the one with Output in its name.
    gov.pelvovio.gr.data.XyDataSeries output = null;
    for (GrObject child : children(calculator))
      if (child instanceof gov.pelvovio.gr.data.XyDataSeries && child.toString().contains("Output")) output = (gov.pelvovio.gr.data.XyDataSeries) child;
    // distance along the line against depth: 2 deep from 0 to 6, the end point too
    float[] profile = output.getArray();
    assertEquals(0f, profile[0], 1e-5f);
    assertEquals(6f, profile[profile.length - 2], 1e-5f);
    // Depths come out negated: a depth of 2 reads as -2 at every point.
    for (int i = 1; i < profile.length; i += 2)
      assertEquals(-2f, profile[i], 1e-5f);
  }

  @Test
  public void particleAnimationCalculatorAnimatesEachSeries() throws Exception {
    stage();
    gov.pelvovio.sfhydro.gr.tools.ParticleAnimCalculator calculator = new gov.pelvovio.sfhydro.gr.tools.ParticleAnimCalculator();
    c.getPage().add(calculator);
    // time, x, y of a particle
    DataSeries particle = new DataSeries(new float[] {32, 1, 1, 33, 2, 3}, 3);
    particle.setTitle("drifter");
    calculator.add(particle);
    command(calculator, "Calculate");
    gov.pelvovio.gr.visual.gl.GlParticleAnimation animation = null;
    TimeMarker marker = null;
    for (GrObject child : children(calculator)) {
      if (child instanceof gov.pelvovio.gr.visual.gl.GlParticleAnimation)
        animation = (gov.pelvovio.gr.visual.gl.GlParticleAnimation) child;
      if (child instanceof TimeMarker) marker = (TimeMarker) child;
    }
    // The same series object must end up under both the animation and the marker.
    assertTrue(children(animation).contains(particle));
    assertTrue(children(marker).contains(particle));
  }

  /** A 3 by 3 grid of columns 3 cells deep, the far corner too. */
  static Bathymetry smallBathymetry() {
    float[] grid = new float[27];
    for (int n = 0; n < 9; n++) {
      // Column n sits at i = n mod 3 and j = n div 3. For example, n = 5 is at (2, 1) and n = 8 at
      // the far corner (2, 2), each 3 cells deep.
      grid[n * 3] = n % 3;
      grid[n * 3 + 1] = n / 3;
      grid[n * 3 + 2] = 3;
    }
    Bathymetry bathymetry = new Bathymetry();
    bathymetry.add(new DataSeries(grid, 3));
    return bathymetry;
  }

  static GrObjectContainer container(String title, DataSeries series) {
    GrObjectContainer container = new GrObjectContainer();
    // The model's variable groups are containers named by title; these tests use "3-D Variables"
    // and "2-D x-y Variables".
    container.setProperty("title", title);
    container.add(series);
    return container;
  }

  /** Model output: two hourly steps of a current u = 50, v = 0, w = 0 in every cell. */
  static gov.pelvovio.sfhydro.si3d.Si3dOutput smallModel(Bathymetry bathymetry) {
    gov.pelvovio.sfhydro.si3d.Si3dOutput model = new gov.pelvovio.sfhydro.si3d.Si3dOutput();
    model.setProperty("startTime", "2003/02/01 00:00:00");
    // A step of 3600 seconds puts the two steps an hour apart.
    model.setProperty("timeStepInSeconds", "3600");
    // The 3-D index array holds three values per cell, so its length divided by 3 is the cell
    // count.
    int cells = bathymetry.get3DIndexArray().length / 3;
    // Three velocity components per cell for each of two steps; only the first of each three, u,
    // is set to 50.
    float[] velocities = new float[cells * 2 * 3];
    for (int n = 0; n < cells * 2; n++) velocities[n * 3] = 50;
    model.add(container("3-D Variables", new DataSeries(velocities, 3)));
    return model;
  }

  @Test(timeout = 120000)
  public void si3dParticleTrackerFollowsTheModelCurrent() throws Exception {
    stage();
    gov.pelvovio.sfhydro.si3d.ParticleTracker tracker = new gov.pelvovio.sfhydro.si3d.ParticleTracker();
    c.getPage().add(tracker);
    Bathymetry bathymetry = smallBathymetry();
    tracker.add(bathymetry);
    tracker.add(smallModel(bathymetry));
    command(tracker, "Calculate");
    // the domain as rectangles, the paths as a curve and the particles as an animation
    boolean domain = false, paths = false, particles = false;
    for (GrObject made : children(tracker)) {
      domain |= made instanceof gov.pelvovio.gr.visual.gl.GlRectAnimation;
      // The paths curve is recognised by its series title.
      paths |= made instanceof Curve && "Particle Paths".equals(((Curve) made).getSeries().getTitle());
      particles |= made instanceof gov.pelvovio.gr.visual.gl.GlParticleAnimation;
    }
    assertTrue(domain && paths && particles);
  }

  @Test
  public void si3dVectorsCreateAWaterSurface() throws Exception {
    stage();
    gov.pelvovio.sfhydro.si3d.gl.Gl3dVectors vectors = new gov.pelvovio.sfhydro.si3d.gl.Gl3dVectors();
    c.getPage().add(vectors);
    Bathymetry bathymetry = smallBathymetry();
    gov.pelvovio.sfhydro.si3d.Si3dOutput model = smallModel(bathymetry);
    // the water level of each of the 9 columns, for two steps
    float[] levels = new float[18];
    // The first nine levels, step one, are 0.5; the next nine are 0.7.
    for (int n = 0; n < 18; n++) levels[n] = n < 9 ? 0.5f : 0.7f;
    model.add(container("2-D x-y Variables", new DataSeries(levels, 1)));
    vectors.add(bathymetry);
    vectors.add(model);
    command(vectors, "Create Water Surface");
    DataSeries surface = null;
    for (GrObject made : children(vectors))
      if (made instanceof gov.pelvovio.gr.visual.gl.GlRectAnimation)
        for (GrObject data : children(made))
          if (data instanceof DataSeries) surface = (DataSeries) data;
    // time, x, y, level for each column and step
    assertEquals(18, surface.getCount());
    assertEquals(0.5f, surface.getArray()[3], 0f);
    // With four values per point, index 3 is the first level at step one. Index 9 * 4 + 3 is the
    // tenth point's level, the first after step one's nine columns.
    assertEquals(0.7f, surface.getArray()[9 * 4 + 3], 0f);
  }

  @Test
  public void particleAnimationCalculatorProcessesChosenFiles() throws Exception {
    stage();
    gov.pelvovio.sfhydro.gr.tools.ParticleAnimCalculator calculator = new gov.pelvovio.sfhydro.gr.tools.ParticleAnimCalculator();
    c.getPage().add(calculator);
    calculator.add(new DataSeries(new float[] {32, 1, 1}, 3));
    // The chooser answer goes first because Process Files... waits in a modal file chooser.
    answerFileChooser(sample("sample.gs"));
    command(calculator, "Process Files...");
    // the earlier series is gone; the chosen GS file's series of all its channels is animated
    List<GrObject> made = children(calculator);
    // In this order: the chosen file's series, titled after the file, then a time marker, then the
    // animation.
    assertEquals(3, made.size());
    assertEquals("sample.gs", ((DataSeries) made.get(0)).getTitle());
    assertTrue(made.get(1) instanceof TimeMarker);
    assertTrue(made.get(2) instanceof gov.pelvovio.gr.visual.gl.GlParticleAnimation);
  }
}
