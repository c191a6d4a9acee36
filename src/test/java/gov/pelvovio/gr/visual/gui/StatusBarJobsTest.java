package gov.pelvovio.gr.visual.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrTestSupport;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;

import java.awt.Component;
import java.awt.event.MouseEvent;


import org.junit.Test;

/** The status bars of Gr started on sample.gs: "< More >" / "> Less <", the coordinate readout,
  * the curve inspector and its Apply, the data locks. */
public class StatusBarJobsTest extends GrTestSupport {

  @Test
  public void curveInspectorRenamesTheCurveAndLocksItsData() throws Exception {
    GrController c = start(sample("sample.gs").getAbsolutePath());
    java.awt.Frame frame = gr;
    click(frame, "< More >");
    CurveStatusBar bar = find(frame, CurveStatusBar.class, null);
    assertNotNull(bar);
    // the mouse over the lower graph shows its curve and the nearest point
    Component panel = grPanel();
    Curve curve = (Curve) ((Graph) c.getPage().getGraphList().get(0)).getCurves().get(0);
    onEdt(() -> c.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, panel.getWidth() / 2,
                                            panel.getHeight() * 3 / 4, 0, false)));
    assertTrue(bar.nearestXLabel.getText().length() > 0);
    onEdt(() -> {
      bar.curveNameTextField.setText("Renamed");
      bar.applyButton.doClick();
      bar.dim2LockedButton.doClick();
    });
    assertEquals("Renamed", curve.getTitle());
    assertTrue(curve.getSeries().getDimensionLocked(1));
    click(frame, "> Less <");
    assertTrue(find(frame, CurveStatusBar.class, null) == null);
  }
}
