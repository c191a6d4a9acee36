/*
 * Stores a point as three float coordinates and exposes them through the property hash used by
 * other objects. getProperties adds "x", "y" and "z" to the parent's list, each wrapped with a
 * display label. setProperties accepts either GrProperty entries holding Float values or plain
 * strings, and passes the strings to setProperty, which parses them.
 */
package gov.pelvovio.gr.data;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;

import java.util.HashMap;
import java.util.Set;

/**
 *
 * <p>Title: Location</p>
 * <p>Description: Defines a location using x,y,z coordinates.  This class is currently undeveloped.</p>
 *
 */



public class Location extends GrObject
{
    /**
     * Holds the same element name that getXmlElementName returns as a literal.
     */
    static String XML_ELEMENT_NAME = "location";

    /*------------------------------------------------------------------------*/
    /*----------------------------- DATA MEMBERS -----------------------------*/

    protected float m_x = 0.0f;
    protected float m_y = 0.0f;
    protected float m_z = 0.0f;
    protected Location m_relativeTo = null;

    protected String m_name = "";
    protected String m_title = "";
    protected String m_code = "";



    /*------------------------------------------------------------------------*/
    /*-----------------------------  METHODS ---------------------------------*/

    public boolean add (GrObject obj) {

        boolean added = false;

        while (obj instanceof ObjectEffigy)
            obj = ((ObjectEffigy)obj).getSubject();

        return added;
    }

    public String getXmlElementName () {
        return "location";
    }




    public String toString () {

        return "Location";
    }




    public GrHashList getProperties () {

        GrHashList properties = super.getProperties();

        // Each coordinate is boxed as a Float, which is the type setProperties casts back from.
        properties.put("x", new GrProperty(new Float(m_x), "X Coordinate"));
        properties.put("y", new GrProperty(new Float(m_y), "Y Coordinate"));
        properties.put("z", new GrProperty(new Float(m_z), "Z Coordinate"));

        return properties;
    }




    public void setProperties (HashMap properties) {

        // The keys are cast to String without a check, so the map must use only string keys.
        for (String key : (Set<String>)properties.keySet()) {

            Object obj = properties.get(key);
            GrProperty props;
            if (obj instanceof GrProperty) {

                props = (GrProperty)obj;
                // A GrProperty under "x", "y" or "z" must hold a Float, or the cast throws
                // ClassCastException.
                if (key.equals("x"))
                    m_x = (float)(Float)props.value;

                if (key.equals("y"))
                    m_y = (float)(Float)props.value;

                if (key.equals("z"))
                    m_z = (float)(Float)props.value;
            }
            // String values are parsed through setProperty, so a property hash read from text and
            // one built by getProperties both set the coordinates.
            if (obj instanceof String)
                setProperty (key, (String)obj);
        }
    }




    /**
     * Keys other than "x", "y" and "z" are ignored, and a value that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public void setProperty(String key, String value) {

        if (key.equals("x"))
            m_x = Float.parseFloat(value);

        if (key.equals("y"))
            m_y = Float.parseFloat(value);

        if (key.equals("z"))
            m_z = Float.parseFloat(value);
    }
}
