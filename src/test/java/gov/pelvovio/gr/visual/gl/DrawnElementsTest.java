package gov.pelvovio.gr.visual.gl;

import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrTestSupport;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** T8: drawn elements through the GL4Java replacement. */
public class DrawnElementsTest extends GrTestSupport {

  BufferedImage shot() throws Exception {
    Component panel = grPanel();
    panel.repaint();
    Thread.sleep(700);
    Point at = panel.getLocationOnScreen();
    return new Robot().createScreenCapture(new Rectangle(at.x, at.y, panel.getWidth(), panel.getHeight()));
  }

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
    gov.pelvovio.gr.data.DataSeries fan = new gov.pelvovio.gr.data.DataSeries(new float[] {
        32.08f, 1.265f, 1, 32.03f, 1.24f, 2, 32.13f, 1.24f, 2, 32.13f, 1.29f, 3, 32.03f, 1.29f, 3}, 3);
    GlDiscontinuousTriFanSurface surface = new GlDiscontinuousTriFanSurface(fan);
    gov.pelvovio.gr.visual.InterpolatingColorScheme scheme = new gov.pelvovio.gr.visual.InterpolatingColorScheme();
    scheme.setProperty("colorValue", "(255,0,255)1");
    scheme.setProperty("colorValue", "(0,255,255)3");
    surface.add(scheme);
    onEdt(() -> {
      page.add(text);
      page.add(line);
      ((gov.pelvovio.gr.visual.Graph) page.getGraphList().get(0)).add(surface);
    });
    BufferedImage drawn = shot();
    assertTrue(colours(drawn) > colours(plain) + 10);
  }
}
