/*
 * Writes an XML page file holding one Gl3dPage, starts Gr on it and drives a left-button press,
 * drag and release straight through the controller. It then checks the result two ways: the
 * trackball's rotation matrix must no longer equal the identity, and at least one pixel must
 * differ between screenshots taken before and after the drag.
 */
package gov.pelvovio.gr.visual.gl;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrTestSupport;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** A 3-D page opened from an XML file turns with a mouse drag, through the Trackball. */
public class Gl3dPageJobsTest extends GrTestSupport {

  BufferedImage shot(Component panel) throws Exception {
    return screenshot();
  }

  @Test
  public void dragTurnsTheThreeDPage() throws Exception {
    File xml = new File(folder.getRoot(), "page3d.xml");
    Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n<gov.pelvovio.gr>\n"
        + "  <obj class=\"gov.pelvovio.gr.visual.gl.Gl3dPage\" title=\"Box\"/>\n</gov.pelvovio.gr>\n").getBytes());
    GrController c = start(xml.getAbsolutePath());
    Gl3dPage page = (Gl3dPage) c.getPage();
    Component panel = grPanel();
    BufferedImage before = shot(panel);
    // The drag starts at the panel's centre and moves 80 right and 40 down, so on a 400 by 300
    // panel it goes from (200, 150) to (280, 190).
    int x = panel.getWidth() / 2, y = panel.getHeight() / 2;
    // The events are handed to the controller directly rather than posted to the event queue, so
    // each handler has finished on this thread before the next line runs.
    c.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    c.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, x + 80, y + 40, 1, false, MouseEvent.BUTTON1));
    // The release comes at the drag's end point, so it adds no further motion.
    c.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, x + 80, y + 40, 1, false, MouseEvent.BUTTON1));
    float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    // Any turn changes at least one entry, and the exact float comparison catches even a small
    // one.
    assertTrue(!Arrays.equals(identity, page.m_trackball.getRotationMatrix()));
    BufferedImage after = shot(panel);
    int differ = 0;
    for (int i = 0; i < before.getWidth(); i++)
      for (int j = 0; j < before.getHeight(); j++)
        if (before.getRGB(i, j) != after.getRGB(i, j)) differ++;
    assertNotEquals(0, differ);
  }
}
