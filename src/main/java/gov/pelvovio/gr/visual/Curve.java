package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.XyDataSeries;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * A curve is made by graphing a series of x,y data pairs.  Additional
 * data about how to draw the curve is contained in the class.
 *
 */
public abstract class Curve extends GraphicalElement
{
    /** The series this curve is based on. */
    protected XyDataSeries m_series = null;
    /** The reduced line series of points this curve is built from. */
    protected XyDataSeries m_reducedLineSeries = null;
    /** The reduced symbol series of points this curve is built from. */
    protected XyDataSeries m_reducedSymbolSeries = null;
    /** Contains indexes where the series is broken. */
    protected int[] m_breaks = null;
    /** The curve's color.  Format: {red, green, blue}. */
    protected float[] m_color = {0, 1, 0};
    /** The curve's drawing color.  Format: {red, green, blue}. */
    protected float[] m_drawColor = {0, 1, 0};
    /** The curve colors which can be selected. */
    protected float[][] m_colors = {{0, 1, 0}, {1, 0, 1}, {0, 1, 1}, {1, 1, 0}, {1, 1, 1}, {1, 0, 0}};
    /** Line pattern possibilities. */
    protected short[] m_linePatterns = {(short) 0x0000, (short) 0x0F0F, (short) 0x1111,
        (short) 0x060F, (short) 0x00FF, (short) 0x0101,
        (short) 0x1C47, (short) 0x3333, (short) 0x5555};
    /** The line pattern being used. */
    protected short m_linePattern = 0;
    /** Value from -1 (black) to 1 (white) for fading curve. */
    protected float m_bleach = 0;
    /** True if the user is editing the curve. */
    protected boolean m_bEditing = false;
    /** True if symbols should be displayed at the points. */
    protected boolean m_bShowSymbols = false;
    /** True if the lines should connect the points. */
    protected boolean m_bShowLine = true;
    /** True if the curve will be solid. */
    protected boolean m_bSolid = false;
    /** Index of 0=PIXEL, 1=PLUS, 2=X, 3=TICK, 4=HOLLOW_CIRCLE, 5=HOLLOW_SQUARE, ... , 13=FILL_DIAMOND. */
    protected int m_symbolIndex = 0;
    /** Size of the symbol in multiples of normal symbol size. */
    protected float m_symbolSize = 5;
    /** Draw the display as fast as possible. */
    protected boolean m_bQuickDraw = false;
    /** The width of the line in pixels. */
    protected float m_lineWidth = 1;
    /** True will print points. */
    protected boolean m_bDebugPointReduction = false;
    /** Tree icon for the curve. */
    public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/Curve.gif");

    /**
     * Constructor.
     */
    public Curve()
    {
        // Get defaults
        setDefaults("gov.pelvovio.gr.visual.Curve");
    }


    public Curve(Curve curve)
    {
        // The series is assigned before setProperties runs, so a "title" property forwarded by
        // setProperty reaches this series. The series object itself is shared with the source
        // curve, not copied.
        m_series = curve.getSeries();
        m_children.add(m_series);
        setProperties(curve.getProperties());
        // The reduced series are shared with the source curve as well. They are taken after
        // setProperties so nothing in the property pass replaces them.
        m_reducedLineSeries = curve.getReducedLineSeries();
        m_reducedSymbolSeries = curve.getReducedSymbolSeries();
    }


    /**
     * Constructor that takes a DataSeries as an argument.
     * @param series the DataSeries to use.
     */
    public Curve(XyDataSeries series)
    {
        // Unlike the no-argument constructor, this does not load defaults. The reduced series stay
        // null until setSeries is called.
        m_series = series;
        m_children.add(series);
    }


    /**
     * Gets the properties for this object to use in a property editor.
     * Adds the curve color ComboBox to the color color property.
     * @return a GrHashList with the property information.
     */
    public GrHashList getProperties()
    {
        // Old properties
        GrHashList properties = super.getProperties();

        // Alter title
        properties.remove("showTitle");
        ((GrProperty) properties.get("title")).value = getTitle();

        // Add new properties
        properties.put("showLine", new GrProperty(new Boolean(m_bShowLine), "Show Line"));
        properties.put("lineWidth", new GrProperty(new Float(m_lineWidth), "Line Width"));

        // Add line pattern pull down menu
        GrProperty propertyPattern = new GrProperty("", "Line Pattern");
        // Combo entries are matched to m_linePatterns by position, so namePattern and
        // m_linePatterns must keep the same order and length. A longer name list would index past
        // the end of m_linePatterns.
        JComboBox choicePattern = new JComboBox();
        String[] namePattern = {"Solid", "Dashed", "Dotted", "Dash Dot",
                                "Loose Dashed", "Loose Dotted", "Dash Dot Dash",
                                "Tight Dashed", "Tight Dotted"};
        for (int i = 0; i < namePattern.length; i++)
        {
            choicePattern.addItem(namePattern[i]);

            // The selection is chosen by comparing mask values. A mask set through
            // setLinePattern(short) that is not in the table selects nothing, and the property
            // value stays "".
            if (m_linePatterns[i] == m_linePattern)
            {
                choicePattern.setSelectedIndex(i);
                propertyPattern.value = namePattern[i];
            }
        }
        propertyPattern.component = choicePattern;
        properties.put("linePattern", propertyPattern);
        properties.put("showSymbols", new GrProperty(new Boolean(m_bShowSymbols),
            "Show Symbols"));

        properties.put("symbolSize", new GrProperty(new Float(m_symbolSize),
            "Symbol Size"));

        GrProperty symbolType = new GrProperty("", "Symbol Type");
        JComboBox symbolCombo = new JComboBox();
        // Positions 0 to 13 must match the meaning of m_symbolIndex. An index outside that range
        // leaves the symbol value as "".
        String[] symbols = {"Single Pixel", "Plus Sign", "X", "Tick Mark", "Hollow Circle",
                "Hollow Square", "Hollow Triangle Pointing Up", "Hollow Triangle Pointing Down",
                "Hollow Diamond", "Filled Circle", "Filled Square", "Filled Triangle Pointing Up",
                "Filled Triangle Pointing Down", "Filled Diamond"};
        for (int i = 0 ; i < symbols.length; i++)
        {
            symbolCombo.addItem(symbols[i]);
            if (m_symbolIndex == i)
            {
                symbolCombo.setSelectedIndex(i);
                symbolType.value = symbols[i];
            }
        }
        symbolType.component = symbolCombo;
        properties.put("symbolType", symbolType);

        // The editor reads the base color, not m_drawColor, so bleach never shows up in the edited
        // color.
        ColorProperty colorProp = new ColorProperty();
        colorProp.description = "Color";
        colorProp.setColor(m_color);
        properties.put("color", colorProp);

        // Bleach
        GrProperty bleach = new GrProperty(new Float(m_bleach), "Bleach");
        // Bleach is carried in the list so setProperties can apply it, but it is hidden from the
        // editor and never written out.
        bleach.display = false;
        bleach.save = false;
        properties.put("bleach", bleach);

        return properties;
    }


    /**
     * Sets the properties to the values given.  Used during property editor initialization.
     * @param properties the HashMap containing the properties.
     */
    public void setProperties(HashMap properties)
    {
        // Do super first
        super.setProperties(properties);

        // Loop through the properties
        String[] linePatternNames = {"solid", "dashed", "dotted", "dash dot",
                                     "loose dashed", "loose dotted", "dash dot dash",
                                     "tight dashed", "tight dotted"};

        String[] symbolNames = {"single pixel", "plus sign", "x", "tick mark", "hollow circle",
                "hollow square", "hollow triangle pointing up", "hollow triangle pointing down",
                "hollow diamond", "filled circle", "filled square", "filled triangle pointing up",
                "filled triangle pointing down", "filled diamond"};

        // Each key is handled inside its own try block. A bad value for one key is dropped and the
        // remaining keys are still applied.
        Set<String> keys = properties.keySet();
        for (String key : keys)
        {
            // Assume it's a grproperty
            Object obj = properties.get(key);
            try
            {
                if (obj instanceof GrProperty)
                {
                    GrProperty prop = (GrProperty) obj;

                    // If the value is not a string it is from a displayed class
                    if (prop.value instanceof String)
                    {
                        setProperty(key, (String) prop.value);
                    }

                    if (key.equals("showLine"))
                        m_bShowLine = (Boolean) prop.value;
                    if (key.equals("lineWidth"))
                        m_lineWidth = (Float) prop.value;
                    if (key.equals("showSymbols"))
                        m_bShowSymbols = (Boolean) prop.value;
                    if (key.equals("symbolSize"))
                        m_symbolSize = (Float) prop.value;
                    // A "color" entry must be a ColorProperty. Any other GrProperty throws on the
                    // cast and that key is skipped.
                    if (key.equals("color"))
                        setColor(((ColorProperty) prop).getColorArray());
                    if (key.equals("bleach"))
                    {
                        m_bleach = (Float) prop.value;
                        // The draw color depends on bleach, so it is recomputed as soon as bleach
                        // changes.
                        updateDrawColor();
                    }
                }

                // It's a string
                if (obj instanceof String)
                {
                    setProperty(key, (String) obj);
                }
            }
            catch (Exception e)
            {

            }
        }

        // Redraw, change and observer flags are set once after all keys are applied, not once per
        // key.
        m_bNeedsRedraw = true;
        m_bHasChanged = true;
        notifyObservers();
    }


    /**
     * Sets the properties to the values given.
     * @param key the name of the property.
     * @param value a parsable string with the property information.
     */
    public void setProperty(String key, String value)
    {
        // Do super first
        super.setProperty(key, value);

        // Handle Curve properties
        if (key.equals("showLine"))
        {
            // new Boolean gives true only for "true" in any letter case. Every other string,
            // including null, gives false.
            m_bShowLine = new Boolean(value).booleanValue();
        }
        if (key.equals("lineWidth"))
        {
            // A non-numeric string throws NumberFormatException out of this method.
            m_lineWidth = new Float(value).floatValue();
        }

        if (key.equals("linePattern"))
        {
            String[] linePatternNames = {"solid", "dashed", "dotted", "dash dot",
                "loose dashed", "loose dotted", "dash dot dash", "tight dashed",
                "tight dotted"};
            for (int i = 0; i < linePatternNames.length; i++)
            {
                // Matching ignores case and surrounding spaces. An unknown name leaves the current
                // pattern unchanged.
                if (value.trim().toLowerCase().equals(linePatternNames[i]))
                {
                    m_linePattern = m_linePatterns[i];
                    break;
                }
            }
        }
        // Set title
        if (key.equals("title") && (m_series != null))
        {
            // The title lives on the series, which is where getTitle reads it. With no series, the
            // title is dropped.
            m_series.setProperty("title", value);
        }
        if (key.equals("showSymbols"))
        {
            m_bShowSymbols = new Boolean(value).booleanValue();
        }
        if (key.equals("symbolSize"))
        {
            m_symbolSize = new Float(value).floatValue();
        }
        if (key.equals("symbolType"))
        {
            String[] symbolNames = {"single pixel", "plus sign", "x", "tick mark", "hollow circle",
                "hollow square", "hollow triangle pointing up", "hollow triangle pointing down",
                "hollow diamond", "filled circle", "filled square", "filled triangle pointing up",
                "filled triangle pointing down", "filled diamond"};
            for (int i = 0; i < symbolNames.length; i++)
            {
                // Matching ignores case and surrounding spaces. An unknown name keeps the current
                // symbol.
                if (value.trim().toLowerCase().equals(symbolNames[i]))
                {
                    m_symbolIndex = i;
                    break;
                }
            }
        }
        if (key.equals("color"))
        {
            // Set color
            setColor(ColorProperty.getColorArray(value));
        }
        if (key.equals("bleach"))
        {
            m_bleach = new Float(value).floatValue();
            updateDrawColor();
        }
        // This only marks a redraw. Observers are not notified here; setProperties does that.
        m_bNeedsRedraw = true;
    }


    /**
     * Adds the XyDataSeries to the list of data series used in this Curve.
     * @return true if it was accepted and added, false if it already exists.
     */
    public boolean add(GrObject object)
    {
        // Check for effigies
        while (object instanceof ObjectEffigy)
        {
            // Effigies may wrap other effigies, so unwrapping repeats until the real subject is
            // reached.
            ObjectEffigy effigy = (ObjectEffigy) object;
            object = effigy.getSubject();
        }

        // An object that is already a child is rejected, so the same series cannot be added twice.
        if (m_children.contains(object))
            return false;

        // A curve holds exactly one series. Adding one replaces the old series, and setSeries then
        // resets m_children to contain only the new one.
        if (object instanceof XyDataSeries)
        {
            // Clear the list first
            clear();

            super.add(object);
            setSeries((XyDataSeries) object);
            return true;
        }
        else
            return false;
    }


    public ImageIcon getTreeIcon()
    {
        return TREE_ICON;
    }


    /**
     * Sets the color to one of the colors in the m_colors array.
     * @param i Index of color in the m_colors array ( 0= green, 1=magenta,
     * 2=cyan, 3=yellow, 4=white, 5=red, ...)
     */
    public void setColor(int i)
    {
        // Check for i out of range
        if (i < 0 || i >= m_colors.length)
        {
            // Any out-of-range index falls back to entry 0, which is {0, 1, 0}.
            i = 0;
        }

        // m_color now refers to the table row itself, not a copy. Writing into m_color in place
        // would change that row of m_colors.
        m_color = m_colors[i];
        updateDrawColor();
    }


    /**
     * Sets the line pattern by using a value in the m_linePatterns array.
     * @param i the index in the m_linePatterns array
     */
    public void setLinePattern(int i)
    {
        if (i < 0 || i >= m_linePatterns.length)
        {
            // An out-of-range index falls back to the first mask, 0x0000.
            i = 0;
        }

        m_linePattern = m_linePatterns[i];
    }


    /**
     * Sets the show attribute to the boolean value given.
     * @param value true to show this graphical element, false to not show it.
     */
    public void setShow(boolean value)
    {
        m_bShow = value;
    }


    /**
     * Sets whether the curve should display symbols.
     * @param value true for showing symbols.
     */
    public void setShowSymbols(boolean value)
    {
        m_bShowSymbols = value;
    }


    /**
     * Gets the editing status.
     * @return true if the curve is being edited.
     */
    public boolean getEditing()
    {
        return m_bEditing;
    }


    /**
     * Sets the editing status to the boolean given.
     * @param editing true if the curve is being edited, false otherwise.
     */
    public void setEditing(boolean editing)
    {
        m_bEditing = editing;
    }


    /**
     * Should be overridden in child class.
     */
    public void draw()
    {
    }


    /**
     * Sets the limits of the curve.
     * @param domainMin the minimum of the domain to show.
     * @param domainMax the maximum of the domain to show.
     */
    public void setLimits(float domainMin, float domainMax)
    {
        m_series.setLimits(domainMin, domainMax);
    }


    /**
     * Makes the m_drawColor a function of bleach.  When bleach is <0 the color moves
     * towards black and when it's > 0 to white.
     */
    public void updateDrawColor()
    {
        // The draw color is written in place into its own array, separate from m_color. With
        // bleach 0 it is an exact copy of the base color.
        if (m_bleach == 0)
        {
            m_drawColor[0] = m_color[0];
            m_drawColor[1] = m_color[1];
            m_drawColor[2] = m_color[2];
        }

        if (m_bleach > 0)
        {
            // Move toward white
            for (int i = 0; i < 3; i++)
            {
                // Interpolates toward 1. For example, a component of 0.2 with bleach 0.5 gives 0.8
                // * 0.5 + 0.2 = 0.6, and bleach 1 gives 1.
                m_drawColor[i] = (1 - m_color[i]) * m_bleach + m_color[i];
            }
        }

        if (m_bleach < 0)
        {
            // Move toward black
            for (int i = 0; i < 3; i++)
            {
                // Scales toward 0. For example, a component of 0.8 with bleach -0.5 gives 0.8 *
                // -0.5 + 0.8 = 0.4, and bleach -1 gives 0.
                m_drawColor[i] = (m_color[i]) * m_bleach + m_color[i];
            }
        }
    }


    /**
     * Sets the color.
     * @param red red value.
     * @param green green value.
     * @param blue blue value.
     */
    public void setColor(float red, float green, float blue)
    {
        // A new array is allocated so the m_colors row that m_color may point to is not
        // overwritten. The values are not clamped.
        m_color = new float[3];
        m_color[0] = red;
        m_color[1] = green;
        m_color[2] = blue;
        updateDrawColor();
    }


    /**
     * Sets the color.
     * @param rgb an array of floats for red, green, and blue.
     */
    public void setColor(float[] rgb)
    {
        // rgb must have at least three elements. Any further elements are ignored.
        setColor(rgb[0], rgb[1], rgb[2]);
    }


    /**
     * Sets the line pattern mask value.
     * @param value 16 bit pattern mask.  0 is solid.  0x00FF is tight pattern.
     */
    public void setLinePattern(short value)
    {
        m_linePattern = value;
        // The solid flag follows the mask: only a zero mask counts as solid.
        if (m_linePattern == 0)
        {
            m_bSolid = true;
        }
        else
        {
            m_bSolid = false;
        }
    }


    /**
     * Sets the attributes for the curve.
     * @param list an ArrayList of the attributes.
     */
    public void setAttributes(List list)
    {
        int listSize = list.size();

        // The list must have exactly 10 entries. Order: r, g, b (Float), solid (String), showLine
        // (String), pattern index (Float), width (Float), showSymbols (String), symbol index
        // (Float), symbol size (Float). Any other size leaves the curve untouched.
        if (listSize != 10)
        {
            return;
        }

        m_color = new float[3];
        m_color[0] = ((Float) list.get(0)).floatValue();
        m_color[1] = ((Float) list.get(1)).floatValue();
        m_color[2] = ((Float) list.get(2)).floatValue();
        for (int i = 0; i < 3; i++)
        {
            // Each component is clamped to the range 0 to 1.
            if (m_color[i] < 0)
            {
                m_color[i] = 0;
            }

            if (m_color[i] > 1)
            {
                m_color[i] = 1;
            }
        }

        m_bSolid = Boolean.valueOf((String) list.get(3)).booleanValue();
        m_bShowLine = Boolean.valueOf((String) list.get(4)).booleanValue();
        // intValue truncates the Float, so 2.7 selects pattern 2. An index at or past the end
        // falls back to 0.
        int linePattern = ((Float) list.get(5)).intValue();
        if (linePattern >= m_linePatterns.length)
        {
            linePattern = 0;
        }
        m_linePattern = m_linePatterns[linePattern];
        m_lineWidth = ((Float) list.get(6)).floatValue();
        m_bShowSymbols = Boolean.valueOf((String) list.get(7)).booleanValue();

        // Something must stay visible, so turning off both line and symbols forces the line back
        // on.
        if (m_bShowLine == false && m_bShowSymbols == false)
        {
            m_bShowLine = true;
        }

        m_symbolIndex = ((Float) list.get(8)).intValue();
        m_symbolSize = ((Float) list.get(9)).floatValue();
        updateDrawColor();
    }


    /**
     * Returns the string identifying the curve.
     * @return a String describing this curve.
     */
    public String toString()
    {
        // Requires a series, because m_series is dereferenced without a null check.
        return "Curve: " + m_series.getTitle();
    }


    /**
     * Returns the minimum x or y value of the curve.
     * @param axis 0 or 1 for x or y respectively.
     */
    public float getMin(int axis)
    {
        return m_series.getMin(axis);
    }


    /**
     * Returns the maximum x or y value of the curve.
     * @param axis 0 or 1 for x or y respectively.
     */
    public float getMax(int axis)
    {
        return m_series.getMax(axis);
    }


    /**
     * Returns the minimum x or y value and maximum x or y value of the curve as a Point2D.Float.  Null if this curve is hidden.
     * @return a Point2D.Float containing the minimum x or y value in the x and the maximum x or y value in the y.
     * @param axis 0 or 1 for x or y respectively.
     */
    public Point2D.Float getBounds(int axis)
    {
        // Returns null for a hidden curve or one with no series, so callers computing axis extents
        // must skip null results.
        if (m_bShow == false || m_series == null)
            return null;

        // x holds the minimum and y holds the maximum for the requested axis.
        return new Point2D.Float(m_series.getMin(axis), m_series.getMax(axis));
    }


    /**
     * Returns the title of the curve.
     * @return the title of the curve or " " if there isn't one.
     */
    public String getTitle()
    {
        // With no series, the result is a single space rather than null.
        if (m_series != null)
            return m_series.getTitle();
        else
            return " ";
    }


    /**
     * Sets the curve title.
     * @param newValue the new title of the curve.
     */
    public void setTitle(String newValue)
    {
        if (m_series != null)
            m_series.setTitle(newValue);
    }


    /**
     * Gets the data series behind the curve.
     * @return the XyDataSeries behind this curve.
     */
    public XyDataSeries getSeries()
    {
        return m_series;
    }


    /**
     * Sets the data series.
     * @param value the new XyDataSeries to use.
     */
    public void setSeries(XyDataSeries value)
    {
        m_series = value;

        // Both reduced series restart as the full series until a reducer replaces them.
        m_reducedLineSeries = m_series;
        m_reducedSymbolSeries = m_series;

        // m_children ends up holding only this series, even if other children were added earlier.
        m_children.clear();
        m_children.add(value);
    }


    /**
     * Gets the reduced line data series behind the curve.
     * @return the reduced line XyDataSeries behind this curve.
     */
    public XyDataSeries getReducedLineSeries()
    {
        return m_reducedLineSeries;
    }


    /**
     * Sets the reduced line data series.
     * @param value the new reduced line XyDataSeries to use.
     */
    public void setReducedLineSeries(XyDataSeries value)
    {
        m_reducedLineSeries = value;
    }


    /**
     * Gets the reduced symbol data series behind the curve.
     * @return the reduced symbol XyDataSeries behind this curve.
     */
    public XyDataSeries getReducedSymbolSeries()
    {
        return m_reducedSymbolSeries;
    }


    /**
     * Sets the reduced symbol data series.
     * @param value the new reduced symbol XyDataSeries to use.
     */
    public void setReducedSymbolSeries(XyDataSeries value)
    {
        m_reducedSymbolSeries = value;
    }


    /**
     * Sets the integer array containing segment indexes.
     * @param value an integer array containing segment indexes.
     */
    public void setSegmentIndexes(int[] value)
    {
        // The array is stored by reference, not copied.
        m_breaks = value;
    }


    /**
     * Gets the show of the object.
     * @return true for showing this graphical element, false for not showing it.
     */
    public boolean getShow()
    {
        return m_bShow;
    }


    /**
     * Gets whether the curve should connect the points with a line.
     * @return true for showing line.
     */
    public boolean getShowLine()
    {
        return m_bShowLine;
    }


    /**
     * Sets whether the curve should connect the points with a line.
     * @param value true for drawing line, false otherwise.
     */
    public void setShowLine(boolean value)
    {
        m_bShowLine = value;
    }


    /**
     * Gets whether the curve should display symbols.
     * @return true for showing symbols.
     */
    public boolean getShowSymbols()
    {
        return m_bShowSymbols;
    }


    /**
     * Gets the index indicating the symbol to use.
     * @return integer where 0=PIXEL, 1=PLUS, 2=X, 3=TICK, 4=HOLLOW_CIRCLE, 5=HOLLOW_SQUARE, ... , 13=FILL_DIAMOND.
     */
    public int getSymbolIndex()
    {
        return m_symbolIndex;
    }


    /**
     * Sets the index in the list of available symbols.
     * @param value integer where 0=PIXEL, 1=PLUS, 2=X, 3=TICK, 4=HOLLOW_CIRCLE, 5=HOLLOW_SQUARE, ... , 13=FILL_DIAMOND.
     */
    public void setSymbolIndex(int value)
    {
        m_symbolIndex = value;
    }


    /**
     * Gets the size of the drawn symbol.
     * @return float number representing multiples of the normal symbol size.
     */
    public float getSymbolSize()
    {
        // A single-pixel symbol always reports size 1, whatever m_symbolSize holds.
        if (m_symbolIndex == 0)
        {
            return 1;
        }

        return m_symbolSize;
    }


    /**
     * Sets the size of the drawn symbol.
     * @param value a float number representing multiples of the normal symbol size.
     */
    public void setSymbolSize(float value)
    {
        m_symbolSize = value;
    }


    /**
     * Gets the color of the curve without bleach.
     * @return a float array containing {red, green, blue} with values from 0-1.
     */
    public float[] getColor()
    {
        // Returns a copy, so callers cannot change the curve's base color through the result.
        float[] color = new float[3];
        color[0] = m_color[0];
        color[1] = m_color[1];
        color[2] = m_color[2];
        return color;
    }


    /**
     * Gets the line pattern.
     * @return a short value ranging from 0-0xFFFF to represent 16 bits on & off.
     */
    public short getLinePattern()
    {
        return m_linePattern;
    }


    /**
     * Gets whether the line pattern is solid.
     * @return a boolean value that is true for a solid line, false otherwise.
     */
    public boolean getSolid()
    {
        return m_bSolid;
    }


    /**
     * Gets the line width.
     * @return the line width.
     */
    public float getLineWidth()
    {
        return this.m_lineWidth;
    }


    /**
     * Sets the line width.
     * @param value the line width.
     */
    public void setLineWidth(float value)
    {
        this.m_lineWidth = value;
    }


    /**
     * Gets the QuickDraw variable.
     * @return a boolean value that represents whether this curve should be quickly drawn or not.
     */
    public boolean getQuickDraw()
    {
        return this.m_bQuickDraw;
    }


    /**
     * Sets the QuickDraw attribute.
     * @param value true if this curve should be quickly drawn, false otherwise.
     */
    public void setQuickDraw(boolean value)
    {
        this.m_bQuickDraw = value;
    }


    /**
     * Sets a variable to print point information for debugging purposes.
     * @param value true if points should be printed, false otherwise.
     */
    public void setDebugPointReduction(boolean value)
    {
        m_bDebugPointReduction = value;
    }
}
