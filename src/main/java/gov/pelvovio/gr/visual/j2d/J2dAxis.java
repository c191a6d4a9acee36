/*
 * Draws an axis's grid lines, minor and major tick marks and numeric labels onto a Java 2D
 * surface. Callers must set the Graphics2D and the AffineTransform first, because every draw
 * method dereferences both. drawJ2d computes m_majorStart and m_majorTickLen, which the grid, tick
 * and label methods then read, so drawJ2d has to run before drawText. Shapes are built in data
 * units, with this axis's value first and the opposing axis's value second, and m_at maps them to
 * device space. Ticks are drawn in pairs, one pointing inward from each edge of the opposing
 * range.
 */
package gov.pelvovio.gr.visual.j2d;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Implementation of an axis of a graph.
 * It Draws itself using a Java 2D device.
 **/

public abstract class J2dAxis extends Axis implements J2dElement {
    /**
     * Device to draw on. It stays null until setGraphics2D is called.
     */
    Graphics2D j2d;
    /**
     * Data-to-device transform, held by reference as given. J2dGraph passes the same object it
     * uses for the curves.
     */
    AffineTransform m_at;

    public J2dAxis() {
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dAxis");
    }

    public J2dAxis(Zoom zoom, Zoom oppZoom) {
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dAxis");
        m_zoom = zoom;
        m_opposingZoom = oppZoom;
    }

    /**
     * The copy constructor skips setDefaults and takes its settings from the copied axis.
     */
    public J2dAxis(Axis axis) {
        super(axis);
    }

    public void setGraphics2D(Graphics2D j2d) {
        this.j2d = j2d;
    }

    public void setTransform(AffineTransform at) {
        m_at = at;
    }

    public void drawJ2d() {
        update();
        // A zero or negative increment would keep pos from ever reaching m_max in the loops below.
        // Past this guard, the first major tick is a whole number of increments from the zoom's
        // outer min, for example outer min 0, m_min 2.3 and increment 1 give ceil(2.3)*1+0 = 3.
        if (m_majorTickInc <= 0) return;
        //find where the major ticks begin
        m_majorStart = Math.ceil(Math.abs(m_min - m_zoom.getOuterMin()) /
                                  m_majorTickInc)* m_majorTickInc +
            m_zoom.getOuterMin();
        // Tick length is 0.5% of the opposing range, scaled by display scale and tick size, for
        // example range 0..200, scale 1 and size 2 give 0.005*200*1*2 = 2 data units.
        m_majorTickLen = 0.005f * (m_oppMax - m_oppMin) * m_displayScale * m_tickSize;
        Color tickColor = new Color(1.0f, 1.0f, 0.0f);
        j2d.setColor(tickColor);
        // Quick draw skips grid lines and minor ticks and keeps only the major ticks.
        if (!m_bQuickDraw) {
            if (m_bShowGridLines)
                drawGridLines();
            if (m_bShowMinorTicks)
                drawMinorTicks();
        }
        if (m_bShowMajorTicks) {
            drawMajorTicks();
        }
        m_bNeedsRedraw = false;
    }

    /**
     * Draws dashed lines across the whole opposing range at each major position below m_max. The
     * stroke is restored afterwards, but the color is left grey.
     */
    protected void drawGridLines() {
        Color gridColor = new Color(0.5f, 0.5f, 0.5f);
        Stroke oldStroke = j2d.getStroke();
        //define a dashed stroke
        float[] dash1 = {2.2f};
        BasicStroke dashed = new BasicStroke(1.0f,
                                             BasicStroke.CAP_SQUARE,
                                             BasicStroke.JOIN_MITER,
                                             10.0f, dash1, 0.0f);
        j2d.setStroke(dashed);
        j2d.setColor(gridColor);
        double pos = m_majorStart;
        while (pos < m_max) {
            j2d.draw(m_at.createTransformedShape(new Line2D.Double(pos, m_oppMin, pos, m_oppMax)));
            pos += m_majorTickInc;
        }
        j2d.setStroke(oldStroke);
    }

    /**
     * cnt tracks where each minor tick falls within its major interval, so that positions landing
     * on a major tick are skipped. With major 1, minor 0.25, majorStart 3 and m_min 2.3: minorCnt
     * is 4, the walk reaches 2.5 with cnt 2, and the loop then draws 2.5 and 2.75, skips 3.0 and
     * resets cnt to 1, then draws 3.25, 3.5 and 3.75 and skips 4.0.
     */
    protected void drawMinorTicks() {
        int cnt = 0;
        int minorCnt = (int) Math.round(m_majorTickInc / m_minorTickInc);
        double minorStart = m_majorStart - m_majorTickInc;
        while (minorStart <= m_min) {
            minorStart += m_minorTickInc;
            cnt += 1;
        }
        // Pulls cnt back into 1..minorCnt when the walk above stepped across more than one major
        // interval.
        if (cnt > minorCnt) cnt -= minorCnt;

        double minorTickLen = m_majorTickLen * m_minorTickProportion;
        double pos = minorStart;
        Color tickColor = new Color(1.0f, 1.0f, 0.0f);
        j2d.setColor(tickColor);
        while (pos < m_max) {
            if (cnt >= minorCnt) {
                cnt = 1;
            }
            else {
                //draw a minor tick
                j2d.draw(m_at.createTransformedShape(new Line2D.Double(pos, m_oppMin, pos, m_oppMin + minorTickLen)));
                // Mirror tick pointing inward from the far edge of the opposing range.
                j2d.draw(m_at.createTransformedShape(new Line2D.Double(pos, m_oppMax, pos, m_oppMax - minorTickLen)));
                cnt += 1;
            }
            pos += m_minorTickInc;
        }
    }

    /**
     * Places a tick pair at each major position from m_majorStart while the position is below
     * m_max.
     */
    protected void drawMajorTicks() {
        Color tickColor;
        double majorTickLen = m_majorTickLen;
        tickColor = new Color(1.0f, 1.0f, 0.0f);
        j2d.setColor(tickColor);
        double pos = m_majorStart;
        while (pos < m_max) {
            j2d.draw(m_at.createTransformedShape(new Line2D.Double(pos, m_oppMin, pos, m_oppMin + majorTickLen)));
            j2d.draw(m_at.createTransformedShape(new Line2D.Double(pos, m_oppMax, pos, m_oppMax - majorTickLen)));
            pos += m_majorTickInc;
        }
    }

    /**
     * Draws the full axis range along both edges of the opposing range.
     */
    protected void drawAxisLine() {
        j2d.draw(m_at.createTransformedShape(new Line2D.Double(m_min, m_oppMin, m_max, m_oppMin)));
        j2d.draw(m_at.createTransformedShape(new Line2D.Double(m_min, m_oppMax, m_max, m_oppMax)));
    }

    /**
     * Draw the axis labels
     */
    public void drawText(double posIn, double posDep, double length, Font f) {
        double pos = posIn;
        double posD = posDep;
        if (!m_bShowText) return;
        if (m_majorTickInc <= 0) return;
        AffineTransform affine = j2d.getTransform();
        // posIn and posDep are device offsets of the frame. The y scale is flipped so the text
        // draws upright in the graph's flipped space.
        j2d.translate(pos, 0.8f * posD);
        j2d.scale(1.0, -1.0);
        TextLayout layout;
        // Pixels per data unit, for example length 400 over range 0..10 gives 40, so a label for 3
        // is centered at 120 pixels.
        double scale = length / (m_max - m_min);
        NumberFormat numFormat = new DecimalFormat(m_zoom.getFormatString());
        pos = m_majorStart;
        String num;
        // The 1% slack lets a label exactly at m_max still print despite the rounding that builds
        // up in pos.
        while (pos - m_max <= 0.01*m_majorTickInc) {
            // Snaps a near-zero value to exactly 0 so it formats as 0 rather than as a tiny
            // residue.
            if(Math.abs(pos-0) <= 0.01*m_majorTickInc)
                pos = 0;
            num = numFormat.format(pos);
            layout = new TextLayout(num, f, j2d.getFontRenderContext());
            layout.draw(j2d, -0.5f * layout.getVisibleAdvance() +
                        (float) ( (pos - m_min) * scale),
                        layout.getAscent());
            pos += m_majorTickInc;
        }

        // Restores the transform saved before the translate and flip.
        j2d.setTransform(affine);
    }

}
