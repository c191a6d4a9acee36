/*
 * Draws a DataSeries as colored squares with OpenGL, one square per x, y, value group, with each
 * fill taken from the ColorScheme child for that value. add keeps one series, one color scheme and
 * one TimeMarker as children, replacing any earlier one, and both constructors pass a
 * FormulaColorScheme from getDefaultColorScheme through add. drawGL walks the series' current
 * begin..end range on each call, so animation comes from the series moving that range. setOpenGL
 * must be called before drawGL.
 */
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
import gov.pelvovio.gr.visual.FormulaColorScheme;
import gov.pelvovio.gr.visual.GraphicalElement;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * For animating contours/color plots
 */
public class GlRectAnimation extends GraphicalElement implements GlElement {
	/**
	 * Set by setOpenGL; drawGL uses gl without a null check.
	 */
	protected GLDrawable gld = null;
	protected GLFunc gl = null;
	protected GLUFunc glu = null;

	/** Particle data */
	public DataSeries m_series = new DataSeries(4);
	
	/** Size of each particle */
	protected float m_scale = 1;
	
	/** Particle color */
	protected float[] m_color = {1, 0.2F, 0.2F};
	
	/** Time marker child */
	protected TimeMarker m_timeMarker = new TimeMarker();
	
	/** Coloring scheme */
	protected ColorScheme m_colorScheme = null;

	/** The type of symbol used to represent the particles */
	protected int m_symbolIndex = 0;
	
	/** Icon to display for object in tree */
	public static ImageIcon TREE_ICON = new ImageIcon(
		System.getProperty("gov.pelvovio.gr.grhome") +
		"/res/GrObject/GlRectAnimation.gif");

	/**
	 * Constructs an GrObject with default values.
	 */
	public GlRectAnimation() {
		setDefaults("gov.pelvovio.gr.visual.gl.GlRectAnimation");
		float[] emptyData = {};
		// An empty array leaves the default series with no values until data is added.
		m_series.setArray(emptyData);
		// The default scheme goes through add, whose ColorScheme branch stores it in m_colorScheme
		// for drawGL to read colors from.
		add(getDefaultColorScheme());
	}

	public GlRectAnimation(DataSeries data) {
		setDefaults("gov.pelvovio.gr.visual.gl.GlRectAnimation");
		// The series is added while m_colorScheme is still null, so the series branch of add
		// re-adds nothing here.
		add(data);
		add(getDefaultColorScheme());
	}

	public ImageIcon getTreeIcon() {
		return(TREE_ICON);
	}

	/**
	 * gets an instance of the default ColorScheme for Rect animation.
	 */
	public GrObject getDefaultColorScheme(){
		// Ranges and offsets are set as strings through setProperty; how they map values to colors
		// is up to FormulaColorScheme.
		GrObject cf = new FormulaColorScheme();
		cf.setProperty("redRange", "80");
		cf.setProperty("greenOffset", "60");
		cf.setProperty("greenRange", "-60");
		cf.setProperty("blueRange", "40");
		return(cf);
	}

	/**
	 * Unwraps ObjectEffigy wrappers and rejects objects already held. A new DataSeries,
	 * ColorScheme or TimeMarker takes the place of the previous one of its kind; anything else
	 * returns false.
	 */
	public boolean add(GrObject child) {
		while (child instanceof ObjectEffigy) {
			child = ((ObjectEffigy) child).getSubject();
		}
		if (m_children.contains(child)) {
			return(false);
		} else if (child instanceof DataSeries) {
			remove(m_series);
			super.add(child);
			m_series = (DataSeries) child;
			// After the series swap, the current color scheme is added again through super.add,
			// which skips this method's duplicate check.
			if (m_colorScheme!=null) { super.add((GrObject) m_colorScheme); }
			return(true);
		} else if (child instanceof ColorScheme) {
			if (m_colorScheme!=null) { remove((GrObject) m_colorScheme); }
			super.add(child);
			m_colorScheme = (ColorScheme) child;
			return(true);
		} else if (child instanceof TimeMarker) {
			// m_timeMarker starts as its own TimeMarker, so this branch removes something even on
			// the first call.
			if (m_timeMarker != null) {
				remove(m_timeMarker);
			}
			super.add(child);
			m_timeMarker = (TimeMarker) child;
			return(true);
		} else {
			return(false);
		}
	}

	public GrHashList getProperties() {
		GrHashList gprops = super.getProperties();
		gprops.put("scale", new GrProperty(new Float(m_scale), "Scale"));
		GrProperty prop = new GrProperty("", "Symbol Type");
		JComboBox comboBox = new JComboBox();
		// The order of these fourteen names defines m_symbolIndex; prop.value stays "" if the
		// index matches none.
		String[] choices = { "Single Pixel", "Plus Sign", "X", "Tick Mark",
			"Hollow Circle", "Hollow Square", "Hollow Triangle Pointing Up",
			"Hollow Triangle Pointing Down", "Hollow Diamond", "Filled Circle",
			"Filled Square", "Filled Triangle Pointing Up",
			"Filled Triangle Pointing Down", "Filled Diamond" };
		for (int i = 0; i < choices.length; i++) {
			comboBox.addItem(choices[i]);
			if (m_symbolIndex == i) {
				comboBox.setSelectedIndex(i);
				prop.value = choices[i];
			}
		}
		prop.component = comboBox;
		gprops.put("symbolType", prop);
		ColorProperty colorProperty = new ColorProperty();
		colorProperty.description = "Color";
		colorProperty.setColor(m_color);
		gprops.put("color", colorProperty);
		return(gprops);
	}

	/**
	 * GrProperty values are read by key: scale as a Float, symbolType by a trimmed,
	 * case-insensitive name match, and color by casting to ColorProperty. Plain String values go
	 * through setProperty.
	 */
	public void setProperties(HashMap gprops) {
		super.setProperties(gprops);
		Object value;
		String[] choices = { "single pixel", "plus sign", "x", "tick mark",
			"hollow circle", "hollow square", "hollow triangle pointing up",
			"hollow triangle pointing down", "hollow diamond", "filled circle",
			"filled square", "filled triangle pointing up",
			"filled triangle pointing down", "filled diamond" };
		for (Iterator it = gprops.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			value = gprops.get(key);
			if (value instanceof GrProperty) {
				GrProperty property = (GrProperty) value;
				if (key.equals("scale")) {
					m_scale = ((Float) property.value).floatValue();
				}
				if (key.equals("symbolType")) {
					for (int i = 0; i < choices.length; i++) {
						// An unmatched name leaves m_symbolIndex unchanged.
						if (((String) property.value).trim().toLowerCase().
							equals(choices[i])) {
							m_symbolIndex = i;
							break;
						}
					}
				}
				if (key.equals("color")) {
					ColorProperty colorProperty = (ColorProperty) property;
					m_color = colorProperty.getColorArray();
				}
			}
			if (value instanceof String) {
				setProperty(key, (String) value);
			}
		}
		m_bNeedsRedraw = true;
		m_bHasChanged = true;
		notifyObservers();
	}

	/**
	 * Non-numeric scale text throws NumberFormatException, and an unknown symbol name leaves the
	 * index unchanged.
	 */
	public void setProperty(String propertyName, String value) {
		super.setProperty(propertyName, value);
		if (propertyName.equals("scale")) {
			m_scale = Float.parseFloat(value);
		} else if (propertyName.equals("symbolType")) {
			String[] choices = { "single pixel", "plus sign", "x", "tick mark",
				"hollow circle", "hollow square",
				"hollow triangle pointing up",
				"hollow triangle pointing down", "hollow diamond",
				"filled circle","filled square", "filled triangle pointing up",
				"filled triangle pointing down", "filled diamond" };
			for (int i = 0; i < choices.length; i++) {
				if (value.trim().toLowerCase().equals(choices[i])) {
					m_symbolIndex = i;
					break;
				}
			}
		} else if (propertyName.equals("color")) {
			m_color = ColorProperty.getColorArray(value);
		}
	}

	/**
	 * Returns the series' minimum as x and maximum as y for that dimension, or null while hidden.
	 */
	public Point2D.Float getBounds(int dimension) {
		if (m_bShow && m_series!=null) {
			Point2D.Float bounds = new Point2D.Float();
			bounds.x = m_series.getMin(dimension);
			bounds.y = m_series.getMax(dimension);
			return(bounds);
		} else {
			return(null);
		}
	}

	public void show(boolean bShow) {
		m_bShow = bShow;
	}

	public void setOpenGL(GLDrawable gldrawable, GLFunc openGl, GLUFunc openGlu) {
		gld = gldrawable;
		gl = openGl;
		glu = openGlu;
	}

	/**
	 * Take the array data from the DataSeries and translate that into OpenGL
	 * calls to draw a rectangle animation
	 */
	public void drawGL() {
		if (m_bShow == false) {
			return;
		}
		// Restores the current color after the loop, since every square sets its own.
		gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);

		// the index of the time or x coordinate in a data element
		int x = 0;
		int y = 1;
		int c = 2;

		int numDimensions = m_series.getNumDimensions();

		// With exactly 3 values per element, each holds x, y and value at offsets 0 to 2.
		// Otherwise the first value is skipped; e.g. 4 values per element gives i = 1 only and
		// reads offsets 1, 2 and 3.
		int startDimension = (numDimensions == 3 ? 0 : 1);
		float[] array = m_series.getArray();

		int dat;
		float xp = 0;
		float yp = 0;
		float cp = 0;
		for (int xy = m_series.getBegin();
			 xy <= m_series.getEnd();
			 xy++) {

			// dat is the first float of element xy; begin and end are inclusive.
			dat = xy*numDimensions;
			for (int i=startDimension; i<m_series.getNumDimensions()-1; i += 2){
				// get x, y, c from array
				xp = array[dat+i+x];
				yp = array[dat+i+y];
				cp = array[dat+i+c];

				// Draw rect
				gl.glPushMatrix(); // matrix mode should be model view
				gl.glTranslatef(xp, yp, 0);
				gl.glScalef(m_scale, m_scale, 1);
				// The scheme maps the element's value to an RGB array, so m_colorScheme must be
				// set before drawing.
				gl.glColor3fv(m_colorScheme.getColor(cp));
				drawSquare();

				gl.glPopMatrix();
			}
		}
		gl.glPopAttrib();
		m_bNeedsRedraw = false;
	} //end of drawGL


	/**
	 * Draws the unit square, then a black square at 0.6 of that size on top. The 0.6 scale stays
	 * on the caller's matrix, while the color is restored by the attribute pop.
	 */
	public void drawTwoToneSquare(){
		drawSquare();
		gl.glScalef(0.6F, 0.6F, 1);
		gl.glPushAttrib (gl.GL_CURRENT_BIT);
		gl.glColor3f(0, 0, 0);
		drawSquare();
		gl.glPopAttrib();
	}


	public void drawSquare(){
		// unit square centered at the origin
		gl.glBegin(gl.GL_QUADS);
		gl.glVertex2f(-0.5F, -0.5F);
		gl.glVertex2f(-0.5F, 0.5F);
		gl.glVertex2f(0.5F, 0.5F);
		gl.glVertex2f(0.5F, -0.5F);
		gl.glEnd();
	}


	/**
	 * Only a change to the series marks a redraw; any subject still marks this element changed and
	 * notifies observers.
	 */
	public void update(GrObject subject, Object obj) {
		// only a change to the data series requires a redraw
		if (subject instanceof DataSeries) {
			m_bNeedsRedraw = true;
		}
		m_bHasChanged = true;
		notifyObservers();
	}

	//------------------------------------------------------------------------
	// helper methods to adjust the value of the element
	//------------------------------------------------------------------------
	public void setColor(float red, float green, float blue) {
		// Writes into the existing m_color array rather than replacing it.
		m_color[0] = red;
		m_color[1] = green;
		m_color[2] = blue;
	}

	public void setColor(float[] rgb) {
		setColor(rgb[0], rgb[1], rgb[2]);
	}

	public String toString() {
		return("GL Rectangle Animation: " + m_title);
	}
}
