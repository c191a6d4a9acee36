package gov.pelvovio.gr.visual.gl;

import gl4java.GLEnum;
import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;
import gl4java.utils.glut.GLUTFunc;
import gl4java.utils.glut.fonts.GLUTFuncLightImplWithFonts;

import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.gr.visual.Markup;
import gov.pelvovio.gr.visual.Zoom;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * This class is better documented in <code>Graph</code>.  This is only here as
 * a place to collect functionality for overriden methods.
 */

public class GlGraph extends Graph
implements GlElement
 {
  /*================================ members ================================*/
  /** OpenGL component **/
  protected GLDrawable gld = null;
  /** OpenGL component **/
  protected GLFunc gl = null;
  /** OpenGL component **/
  protected GLUFunc glu = null;
  /** OpenGL Utility Toolkit component **/
  protected GLUTFunc glut = null;
  
  /*=============================== constructor =============================*/
  /**
   * General constructor for a graph.  Deals with a few defaults.  See 
   * {@link Graph#Graph()} for details.
   */
  public GlGraph()
   {
    super();
    setDefaults("gov.pelvovio.gr.visual.gl.GlGraph");
   }
  /**
   * Creates a graph with a combined set of zooms between both axes
   * @param combinedZoom The {@link Zoom} to be used for both axes
   */
  public GlGraph( Zoom combinedZoom )
   {
    super(combinedZoom);
    setDefaults("gov.pelvovio.gr.visual.gl.GlGraph");
   }
  /**
   * Copy constructor
   * @param original The original graph
   */
  public GlGraph( Graph original ) { super(original); }
  
  /*============================ protected methods ==========================*/
  /**
   * Returns a new GlXAxis instead of a plain Axis
   */
  protected Axis newXAxis() {
    return new GlXAxis();
  }
  /**
   * Returns a new GlYAxis instead of a plain Axis
   */
  protected Axis newYAxis() {
    return new GlYAxis();
  }
  /**
   * Returns a GlCurve instead of a Curve
   */
  protected Curve newCurve() { return new GlCurve(); }
  /**
   * Returns a GlCurve instead of a Curve
   */
  protected Curve newCurve( XyDataSeries xyData ) { return new GlCurve(xyData);}
  /**
   * Returns a GlCurve instead of a Curve
   */
  protected Curve newCurve(Curve original)
   { return new GlCurve(original); }
  /**
   * Called by the {@link Graph(Graph)} constructor.  Copies the axes of the
   * given graph into OpenGL axes.
   */
  protected void copyAxes(Graph scaffold) {
    // Both copies must exist before each one is given the other's zoom. The graph's zooms are then
    // taken from the copied axes so all of them share the same objects.
    m_xAxis = new GlXAxis( scaffold.getXAxis() );
    m_yAxis = new GlYAxis( scaffold.getYAxis() );
    m_xAxis.setOpposingZoom( m_yAxis.getZoom() );
    m_yAxis.setOpposingZoom( m_xAxis.getZoom() );
    m_xZoom = m_xAxis.getZoom();
    m_yZoom = m_yAxis.getZoom();
  }
  
  /*============================ public methods =============================*/
  /**
   * Sets us up with useful OpenGL things.
   * @param gld The GLDrawable to draw on.
   * @param gl The OpenGL functions.
   * @param glu The GLU functions.
   */
  public void setOpenGL(GLDrawable gld, GLFunc gl, GLUFunc glu )
   {
    // Compare against the old gl and glu before the fields are overwritten below, so the GLUT
    // helper is rebuilt only on first use or when either function set changes.
    if ( glut == null || gl != this.gl || glu != this.glu )
      glut = new GLUTFuncLightImplWithFonts( gl, glu );
    this.gld = gld;
    this.gl = gl;
    this.glu = glu;
   }
  
  /**
   * Draws the graph using the GL4Java OpenGL wrapper.
   * <p> The code assumes that the proper context is already active. Graph:
   * <ol>
   * <li> Draws the selection marker if selected (<code>drawAsSelected</code>)
   * <li> Fills the graph background unless quick drawing
   *      (<code>drawBackground</code>)
   * <li> Draws the axes, then sets up the clipping planes
   *      (<code>setupClipping</code>)
   * <li> Draws the other OpenGL children that are not curves, axes or markups
   * <li> Draws each curve (<code>drawGL</code>)
   * <li> Marks up the deleted points on each curve
   *      (<code>drawDeletedMarkers</code>)
   * <li> Frames the graph (<code>drawFrame</code>)
   * <li> Draws the side bar (<code>drawSideBar</code>)
   * <li> Draws the axis numbers and the title (<code>drawText</code>)
   * <li> Draws the markups
   * </ol>
    */
  public void drawGL( )
   {
    // This offset is on the projection matrix, which is not pushed. It is undone by the matching
    // translate at the end of this method, and both must stay balanced.
    gl.glMatrixMode(GLEnum.GL_PROJECTION);
    gl.glTranslatef(m_display.x, m_display.y, 0.0f);
     
    // The work of drawILine, drawDot, etc, can be easily done on the 0 to 1
    // scale of the box.
    gl.glMatrixMode(GLEnum.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glPushMatrix( );
    
    /*--------------------- Border ------------------*/
    gl.glScaled( m_display.width, m_display.height, 1 );
    
    // The selection marks are drawn before the frame transform, so they sit at the left edge of
    // the whole display.
    if (m_bSelected)
      drawAsSelected();
    
    // After this, the unit square covers the plot frame. m_frame holds fractions of the display.
    gl.glTranslated(m_frame.x,            m_frame.y,            0);
    gl.glScaled(    m_frame.width,        m_frame.height,       1);
    
    if(!m_bQuickDraw)
      drawBackground();
    
    /*---------- Notes on matrix transformations -----------
        1.      viewport specifies physical region for scene to be displayed
                (typically window)
        2.      projection matrix defines the coordinate system of the viewing 
        3.      glOrtho and glFrustum set projection matrix but don't define
                the viewport
        4.      modelview matrix for rotating, translating, and scaling the 
        5.      modelview then projection matrix (used as modelview/projecti=
                on) should exactly transform object coordinates to clipping
                coordinates for portability.
        6.      real world (flat screen) Projection: clipping coordinates
                to normalized device coordinates (NDCs) through perspective
                divide
        7.      View mapping: OGL adjusts NDCs with glViewport to window
                coordinates: NDCs to window coordinates

                [Pre-projection coordinates] --> (modelview) -->
                [Eye Coordinates]-->(projection) --> [Clipping Coordinates] -
                -> (eliminate w) --> [Normalized Device Coordinates] --> (vir=
                ewport) --> [Window Coordinates]

                [object coordinates] --> (modelview matrix) -->
                [world coordinates] --> (current normal, viewer and light pos=
                itions)
                --> [eye coordinates] --> (projection matrix) -->
                [clipping coordinates] --> (clipping and perspective division=
                )
                --> [normalized device coordinates] --> (viewport mapping)
                --> [window coordinates]
        8.      glPushMatrix() pushes the current model view matrix onto t>
                matrix stack before introducing a new rotation matrix; this
                allow you to remove the additional rotation and get back to
                your current model view matrix
    * ----------*/
    
    
    /*------------------------- The info part of the chart ---------------*/
    gl.glPushMatrix();
    

    //----- Axes
    gl.glScaled( m_xZoom.getScale(), m_yZoom.getScale(), 1);
    // no rotation
    gl.glTranslated( -m_xZoom.getViewMin(),    -m_yZoom.getViewMin(),    0 );
    
    // Inform the axes about how tick marks should be spaced, depending on the
    // actual display size
    m_xAxis.setDisplayScale( m_xTickScale );
    m_yAxis.setDisplayScale( m_yTickScale );
    
    gl.glColor3fv(m_frameColor);

    ((GlAxis)m_xAxis).setOpenGL( gld, gl, glu );
    ((GlXAxis)m_xAxis).drawGL();
    ((GlAxis)m_yAxis).setOpenGL( gld, gl, glu );
    ((GlYAxis)m_yAxis).drawGL();
   
    // Sets up clipping planes in the graph coordinate system so only the
    // portion of the graph\ that is within the axes gets drawn.  NOTE: The
    // stencil buffer is not being used, so when the current element goes off
    // the plot, it will not be clipped. FUTURE::This could cause bad
    // appearance when things are drawn on top of the frame background.
    setupClipping();
    
        // Doing the time correction to the curves and to the deleted points
    float xUnitScale = (float) m_xZoom.getUnitScale();
    float yUnitScale = (float) m_yZoom.getUnitScale();
    // Skips the correction if these are close enough to one.
    if (xUnitScale > 1.0001 || xUnitScale < 0.999 ||
        yUnitScale > 1.0001 || yUnitScale < 0.999 )
     {
        // The three steps combine to divide data coordinates by the unit scale. With x unit scale
        // 1000 and view min 2, a data x of 2500 maps to 2 + (2500 - 2000)/1000 = 2.5, which is
        // view units. The clip planes were set before this, so they stay in view units.
        gl.glTranslated(  m_xZoom.getViewMin(),    m_yZoom.getViewMin(),    0 );
        gl.glScaled( 1/xUnitScale, 1/yUnitScale, 1);
        gl.glTranslated(-m_xZoom.getViewMin()*xUnitScale,    -m_yZoom.getViewMin()*yUnitScale,    0 );
     }
    
   // Other GL elements draw inside the clip planes and with the unit correction, but after the
   // axes.
   synchronized (m_children)
     { 
      for (GrObject obj : (List<GrObject>) m_children)
       if (obj instanceof GraphicalElement &&
           !(obj instanceof Curve) &&
           obj instanceof GlElement &&
           !(obj instanceof GlAxis) && 
           !(obj instanceof Markup)
           )
        {
         ((GlElement)obj).setOpenGL( gld, gl, glu );
         ((GlElement)obj).drawGL();
        }
     }
    
    // Needed for drawing arrays
    gl.glEnableClientState(GLEnum.GL_VERTEX_ARRAY);
    
    //----- Data curves
    synchronized (m_curves)
     {
      // Every entry must be a GlCurve, which the newCurve overrides provide. A plain Curve here
      // throws ClassCastException.
      for (GlCurve curve : (List<GlCurve>) m_curves)
       {
        curve.m_viewMin = (float) m_xZoom.getViewMin();
        curve.m_viewMax = (float) m_xZoom.getViewMax();
        curve.setOpenGL( gld, gl, glu );
        curve.drawGL();
       }
     }
    
    if (!m_bDrawDeletedOutside)
      drawDeletedMarkers();
    
    gl.glPopMatrix();   // Back to the frame coordinates
    
    /** --------------- True markup section -------------- */
    
    gl.glDisable(GLEnum.GL_CLIP_PLANE3);
    gl.glPushMatrix();
    
    gl.glScaled( m_xZoom.getScale(), 1, 1);
    
    gl.glTranslated( -m_xZoom.getViewMin(),   0, 0 );
    
    // This draws under x-only data scaling with y left in frame units, and without the unit
    // correction that the pop above discarded.
    if (m_bDrawDeletedOutside)
      drawDeletedMarkers();
    
    gl.glPopMatrix(); // Go back
    // Clip planes 0 to 2 stayed on for the outside markers. They are turned off so the frame line,
    // side bar, text and markups are not clipped.
    gl.glDisable(GLEnum.GL_CLIP_PLANE0);
    gl.glDisable(GLEnum.GL_CLIP_PLANE1);
    gl.glDisable(GLEnum.GL_CLIP_PLANE2);
    
    
    // Here it is as big a box as we are, except without the side bar.
    drawFrame();
    
    // This returns to the identity pushed at the start, so the side bar draws in display units and
    // not frame fractions.
    gl.glPopMatrix();
    
    
    /*------------------------------ Side bar ----------------------------*/
    if (m_bShowSideBar)
       drawSideBar();
    
    
    // From here, positions are computed by hand as frame fraction times display size.
    gl.glLoadIdentity();
    
    //******** Transform back to window coordinates
    gl.glMatrixMode(GLEnum.GL_PROJECTION);
    
    /*============================== Text ===============================*/
    /** GLUT bitmap font id used for all text **/
    int fontId = 6;
    
    gl.glColor3fv( m_textColor );
    
    // These draw the numbers
    ((GlXAxis)m_xAxis).drawText( m_frame.x*m_display.width, m_frame.y*m_display.height, m_frame.width*m_display.width, fontId);
    ((GlYAxis)m_yAxis).drawText( m_frame.x*m_display.width, m_frame.y*m_display.height, m_frame.height*m_display.height, fontId );
    
    if (m_bShowTitle)
        drawText(fontId);


   // Markups draw last, on top of everything, with an identity modelview. Each receives the
   // display size, the frame fractions and the visible data range.
   for (GrObject obj : (List<GrObject>) m_children)
    if (obj instanceof Markup)
     {
      Rectangle2D.Double boundingBox = new Rectangle2D.Double( 0, 0,
                               m_display.width, m_display.height );
      Rectangle2D.Double plotBox = new Rectangle2D.Double( m_frame.x, m_frame.y,
                                     m_frame.width, m_frame.height );
      Rectangle2D.Double dataRect = new Rectangle2D.Double( m_xZoom.getViewMin(),
                                 m_yZoom.getViewMin(),
                                 m_xZoom.getViewLength(),
                                 m_yZoom.getViewLength() );
      ((Markup) obj).setRects( boundingBox, plotBox, dataRect );

      ((GlElement)obj).setOpenGL( gld, gl, glu );
      ((GlElement)obj).drawGL();
     }

    //******** Undo the display offset on the projection matrix
    gl.glTranslatef( -m_display.x, -m_display.y, 0.0f);
    
    m_bNeedsRedraw = false;
   }

  
  /**
   * Fill the background of the graph with the proper colors.
   */
   protected void drawBackground()
    {
     // This is a vertical gradient over the frame's unit square, from bottom colour to top colour.
     gl.glBegin(GLEnum.GL_QUADS);
      gl.glColor3fv(m_bottomBgColor);
      gl.glVertex2f(0f, 0f);
      gl.glVertex2f(1f, 0f);
      gl.glColor3fv(m_topBgColor);
      gl.glVertex2f(1f, 1f);
      gl.glVertex2f(0f, 1f);
     gl.glEnd();
    }

  
  /** 
   * Draw a frame around the graph.
   */
   protected void drawFrame( )
    {
     // The pushed attributes restore the caller's line width and colour.
     gl.glPushAttrib(GLEnum.GL_LINE_BIT | GLEnum.GL_CURRENT_BIT);
     gl.glColor3fv(m_frameColor);
     gl.glLineWidth(2);
     gl.glBegin(GLEnum.GL_LINE_LOOP);
      gl.glVertex2f(0f,0f);
      gl.glVertex2f(1f,0f);
      gl.glVertex2f(1f,1f);
      gl.glVertex2f(0f,1f);
     gl.glEnd();
     gl.glPopAttrib();
    }

    /**
   * Draw little markers for where the deleted points are
   */
   protected void drawDeletedMarkers()
    {

     // GL_CURRENT_BIT for glColor
     gl.glPushAttrib(GLEnum.GL_LINE_BIT | GLEnum.GL_POINT_BIT | GLEnum.GL_CURRENT_BIT);

     gl.glPointSize(5f);
     gl.glColor3f(0f,1f,1f);  // cyan
     // Points from all visible curves go into one GL_POINTS batch. Hidden curves are skipped.
     gl.glBegin(GLEnum.GL_POINTS);
     synchronized (m_curves)
     {
      GlCurve curve;
       for (GlCurve curve1 : (List<GlCurve>) m_curves)
      {
       curve = curve1;
       if (!curve.getShow())
      continue;
       
       XyDataSeries series = curve.getSeries();
       // This changes the series itself, so it keeps linear interpolation after this method
       // returns.
       series.m_bParabolicInterpolation = false;
       List deletedList = series.getDeletedList();
       synchronized (deletedList)
       {
        Iterator deletedIter = deletedList.iterator();
         // Markers are drawn only while the curve is being edited or has selected points.
         if (series.getNumSelected() > 0 || curve.getEditing())
        {
         float val;
         // In frame units, 1.01 sits 1% above the top of the frame. It is used only when markers
         // are drawn outside, where the top clip plane is off.
         float markerY = 1.01f;
           // The deleted list holds x and y values in pairs
           while (deletedIter.hasNext())
          {
           Float xVal = (Float) deletedIter.next();
           Float yVal = (Float) deletedIter.next();
           val = xVal.floatValue();
           
           if (!m_bDrawDeletedOutside)
            markerY = series.getInterpolatedValue( val );

           gl.glVertex2f(val, markerY);
          }
        }
       }

      }
     }
     gl.glEnd();
     gl.glPopAttrib();
    }
   
   
   /**
   * Draw the little bar on the left side that is the handle for resizing
   * the box.
   */
   protected void drawSideBar( )
    {
     gl.glPushAttrib(GLEnum.GL_POLYGON_BIT | GLEnum.GL_CURRENT_BIT);

     float x0 = 0;
     float x1 = 10;
     float y0 = 0;
     float y1 = m_display.height;
     
     // The sliver is 2% of the height plus half a unit. A display 400 high gives 8.5.
     float sliverHeight = (y1-y0)*0.02f+0.5f;
     
     gl.glPolygonMode(GLEnum.GL_FRONT_AND_BACK,GLEnum.GL_FILL);
     
     // Quick draw uses a flat quad. The attributes must be popped before the early return.
     if ( m_bQuickDraw )
     {
      if (m_bSideBarDown)
       gl.glColor3f(0.9f,0.9f,1.0f);
      else
       gl.glColor3f(   0.3f,  0.3f, .4f );
      
      gl.glBegin( GLEnum.GL_QUADS );

      gl.glVertex2f(x1,y1);
      gl.glVertex2f(x1,y0);
      gl.glVertex2f(x0,y0);
      gl.glVertex2f(x0,y1);
      
      gl.glEnd();
      gl.glPopAttrib();
      return;
     }

     
     // The gradient runs across the 10-unit width, and its colours swap while the bar is held
     // down.
     gl.glBegin( GLEnum.GL_QUADS );
     if (m_bSideBarDown)
      gl.glColor3f(0.9f,0.9f,1.0f);
     else
      gl.glColor3f(   0.3f,  0.3f, .4f );
     gl.glVertex2f(x1,y1);
     gl.glVertex2f(x1,y0);
     
     if (m_bSideBarDown)
      gl.glColor3f(0.3f,0.3f,.4f);
     else
      gl.glColor3f(0.9f,0.9f,1.0f);
     gl.glVertex2f(x0,y0);
     gl.glVertex2f(x0,y1);
     
     gl.glEnd();
     // A triangle at each end points inward, sliverHeight tall.
     gl.glBegin( GLEnum.GL_TRIANGLES );
      if (m_bSideBarDown)
       gl.glColor3f(0.8f,0.8f,0.9f);
      else
       gl.glColor3f(  0.4f, 0.4f, 0.5f );
      gl.glVertex2f(x0, y0);
      gl.glVertex2f(x1,y0); 
      gl.glVertex2f((x0+x1)/2, y0+sliverHeight);
      if (m_bSideBarDown)
       gl.glColor3f( 0.4f, 0.4f, 0.5f );
      else
       gl.glColor3f(0.8f,0.8f,0.9f);
      gl.glVertex2f(x1, y1);
      gl.glVertex2f(x0, y1);
      gl.glVertex2f((x0+x1)/2, y1-sliverHeight);
     gl.glEnd();
     gl.glPopAttrib();
    }


  /**
   * Draw the text of the title for the graph.
   * @param fontId The GLUT font id of the font that we want to use.
   */
   protected void drawText( int fontId)
    {
     gl.glPushMatrix();
      // The title sits 8 units above the frame but at most 10 below the display top. For a height
      // of 300 with frame y 0.1 and height 0.85, 0.95*300 + 8 = 293, which is clamped to 290.
      float textY = (float) ((m_frame.y+m_frame.height)*m_display.height + 8f);
      if (textY > m_display.height-10f)
       textY = m_display.height - 10f;
      gl.glTranslatef( (float)(m_frame.x*m_display.width), textY, 0 );

      gl.glRasterPos2f( 0 ,0 );

      glut.glutBitmapString( fontId, m_title );
     gl.glPopMatrix();
    }

  
  /**
   * Causes the graph to be drawn differently if it is selected.
   */
   protected void drawAsSelected()
    {
     // The two triangles mark the bottom-left and top-left corners of the display, 2% wide and 5%
     // tall.
     gl.glColor3f( 0.1f, 0.4f, 0.1f );
     gl.glBegin(GLEnum.GL_TRIANGLES);
      gl.glVertex2f(   0f,   0f );
      gl.glVertex2f(  0.02f,   0f );
      gl.glVertex2f(  0f,   0.05f );
      
      gl.glVertex2f(  0f,   1f );
      gl.glVertex2f(  0.02f,   1f );
      gl.glVertex2f(  0f,   0.95f );
     gl.glEnd();
    }


   /**
   * Sets up the clipping planes for all four sides (left, right, top
   * and bottom).
   */
   protected void setupClipping()
    {
     /**Clipping planes for good graphic representation **/
     double x1 = 0.0;
     double y1 = 1.0;
     double z1 = 0.0;
     double d1 = 0.0;

     // This makes the bottom
     double[] equ1 = {x1, y1, z1, d1};

     // A clip plane keeps points where ax+by+cz+d >= 0, in the modelview active when it is set.
     // This one keeps y >= y view min.
     gl.glPushMatrix();
      gl.glTranslated(0, m_yZoom.getViewMin(), 0);
      gl.glClipPlane( GLEnum.GL_CLIP_PLANE0, equ1 );
     gl.glPopMatrix();

     double[] equ2 = {1.0, 0.0, 0.0, 0.0};
     gl.glPushMatrix();
      // This keeps x >= x view min.
      gl.glTranslated( m_xZoom.getViewMin(), 0, 0);
      gl.glClipPlane( GLEnum.GL_CLIP_PLANE1, equ2 );
     gl.glPopMatrix();

     gl.glPushMatrix();
      gl.glTranslated( m_xZoom.getViewMax(), 0, 0);
      // Rotating by 90 turns the y >= 0 test into x <= x view max.
      gl.glRotatef( 90, 0,0,1 );
      gl.glClipPlane( GLEnum.GL_CLIP_PLANE2, equ1 );
     gl.glPopMatrix();

     gl.glPushMatrix();
      gl.glTranslated( 0, m_yZoom.getViewMax(), 0);
      // Rotating by -90 turns the x >= 0 test into y <= y view max.
      gl.glRotatef( -90, 0,0,1 );
      gl.glClipPlane( GLEnum.GL_CLIP_PLANE3, equ2 );
     gl.glPopMatrix();

     gl.glEnable(GLEnum.GL_CLIP_PLANE0);
     gl.glEnable(GLEnum.GL_CLIP_PLANE1);
     gl.glEnable(GLEnum.GL_CLIP_PLANE2);
     gl.glEnable(GLEnum.GL_CLIP_PLANE3);
    }


   protected void disableClipping( )
    {
     gl.glDisable(GLEnum.GL_CLIP_PLANE0);
     gl.glDisable(GLEnum.GL_CLIP_PLANE1);
     gl.glDisable(GLEnum.GL_CLIP_PLANE2);
     gl.glDisable(GLEnum.GL_CLIP_PLANE3);
    }

}
