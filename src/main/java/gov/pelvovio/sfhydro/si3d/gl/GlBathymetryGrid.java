/*
 * Draws a bathymetry grid as vertical OpenGL lines, one per wet cell, from zero up to the scaled
 * average depth. setBathymetry caches the grid spacings and extents, and setOpenGL must supply the
 * GL handles before drawGL runs. The zScale and color settings are exposed and accepted through
 * the three property methods.
 */
package gov.pelvovio.sfhydro.si3d.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.visual.ColorProperty;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.gr.visual.gl.GlElement;
import gov.pelvovio.sfhydro.si3d.Bathymetry;

import java.util.HashMap;
import java.util.Iterator;

/**
 The <code>GlBathymetryGrid</code> class draws the bathymetry grid
 as vertical lines using OpenGL.
 */
public class GlBathymetryGrid extends GraphicalElement implements GlElement
{
    protected GLDrawable gld = null;
    protected GLFunc gl = null;
    protected GLUFunc glu = null;

    protected Bathymetry m_bath = null;
    protected float m_xSpacing = 0, m_ySpacing = 0, m_zSpacing = 0;
    protected DataSeries m_bathSeries = null;
    protected int m_numI=0, m_numJ=0, m_numK=0;
    protected float m_zScale=1;
    protected float[] m_color = {0, 1, 0};

    /** Constructs a new GL bathymetry grid. */
    public GlBathymetryGrid()
    {
	setDefaults("gov.pelvovio.sfhydro.si3d.gl.GlBathymetryGrid");
    }

    /** Constructs a new GL bathymetry grid. */
    public GlBathymetryGrid(Bathymetry bath)
    {
	setDefaults("gov.pelvovio.sfhydro.si3d.gl.GlBathymetryGrid");
	setBathymetry(bath);
    }


    public GrHashList getProperties()
    {
	GrHashList list = super.getProperties();
	// zScale goes out as a Float, and setProperties casts it back to Float, so the two must stay
	// in step.
	list.put("zScale", new GrProperty(new Float(m_zScale),"Z Scale"));
	ColorProperty cProp = new ColorProperty();
	cProp.description = "Color";
	cProp.setColor(m_color);
	list.put("color", cProp);
	return list;
    }


    public void setProperties(HashMap list)
    {
        super.setProperties(list);
        Object obj;
	Iterator iterator = list.keySet().iterator();
	while (iterator.hasNext())
	{
	    String key = (String) iterator.next();
	    obj = list.get(key);
	    if (obj instanceof GrProperty)
	    {
		GrProperty  prop = (GrProperty) obj;
		if(key.equals("zScale"))
		    m_zScale = ((Float) prop.value).floatValue();
		if(key.equals("color"))
		    m_color = ((ColorProperty) prop).getColorArray();
	    }
	}
    }


    public void setProperty(String property, String value)
    {
	super.setProperty(property, value);
	if (property.equals("zScale"))
	    m_zScale = (new Float(value)).floatValue();
	if (property.equals("color"))
	    m_color = ColorProperty.getColorArray(value);
    }


    /** Accepts no children; always returns false. */
    public boolean add(GrObject el)
    {
	// Effigies may wrap other effigies, so the loop unwraps until it reaches the underlying
	// subject.
	while (el instanceof ObjectEffigy)
	    el = (GrObject) ((ObjectEffigy) el).getSubject();
	if (m_children.contains(el))
	    return false;
	else
	    return false;
    }


    public void setBathymetry(Bathymetry bath)
    {
	m_bath = bath;
	// A null bathymetry fails here, so only the no-argument constructor leaves m_bath null.
	GrHashList list = m_bath.getProperties();
	m_xSpacing = ((Float) ((GrProperty) list.get("xSpacing")).value).floatValue();
	m_ySpacing = ((Float) ((GrProperty) list.get("ySpacing")).value).floatValue();
	m_zSpacing = ((Float) ((GrProperty) list.get("zSpacing")).value).floatValue();
	m_bathSeries = m_bath.getBathymetrySeries();
	// Series maxima are rounded to the nearest integer; for example, a maximum of 9.6 gives
	// (int)10.1+1 = 11.
	m_numI = (int)(m_bathSeries.getMax(0)+.5)+1;
	m_numJ = (int)(m_bathSeries.getMax(1)+.5)+1;
	m_numK = (int)(m_bathSeries.getMax(2)+.5);
    }


    /** Sets OpenGL function library references. */
    public void setOpenGL(GLDrawable gld, GLFunc gl, GLUFunc glu)
    {
	this.gld = gld;
	this.gl = gl;
	this.glu = glu;
    }


    /** Draws a vertical line at each grid cell from zero to its scaled average depth. */
    public void drawGL()
    {
	// Each early return still clears the redraw flag, so a hidden or empty grid is not redrawn
	// again and again.
	if (!m_bShow)
	{
	    m_bNeedsRedraw = false;
	    return;
	}
	if (m_bath==null)
	{
	    m_bNeedsRedraw = false;
	    return;
	}
	// The index array holds an (i, j) pair per cell and must have at least twice as many entries
	// as the heights array.
	int[] indices = m_bath.get2DIndexArray();
	float[] heights = m_bath.getAverageDepthArray();

	// Saving the current attributes keeps the line color from leaking into elements drawn after
	// this one.
	gl.glPushAttrib(GLFunc.GL_LINE_BIT | GLFunc.GL_CURRENT_BIT);
	gl.glColor3fv(m_color);
	gl.glBegin(GLFunc.GL_LINES);
	for (int index=0; index<heights.length; index++)
	{
	    // Indices are shifted down by one, so cell 1 sits at the origin; for example, i=3 with 100
	    // spacing gives x=200.
	    gl.glVertex3f(m_xSpacing*(indices[index*2]-1), 
			  m_ySpacing*(indices[index*2+1]-1), 0);
	    gl.glVertex3f(m_xSpacing*(indices[index*2]-1), 
			  m_ySpacing*(indices[index*2+1]-1), m_zScale*heights[index]);
	}
	gl.glEnd();
	gl.glPopAttrib();
	m_bNeedsRedraw = false;
    }


    /** Returns a string representation of the object. */
    public String toString() 
    {
	return "GL Bathymetry Grid: "+ m_title;
    }
}
