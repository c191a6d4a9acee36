/*
 * Draws a DataSeries as moving particle symbols with OpenGL, plus smaller, fainter copies at
 * earlier positions that act as trails. The first value of each series element is skipped and the
 * rest are read as x,y pairs, one pair per particle. Each drawGL call draws the stored earlier
 * ranges, oldest first, then the series' current begin..end range, and then records that range as
 * the newest trail. A particle's heading comes from comparing it with the same particle in the
 * range drawn just before, so drawParticles relies on m_lastBegin and m_lastEnd left by its
 * previous call. setOpenGL must supply the GL objects before drawGL runs, and Markup children are
 * drawn in each current particle's local frame.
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
import gov.pelvovio.gr.visual.ColorProperty;
import gov.pelvovio.gr.visual.ColorScheme;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.gr.visual.Markup;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * For animating particle motion. Any number of trails can be added, and
 * Markup elements can be added directly to the GlParticleAnimation object
 * to animate particle motion.
 */
public class GlParticleAnimation extends GraphicalElement implements GlElement {
	/**
	 * Set by setOpenGL; the drawing methods use gl without a null check, so setOpenGL must run
	 * first.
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
	
	/** Coloring scheme */
	protected ColorScheme m_colorScheme = null;

	/** Begin/end index pairs of previously drawn ranges, used as trails */
	protected ArrayList m_trailIndexes = new ArrayList();
	
	/** The number of trails to draw for each particle. */
	protected int m_numTrails = 20;

	/** Float between 0 and 1 indicating the size of trail particles */
	protected float m_trailScale = 1;

	/** Float between 0 and 1 indicating the opacity of trail particles */
	protected float m_trailAlpha = 1;

	/** Range drawn last, used to find each particle's previous position */
	protected int m_lastBegin = 0;
	/**
	 * Both are rewritten at the end of every drawParticles call, trail draws included, so they
	 * always describe whichever range was drawn immediately before.
	 */
	protected int m_lastEnd = 0;

	/** Direction in degrees that each particle is moving */
	double[] m_theta = {0, 0, 0, 0};

	/** True while the current positions (not trails) are being drawn */
	protected boolean m_bDrawingCurrent = false;
	
	/** The type of symbol used to represent the particles */
	protected int m_symbolIndex = 0;
	
	/** Icon to display for object in tree */
	public static ImageIcon TREE_ICON = new ImageIcon(
		System.getProperty("gov.pelvovio.gr.grhome") +
		"/res/GrObject/GlParticleAnimation.gif");

	/**
	 * Constructs an GrObject with default values.
	 */
	public GlParticleAnimation() {
		setDefaults("gov.pelvovio.gr.visual.gl.GlParticleAnimation");
	}

	public GlParticleAnimation(DataSeries data) {
		setDefaults("gov.pelvovio.gr.visual.gl.GlParticleAnimation");
		add(data);
	}

	/**
	 * Unwraps ObjectEffigy wrappers to the real subject and rejects objects already held. A
	 * DataSeries replaces the current series, and a Markup becomes an extra child drawn with each
	 * current particle; anything else returns false.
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
			// m_theta is indexed by the pair offset i (1, 3, ...), so it needs numDimensions-1
			// slots; e.g. 5 values per element gives length 4, with angles stored at 1 and 3.
			m_theta = new double[m_series.getNumDimensions()-1];
			return(true);
		} else if (child instanceof Markup) {
			super.add(child);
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
		String[] choices = {"Two Tone Square", "Square", "Two Tone Fish",
			"Fish"};
		// The order of choices matches the cases of the switch in drawParticles; prop.value stays
		// "" if m_symbolIndex matches none.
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
		gprops.put("numTrails", new GrProperty(new Integer(m_numTrails),
			"Number of Trailers"));
		return(gprops);
	}

	/**
	 * Typed GrProperty values for scale (Float) and numTrails (Integer) are read directly. Other
	 * GrProperty string values and plain String values go through setProperty, and observers are
	 * notified once at the end.
	 */
	public void setProperties(HashMap gprops) {
		super.setProperties(gprops);
		Object value;
		for (Iterator it = gprops.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			value = gprops.get(key);
			if (value instanceof GrProperty) {
				GrProperty property = (GrProperty) value;
				if (key.equals("scale")) {
					m_scale = ((Float) property.value).floatValue();
				} else if (key.equals("numTrails")) {
					m_numTrails = ((Integer) property.value).intValue();
					// Shrinking the trail count drops the oldest begin/end pairs from the front;
					// e.g. 20 stored pairs and a new count of 5 removes the first 15.
					while (m_trailIndexes.size() > m_numTrails*2) {
						m_trailIndexes.remove(0);
						m_trailIndexes.remove(0);
					}
				} else if (property.value instanceof String) {
					setProperty(key, (String) property.value);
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
	 * An unknown symbolType leaves m_symbolIndex unchanged, and non-numeric scale or numTrails
	 * text throws NumberFormatException.
	 */
	public void setProperty(String propertyName, String value) {
		super.setProperty(propertyName, value);
		if (propertyName.equals("scale")) {
			m_scale = Float.parseFloat(value);
		} else if (propertyName.equals("symbolType")) {
			String[] choices = {"two tone square", "square", "two tone fish",
				"fish"};
			for (int i = 0; i < choices.length; i++) {
				if (value.trim().toLowerCase().equals(choices[i])) {
					m_symbolIndex = i;
					break;
				}
			}
		} else if (propertyName.equals("color")) {
			m_color = ColorProperty.getColorArray(value);
		} else if (propertyName.equals("numTrails")) {
			m_numTrails = Integer.parseInt(value);
			while (m_trailIndexes.size() > m_numTrails*2) {
				m_trailIndexes.remove(0);
				m_trailIndexes.remove(0);
			}
		}
	}

	public ImageIcon getTreeIcon() {
		return(TREE_ICON);
	}

	/**
	 * Returns the series' minimum as x and maximum as y for that dimension, or null while hidden.
	 */
	public Point2D.Float getBounds(int dimension) {
		if (m_bShow && m_series != null) {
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
	 * calls to draw the particle animation.
	 */
	public void drawGL() {
		if (m_bShow == false) {
			return;
		}
		
		// Trails are drawn before the current positions so the current particles land on top;
		// Markup children are drawn only while this flag is true.
		m_bDrawingCurrent = false;
		int numTrails = m_trailIndexes.size()/2;
		Integer begin;
		Integer end;
		int trailNum = 1;
		for (Iterator it = m_trailIndexes.iterator(); it.hasNext(); trailNum++){
			begin = (Integer) it.next();
			// An odd-length list has no end for its last begin, so that entry is skipped.
			if (!it.hasNext()) {
				break;
			}
			end = (Integer) it.next();
			// Alpha and size grow with trailNum. With 4 stored trails, the oldest gets alpha 0.075
			// and scale 0.2, and the newest gets 0.3 and 0.8.
			m_trailAlpha = ((float) trailNum)/numTrails*0.3F;
			m_trailScale = ((float) trailNum)/numTrails*0.8F;
			drawParticles(begin.intValue(), end.intValue());
		}
		m_trailAlpha = 1;
		m_trailScale = 1;
		m_bDrawingCurrent = true;
		drawParticles(m_series.getBegin(), m_series.getEnd());
		// The range just drawn becomes the newest trail, and the oldest pairs are trimmed so at
		// most m_numTrails remain; with m_numTrails 0 the list empties again.
		m_trailIndexes.add(new Integer(m_series.getBegin()));
		m_trailIndexes.add(new Integer(m_series.getEnd()));
		while (m_trailIndexes.size() > m_numTrails*2) {
			m_trailIndexes.remove(0);
			m_trailIndexes.remove(0);
		}
	} //end of drawGL


	public void drawParticles(int begin, int end) {
		// glPopAttrib at the end restores point smoothing, blending and the current color for
		// later drawing.
		gl.glPushAttrib(gl.GL_LINE_BIT |
			gl.GL_CURRENT_BIT |
			gl.GL_ENABLE_BIT);
		gl.glEnable(gl.GL_POINT_SMOOTH);
		gl.glEnable(gl.GL_BLEND);
		gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);

		int x = 0;   // the index of the time or x coordinate in a data element
		int y = 1;   // the index of the y coordinate in a data element
		int numDimensions = m_series.getNumDimensions();

		float[] array = m_series.getArray();
		int yxp;
		int yxm;
		float xp = 0;
		float yp = 0;
		// begin and end are inclusive element indexes; yxm is the first float of element yxm2 in
		// the flat array.
		for (int yxm2 = begin; yxm2 <= end; yxm2++) {
			yxm =  yxm2*numDimensions;
			yxp = yxm;
			// this is if particles are being trailed
			if (m_lastEnd - m_lastBegin==end-begin && m_lastBegin!=begin) {
				yxp -= (begin-m_lastBegin)*numDimensions;
			}

			// calculate direction of motion from the previous position
			for (int i=1; i<numDimensions-1; i += 2) {
				xp = array[yxm+i + x];
				yp = array[yxm+i + y];
				// With no earlier range to compare against, the angle from the last call stays in
				// m_theta.
				if (yxp != yxm) {
					m_theta[i] = Math.atan2(yp-array[yxp+i+y], xp-array[yxp+i+x]);
					// glRotatef takes degrees, so the radians from atan2 are converted.
					m_theta[i] *= 180/Math.PI;
				}

				gl.glPushMatrix();    // matrix mode should be model view
				gl.glTranslatef(xp, yp, 0);
				// Rotation applies only once add has sized m_theta to the series; the default
				// 4-slot array with the default 4-value series leaves symbols unrotated.
				if (m_theta.length == numDimensions-1) {
					gl.glRotatef((float) m_theta[i], 0, 0, 1);
				}
				gl.glScalef(m_scale, m_scale, 1);
				gl.glColor4f(m_color[0], m_color[1], m_color[2], m_trailAlpha);
				switch (m_symbolIndex) {
					case 0:
						drawTwoToneSquare();
						break;
					case 1:
						drawSquare();
						break;
					case 2:
						drawTwoToneFish();
						break;
					case 3:
						drawFish();
						break;
					default:
						drawTwoToneSquare();
				}
				// Markups are drawn inside this particle's pushed matrix, so they follow its
				// translation, rotation and scale, including any scaling the symbol routine left
				// on the matrix.
				if (m_bDrawingCurrent) {
					Iterator it = m_children.iterator();
					while (it.hasNext()) {
						GrObject child = (GrObject) it.next();
						if (child instanceof Markup) {
							Markup markup = (Markup) child;
							markup.setOpenGL(gld, gl, glu);
							markup.drawGL();
						}
					}
				}
				gl.glPopMatrix();
			}
		}
		gl.glPopAttrib();
		// Recorded for the next call's direction comparison.
		m_lastBegin = begin;
		m_lastEnd = end;
		m_bNeedsRedraw = false;
	} //end of drawParticles


	/**
	 * drawSquare scales by m_trailScale each time and matrix scales accumulate, so the black inner
	 * square ends up 0.6 times m_trailScale squared. That is 0.6 for current particles and 0.384
	 * for a trail at scale 0.8.
	 */
	public void drawTwoToneSquare(){
		drawSquare();
		gl.glScalef(0.6F, 0.6F, 1);
		// Saves the current color so the particle color returns after the black inner square.
		gl.glPushAttrib (gl.GL_CURRENT_BIT);
		gl.glColor4f(0, 0, 0, m_trailAlpha);
		drawSquare();
		gl.glPopAttrib();
	}

	/**
	 * The body spans -0.5 to 0.5 along x, so after the rotation by m_theta the +x end leads in the
	 * direction of travel.
	 */
	public void drawFish() {
		gl.glScalef(m_trailScale, m_trailScale, 1);
		gl.glBegin(gl.GL_TRIANGLES);
		gl.glVertex2f(-0.15F, 0);
		gl.glVertex2f(-0.25F, 0.092F);
		gl.glVertex2f(-0.25F, -0.092F);
		gl.glVertex2f(0.2F, -0.05F);
		gl.glVertex2f(0.1F, -0.05F);
		gl.glVertex2f(0.05F, -0.15F);
		gl.glVertex2f(0.2F, 0.05F);
		gl.glVertex2f(0.1F, 0.05F);
		gl.glVertex2f(0.05F, 0.15F);
		gl.glEnd();
		gl.glBegin(gl.GL_TRIANGLE_FAN);
		gl.glVertex2f(-0.5F, 0);
		gl.glVertex2f(-0.2F, -0.04F);
		gl.glVertex2f(0.4F, -0.096F);
		gl.glVertex2f(0.5F, 0);
		gl.glVertex2f(0.4F, 0.096F);
		gl.glVertex2f(-0.2F, 0.04F);
		gl.glEnd();
	}

	/**
	 * The black overlay is drawn in the frame drawFish already scaled by m_trailScale, so it
	 * shrinks along with the fish.
	 */
	public void drawTwoToneFish() {
		drawFish();
		gl.glPushAttrib (gl.GL_CURRENT_BIT);
		gl.glColor4f(0, 0, 0, m_trailAlpha);
		gl.glBegin(gl.GL_TRIANGLES);
		gl.glVertex2f(-0.16F, 0);
		gl.glVertex2f(-0.237F, 0.06F);
		gl.glVertex2f(-0.237F, -0.06F);
		gl.glVertex2f(0.2F, -0.033F);
		gl.glVertex2f(0.1F, -0.096F);
		gl.glVertex2f(0.12F, -0.033F);
		gl.glVertex2f(0.2F, 0.033F);
		gl.glVertex2f(0.1F, 0.096F);
		gl.glVertex2f(0.12F, 0.033F);
		gl.glEnd();
		gl.glBegin(gl.GL_TRIANGLE_FAN);
		gl.glVertex2f(-0.42F, 0);
		gl.glVertex2f(-0.2F, -0.03F);
		gl.glVertex2f(0.38F, -0.048F);
		gl.glVertex2f(0.43F, 0);
		gl.glVertex2f(0.38F, 0.048F);
		gl.glVertex2f(-0.2F, 0.03F);
		gl.glEnd();
		gl.glPopAttrib();
	}

	/**
	 * The m_trailScale scaling stays on the matrix for whatever the caller draws next.
	 */
	public void drawSquare(){
		gl.glScalef(m_trailScale, m_trailScale, 1);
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
		return("GL Particle: " + m_title);
	}
}
