package gov.pelvovio.gr.visual.gl;

import gl4java.awt.GLCanvas;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.gui.PagePanel;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** A Grapher graph Panel which uses OpenGL through GL4Java to
  * render its pages. */
public class GlGrPanel extends GLCanvas implements PagePanel,MouseListener,MouseMotionListener {
  protected PageOfGlGraphs m_page;
  
  //Reference to external controller.
  GrController m_grCon=null;

  /**************************************************************/
  /** Constructor, to initialize GL4Java canvas. */
  public GlGrPanel() {
    super(100,100,null,null);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    this.requestFocus();
  }

  /**************************************************************/
  /** Constructor, to initialize GL4Java canvas.
    * a GrController.  This is necessary to pass mouse events to
    * the current controller, so it can do something smart with them. 
    * @param inGrCon The controller which governs this panel. */
  public GlGrPanel(GrController inGrCon) {
    super(100,100,null,null);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    this.requestFocus();
    m_grCon=inGrCon;
  }

  /**************************************************************/
  /** Constructor, to initialize GL4Java canvas.
    * a GrController, and a page reference.  This is necessary to
    * pass mouse events to the current controller, so it
    * can do something smart with them. 
    * @param page The PageOfGlGraphs which this is displaying.
    * @param inGrCon The controller which governs this panel. */
  public GlGrPanel(PageOfGlGraphs page,GrController inGrCon) {
    super(100,100,null,null);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    this.requestFocus();
    m_page=page;
    m_grCon=inGrCon;
  }

  /**************************************************************/
  /** GLDrawable.display - render the scene. Just a wrapper for
    * PageOfGlGraphs.draw, which handles all of the OpenGL commands. */
  public void display() {
    // Nothing may be drawn unless the context is current. Each path below that made it current
    // frees it before returning.
    if (!super.glj.gljMakeCurrent())
      return;  //Must make this drawable current/default dynamic output context
      
    //If there is no page yet, clear to a medium blue & do nothing.
    if(m_page==null) {
      // With no page, the panel shows only a cleared colour, but the buffers are still swapped and
      // released so the window refreshes.
      super.gl.glClearColor(0,0.379f,0.639f, 0);
      super.gl.glClear(super.gl.GL_COLOR_BUFFER_BIT); // clear the color buffer
      super.glj.gljSwap(); // swap the front and back buffers to show the result
      super.glj.gljCheckGL(); // check for OpenGL error
      super.glj.gljFree();
      // The cursor is reset to default after every completed paint.
      GrController.getParentFrame(this).setCursor(Cursor.getDefaultCursor());
      return;
    }

    //Ask PageOfGlGraphs to do drawing.
    m_page.setOpenGL(this,super.gl,super.glu);
    
    m_page.drawFromThread();
    super.glj.gljSwap(); // swap the front and back buffers to show the result
    super.glj.gljFree();
    GrController.getParentFrame(this).setCursor(Cursor.getDefaultCursor());
  }
  
  /**************************************************************/
  /** GLDrawable.reshape - change the space for drawing in the window. */
  public void reshape(int x, int y) {
    super.reshape(x,y);
    // The canvas is resized first, then the page is told of the new size.
    if(m_page!=null) m_page.reshape(x,y);
  }
  
  /**************************************************************/
  /** Sets a new page to be the current page to render.
    * @param inPage New PageOfGraphs to render. */
  public void setPage(PageOfGraphs inPage) {
    // Pages that are not PageOfGlGraphs are ignored and the current page is kept; only null clears
    // it.
    if(inPage instanceof PageOfGlGraphs)
      m_page=(PageOfGlGraphs)inPage;
    if(inPage==null) m_page=null;
  }
  
  /**************************************************************/
  /** Sets the GrController which governs this page.
    * @param inCon New GrController. */
  public void setController(GrController inCon) {
    m_grCon=inCon;
  }
  
  /**************************************************************/
  /** Creates a new PageOfGraphs, and sets this panel to be the
    * current root window.
    * @return The new PageOfGraphs */
  public PageOfGraphs setNewPage() {
    // The new page replaces the current one without being given a controller.
    m_page = new PageOfGlGraphs();
    return m_page; 
  }

  /**************************************************************/
  /** MouseMotionListener.mouseDragged. 
    * Allows this to pass mouse motion to the current GrController so
    * that the GrController can behave interactively. */
  public void mouseDragged(MouseEvent e) {
    // Mouse events are dropped while no controller is set.
    if(m_grCon!=null) m_grCon.mouseDragged(e);   
  }
  
  /**************************************************************/
  /** MouseMotionListener.mouseMoved.
    * Allows this to pass mouse motion to the current GrController so
    * that the GrController can behave interactively. */
  public void mouseMoved(MouseEvent e) {
    if(m_grCon!=null) m_grCon.mouseMoved(e);
  }

  /**************************************************************/
  /** MouseListener.mouseEntered.
    * @todo Pass along mouse events to the GrController? */
  public void mouseEntered(MouseEvent e) { }
  
  /**************************************************************/
  /** MouseListener.mouseExited.
    * Allows this to pass mouse events to the GrController. */
  public void mouseExited(MouseEvent e) {
    if(m_grCon!=null) m_grCon.mouseExited(e);
  }

  /**************************************************************/
  /** MouseListener.mouseClicked.
    * @todo Pass along mouse events to the GrController? */
  public void mouseClicked(MouseEvent e) { }
  
  /**************************************************************/
  /** MouseListener.mousePressed.
    * Allows this to pass mouse events to the GrController. */
  public void mousePressed(MouseEvent e) {
    if(m_grCon!=null) m_grCon.mousePressed(e);
  }
  
  /**************************************************************/
  /** MouseListener.mouseReleased.
    * Allows this to pass the mouse event to the GrController. */
  public void mouseReleased(MouseEvent e) {
    if(m_grCon!=null) m_grCon.mouseReleased(e);
  }


  /**************************************************************/
  /** Tells requesting classes whether OpenGL is usable.
    * @return Always true. */
  public static boolean openGlIsAvailable() {
    return true;
  }

}
