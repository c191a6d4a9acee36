/*
 * Collects default property values per class from SAX element events: each element's class comes
 * from its "class" attribute or, for dataseries, page and dim elements, from the element name, and
 * its other attributes become string properties. Elements of the same class merge into one map,
 * with later values overwriting earlier ones.
 */
package gov.pelvovio.gr;

import java.util.HashMap;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/** Handle reading config xml files.
  */
public class ConfigSAXHandler extends GrSAXHandler 
{
  /** Map from class name to a map of property names and values. */
  HashMap m_classPropMap = new HashMap();  

  public void startElement(String name, AttributeList atts)
    throws SAXException
  {
    try
    {
      String className = null;
      Object obj = null;

      if (atts != null)
      {
        className = atts.getValue("class");
      }

      if (className == null)
      {
        if (name.equals("dataseries"))
        {
          int dimensions = 0;

          // A numDimensions of 2 selects the XY series, and any other or missing value gives the
          // plain series. A non-numeric value throws and is caught below, so that element adds
          // nothing.
          String value = atts.getValue("numDimensions");
          if (value != null)
            dimensions = Integer.parseInt(value);

          if (dimensions == 2)
          {
            className = "gov.pelvovio.gr.data.XyDataSeries";
          }
          else
          {
            className = "gov.pelvovio.gr.data.DataSeries";
          }
        }

        if (className == null)
        {
          if (name.equals("page"))
          {
            className = "gov.pelvovio.gr.visual.gl.PageOfGlGraphs";
          }

          if (name.equals("dim"))
          {
            className = "gov.pelvovio.gr.data.DataDimension";
          }

          if (className == null)
          {
            // No class name found.  Dunno what this is...
            return;
          }
        }
      }

      // Two dim elements both setting "min" leave only the second value.
      HashMap props = (HashMap)m_classPropMap.get(className);

      if (props == null)
      {
        props = new HashMap();
        m_classPropMap.put(className, props);
      }
      // The properties from attributes are handled
      // generically by parsing attributes into a HashMap
      for (int i = 0; i < atts.getLength(); i++)
      {
        String att_name = atts.getName(i);
        if (!att_name.equals("class"))
        {
          props.put(att_name, atts.getValue(i));
        }
      }
    }
    catch (Throwable t)
    {
      // Errors are printed and parsing continues with the next element.
      t.printStackTrace();
    }
  }

  public HashMap getClassPropMap()
  {
    // Returns the handler's own map, not a copy.
    return m_classPropMap;
  }
}
