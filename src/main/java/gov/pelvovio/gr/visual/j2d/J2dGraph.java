/*
 * Renders one graph onto a Java 2D surface: background, axes, clipped curves, frame, axis labels
 * and title. drawJ2d builds m_at from the display rectangle in pixels and the frame in fractions
 * of the display, then adds the zoom scale and view offset so the axes and curves draw in data
 * units. It hands the Graphics2D and that transform to each axis and curve before calling their
 * drawJ2d. The factory methods create the Java 2D subclasses that drawJ2d casts to.
 */
package gov.pelvovio.gr.visual.j2d;

import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.Zoom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Implementation of a single graph using Java 2D to render.
 **/
public class J2dGraph extends Graph implements J2dElement {

    Graphics2D j2d;
    AffineTransform m_at;
    GradientPaint m_bgPaint = new GradientPaint(0, 0, new Color(0, 0, 0.4f),
                                                0, m_display.height,
                                                Color.black);
    /**
     * Unit square; under the frame-level transform it covers the frame, and it is used for the
     * background, the clip and the outline.
     */
    Rectangle2D m_bgRect = new Rectangle2D.Float(0, 0, 1, 1);

    public J2dGraph() {
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dGraph");
    }

    public J2dGraph(Zoom zoom) {
        super(zoom);
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dGraph");
    }

    public J2dGraph(Graph gr) {
        super(gr);
    }

    /**
     * drawJ2d casts axes to J2dAxis, J2dXAxis or J2dYAxis and curves to J2dCurve, so these
     * factories must return those types.
     */
    protected Axis newXAxis() {
        return new J2dXAxis();
    }

    protected Axis newYAxis() {
        return new J2dYAxis();
    }

    protected Curve newCurve() {
        return new J2dCurve();
    }

    protected Curve newCurve(XyDataSeries series) {
        return new J2dCurve(series);
    }

    protected Curve newCurve(Curve curve) {
        return new J2dCurve(curve);
    }

    /**
     * Each axis takes the other's zoom as its opposing zoom, and the graph reuses the axes' Zoom
     * objects, so the graph and its axes share one pair.
     */
    protected void copyAxes(Graph gr) {
        m_xAxis = new J2dXAxis(gr.getXAxis());
        m_yAxis = new J2dYAxis(gr.getYAxis());
        m_xAxis.setOpposingZoom(m_yAxis.getZoom());
        m_yAxis.setOpposingZoom(m_xAxis.getZoom());
        m_xZoom = m_xAxis.getZoom();
        m_yZoom = m_yAxis.getZoom();

    }

    public void setGraphics2D(Graphics2D j2d) {
        this.j2d = j2d;
    }

    public void drawJ2d() {
        // Moves the device origin to this graph's display corner. The move is undone at the end of
        // drawJ2d.
        j2d.translate( (float) m_display.x, (float) m_display.y);
        // Maps the unit square to the display size, for example (0.5, 0.5) on a 400x300 display
        // lands at (200, 150).
        m_at = AffineTransform.getScaleInstance(m_display.width,
                                                m_display.height);
        // Selection marks are drawn before the frame step, so they sit at the display edges rather
        // than the frame edges.
        if (m_bSelected) {
            drawAsSelected();
        }
        // The frame is a fraction of the display, for example x 0.1 and width 0.8 on 400 pixels
        // span 40..360.
        m_at.translate(m_frame.x, m_frame.y);
        m_at.scale(m_frame.width, m_frame.height);
        if (!m_bQuickDraw) {
            drawBackground();
        }
        // Frame-level transform, kept for the clip, restored afterwards, and used by the frame and
        // title.
        AffineTransform savedat = (AffineTransform) m_at.clone();
        m_at.scale(m_xZoom.getScale(), m_yZoom.getScale());

        // Points are shifted by -viewMin, then scaled; with viewMin 10 and scale 0.05, data 30
        // maps to 1.0, the frame's far edge.
        m_at.translate( -m_xZoom.getViewMin(), -m_yZoom.getViewMin());
        // Display scale feeds the axes' tick length computation.
        m_xAxis.setDisplayScale(m_xTickScale);
        m_yAxis.setDisplayScale(m_yTickScale);
        ( (J2dAxis) m_xAxis).setGraphics2D(j2d);
        ( (J2dAxis) m_xAxis).setTransform(m_at);
        ( (J2dXAxis) m_xAxis).drawJ2d();
        ( (J2dAxis) m_yAxis).setGraphics2D(j2d);
        ( (J2dAxis) m_yAxis).setTransform(m_at);
        ( (J2dYAxis) m_yAxis).drawJ2d();
        java.awt.Shape prevClip = j2d.getClip();
        // Clips the curves to the frame rectangle; the previous clip is restored after the loop.
        j2d.setClip(savedat.createTransformedShape(m_bgRect));

        // Holds the list's lock for the whole pass so code that also synchronizes on m_curves
        // cannot change it mid-draw.
        synchronized(m_curves) {
            for(J2dCurve curve : (List<J2dCurve>) m_curves) { // get each data curve and render it
                // Data units per pixel, for example a view length of 100 over a 400-pixel display
                // with frame width 0.8 gives 100/320 = 0.3125.
                curve.setResolution( (float) (m_xZoom.getViewLength() /
                                              (m_display.width * m_frame.width)),
                                    (float) (m_yZoom.getViewLength() /
                                             (m_display.height * m_frame.height)));
                curve.setXRange( (float) m_xZoom.getViewMin(),
                                ( (float) m_xZoom.getViewMax()));
                curve.setGraphics2D(j2d);
                curve.setTransform(m_at);
                curve.drawJ2d();
            }
        }
        j2d.setClip(prevClip);
        m_at = savedat;

        drawFrame();

        j2d.setColor(Color.magenta);
        // Font size is 6% of the frame height in pixels, capped at 24, for example 300*0.8*0.06
        // gives 14.
        int fontSize = (int) (0.06f * m_display.height * m_frame.height);
        if (fontSize > 24) {
            fontSize = 24;
        }
        ( (J2dXAxis) m_xAxis).drawText(m_frame.x * m_display.width,
                                       m_frame.y * m_display.height,
                                       m_frame.width * m_display.width,
                                 new Font("serif", Font.PLAIN, fontSize));
        ( (J2dYAxis) m_yAxis).drawText(m_frame.x * m_display.width,
                                       m_frame.y * m_display.height,
                                       m_frame.height * m_display.height,
                                 new Font("serif", Font.PLAIN, fontSize));

        if (m_bShowTitle) {
            drawText(new Font("serif", Font.PLAIN, fontSize));
        }
        j2d.translate( -(float) m_display.x, -(float) m_display.y);
        m_bNeedsRedraw = false;
    }

    /**
     * Vertical gradient from dark blue to black across the display height, filled over the frame.
     * The paint stays set after the fill.
     */
    protected void drawBackground() {
        Color bgColor = new Color(0, 0, 0.4f);
        j2d.setPaint(new GradientPaint(0, 0,
                                       bgColor, 0, m_display.height,
                                       Color.black));

        j2d.fill(m_at.createTransformedShape(m_bgRect));
    }

    /**
     * Outlines the frame with a 2-pixel yellow stroke and restores the previous stroke.
     */
    protected void drawFrame() {
        j2d.setColor(Color.yellow); //frame color
        Stroke stroke = j2d.getStroke();
        BasicStroke bs = new BasicStroke(2.0f);
        j2d.setStroke(bs);
        j2d.draw(m_at.createTransformedShape(m_bgRect));
        j2d.setStroke(stroke);
    }

    /**
     * The title is placed at the frame's top-left edge in device pixels.
     */
    protected void drawText(Font f) {
        AffineTransform at = j2d.getTransform(); //save for later restoration
        //move to the top left of the frame and flip vertically so the text is upright
        j2d.translate(m_frame.x * m_display.width,
                      (m_frame.y + m_frame.height) * m_display.height);
        j2d.scale(1, -1.0);

        // Convert the string to a TextLayout.
        TextLayout tl = new TextLayout(m_title, f,
                                       j2d.getFontRenderContext());

        // Offsets the baseline by twice the font descent from the frame edge.
        tl.draw(j2d, 0, -2.0f * tl.getDescent());
        j2d.setTransform(at); //restore transform matrix back to what it was
    }

    /**
     * Marks a selected graph with short green strokes at two corners of the unit display square.
     */
    private void drawAsSelected() {
        j2d.setColor(new Color(0.0f, 1.0f, 0.0f));
        j2d.draw(m_at.createTransformedShape(new Line2D.Float(0, 0.0001f,
                                                              0.02f,
                                                              0.0001f)));
        j2d.draw(m_at.createTransformedShape(new Line2D.Float(0, 0.0001f, 0,
                                                              0.05f)));
        j2d.draw(m_at.createTransformedShape(new Line2D.Float(0, 1, 0.02f, 1)));
        j2d.draw(m_at.createTransformedShape(new Line2D.Float(0, 1, 0, 0.95f)));
    }

    /**
     * Clipping is handled directly in drawJ2d with setClip, so this does nothing.
     */
    protected void setupClipping() {
        return;
    }

    protected void disableClipping() {
        return;
    }


}
