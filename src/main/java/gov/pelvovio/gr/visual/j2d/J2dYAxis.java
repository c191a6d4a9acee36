package gov.pelvovio.gr.visual.j2d;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

import java.awt.Font;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Implementation of the y axis of a graph.
 * It Draws itself using a Java 2D device.
 **/

public class J2dYAxis extends J2dAxis implements J2dElement {

    /**
     * Dimension 1 is set in every constructor. The copy constructor keeps the copied settings
     * instead of defaults.
     */
    public J2dYAxis() {
        m_dimension = 1;
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dYAxis");
    }

    public J2dYAxis(Zoom zoom, Zoom oppZoom) {
        super(zoom, oppZoom);
        m_dimension = 1;
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dYAxis");
    }

    public J2dYAxis(Axis axis) {
        super(axis);
        m_dimension = 1;
    }

    /**
     * J2dAxis draws along x; swapping x and y in front of the graph's transform turns the same
     * ticks and grid lines onto y.
     */
    public void drawJ2d() {
        AffineTransform at = m_at;
        m_at = new AffineTransform(at);
        m_at.concatenate(new AffineTransform(0, 1, 1, 0, 0, 0));
        super.drawJ2d();
        m_at = at;
    }

    /**
     * Draw the axis labels, right-justified left of the axis and centred on their ticks.
     */
    public void drawText(double posIn, double posDep, double length, Font f) {
        if (!m_bShowText) return;
        if (m_majorTickInc <= 0) return;
        AffineTransform affine = j2d.getTransform();
        // The y flip makes text upright in the y-up graph space.
        j2d.translate(posIn, posDep);
        j2d.scale(1.0, -1.0);
        double scale = length / (m_max - m_min);
        NumberFormat numFormat = new DecimalFormat(m_zoom.getFormatString());
        double pos = m_majorStart;
        while (pos - m_max <= 0.01*m_majorTickInc) {
            if(Math.abs(pos-0) <= 0.01*m_majorTickInc)
                pos = 0;
            TextLayout layout = new TextLayout(numFormat.format(pos), f, j2d.getFontRenderContext());
            // Clamped, as GlYAxis does, so a label never starts left of the panel's edge.
            float x = (float) Math.max(-posIn, -layout.getVisibleAdvance() - 0.5f * f.getSize2D());
            layout.draw(j2d, x, (float) (-(pos - m_min) * scale) + 0.5f * layout.getAscent());
            pos += m_majorTickInc;
        }
        j2d.setTransform(affine);
    }

    public String toString() {
        return "Y Axis";
    }
}
