package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.util.HashMap;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * A color scheme that computes each color component from a value
 * using a per-component offset and range.
 *
 */
public class FormulaColorScheme extends GrObject implements ColorScheme
{
    /**
     * Each component is computed as (value - offset) / range. For example, value 50 with offset 0
     * and range 100 gives 0.5.
     */
    protected float[] m_offset = {0, 0, 0};
    protected float[] m_range = {100, 100, 100};
    protected float m_bleach = 0;
    public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/FormulaColorScheme.gif");


    /**
     * Constructor.
     */
    public FormulaColorScheme()
    {
        // Get defaults
        setDefaults("gov.pelvovio.gr.visual.FormulaColorScheme");
    }


    /**
     * The copy goes through the property list, so only the offsets, ranges, bleach and super's
     * properties are carried over.
     */
    public FormulaColorScheme(FormulaColorScheme scheme)
    {
        setProperties(scheme.getProperties());
    }



    /**
     * Returns a color from a value.
     * @param value the value used to select the color.
     * @return A color value as a float array with range 0-1 in the order {red, green, blue}.
     */
    public float[] getColor(float value)
    {
        float[] color = new float[3];
        for (int i = 0; i < 3; i++)
        {
            // Results are not clamped: value 150 with offset 0 and range 100 gives 1.5. Because
            // this is float division, a range of 0 yields infinity or NaN instead of throwing.
            color[i] = (value - m_offset[i]) / m_range[i];
        }

        
        // Only positive bleach is applied. Zero or negative bleach leaves the computed color as it
        // is. For example, a component of 0.5 with bleach 0.5 gives 0.5 * 0.5 + 0.5 = 0.75.
        if (m_bleach > 0)
        {
            // Move toward white
            for (int i = 0; i < 3; i++)
            {
                color[i] = (1 - color[i]) * m_bleach + color[i];
            }
        }

        return color;
    }




    /**
     * Returns a String describing the ColorScheme
     * @return a String describing the ColorScheme
     */
    public String toString()
    {
        return "Formula Color Scheme";
    }


    public ImageIcon getTreeIcon()
    {
        return TREE_ICON;
    }


    /**
     * Gets the properties for this object to use in a property editor.
     * @return a GrHashList with the property information.
     */
    public GrHashList getProperties()
    {
        GrHashList properties = super.getProperties();

        properties.put("redOffset", new GrProperty(new Float(m_offset[0]), "Red Offset"));
        properties.put("redRange", new GrProperty(new Float(m_range[0]), "Red Range"));

        properties.put("greenOffset", new GrProperty(new Float(m_offset[1]), "Green Offset"));
        properties.put("greenRange", new GrProperty(new Float(m_range[1]), "Green Range"));

        properties.put("blueOffset", new GrProperty(new Float(m_offset[2]), "Blue Offset"));
        properties.put("blueRange", new GrProperty(new Float(m_range[2]), "Blue Range"));

        properties.put("bleach", new GrProperty(new Float(m_bleach), "Bleach (0-1)"));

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
        Set<String> keys = properties.keySet();
        for (String key : keys)
        {
            // Assume it's a grproperty
            Object obj = properties.get(key);
            // A GrProperty value must be a Float. Any other type throws ClassCastException, which
            // is not caught here.
            if (obj instanceof GrProperty)
            {
                GrProperty prop = (GrProperty) obj;

                if (key.equals("redOffset"))
                    m_offset[0] = (Float) prop.value;
                if (key.equals("greenOffset"))
                    m_offset[1] = (Float) prop.value;
                if (key.equals("blueOffset"))
                    m_offset[2] = (Float) prop.value;

                if (key.equals("redRange"))
                    m_range[0] = (Float) prop.value;
                if (key.equals("greenRange"))
                    m_range[1] = (Float) prop.value;
                if (key.equals("blueRange"))
                    m_range[2] = (Float) prop.value;

                if (key.equals("bleach"))
                    m_bleach = (Float) prop.value;

            }

            // It's a string
            if (obj instanceof String)
            {
                String value = (String) obj;

                if (key.equals("redOffset"))
                    m_offset[0] = Float.parseFloat(value);
                if (key.equals("greenOffset"))
                    m_offset[1] = Float.parseFloat(value);
                if (key.equals("blueOffset"))
                    m_offset[2] = Float.parseFloat(value);

                if (key.equals("redRange"))
                    m_range[0] = Float.parseFloat(value);
                if (key.equals("greenRange"))
                    m_range[1] = Float.parseFloat(value);
                if (key.equals("blueRange"))
                    m_range[2] = Float.parseFloat(value);

                if (key.equals("bleach"))
                    m_bleach = Float.parseFloat(value);
            }
        }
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

        // Only the seven offset, range and bleach keys are handled here. All other keys are left
        // to the superclass.
        if (key.equals("redOffset"))
            m_offset[0] = Float.parseFloat(value);
        if (key.equals("greenOffset"))
            m_offset[1] = Float.parseFloat(value);
        if (key.equals("blueOffset"))
            m_offset[2] = Float.parseFloat(value);

        if (key.equals("redRange"))
            m_range[0] = Float.parseFloat(value);
        if (key.equals("greenRange"))
            m_range[1] = Float.parseFloat(value);
        if (key.equals("blueRange"))
            m_range[2] = Float.parseFloat(value);

        if (key.equals("bleach"))
            m_bleach = Float.parseFloat(value);

    }
}
