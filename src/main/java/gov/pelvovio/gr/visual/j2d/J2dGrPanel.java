package gov.pelvovio.gr.visual.j2d;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.gui.PagePanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 *  The J2dGrPanel is a Java JPanel extension that displays
 *  pages of simple 2D graphs that have been rendered by Java2D.
 *  When the panel is painted it asks its page to render itself.
 *  Mouse events are forwarded to the GrController, if one is set.
 */
public class J2dGrPanel extends JPanel implements
    MouseListener, MouseMotionListener, PagePanel {

    protected PageOfJ2dGraphs m_page;
    GrController m_grCon = null;

    public J2dGrPanel() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public J2dGrPanel(GrController grCon) {
        addMouseListener(this);
        addMouseMotionListener(this);
        m_grCon = grCon;
    }

    public J2dGrPanel(PageOfJ2dGraphs polImpl, GrController grCon) {
        addMouseListener(this);
        addMouseMotionListener(this);
        m_page = polImpl;
        m_grCon = grCon;
    }

    /**
     * With no page, the panel is filled with a solid colour. Otherwise the page is resized to the
     * panel on every paint before drawing. Both paths reset the parent frame's cursor to the
     * default.
     */
    public void paint(Graphics g) {
        Graphics2D g2;
        Dimension d = getSize();
        if (m_page == null) {
            g.setColor(new Color(0.0f, 0.433f, 0.254f));
            g.fillRect(0, 0, d.width, d.height);
            GrController.getParentFrame(this).setCursor(Cursor.
                getDefaultCursor());
            return;
        }
        m_page.reshape(d.width, d.height);
        g2 = (Graphics2D) g.create();
        m_page.setGraphics2D(g2);
        m_page.draw();
        g2.dispose();
        GrController.getParentFrame(this).setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Set the GrController of this panel to allow for callback subscriptions.
     */
    public void setController(GrController grCon) {
        m_grCon = grCon;
    }

    /**
     * Defines a page of graphs to be painted and interacted with
     */
    public void setPage(PageOfGraphs page) {
        // Pages of any other kind are ignored and the current page is kept; only null clears it.
        if (page instanceof PageOfJ2dGraphs) {
            m_page = (PageOfJ2dGraphs) page;
        }
        if (page == null) {
            m_page = null;
        }
    }

    /**
     * Replaces the current page with a new empty one and returns it.
     */
    public PageOfGraphs setNewPage() {
        m_page = new PageOfJ2dGraphs();
        return (PageOfGraphs) m_page;
    }

    /**
     * Mouse events are forwarded only when a controller is set. Enter, exit, click and key events
     * do nothing.
     */
    public void mouseMoved(MouseEvent e) {
        if (m_grCon != null) {
            m_grCon.mouseMoved(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (m_grCon != null) {
            m_grCon.mouseDragged(e);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (m_grCon != null) {
            m_grCon.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (m_grCon != null) {
            m_grCon.mouseReleased(e);
        }
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

}
