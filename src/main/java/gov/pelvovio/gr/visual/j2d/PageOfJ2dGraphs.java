package gov.pelvovio.gr.visual.j2d;

import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Implementation of PageOfGraphs using Java 2D to render.
 * The graphs draw in y-up coordinates with the origin at the bottom left of the content area.
 **/
public class PageOfJ2dGraphs extends PageOfGraphs implements J2dElement {

    Graphics2D j2d;

    public PageOfJ2dGraphs() {
        setDefaults("gov.pelvovio.gr.visual.j2d.PageOfJ2dGraphs");
    }

    public PageOfJ2dGraphs(PageOfGraphs page) {
        super(page);
    }

    public void setGraphics2D(Graphics2D j2d) {
        this.j2d = j2d;
    }

    public void drawJ2d() {
        drawFromThread();
    }

    /**
     * Renders at once on the Graphics2D set last, since the panel calls this while it paints.
     */
    public synchronized void draw() {
        drawFromThread();
    }

    public synchronized void drawFromThread() {
        if (j2d == null) return;
        //* check to see if reformat needed
        if (m_bNeedsReformat)
            m_formatter.reformat();

        //* do nothing if invalid rectangle
        if (m_display.height <= 0) return;

        AffineTransform saved = j2d.getTransform();
        j2d.setColor(new Color(m_bgColor[0], m_bgColor[1], m_bgColor[2]));
        j2d.fillRect(0, 0, m_display.width, m_display.height);

        // One unit per pixel, y up, origin at the bottom left of the content area.
        j2d.translate(m_content.x, m_display.height - m_content.y);
        j2d.scale(1.0, -1.0);

        //* draw my graphs; the moving graph is drawn last so it lies on top
        synchronized (m_graphList) {
            for (Graph graph : m_graphList) {
                if (graph.getShow() && graph != m_movingGraph)
                    drawGraph(graph);
            }
        }
        if (m_movingGraph != null)
            drawGraph(m_movingGraph);

        if (m_zoomRect.width > 0)
            drawZoomWindow();

        j2d.setTransform(saved);
        m_bNeedsRedraw = false;
    }

    protected void drawGraph(Graph graph) {
        ( (J2dElement) graph).setGraphics2D(j2d);
        ( (J2dElement) graph).drawJ2d();
    }

    /**
     * Draws the rubber band of the zoom window, dashed white.
     */
    protected void drawZoomWindow() {
        Stroke stroke = j2d.getStroke();
        j2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                      10.0f, new float[] {2.0f}, 0.0f));
        j2d.setColor(Color.white);
        j2d.draw(m_zoomRect);
        j2d.setStroke(stroke);
    }

    protected Graph newGraph() {
        return new J2dGraph();
    }

    protected Graph newGraph(Graph graph) {
        return new J2dGraph(graph);
    }
}
