/*
 * Tests that add drawn elements to a graph of a started controller and check through screenshots
 * that something new appears: text and line markups, a coloured triangle-fan surface, an image
 * texture, vector, rectangle and particle animations, and a velocity profile. Each test takes a
 * screenshot, adds the element on the event thread, takes another and compares them. The checks
 * are a count of distinct colours, of pixels of one exact colour, or of pixels that changed,
 * against a fixed threshold. Each test keeps its controller in a local variable.
 */
package gov.pelvovio.gr.visual.gl;

import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrTestSupport;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** Drawn elements through the GL4Java replacement. */
public class DrawnElementsTest extends GrTestSupport {

  BufferedImage shot() throws Exception {
    return screenshot();
  }

  /**
   * Counts the distinct RGB values, ignoring alpha, on every second pixel in each direction (a
   * quarter of the image) as a rough measure of how much differently coloured drawing is on
   * screen.
   */
  static int colours(BufferedImage image) {
    java.util.Set<Integer> seen = new java.util.HashSet<>();
    for (int x = 0; x < image.getWidth(); x += 2)
      for (int y = 0; y < image.getHeight(); y += 2) seen.add(image.getRGB(x, y) & 0xffffff);
    return seen.size();
  }

  @Test
  public void markupsAndAColouredSurfaceDrawOnAGraph() throws Exception {
    GrController c = start(sample("sample.gs").getAbsolutePath());
    gov.pelvovio.gr.visual.PageOfGraphs page = c.getPage();
    BufferedImage plain = shot();
    // Add New > Graphical Element, as in the Properties tree: a text and a line on the page,
    // and a surface of one fan, coloured by an interpolating scheme, in the lower graph
    gov.pelvovio.gr.visual.TextMarkup text = new gov.pelvovio.gr.visual.TextMarkup();
    text.setText("Delta");
    text.x = 200;
    text.y = 200;
    gov.pelvovio.gr.visual.LineMarkup line = new gov.pelvovio.gr.visual.LineMarkup();
    // Five points of x, y and value, three floats each: the first lies inside the square that the
    // other four span, whose corners carry values 2, 2, 3 and 3.
    gov.pelvovio.gr.data.DataSeries fan = new gov.pelvovio.gr.data.DataSeries(new float[] {
        32.08f, 1.265f, 1, 32.03f, 1.24f, 2, 32.13f, 1.24f, 2, 32.13f, 1.29f, 3, 32.03f, 1.29f, 3}, 3);
    GlDiscontinuousTriFanSurface surface = new GlDiscontinuousTriFanSurface(fan);
    gov.pelvovio.gr.visual.InterpolatingColorScheme scheme = new gov.pelvovio.gr.visual.InterpolatingColorScheme();
    // Each colour value is written "(r,g,b)v": magenta at value 1 and cyan at 3, so a point valued
    // 2 gets a shade between them.
    scheme.setProperty("colorValue", "(255,0,255)1");
    scheme.setProperty("colorValue", "(0,255,255)3");
    surface.add(scheme);
    onEdt(() -> {
      page.add(text);
      page.add(line);
      ((gov.pelvovio.gr.visual.Graph) page.getGraphList().get(0)).add(surface);
    });
    BufferedImage drawn = shot();
    // The interpolated shades and the markups must add more than ten colours to the plain page.
    assertTrue(colours(drawn) > colours(plain) + 10);
  }

  @Test
  public void imageTextureDrawsItsPicture() throws Exception {
    GrController c = start(sample("sample.gs").getAbsolutePath());
    // an all-orange picture, pinned over the lower graph's view
    BufferedImage picture = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = picture.createGraphics();
    g.setColor(new java.awt.Color(255, 128, 0));
    g.fillRect(0, 0, 30, 20);
    g.dispose();
    java.io.File png = new java.io.File(folder.getRoot(), "picture.png");
    javax.imageio.ImageIO.write(picture, "png", png);
    GlTexture texture = new GlTexture();
    texture.setProperty("file", png.getAbsolutePath());
    // The corners are graph coordinates spanning the same square as the fan in the test above,
    // 32.03 to 32.13 by 1.24 to 1.29.
    String[][] corners = {{"bottomLeft", "32.03", "1.24"}, {"bottomRight", "32.13", "1.24"},
                          {"topRight", "32.13", "1.29"}, {"topLeft", "32.03", "1.29"}};
    for (String[] corner : corners) {
      texture.setProperty(corner[0] + "X", corner[1]);
      texture.setProperty(corner[0] + "Y", corner[2]);
    }
    onEdt(() -> ((gov.pelvovio.gr.visual.Graph) c.getPage().getGraphList().get(0)).add(texture));
    BufferedImage drawn = shot();
    // Only pixels exactly equal to 0xff8000, the picture's colour (255, 128, 0), are counted, so
    // blended or filtered pixels do not count.
    int orange = 0;
    for (int x = 0; x < drawn.getWidth(); x++)
      for (int y = 0; y < drawn.getHeight(); y++)
        if ((drawn.getRGB(x, y) & 0xffffff) == 0xff8000) orange++;
    assertTrue(orange > 1000);
  }

  @Test
  public void vectorAnimationDrawsItsArrows() throws Exception {
    GrController c = start(sample("page.xml").getAbsolutePath());
    gov.pelvovio.gr.visual.Graph graph = (gov.pelvovio.gr.visual.Graph) c.getPage().getGraphList().get(0);
    // a Vector Field Animation Calculator's animation, copied into the graph; the graph shows x 31.9..33.1, y 1..2
    gov.pelvovio.sfhydro.gr.tools.VectAnimCalculator calculator = new gov.pelvovio.sfhydro.gr.tools.VectAnimCalculator();
    gov.pelvovio.gr.data.DataSeries field = new gov.pelvovio.gr.data.DataSeries(new float[] {32.5f, 0, 0.3f}, 3);
    // a station at 600032.5, 4200001.5, which the calculator places at 32.5, 1.5
    gov.pelvovio.gr.data.Location station = new gov.pelvovio.gr.data.Location();
    station.setProperty("x", "600032.5");
    station.setProperty("y", "4200001.5");
    field.add(station);
    calculator.add(field);
    // After recalculate, the calculator's children are searched with ObjectEffigy wrappers
    // unwrapped, and the last GlVectorAnimation found is kept.
    calculator.recalculate();
    GlVectorAnimation animation = null;
    for (java.util.Enumeration e = calculator.children(); e.hasMoreElements();) {
      Object o = e.nextElement();
      while (o instanceof gov.pelvovio.gr.ObjectEffigy) o = ((gov.pelvovio.gr.ObjectEffigy) o).getSubject();
      if (o instanceof GlVectorAnimation) animation = (GlVectorAnimation) o;
    }
    BufferedImage plain = shot();
    // Copied into a variable assigned once so that the event-thread lambda can use it.
    GlVectorAnimation arrows = animation;
    onEdt(() -> graph.add(arrows));
    BufferedImage drawn = shot();
    // Counts every pixel whose full ARGB value differs between the two screenshots.
    int changed = 0;
    for (int x = 0; x < drawn.getWidth(); x++)
      for (int y = 0; y < drawn.getHeight(); y++)
        if (drawn.getRGB(x, y) != plain.getRGB(x, y)) changed++;
    assertTrue(changed > 20);
  }

  /**
   * Counts pixels whose full ARGB value differs, walking the size of after, so before must be at
   * least as large.
   */
  static int changed(BufferedImage before, BufferedImage after) {
    int n = 0;
    for (int x = 0; x < after.getWidth(); x++)
      for (int y = 0; y < after.getHeight(); y++)
        if (after.getRGB(x, y) != before.getRGB(x, y)) n++;
    return n;
  }

  @Test
  public void rectangleAndParticleAnimationsDraw() throws Exception {
    GrController c = start(sample("page.xml").getAbsolutePath());
    gov.pelvovio.gr.visual.Graph graph = (gov.pelvovio.gr.visual.Graph) c.getPage().getGraphList().get(0);
    // rectangles at x, y coloured by a formula scheme on their third value; the graph shows x 31.9..33.1, y 1..2
    GlRectAnimation rectangles = new GlRectAnimation(new gov.pelvovio.gr.data.DataSeries(
        new float[] {32.2f, 1.8f, 0, 32.4f, 1.8f, 1}, 3));
    gov.pelvovio.gr.visual.FormulaColorScheme formula = new gov.pelvovio.gr.visual.FormulaColorScheme();
    formula.setProperty("redRange", "1");
    rectangles.add(formula);
    rectangles.setProperty("scale", "0.05");
    BufferedImage plain = shot();
    onEdt(() -> graph.add(rectangles));
    BufferedImage withRectangles = shot();
    assertTrue(changed(plain, withRectangles) > 50);
    // a particle's time, x, y
    GlParticleAnimation particles = new GlParticleAnimation(new gov.pelvovio.gr.data.DataSeries(
        new float[] {32, 32.8f, 1.3f, 33, 32.9f, 1.4f}, 3));
    particles.setProperty("scale", "0.05");
    onEdt(() -> graph.add(particles));
    // Any changed pixel is enough for the particles, measured against the screenshot that already
    // has the rectangles.
    assertTrue(changed(withRectangles, shot()) > 0);
  }

  @Test
  public void velocityProfileDrawsAVpvFilesProfile() throws Exception {
    // Set before start, because start opens the file.
    answerFileOptions("gov.pelvovio.sfhydro.data.VPVDataFile", false);
    GrController c = start(sample("vpv.txt").getAbsolutePath());
    // the file's own velocity profile, copied into the water level graph
    GlVelocityProfile found = null;
    // Searches the controller's children for the VPV data file, then that file's children with
    // effigies unwrapped, keeping the last velocity profile found.
    for (java.util.Enumeration e = c.children(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof gov.pelvovio.sfhydro.data.VPVDataFile)
        for (java.util.Enumeration f = ((gov.pelvovio.gr.GrObject) o).children(); f.hasMoreElements();) {
          Object child = f.nextElement();
          while (child instanceof gov.pelvovio.gr.ObjectEffigy) child = ((gov.pelvovio.gr.ObjectEffigy) child).getSubject();
          if (child instanceof GlVelocityProfile) found = (GlVelocityProfile) child;
        }
    }
    GlVelocityProfile view = found;
    gov.pelvovio.gr.visual.Graph graph = (gov.pelvovio.gr.visual.Graph) c.getPage().getGraphList().get(0);
    // placed over the graph's view: x 32.5 .. 32.5125, y 0 .. 1.5
    view.setProperty("xPos", "32.502");
    view.setProperty("yPos", "0.2");
    view.setProperty("width", "0.008");
    view.setProperty("height", "1");
    BufferedImage plain = shot();
    onEdt(() -> graph.add(view));
    BufferedImage drawn = shot();
    assertTrue(changed(plain, drawn) > 50);
  }
}
