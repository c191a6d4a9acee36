package gov.pelvovio.gr.visual.j2d;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

/**
 * Implementation of an axis of a graph.
 * It Draws itself using a Java 2D device.
 **/

public class J2dXAxis extends J2dAxis implements J2dElement {

    /**
     * Dimension 0 is set in every constructor. The copy constructor keeps the copied settings
     * instead of defaults.
     */
    public J2dXAxis() {
        m_dimension = 0;
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dXAxis");
    }

    public J2dXAxis(Zoom zoom, Zoom oppZoom) {
        super(zoom, oppZoom);
        m_dimension = 0;
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dXAxis");
    }

    public J2dXAxis(Axis axis) {
        super(axis);
        m_dimension = 0;
    }

    public String toString() {
        return "X Axis";
    }
}
