package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.tools.TimeMarker;
import gov.pelvovio.gr.visual.ColorProperty;
import gov.pelvovio.gr.visual.ColorScheme;
import gov.pelvovio.gr.visual.GraphicalElement;

import java.util.HashMap;
import java.util.Set;

import javax.swing.ImageIcon;

/** P L O T */
@SuppressWarnings("unchecked")
public class GlVelocityProfile extends GraphicalElement implements GlElement
{
	protected GLDrawable gld = null;
	protected GLFunc gl = null;
	protected GLUFunc glu = null;

	/**
	 * Each observation is four floats; generateRotatedSeries reads them as depth, east, north and
	 * time, in that order.
	 */
	public DataSeries m_series = new DataSeries(4);    // series for storing raw east/north data
	/**
	 * Three floats per observation, one entry per observation of m_series; rebuilt whenever
	 * m_series or m_prinDir changes.
	 */
	public DataSeries m_rotatedSeries = new DataSeries(3);	// series for storing rotated data {depth, east, north}

	/**
	 * In degrees; both setters fold it into -360..360. At 90 the rotated component equals east.
	 */
	protected float m_prinDir = 90;   // principal direction
	/**
	 * Zero makes drawGL fit the largest amplitude to half the width.
	 */
	protected float m_scale = 0;               // amplitudes to screen coordinates
	protected float m_xPos = 0;                        // screen position
	protected float m_yPos = 0;
	protected float m_width = 0;
	protected float m_height = 0;
	protected float[] m_color     = {1.0f, 0.2f, 0.2f};    // color of plot
	protected float[] m_bgColor   = {0.0f, 0.0f, 0.0f};     // color of window
	protected float m_lineWidth = 2;

	protected TimeMarker m_timeMarker = new TimeMarker();	// time marker
	protected ColorScheme m_colorScheme = null;

	protected int m_symbolIndex = 1;

	static public ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/GlVelocityProfile.gif");

	//*******************************************************
	//* Constructor
	public GlVelocityProfile()
	{
		setDefaults("gov.pelvovio.gr.visual.gl.GlVelocityProfile");
	}

	//*******************************************************
	//* Constructor with data at construction
	public GlVelocityProfile(DataSeries series)
	{
		add(series);
		setDefaults("gov.pelvovio.gr.visual.gl.GlVelocityProfile");
	}

	//******************************************************************************
	//* add()
	public boolean add(GrObject child)
	{
		// grab the object out of an effigy, if necessary
		while (child instanceof ObjectEffigy)
			child = ((ObjectEffigy)child).getSubject();

		// Adding a child already held changes nothing and reports false.
		if (m_children.contains(child)) return(false);

		if (child instanceof DataSeries)
		{
			// Only one series is kept: the old one is detached before the new one is attached,
			// then the rotated copy is rebuilt so drawGL reads data matching the new series.
			remove(m_series);
			super.add(child);
			m_series = (DataSeries)child;
			generateRotatedSeries();
			return(true);
		}

		if (child instanceof TimeMarker)
		{
			// Only one time marker is kept; the previous one is detached first.
			if (m_timeMarker != null) remove(m_timeMarker);
			super.add(child);
			m_timeMarker = (TimeMarker)child;
			return(true);
		}

		return(false);
	}

	//**************************************************
	//* getTreeIcon()
	public ImageIcon getTreeIcon()
	{
		return(TREE_ICON);
	}

	//******************************************************
	//* getProperties()
	public GrHashList getProperties()
	{
		GrHashList list = super.getProperties();

		list.put("prinDir",    new GrProperty(new Float(m_prinDir), "Principal Direction"));
		list.put("scale",      new GrProperty(new Float(m_scale), "Scale"));
		list.put("xPos",       new GrProperty(new Float(m_xPos), "X Position"));
		list.put("yPos",       new GrProperty(new Float(m_yPos), "Y Position"));
		list.put("width",      new GrProperty(new Float(m_width), "Width"));
		list.put("height",     new GrProperty(new Float(m_height), "Height"));

		ColorProperty colorProp = new ColorProperty();
		colorProp.description = "Color";
		colorProp.setColor(m_color);
		list.put("color", colorProp);

		list.put("lineWidth",  new GrProperty(new Float(m_lineWidth), "Line Width"));    

		return(list);
	}

	//******************************************************
	//* setProperties()
	public void setProperties(HashMap table)
	{
		super.setProperties(table);

		for (String key : (Set<String>)table.keySet())
		{
			Object obj = table.get(key);
			if (obj instanceof GrProperty)
			{
				GrProperty prop = (GrProperty)obj;
				
				if (key.equals("prinDir"))
				{
					m_prinDir = ((Float)prop.value).floatValue();
					// Fold into -360..360, e.g. 450 becomes 90 and -400 becomes -40; 360 and -360
					// stay as given.
					while (m_prinDir > 360)
						m_prinDir -= 360;
					while (m_prinDir < -360)
						m_prinDir += 360;
					// The rotated column depends on the direction, so it is rebuilt now.
					generateRotatedSeries();
				}

				if (key.equals("scale"))
					m_scale = ((Float)prop.value).floatValue();
				if (key.equals("xPos"))
					m_xPos = ((Float)prop.value).floatValue();
				if (key.equals("yPos"))
					m_yPos = ((Float)prop.value).floatValue();
				if (key.equals("width"))
					m_width = ((Float)prop.value).floatValue();
				if (key.equals("height"))
					m_height = ((Float)prop.value).floatValue();
				if (key.equals("color"))
					m_color = ((ColorProperty)prop).getColorArray();
				if (key.equals("lineWidth"))
					m_lineWidth = ((Float)prop.value).floatValue();
			}
			// Plain string values take the parsing path in setProperty.
			if (obj instanceof String)
				setProperty(key, (String)obj);
		}

		// Flags are raised once, after every key has been applied.
		m_bNeedsRedraw = true;
		m_bHasChanged = true;
		notifyObservers();
	}

	//******************************************************
	//* setProperty()
	public void setProperty(String name, String value)
	{
		super.setProperty(name, value);
		
		if (name.equals("prinDir"))
		{
			// Same folding as in setProperties: 450 becomes 90.
			m_prinDir = (float)Float.parseFloat(value);
			while (m_prinDir > 360)
				m_prinDir -= 360;
			while (m_prinDir < -360)
				m_prinDir += 360;
			generateRotatedSeries();
		}
		
		if (name.equals("scale"))
			m_scale = Float.parseFloat(value);
		if (name.equals("xPos"))
			m_xPos = Float.parseFloat(value);
		if (name.equals("yPos"))
			m_yPos = Float.parseFloat(value);
		if (name.equals("width"))
			m_width = Float.parseFloat(value);
		if (name.equals("height"))
			m_height = Float.parseFloat(value);
		if (name.equals("color"))
			m_color = ColorProperty.getColorArray(value);
		if (name.equals("lineWidth"))
			m_lineWidth = Float.parseFloat(value);
	}

	//*************************************************************************
	//* Accessors/Mutators
	public void show(boolean show) { m_bShow = show; }

	//**************************************************
	//* Set up the OpenGL context
	public void setOpenGL(GLDrawable drawable, GLFunc gl, GLUFunc glu)
	{
		this.gld = drawable;
		this.gl = gl;
		this.glu = glu;            
	}

	//******************************************************
	//* drawGL  -  OpenGL commands
	public void drawGL()
	{
		if (!m_bShow) return;       // if toggled off, do nothing

		// save attributes (but not transformations): GL_LINE_BIT | GL_CURRENT_BIT
		gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);

		// Offsets into each three-float rotated observation: column 0 sets the vertical position
		// and column 2 the horizontal amplitude.
		int depth        = 0;
		int northAmp     = 1;
		int eastAmp      = 2;
		int t			 = 3;
		float curEast,curDepth;
		float baseline;
		float scale = m_scale;
		int n = 0;

		// generate scale if not manually set
		if (m_scale == 0)
		{
			// Auto scale: the larger absolute extreme of column 2 spans half the width. With width
			// 200, max 5 and min -8, scale is 100/8 = 12.5.
			float max    = Math.abs(m_rotatedSeries.getMax(eastAmp));   // Note that x and y max/min data may be different !!!
			float min    = Math.abs(m_rotatedSeries.getMin(eastAmp));
			float bigger = (max>min? max : min);
			scale = (m_width/2)/bigger;
		}
		
		// where to draw base line
		baseline = m_xPos + m_width/2;
		
		// Vertical spacing leaves room for the largest column 0 value plus one: height 300 and max
		// 9 give a step of 30.
		float step = m_height/(m_rotatedSeries.getMax(depth) + 1);

		// draw background (GL_QUADS)
		gl.glColor3fv(m_bgColor);
		gl.glBegin(gl.GL_QUADS);
		gl.glVertex2f(m_xPos, m_yPos);
		gl.glVertex2f(m_xPos + m_width, m_yPos);
		gl.glVertex2f(m_xPos + m_width, m_yPos + m_height);
		gl.glVertex2f(m_xPos, m_yPos + m_height);
		gl.glVertex2f(m_xPos, m_yPos);
		gl.glEnd();

		// draw front of profiles
		gl.glLineWidth(m_lineWidth);
		gl.glColor3fv(m_color);

		// Stride of the rotated array, three floats per observation.
		n = m_rotatedSeries.getNumDimensions();   // number of entries per observation
		float[] data = m_rotatedSeries.getArray();

		gl.glPushMatrix();
		
		// draw whiskers (GL_LINES)
		for (int item=m_series.getBegin(); item<=m_series.getEnd(); item++)
		{					   		      
			// Begin and end come from m_series but index the rotated array; both hold one entry
			// per observation in the same order.
			curDepth = data[item*n + depth];
			curEast  = data[item*n + eastAmp];
			
			// A horizontal whisker from the baseline out to the scaled amplitude,
			// at this observation's height.
			gl.glBegin(gl.GL_LINES);
			gl.glVertex2f(baseline, m_yPos + (curDepth * step));
			gl.glVertex2f((curEast * scale) + baseline, m_yPos + (curDepth * step));
			gl.glEnd();
		}
		   
		// draw profile lines (GL_LINE_STRIP)
		gl.glBegin(gl.GL_LINE_STRIP);
		
		// Same points as the whiskers, joined into one strip to trace the profile.
		for (int item=m_series.getBegin(); item<=m_series.getEnd(); item++)
		{
			curDepth = data[item*n + depth];
			curEast  = data[item*n + eastAmp];
	
			gl.glVertex2f((curEast * scale) + baseline, m_yPos + (curDepth * step));			
		}
		gl.glEnd();
		gl.glPopMatrix();
		
		// draw base line in contrast color (GL_LINES)
		gl.glColor3f(1-m_bgColor[0], 1-m_bgColor[1], 1-m_bgColor[2]);
		// Drawn last so it lies over the profile; its colour is the inverse of the background,
		// e.g. white on black.
		gl.glBegin(gl.GL_LINES);
		gl.glVertex2f(baseline, m_yPos);
		gl.glVertex2f(baseline, m_yPos + m_height);
		gl.glEnd();


		// Restores the line width and colour pushed at the start.
		gl.glPopAttrib();
		m_bNeedsRedraw = false;
	}


	//******************************************************
	//* update()
	public void update(GrObject obj, Object arg)
	{
		// Only changes to this element's own series need a new rotation; any series change forces
		// a redraw.
		if (obj == m_series)
			generateRotatedSeries();            

		if (obj instanceof DataSeries)
			m_bNeedsRedraw = true;

		m_bHasChanged = true;
		notifyObservers();
	}

	//****************************************
	//* generateRotatedSeries()
	//* Rotates data and puts everything (including depth) in consistent order
	public void generateRotatedSeries()
	{
		// Rotates every stored observation, not just the begin..end range that drawGL draws.
		float[] oldData = m_series.getArray();
		float[] newData = new float[m_series.getCount()*3];   // rotated data
		
		int iDepth   = 0;
		int iEast    = 1;
		int iNorth   = 2;
		int iTime    = 3;
		int j_depth  = 0;
		int j_rEast  = 1;
		int j_rNorth = 2;
		float East, North;
		float distance;
		double angle;
		
		for (int item=0; item < m_series.getCount(); item++)
		{
			// Depth and raw east are copied unchanged into columns 0 and 1.
			newData[item*3+j_depth] = oldData[item*4+iDepth];
			newData[item*3+j_rEast] = oldData[item*4+iEast];
			
			East = oldData[item*4 + iEast];
			North = oldData[item*4 + iNorth];
			
			distance = (float)Math.sqrt(East*East + North*North);
			angle    = Math.atan2(North, East);
			// Projects the east/north vector onto the principal direction: at 90 this yields east,
			// at 0 north, at 180 minus north.
			newData[item*3+j_rNorth] = (float)(distance*Math.cos(angle + (m_prinDir-90.0)*(Math.PI/180)));
		}
		
		// Replaces the whole rotated array in one step.
		m_rotatedSeries.setArray(newData);
	}

	//*******************************************************
	//* toString  -  return a String representation of this object
	public String toString()
	{
		return("GL Velocity Profile: " + m_title);
	}
}
