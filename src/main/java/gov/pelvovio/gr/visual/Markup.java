package gov.pelvovio.gr.visual;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;
import gl4java.utils.glut.GLUTFunc;
import gl4java.utils.glut.fonts.GLUTFuncLightImplWithFonts;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.visual.gl.GlElement;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Any non-data item to be put on a graph or axis, e.g. text, image, symbol.
 * <p>
 * Note that the application can adjust the coordinate level used to
 * plot markups by changing the corresponding protected variables, m_xCoordinateLevel and
 * m_yCoordinateLevel, which are set by calling
 * setCoordinateLevels().  These levels can be changed by the user in most
 * Markup subclasses, so if the programmer wants to change them, he/she should
 * call setCoordinateLevels(), then call setUserChangeable(false).
 * <p>
 * @see PageOfScreenGraphs
 * @see Graph
 * @see LogicalAxis
 */
abstract public class Markup extends GraphicalElement implements GlElement {
    /**
     * x location of the item.  The units depend on the coordinate level.
     */
    public float x = 0;

    /**
     * y location of the item.  The units depend on the coordinate level.
     */
    public float y = 0;

    /**
     * Keeps track of whether this markup's coordinates can be changed by the user.
     * False to force it to use one system.
     */
    protected boolean m_bUserChangeable = true;

    /**
     * Levels of coordiate systems.
     * 0=pixels from left, 1=0 to 1 over outside width, 2=0 to 1 over inside width etc
     */
    protected String[] m_levelChoices = {
        "Graph Screen Pixels", "Graph 0 to 1",
        "Frame Interior 0 to 1", "Frame Interior User Space"
    };

    /** whether to do drawing quickly */
    protected boolean m_bQuickDraw = false;

    // OpenGL rendering elements
    protected GLDrawable gld = null;
    protected GLFunc gl = null;
    protected GLUFunc glu = null;
    /**
     * setOpenGL rebuilds glut whenever gl or glu change, so glut always wraps the current pair.
     */
    protected GLUTFunc glut = null;

    /**
     * Coordinate system for this markup to be drawn in.
     * 0=Graph pixels, 1=Graph 0 to 1, 2=Frame 0 to 1, 3=Frame user space.
     */
    protected int m_xCoordinateLevel = 0;
    /**
     * Levels index m_levelChoices and are cumulative: transformX and transformY apply every step
     * at or below the level. getProperties needs a level in 0..3 to select a combo item, and a
     * level above 3 transforms the same as 3.
     */
    protected int m_yCoordinateLevel = 0;

    /**
     * Rectangles needed to transform coordinates to desired coordinate system.
     */
    protected Rectangle2D.Double m_outer = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
    protected Rectangle2D.Double m_inner = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
    /**
     * All three rectangles start as unit squares, so every level transforms to the identity until
     * setRects is called.
     */
    protected Rectangle2D.Double m_innerUser = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);

    /** tree icon */
    public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/Markup.gif");

    /**
     * Get an array of properties, used by GUIs
     * @return list of properties this graph can set, or null if none.
     * Value is either a GrProperty or just a String.
     */
    public GrHashList getProperties() {
        // The superclass title entries are dropped because a markup does not offer them.
        GrHashList list = super.getProperties();
        list.remove("title");
        list.remove("showTitle");

        GrProperty prop = new GrProperty("", "X Coordinate Transformation", true, m_bUserChangeable, m_bUserChangeable);
        JComboBox combo = new JComboBox();
        for (int item = 0; item < m_levelChoices.length; item++) {
            combo.addItem(m_levelChoices[item]);
        }
        // Combo items are added in m_levelChoices order, so the level doubles as the item index;
        // setSelectedIndex throws IllegalArgumentException for a level outside 0..3.
        combo.setSelectedIndex(m_xCoordinateLevel);
        // The label, not the index, is stored; setProperties maps it back by matching it against
        // m_levelChoices.
        prop.value = combo.getItemAt(m_xCoordinateLevel);
        prop.component = combo;
        list.put("xCoordLevel", prop);

        prop = new GrProperty("", "Y Coordinate Transformation", true, m_bUserChangeable, m_bUserChangeable);
        combo = new JComboBox();
        for (int item = 0; item < m_levelChoices.length; item++) {
            combo.addItem(m_levelChoices[item]);
        }
        combo.setSelectedIndex(m_yCoordinateLevel);
        prop.value = combo.getItemAt(m_yCoordinateLevel);
        prop.component = combo;
        list.put("yCoordLevel", prop);

        prop = new GrProperty(new Float(x), "X", true, m_bUserChangeable, m_bUserChangeable);
        list.put("x", prop);
        prop = new GrProperty(new Float(y), "Y", true, m_bUserChangeable, m_bUserChangeable);
        list.put("y", prop);

        return list;
    }

    /**
     * Set the values of each property and redraw
     * @param map is hash map keyed on the same things as in getProperties.
     * Value is either a GrProperty or just a String.  GrProperty should only
     * be used to send blocks of text or other things that should be displayed
     * as a single thing.
     */
    public void setProperties(HashMap map) {
        super.setProperties(map);
        // Level entries carry a label string, and a label that matches no choice leaves the level
        // unchanged. The x and y entries must carry a Float, or the cast throws
        // ClassCastException.
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            Object value = map.get(key);
            if (value instanceof GrProperty) {
                GrProperty prop = (GrProperty)value;
                if (key.equals("xCoordLevel")) {
                    for (int item = 0; item < m_levelChoices.length; item++) {
                        if (((String)prop.value).equals(m_levelChoices[item])) {
                            m_xCoordinateLevel = item;
                        }
                    }
                }
                if (key.equals("yCoordLevel")) {
                    for (int item = 0; item < m_levelChoices.length; item++) {
                        if (((String)prop.value).equals(m_levelChoices[item])) {
                            m_yCoordinateLevel = item;
                        }
                    }
                }
                if (key.equals("x")) {
                    x = ((Float)prop.value).floatValue();
                }
                if (key.equals("y")) {
                    y = ((Float)prop.value).floatValue();
                }
            }
            // Plain string values go through setProperty, which parses the same keys from text.
            if (value instanceof String) {
                setProperty(key, (String)value);
            }
        }
        // Unlike setProperty, this also marks the object changed and notifies observers, once
        // after all keys are applied.
        m_bNeedsRedraw = true;
        m_bHasChanged = true;
        notifyObservers();
    }

    /**
     * Set the value of single property and don't redraw.  Must be overridden
     * by subclasses that have properties (but call super.setProperty first).
     *
     * @param type is any of the keys returned by getProperties
     * @param value is the value to set
     */
    public void setProperty(String type, String value) {
        // The superclass keys are applied first; a key matched there still falls through every
        // test below.
        super.setProperty(type, value);
        if (type.equals("xCoordLevel")) {
            for (int item = 0; item < m_levelChoices.length; item++) {
                if (value.equals(m_levelChoices[item])) {
                    m_xCoordinateLevel = item;
                }
            }
        }
        if (type.equals("yCoordLevel")) {
            for (int item = 0; item < m_levelChoices.length; item++) {
                if (value.equals(m_levelChoices[item])) {
                    m_yCoordinateLevel = item;
                }
            }
        }
        if (type.equals("x")) {
            // Text that is not a float throws NumberFormatException and leaves x unchanged.
            x = (new Float(value)).floatValue();
        }
        if (type.equals("y")) {
            y = (new Float(value)).floatValue();
        }
        m_bNeedsRedraw = true;
    }

    /**
     * Get the float bounds of the object in the specified axis direction, if any.
     * Must be overridden by subclasses that have bounds.
     * @param direction is 0 for x and 1 for y.
     * @return point with x value = minimum and y value = maximum, or null if none.
     */
    public Point2D.Float getBounds(int direction) {
        // A hidden markup adds nothing to axis ranges.
        if (!m_bShow) return null;

        // Only level 3 is in data units, so only such a position can widen an axis; it gives a
        // zero-width range with min equal to max.
        if (direction == 0 && m_xCoordinateLevel == 3) {
            return new Point2D.Float(x, x);
        } else if (direction == 1 && m_yCoordinateLevel == 3) {
            return new Point2D.Float(y, y);
        } else return null;
    }

    //--------------- OpenGL Methods ---------------

    /**
     * Set the shared OpenGL elements and create the GLUT if needed.
     * @param gld is the GLDrawable.
     * @param gl is the GLFunc element.
     * @param glu is the GLUFunc element.
     */
    public void setOpenGL(GLDrawable gld, GLFunc gl, GLUFunc glu) {
        // This is tested before the fields are overwritten, so glut is built on the first call and
        // rebuilt only for a new gl or glu; the same pair keeps the existing one.
        if (glut == null || gl != this.gl || glu != this.glu) {
            glut = new GLUTFuncLightImplWithFonts(gl, glu);
        }
        this.gld = gld;
        this.gl = gl;
        this.glu = glu;
    }

    /**
     * Draw the Markup with OpenGL.  Must be implemented by subclasses.
     */
    abstract public void drawGL();

    /**
     * Draw the Markup with PostScript.  Must be implemented by subclasses.
     * @param ps is the PostScript PrintWriter.
     */
    abstract public void drawPS(PrintWriter ps);

    /**
     * Set the rectangles associated with this graphs frame so that coordinates
     * can be transformed.
     * @param outer is the outer rectangle of the frame.
     * @param inner is the inner rectangle of the frame.
     * @param innerUser is the inner rectangle of the frame in user space.
     */
    public void setRects(Rectangle2D.Double outer, Rectangle2D.Double inner, Rectangle2D.Double innerUser) {
        // References are kept, not copies, so later changes the caller makes to these rectangles
        // move the markup. A null rectangle makes the transforms return 0.
        m_outer = outer;
        m_inner = inner;
        m_innerUser = innerUser;
    }

    /**
     * Set the coordinate levels to use for this markup.
     * @param xCoordinateLevel is the level to use for the x coordinate.
     * @param yCoordinateLevel is the level to use for the y coordinate.
     */
    public void setCoordinateLevels(int xCoordinateLevel, int yCoordinateLevel) {
        // No range check is made here; see m_xCoordinateLevel for the accepted range.
        m_xCoordinateLevel = xCoordinateLevel;
        m_yCoordinateLevel = yCoordinateLevel;
    }

    /**
     * Set whether this markup's coordinates can be changed to another system by
     * the user.
     * @param yes if the user can change the coordinate system.
     */
    public void setUserChangeable(boolean yes) {
        // This does not pin the current levels, so call it after setCoordinateLevels.
        m_bUserChangeable = yes;
    }

    /**
     * Transform an x coordinate to be appropriate for drawing.
     * @param x is the uncorrected coordinate.
     */
    public float transformX(float x) {
        // Each level falls through to the ones below it. Example at level 3 with innerUser x=10
        // width=20, inner x=0.1 width=0.8, outer x=50 width=400: x=15 gives (15-10)/20=0.25, then
        // 0.25*0.8+0.1=0.3, then 0.3*400+50=170.
        if (m_xCoordinateLevel >= 3) {
            // A missing rectangle yields 0 rather than a partly transformed value. A zero width
            // gives Infinity or NaN, not an exception.
            if (m_innerUser == null) return 0;
            else x = (float)((float)(x - m_innerUser.x) / m_innerUser.width);
        }
        if (m_xCoordinateLevel >= 2) {
            if (m_inner == null) return 0;
            else x = (float)((float)(x * m_inner.width) + m_inner.x);
        }
        if (m_xCoordinateLevel >= 1) {
            if (m_outer == null) return 0;
            else x = (float)((float)(x * m_outer.width) + m_outer.x);
        }
        return x;
    }

    /**
     * Transform a y coordinate to be appropriate for drawing.
     * @param y is the uncorrected coordinate.
     */
    public float transformY(float y) {
        // This is the same cascade as transformX, using y and height; no axis flip is applied
        // here.
        if (m_yCoordinateLevel >= 3) {
            if (m_innerUser == null) return 0;
            else y = (float)((float)(y - m_innerUser.y) / m_innerUser.height);
        }
        if (m_yCoordinateLevel >= 2) {
            if (m_inner == null) return 0;
            else y = (float)((float)(y * m_inner.height) + m_inner.y);
        }
        if (m_yCoordinateLevel >= 1) {
            if (m_outer == null) return 0;
            else y = (float)((float)(y * m_outer.height) + m_outer.y);
        }
        return y;
    }



    /**
     * Method to tell what kind of GrGraphic this is.
     * Used to modify the object tree.
     *
     * @return string of what kind of GrGraphic this is
     */
    public String toString() {
        return "Markup";
    }

    /**
     * Return the tree icon.
     * @return tree icon.
     */
    public ImageIcon getTreeIcon() {
        return TREE_ICON;
    }
}
