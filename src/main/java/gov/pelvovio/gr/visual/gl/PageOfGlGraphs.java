package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.Markup;
import gov.pelvovio.gr.visual.PageOfGraphs;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

//    A PageOfGraphs, but implemented using OpenGL                           *|
//****************************************************************************|

/** Implementation of PageOfGraphs using OpenGL */
public class PageOfGlGraphs extends PageOfGraphs implements GlElement
{
   protected GLDrawable gld = null;
   protected GLFunc gl = null;
   protected GLUFunc glu = null;

   protected Rectangle    m_oldZoomRect = null;

//*******************************************************
//* Constructor
public PageOfGlGraphs()
{
   setDefaults("gov.pelvovio.gr.visual.gl.PageOfGlGraphs");
}

//*******************************************************
//* Constructor
public PageOfGlGraphs(PageOfGraphs newPage)
{
   super(newPage);
}

//**************************************************
//* Set up the OpenGL context
public void setOpenGL(GLDrawable drawable, GLFunc gl, GLUFunc glu)
{
   // The context is left unchanged while a draw is running, so one pass uses a single context
   // throughout.
   if (!m_bDrawing)
   {
       this.gld = drawable;
       this.gl = gl;
       this.glu = glu;
   }
}

//**************************************************
//* Override superclass to disable
//**************************************************
public synchronized void draw()
{
}

//**************************************************
//* OpenGL
//**************************************************
public synchronized void drawGL()
{
   // Draws only when flagged and not already drawing; the flag is cleared afterwards.
   if (m_bNeedsRedraw && !m_bDrawing)
   {
      m_bDrawing = true;
      drawFromThread();
      m_bDrawing = false;
      m_bNeedsRedraw = false;
   }
}

//**************************************************
//* OpenGL, execute in animation thread
//**************************************************
public synchronized void drawFromThread()
{
   //* check to see if reformat needed
   if (m_bNeedsReformat)
       m_formatter.reformat();

   //* do nothing if invalid rectangle
   if (m_display.height <= 0) return;

   // While a zoom rectangle is dragged, only the rubber band is drawn and the graphs are left as
   // they are.
   if (m_zoomRect.width > 0)
   {
      // With XOR, drawing the same rectangle twice restores the pixels under it, so the old
      // outline can be erased.
      gl.glEnable(3058);     // GL_COLOR_LOGIC_OP
      gl.glLogicOp(5382);    // GL_XOR
      drawZoomWindow();
      // A copy, so later changes to m_zoomRect do not alter the outline to erase next time.
      m_oldZoomRect = new Rectangle(m_zoomRect);
      gl.glDisable(3058);    // GL_COLOR_LOGIC_OP
      return;
   }

   // The full clear below removes any outline, so nothing is left to erase.
   m_oldZoomRect = null;

   //* set background color
   gl.glClearColor(m_bgColor[0], m_bgColor[1], m_bgColor[2], 0);
   gl.glClear(16384);        // GL_COLOR_BUFFER_BIT

   //* select the orthographic projection
   float offset = (float)1/m_showList.size();

   // One unit per display pixel with the origin at bottom left, then shifted to the content area.
   gl.glMatrixMode(5889);    // GL_PROJECTION
   gl.glLoadIdentity();	
   glu.gluOrtho2D(0, m_display.width, 0, m_display.height);

   gl.glTranslated(m_content.x, m_content.y, 0);

   //* draw my graphs
   synchronized (m_graphList)
   {
      for(GlGraph graph : (List<GlGraph>)(List<?>)m_graphList)
      {
         // The moving graph is skipped here and drawn afterwards so it lies on top.
         if (graph.getShow() && graph != m_movingGraph)
         {
            graph.setOpenGL(gld, gl, glu);
            graph.drawGL();
         }
      }
   }
	
   //* draw currently moving graph, if one
   if (m_movingGraph != null)
   {
      ((GlGraph)m_movingGraph).setOpenGL(gld, gl, glu);
      ((GlElement)m_movingGraph).drawGL();
   }
	
   //* adjust rectangles for markups (no content offset)
   Rectangle2D.Double display = new Rectangle2D.Double(0, 0, m_display.width, m_display.height);
   Rectangle2D.Double content = new Rectangle2D.Double(m_content.x, m_content.y, m_content.width, m_content.height);
   Rectangle2D.Double inner = new Rectangle2D.Double(0, 0, m_content.width, m_content.height);

   //* draw my markups
   synchronized(m_markupList)
   {
      for(Markup markup : (List<Markup>)m_markupList)
      {
         markup.setRects(display, content, inner);
         markup.setOpenGL(gld, gl, glu);
         markup.drawGL();
      }
   }   
}

//*********************************************************
//* Draw the Zoom window
protected void drawZoomWindow()
{
   //* Set drawing params and style (GL_LINE_BIT | GL_CURRENT_BIT)
   gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);
   gl.glColor3f(1, 1, 1);
   gl.glLineWidth(1);
   gl.glEnable(gl.GL_LINE_STIPPLE);

   // Pattern 0x3333 gives dashes two pixels on, two off.
   gl.glLineStipple(1, (short)0x3333);

   //* remove old zoom window (GL_LINE_LOOP)
   if (m_oldZoomRect != null)
   {
      // Retracing the previous outline under XOR erases it.
      gl.glBegin(gl.GL_LINE_LOOP);
      gl.glVertex2i(m_oldZoomRect.x, m_oldZoomRect.y);
      gl.glVertex2i(m_oldZoomRect.x+m_oldZoomRect.width, m_oldZoomRect.y);
      gl.glVertex2i(m_oldZoomRect.x+m_oldZoomRect.width,
                    m_oldZoomRect.y+m_oldZoomRect.height);
      gl.glVertex2i(m_oldZoomRect.x, m_oldZoomRect.y+m_oldZoomRect.height);
      gl.glEnd();
   }

   //* draw new zoom window (GL_LINE_LOOP)
   gl.glBegin(gl.GL_LINE_LOOP);
   gl.glVertex2i(m_zoomRect.x, m_zoomRect.y);
   gl.glVertex2i(m_zoomRect.x+m_zoomRect.width, m_zoomRect.y);
   gl.glVertex2i(m_zoomRect.x+m_zoomRect.width, m_zoomRect.y+m_zoomRect.height);
   gl.glVertex2i(m_zoomRect.x, m_zoomRect.y+m_zoomRect.height);
   gl.glEnd();

   //* restore attributes
   gl.glPopAttrib();
}

//*******************************************************
//* newGraph()
protected Graph newGraph()
{
   // Pages build GL graphs because drawFromThread casts every graph in m_graphList to GlGraph.
   return new GlGraph();
}

//*******************************************************
//* newGraph()
protected Graph newGraph(Graph graph)
{
   return new GlGraph(graph);
}

}
