package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.Curve;

/** A Grapher Element which draws an XyDataSeries.*/
public class GlCurve extends Curve implements GlElement {
  /** A reference to an OpenGL drawable. */
  protected GLDrawable gld=null;
  /** A reference to an OpenGL functions class. */
  protected GLFunc gl=null;
  /** A reference to an OpenGL utility functions class. */
  protected GLUFunc glu=null;
  /** The range of points to be displayed.
    * Used to speed up display by skipping points which are off screen. */
  public float m_viewMin=Float.MAX_VALUE,m_viewMax=Float.MIN_VALUE;
  protected int[] m_breaks=null;

  /*****************************************************************/
  /** Creates a new, GlCurve. */
  public GlCurve() { super(); setDefaults("gov.pelvovio.gr.visual.gl.GlCurve"); }

  /*****************************************************************/
  /** Creates a new, GlCurve based on the current state of an old Curve. */
  public GlCurve(Curve inCurve) { super(inCurve);}

  /*****************************************************************/
  /** Creates a new, GlCurve with the given series. */
  public GlCurve(XyDataSeries inSeries) { super(inSeries);
      setDefaults("gov.pelvovio.gr.visual.gl.GlCurve"); }

  /*****************************************************************/
  /** Gives this GlCurve references to OpenGL utility classes.
    * Before this is called, none of the OpenGL stuff will work.
    * @param inGld Reference to OpenGL drawable class.
    * @param inGlFunc Reference to OpenGL functions class.
    * @param inGluFunc Reference to OpenGL utility functions class.
    */
  public void setOpenGL(GLDrawable inGld,GLFunc inGlFunc,GLUFunc inGluFunc) {
    gld=inGld;  gl=inGlFunc;  glu=inGluFunc;
  }
  
  /*****************************************************************/
  /** Draws a Curve. Called by a GlGrPanel.
    * Assumes matrixMode is either the ModelView or Projection matrix.
    * Does not reserve matrix mode nor loadIdentity when finished. */
  public void drawGL() {
    int minIndex = 0, maxIndex = 0,i;
    
    if(!m_bShow) return; //If not visible, return.
    
    //Draw the reduced point series for debugging, if enabled.
    if(m_bDebugPointReduction && ( m_reducedLineSeries != null || m_reducedSymbolSeries != null) ) {
      gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT); 

      if(m_reducedLineSeries != null) {
	gl.glColor3f(0,1,0.6f);
	gl.glVertexPointer(2, gl.GL_FLOAT, 0, m_reducedLineSeries.getArray());
	gl.glDrawArrays(gl.GL_LINE_STRIP, 0, m_reducedLineSeries.getArray().length/2);
	gl.glPointSize(7);
	gl.glDrawArrays(gl.GL_POINTS, 0, m_reducedLineSeries.getArray().length/2);
      }
      if(m_reducedSymbolSeries != null) {
	gl.glColor3f(0.6f,1,0);
	gl.glVertexPointer(2, gl.GL_FLOAT, 0, m_reducedSymbolSeries.getArray());
	gl.glPointSize(5);
	gl.glDrawArrays(gl.GL_POINTS, 0, m_reducedSymbolSeries.getArray().length/2);
      }

      gl.glColor3f(1,0,1);	
      gl.glPointSize(3);

      gl.glVertexPointer(2, gl.GL_FLOAT, 0, m_series.getArray());
      gl.glDrawArrays(gl.GL_POINTS,m_series.getBegin(),m_series.getEnd()-m_series.getBegin()+1);

      gl.glPopAttrib();


      // The debug view replaces the normal drawing, so the curve itself and the selection are not
      // drawn this pass.
      return;
    }


    // The push/pop pair restores line width, stipple and current colour, so settings here do not
    // leak into later elements.
    gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT); 

    //Drawing from a VertexArray makes this very fast and easy!
    gl.glLineWidth(m_lineWidth);
    gl.glVertexPointer(2, gl.GL_FLOAT, 0, m_series.getArray());
    gl.glColor3fv(m_drawColor);

    // Set end points to include all points and then see if we can shorten
    // that range by determining which points fall outside the min/max .
    minIndex = m_series.getBegin(); maxIndex = m_series.getEnd();
    // Culling needs data sorted on X and a real window. With the initial values the min is above
    // the max, so the whole begin..end range is drawn until both are set.
    if(m_viewMin<m_viewMax && m_series.getSorted(0)) {
      i=m_series.search(m_viewMin);  i--;  //Search, and back off one.
      // Backing the start off by one keeps the point just left of the view, so the segment
      // entering the view is still drawn. The start is only moved inward, never below getBegin().
      if(i>minIndex && i<maxIndex) minIndex=i;  //Is always the lowest minIndex.
      
      // Adding one keeps the first point past the view so the leaving segment is drawn. The end is
      // only ever pulled in, never past getEnd().
      i=m_series.search(m_viewMax);  i++;  //Search, and add one.
      if(i<maxIndex) maxIndex=i;  //Is always the highest maxIndex.
    }

    //Draw line if necessary.
    if(m_bShowLine) {
      if( !m_bSolid && m_linePattern != 0) {
	gl.glEnable(gl.GL_LINE_STIPPLE);
	gl.glLineStipple(1, m_linePattern);
      }

      if(m_breaks==null) {
	gl.glDrawArrays(gl.GL_LINE_STRIP,minIndex,maxIndex-minIndex+1);
      }
      else {
	int totalCount=m_series.getCount();
	// m_breaks holds inclusive start/end index pairs, each drawn as its own strip. For example,
	// {0,4,6,9} draws points 0-4 (5 points) and 6-9 (4 points). A pair with either index outside
	// 0..count-1 is skipped, and a trailing odd entry is ignored. Breaks ignore the view culling
	// range.
	for(i=0;i<m_breaks.length-1;i+=2) {
	  if(m_breaks[i]<0 || m_breaks[i]>=totalCount ||
	     m_breaks[i+1]<0 || m_breaks[i+1]>=totalCount)
	    continue;
	  gl.glDrawArrays(gl.GL_LINE_STRIP,m_breaks[i],m_breaks[i+1]-m_breaks[i]+1);  
	}
      }

    }
    
    // Draw symbols if necessary.
    if(m_bShowSymbols && !m_bShowLine && m_symbolIndex==0 && !m_bEditing)
      gl.glPointSize(1);  //Less work for the CPU
    else if(m_bEditing)
      gl.glPointSize(5);
    else {
      gl.glPointSize(m_symbolSize);
    }
    if(m_series.getNumSelected()>0 || m_bEditing || m_bShowSymbols) {
      gl.glColor3fv(m_drawColor);
      gl.glDrawArrays(gl.GL_POINTS,minIndex,maxIndex-minIndex+1);
    }
    

    //Draw symbols for selected points.
    if(m_series.getNumSelected()>0 || m_bEditing) {
      float cs[] = new float[3];
      // The selection colour inverts red and green and fixes blue at 0.5. A positive bleach pushes
      // red and green toward 1, and a negative one scales them toward 0. For example, a draw
      // colour of (1,0,0) gives (0,1,0.5); bleach 0.5 gives (0.5,1,0.5), and bleach -0.5 gives
      // (0,0.5,0.5).
      cs[0] = 1 - m_drawColor[0]; cs[1] = 1 - m_drawColor[1]; cs[2] = 0.5f;
      if(m_bleach > 0) {cs[0] = cs[0] + (1-cs[0])*m_bleach; cs[1] = cs[1] + (1-cs[1])*m_bleach;}
      if(m_bleach < 0) {cs[0] = cs[0] * (m_bleach+1); cs[1] = cs[1] * (m_bleach+1); }

      gl.glColor3fv(cs);
      // The vertex pointer is switched to the selected points, so all drawing from m_series must
      // come before this.
      gl.glVertexPointer(2, gl.GL_FLOAT, 0, m_series.getSelectedArray());
      gl.glDrawArrays(gl.GL_POINTS,0,m_series.getNumSelected());
    }

    gl.glPopAttrib();

    // Cleared only after a full draw; the hidden and debug returns leave the flag as it was.
    m_bNeedsRedraw=false;
  }

  /**
   * The array is kept by reference; null restores a single strip over the visible range.
   */
  public void setSegmentIndexes(int[] breaks) {
    m_breaks=breaks;
  }
}
