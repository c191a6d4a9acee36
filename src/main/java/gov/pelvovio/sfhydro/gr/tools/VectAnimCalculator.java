package gov.pelvovio.sfhydro.gr.tools;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.Location;
import gov.pelvovio.gr.tools.TimeMarker;
import gov.pelvovio.gr.visual.gl.GlVectorAnimation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The VectAnimCalculator class
 * 
 * <p>Converts direction/speed data series into a vector field animation.</p>
 */
public class VectAnimCalculator extends GrObject implements ActionListener
{
	/**
	 * The index of the channel in an input data series that
	 * represents vector direction, in degrees.
	 */
	protected int m_dirChannel = 1;
	
	/**
	 * The index of the channel in an input data series that
	 * represents vector speed.
	 */
	protected int m_speedChannel = 2;
	
	/**
	 * The icon for the tree view of a VectAnimCalculator object
	 */
	public static ImageIcon TREE_ICON =
		new ImageIcon (System.getProperty ("gov.pelvovio.gr.grhome") +
			"/res/GrObject/VectorAnimCalculator.gif");

	/**
	 * Constructor. Sets defaults.
	 */
	public VectAnimCalculator()
	{
		setDefaults ("gov.pelvovio.sfhydro.gr.tools.VectAnimCalculator");
	}

	/**
	 * Adds a child, unwrapping any effigies to their subjects first.
	 *
	 * @param obj GrObject to add
	 * @return boolean indicating success or failure.
	 */
	public boolean add (GrObject obj)
	{
		// Effigies can wrap other effigies, so unwrap until the real subject is reached; the
		// subject, not the wrapper, becomes the child.
		while (obj instanceof ObjectEffigy) {
			obj = ((ObjectEffigy)obj).getSubject();
		}
		return super.add(obj);
	}

	/**
	 * Gets a list of the properties of this object for display to the user.
	 * See GrObject.getProperties().
	 *
	 * @return GrHashList containing GrProperties
	 */
	public GrHashList getProperties()
	{
		GrHashList list = super.getProperties();
		list.put ("dirChan",
			  new GrProperty (new Integer (m_dirChannel),
			  	"Direction Channel"));
		list.put ("speedChan",
			  new GrProperty (new Integer (m_speedChannel),
			  	"Speed Channel"));
		return list;
	}

	/**
	 * Set the properties of this object to the values specified.
	 * See GrObject.setProperties().
	 *
	 * @param properties HashMap containing GrProperties
	 */
	public void setProperties (HashMap properties)
	{
		super.setProperties (properties);

		// Set individual properties
		Set keys = properties.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Object obj = properties.get (key);
			if (obj instanceof GrProperty) {
				GrProperty prop = (GrProperty) obj;
				// The value must be an Integer here; any other type throws ClassCastException.
				if (key.equals ("dirChan")) m_dirChannel =
					((Integer)prop.value).intValue();
				if (key.equals ("speedChan")) m_speedChannel =
					((Integer)prop.value).intValue();
			}
		}
	}

	/**
	 * Sets a property based on a key and a value.
	 *
	 * @param key String identifying property
	 * @param value String value of property
	 */
	public void setProperty (String key, String value)
	{
		super.setProperty (key, value);
		// A value that is not a whole number throws NumberFormatException.
		if (key.equals ("dirChan")) m_dirChannel =
			Integer.parseInt (value);
		if (key.equals ("speedChan")) m_speedChannel =
			Integer.parseInt (value);
	}

	/**
	 * Returns the ImageIcon used to represent a VectAnimCalculator in the
	 * tree view
	 *
	 * @return ImageIcon
	 */
	public ImageIcon getTreeIcon()
	{
		return TREE_ICON;
	}

	/**
	 * Builds a (time, x, y, angle, speed) series from the child data series
	 * and feeds it to a vector animation and a time marker, creating them
	 * if needed.
	 */
	public void recalculate()
	{
		// Five values per row: time, x, y, angle, speed.
		DataSeries result = new DataSeries (5);
		
		// Children are added only after each search loop ends, since adding inside a loop would
		// change the list being iterated.
		for (GrObject obj : (List<GrObject>) m_children) {
			if (obj instanceof DataSeries) {
				DataSeries ds = (DataSeries)obj;

				// Find the location of the series, if specified
				double xOffset = 0.0;
				double yOffset = 0.0;
				// Without a Location child the series is placed at 0,0.
				Enumeration enumer = ds.children();
				while (enumer.hasMoreElements()) {
					GrObject tmp = (GrObject)enumer.nextElement();
					if (tmp instanceof Location) {
						Location loc = (Location)tmp;
						GrHashList properties =
							loc.getProperties();
						// The Location's x and y must be Float properties. The fixed amounts
						// subtracted here shift every row of this series by the same offset.
						xOffset =
							(double)((Float)((GrProperty)
							properties.get ("x")).
							value).floatValue() -
							600000;
						yOffset =
							(double)((Float)((GrProperty)
							properties.get ("y")).
							value).floatValue() -
							4200000;
						// Only the first Location found is used.
						break;
					}
				}
			
				int count = ds.getCount();
				int dim = ds.getNumDimensions();
				float[] data = ds.getArray();
				float[] newdata = new float[count * 5];
				for (int i = 0; i < count; ++i) {
					// Channel 0 of the input is taken as time.
					newdata[i * 5 + 0] = data[i * dim];
					newdata[i * 5 + 1] = (float)xOffset;
					newdata[i * 5 + 2] = (float)yOffset;
					// The direction becomes 90 minus its value, so 0 becomes 90, 90 becomes 0 and
					// 270 becomes -180. Both channel indexes must be below dim, or the read goes
					// past the row.
					newdata[i * 5 + 3] = -(data[i * dim + m_dirChannel] - 90);
					newdata[i * 5 + 4] = data[i * dim + m_speedChannel];
				}
				// Each DataSeries child replaces the whole array and title, so only the last one
				// processed remains in the result.
				result.setArray (newdata);
				result.setTitle(ds.getTitle());
			}
		}
		
		// An existing animation is reused so repeated calculations do not create more.
		GlVectorAnimation anim = null;
		for (GrObject obj : (List<GrObject>) m_children) {
			if (obj instanceof GlVectorAnimation) {
				anim = (GlVectorAnimation)obj;
				break;
			}
		}
		if (anim == null) {
			anim = new GlVectorAnimation();
			add(anim);
		}
		// A new result object is added on every call.
		anim.add (result);
		anim.setProperty("title", result.getTitle());
		
		TimeMarker marker = null;
		for (GrObject obj : (List<GrObject>) m_children) {
			if (obj instanceof TimeMarker) {
				marker = (TimeMarker)obj;
				break;
			}
		}
		if (marker == null) {
			marker = new TimeMarker();
			add(marker);
		}
		marker.add (result);
	}

	public void update (GrObject obj, Object obj2)
	{
	}

	/**
	 * Returns commands for the Edit menu, for this object.
	 *
	 * @return JMenuItem to be added to edit menu
	 */
	public JMenuItem getMenuCommands()
	{
		JMenu menu = new JMenu ("Vector Field Animation Calculator");
		JMenuItem item;

		item = new JMenuItem ("Calculate");
		item.addActionListener (this);
		menu.add (item);

		return menu;
	}

	public void actionPerformed (ActionEvent e) 
	{
		JMenuItem item = (JMenuItem)e.getSource();
		// Matched by label text, so this must stay equal to the item created in getMenuCommands.
		if (item.getText().equals ("Calculate")) {
			recalculate();
		}
	}

	/**
	 * String representation for the tree view.
	 *
	 * @return String representation
	 */
	public String toString()
	{
		return "Vector Field Animation Calculator";
	}
}
