package gov.pelvovio.gr.visual;

import gl4java.utils.glut.fonts.GLUTBitmapFont;
import gl4java.utils.glut.fonts.data.glutBitmapHelvetica10;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrProperty;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Text not on an axis, e.g. title, footnotes, subtitles, extra axis labels.
 * <p>
 * @see Markup
 */
public class TextMarkup extends Markup {
    /** The text displayed */
    protected String m_text = "";

    /** OpenGl font. */
    protected GLUTBitmapFont m_glFont = new glutBitmapHelvetica10();

    /** OpenGl font selection */
    protected int m_fontIndex = 6;

    /** font choices */
    protected String[] m_fontChoices = {
        "glutBitmap8By13", "glutBitmap9By15",
        "glutBitmapHelvetica10", "glutBitmapHelvetica12",
        "glutBitmapHelvetica18", "glutBitmapTimesRoman10",
        "glutBitmapTimesRoman24"
    };

    /** PostScript font name */
    protected String m_psFont = "Helvetica-Bold";

    /** PostScript font size */
    protected float m_psFontSize = 8;

    /** text color */
    protected float m_color[] = {1, 1, 1};

    /** points to offset x when drawing in PostScript */
    public float xPointOffset = 0;

    /** points to offset y when drawing in PostScript */
    public float yPointOffset = 0;

    /** same as point offsets, but for when we are drawing on the screen */
    public float xScreenOffset = 0;

    /** same as point offsets, but for when we are drawing on the screen */
    public float yScreenOffset = 0;
		/** x Location justification.  0=left, 1=center, 2=right */
		public int xJustification = 0;

    /** tree icon */
    public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/TextMarkup.gif");

    /** Default constructor. */
    public TextMarkup() {
		    setDefaults("gov.pelvovio.gr.visual.TextMarkup");
    }

    /**
     * Get an array of properties, used by GUIs
     *
     * @return list of properties this object can set, or null if none.
     * Value is either a GrProperty or just a String.
     */
    public GrHashList getProperties() {
        GrHashList list = super.getProperties();
        list.remove("title");
        list.remove("showTitle");

        // m_text must not be null here, since new String(null) throws NullPointerException.
        list.put("text", new GrProperty(new String(m_text), "Text", m_bUserChangeable, m_bUserChangeable, m_bUserChangeable));

        GrProperty prop = new GrProperty("", "Screen Font");
        JComboBox combo = new JComboBox();
        for (int item = 0; item < m_fontChoices.length; item++) {
            combo.addItem(m_fontChoices[item]);
        }
        int item = 0;
        // This maps the number in m_fontIndex to its position in m_fontChoices and must stay the
        // inverse of the switch in setProperty. A number that matches no case selects item 0.
        switch (m_fontIndex) {
            case 3:
                item = 0;
                break;
            case 2:
                item = 1;
                break;
            case 6:
                item = 2;
                break;
            case 7:
                item = 3;
                break;
            case 8:
                item = 4;
                break;
            case 4:
                item = 5;
                break;
            case 5:
                item = 6;
                break;
        }
        combo.setSelectedIndex(item);
        prop.value = m_fontChoices[item];
        // the default font is not saved
        if (item == 2) {
            prop.save = false;
        }
        prop.component = combo;
        list.put("screenFont", prop);

        // The color entry is offered only while the user may change this markup.
        if (m_bUserChangeable) {
            ColorProperty cprop = new ColorProperty();
            cprop.description = "Color";
            cprop.setColor(m_color);
            list.put("color", cprop);
        }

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
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            Object value = map.get(key);
            if (value instanceof GrProperty) {
                GrProperty prop = (GrProperty)value;
                if (key.equals("text")) {
                    m_text = (String)prop.value;
                }
                if (key.equals("screenFont")) {
                    // The font goes through setProperty so that the font object and its number are
                    // updated together.
                    setProperty(key, (String)prop.value);
                }
                if (key.equals("color")) {
                    // The color entry must be a ColorProperty, or the cast throws
                    // ClassCastException.
                    m_color = ((ColorProperty)prop).getColorArray();
                }
            }
            if (value instanceof String) {
                setProperty(key, (String)value);
            }
        }
        m_bNeedsRedraw = true;
        m_bHasChanged = true;
        notifyObservers();
    }

    /**
     * Set the value of single property and don't redraw.
     *
     * @param type is any  of the keys returned by getProperties
     * @param value is the value to set
     */
    public void setProperty(String type, String value) {
        // Markup handles the coordinate levels and x and y; the keys below belong to this class.
        super.setProperty(type, value);
        if (type.equals("text")) {
            m_text = value;
        }
        if (type.equals("screenFont")) {
            for (int item = 0; item < m_fontChoices.length; item++) {
                if (value.equals(m_fontChoices[item])) {
                    try {
                        // The font class is loaded by name from the matching choice. Whether
                        // loading succeeds or fails, break ends the search at the first match. On
                        // failure the font and its number stay unchanged, and a name that matches
                        // no choice changes nothing.
                        Class clas = Class.forName("gl4java.utils.glut.fonts.data." + m_fontChoices[item]);
                        try {
                            m_glFont = (GLUTBitmapFont)clas.newInstance();
                            // drawGL selects the font by m_fontIndex, not by m_glFont, so this
                            // number must be set along with the object.
                            switch (item) {
                                case 0:
                                    m_fontIndex = 3;
                                    break;
                                case 1:
                                    m_fontIndex = 2;
                                    break;
                                case 2:
                                    m_fontIndex = 6;
                                    break;
                                case 3:
                                    m_fontIndex = 7;
                                    break;
                                case 4:
                                    m_fontIndex = 8;
                                    break;
                                case 5:
                                    m_fontIndex = 4;
                                    break;
                                case 6:
                                    m_fontIndex = 5;
                                    break;
                            }
                            break;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        if (type.equals("color")) {
            m_color = ColorProperty.getColorArray(value);
        }
        m_bNeedsRedraw = true;
    }

    //------------------- OpenGL Methods -------------------

    /**
     * Draw the text.
     */
    public void drawGL() {
        // setOpenGL must have run before drawing, or gl and glut are null.
        if (!m_bShow) return;

        gl.glPushMatrix();
        // save line and current attributes
        gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);
        gl.glColor3fv(m_color);

        // Screen offsets are added after the transform, so they are in drawing units whatever the
        // coordinate levels are.
        gl.glRasterPos2f(transformX(x) + xScreenOffset, transformY(y) + yScreenOffset);
        glut.glutBitmapString(m_fontIndex, m_text);

        // Pops happen in reverse order of the pushes; an unmatched push would grow the GL stacks
        // on every frame.
        gl.glPopAttrib();
        gl.glPopMatrix();
    }

    /**
     * Draw the Markup with PostScript.
     * @param ps is the PostScript PrintWriter.
     */
    public void drawPS(PrintWriter ps) {
        if (!m_bShow) return;
        ps.println("\n% Set the font for an annotation");

        // use the current font
        ps.println("/" + m_psFont + " findfont " + m_psFontSize + " scalefont setfont");

        // leftshow, centershow and rightshow are not PostScript operators, so the output must
        // define them earlier. Any justification other than 1 or 2 is shown left aligned.
        String justification = "leftshow";
        if (xJustification == 1) justification = "centershow";
        if (xJustification == 2) justification = "rightshow";
        // Point offsets are likewise added after the transform, in points.
        ps.println("(" + escapePs(m_text) + ") " + (transformX(x) + xPointOffset) + " " + (transformY(y) + yPointOffset) + " " + justification);
    }

    /** Escape characters that are special inside a PostScript string. */
    public static String escapePs(String text) {
        if (text == null) return null;
        // Backslashes are doubled first; doing so after the parentheses would double the escapes
        // just added. Example: a(b becomes a\(b, and a\b becomes a\\b.
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** Set the text. */
    public void setText(String text) {
        m_text = text;
    }

    /** Set the PostScript font name. */
    public void setPsFont(String font) {
        m_psFont = font;
    }

    /** Set the PostScript font size. */
    public void setPsFontSize(float size) {
        m_psFontSize = size;
    }

    /**
     * Method to tell what kind of object this is.  Used to modify the object tree.
     *
     * @return string of what kind of object this is
     */
    public String toString() {
        return "Text Markup:  " + m_text;
    }

    /**
     * Return the tree icon.
     * @return tree icon.
     */
    public ImageIcon getTreeIcon() {
        return TREE_ICON;
    }
}
