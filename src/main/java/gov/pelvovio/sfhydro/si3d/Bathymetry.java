package gov.pelvovio.sfhydro.si3d;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrObjectContainer;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.Location;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.sfhydro.si3d.gl.GlBathymetryGrid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The Bathymetry class
 *
 * <p>This container holds bathymetry data itself as a DataSeries, plus grids
 * for display in 2d and 3d.</p>
 */
public class Bathymetry extends GrObject implements ActionListener
{
	/**
	 * DataSeries containing the bathymetry information.
	 */
	protected DataSeries m_bathSeries = null;
	
	/**
	 * Run title
	 */
	protected String m_runTitle = "";
	
	/**
	 * Run Number
	 */
	protected String m_runNumber = "";

	/**
	 * X Spacing of a grid square.
	 */
	protected float m_xSpacing = 100.0f;

	/**
	 * Y Spacing of a grid square.
	 */
	protected float m_ySpacing = 100.0f;

	/**
	 * Z Spacing of a grid square.
	 */
	protected float m_zSpacing = 1.0f;

	/**
	 * Rotation of the grid.
	 */
	protected float m_rotation = 0.0f;
	
	/**
	 * A lookup array for the 2d bathymetry grid.  Using this, you can determine
	 * the bathymetry cell number given a cell's index (x, y).
	 */
	protected int[] m_lookups2D = null;
	/**
	 * A lookup array for the 3d bathymetry grid.  Using this, you can determine
	 * the bathymetry cell number given active cell's index (x, y, z).
	 */
	protected int[] m_lookups3D = null;
	/**
	 * Set of x,y index pairs of all bathymetry cells.
	 */
	protected int[] m_index2D = null;
	/**
	 * Set of x,y,z index triples of all bathymetry cell layers.
	 */
	protected int[] m_index3D = null;
	/**
	 * Set of all cells' average depths.
	 */
	protected float[] m_avgDepths = null;
	
	/**
	 * Constructor. Sets defaults.
	 */
	public Bathymetry()
	{
		setDefaults ("gov.pelvovio.sfhydro.si3d.Bathymetry");
	}

	/**
	 * Allows the addition of a DataSeries with the bathymetry data,
	 * containers, locations and graphical elements.
	 *
	 * @param obj GrObject to add
	 * @return boolean indicating success or failure.
	 */
	public boolean add (GrObject obj)
	{
		while (obj instanceof ObjectEffigy) {
			obj = ((ObjectEffigy)obj).getSubject();
		}
		// A duplicate child is rejected and returns false.
		if (m_children.contains (obj)) {
			// Do not add if already a child.
			return false;
		}
		boolean success = false;
		if (obj instanceof DataSeries) {
			// A new bathymetry series replaces the previous one. The lookup, index and depth caches
			// are cleared so they are rebuilt from it.
			m_bathSeries = (DataSeries)obj;
			m_lookups2D = null;
			m_lookups3D = null;
			m_index2D = null;
			m_index3D = null;
			m_avgDepths = null;
			return super.add (obj);
		}
		else if (obj instanceof GrObjectContainer) {
			GrObjectContainer container = (GrObjectContainer)obj;
			// A container's name is cleared when it is added here.
			container.setName("");
			return super.add (obj);
		}
		else if (obj instanceof Location) {
			return super.add (obj);
		}
		else if (obj instanceof GraphicalElement) {
			return super.add (obj);
		}
		// Any other type is refused.
		return success;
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
		list.put ("runTitle", new GrProperty (this.m_runTitle, "Run Title"));
		list.put ("runNumber", new GrProperty (m_runNumber, "Run Number"));
		list.put ("xSpacing", new GrProperty (new Float (m_xSpacing),
			"X Spacing"));
		list.put ("ySpacing", new GrProperty (new Float (m_ySpacing),
			"Y Spacing"));
		list.put ("zSpacing", new GrProperty (new Float (m_zSpacing),
			"Z Spacing"));
		list.put ("rotation", new GrProperty (new Float (m_rotation),
			"Rotation"));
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
				GrProperty property = (GrProperty) obj;
				// String values go through setProperty, which parses the numeric keys from text.
				// Non-string values for the spacing and rotation keys must be Float.
				if (property.value instanceof String) {
					setProperty (key,
						(String)property.value);
					continue;
				}
				else {
					if (key.equals ("xSpacing"))
						m_xSpacing = ((Float)property.
							value).floatValue();
					if (key.equals ("ySpacing"))
						m_ySpacing = ((Float)property.
							value).floatValue();
					if (key.equals ("zSpacing"))
						m_zSpacing = ((Float)property.
							value).floatValue();
					if (key.equals ("rotation"))
						m_rotation = ((Float)property.
							value).floatValue();
				}
			}
			// Plain strings in the map, not wrapped in a GrProperty, are also accepted.
			if (obj instanceof String) {
				setProperty (key, (String)obj);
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
		if (key.equals ("runTitle")) this.m_runTitle = (value);
		if (key.equals ("runNumber")) this.m_runNumber = (value);
		if (key.equals ("xSpacing")) this.m_xSpacing =
			Float.parseFloat (value);
		if (key.equals ("ySpacing")) this.m_ySpacing =
			Float.parseFloat (value);
		if (key.equals ("zSpacing")) this.m_zSpacing =
			Float.parseFloat (value);
		if (key.equals ("rotation")) this.m_rotation =
			Float.parseFloat (value);
	}
	
	/**
	 * This method creates the lookup array for the two-dimensional bathymetry.
	 * @param indexes - Bathymetry indexes array. The array is one-dimensional,
	 *  but keeps the indexes as x,y pairs.
	 */
	public int[] get2DLookupArray (int[] indexes)
	{
		// Built once. Later calls return the cached array and ignore the indexes argument.
		if (m_lookups2D != null)
			return (m_lookups2D);
		
		int cellCount = indexes.length / 2;
		// Indexes run from 0 to the rounded maximum, hence the +1. A maximum x of 9.6 gives a
		// width of 11.
		int width = (int)(m_bathSeries.getMax(0) + 0.5) + 1;
		int height = (int)(m_bathSeries.getMax(1) + 0.5) + 1;
		m_lookups2D = new int[width * height];

		// -1 marks grid positions that have no bathymetry cell.
		for (int i = 0; i < m_lookups2D.length; i++) {
			m_lookups2D[i] = -1;
		}
		
		int offset;
		for (int i = 0; i < cellCount; i++) {
			offset = i * 2;
			int x = indexes[offset];
			int y = indexes[offset + 1];
			// Row-major layout. With a width of 11, cell (3, 2) lands at 3 + 22 = 25.
			m_lookups2D[x + y * width] = i;
		}
		return (m_lookups2D);
	}
	
	/**
	 * This method creates the lookup array for the three-dimensional
	 * bathymetry.
	 * @param indexes - Bathymetry indexes array.  The array is one-
	 *  dimensional, but keeps the indexes as x,y,z triples.
	 */
	public int[] get3DLookupArray (int[] indexes)
	{
		if (m_lookups3D != null)
			return (m_lookups3D);
		
		int cellCount = indexes.length / 3;
		int width = (int)(m_bathSeries.getMax(0) + 0.5) + 1;
		int height = (int)(m_bathSeries.getMax(1) + 0.5) + 1;
		// Column 2 of the series sets the layer count.
		int depth = (int)(m_bathSeries.getMax(2) + 0.5);
		m_lookups3D = new int[width * height * depth];

		for (int i = 0; i < m_lookups3D.length; i++) {
			m_lookups3D[i] = -1;
		}
		
		int offset;
		for (int i = 0; i < cellCount; i++) {
			offset = i * 3;
			int x = indexes[offset];
			int y = indexes[offset + 1];
			int z = indexes[offset + 2];
			// z varies fastest, then x, then y, with layers from 0 as the readers count them. With
			// width 11 and depth 4, (2, 1, 3) lands at 8 + 44 + 2 = 54.
			m_lookups3D[x * depth + y * depth * width + z - 1] = i;
		}
		return (m_lookups3D);
	}
	
	/**
	 * Returns a DataSeries containing the physical locations of all 2D active
	 *  cells, based on the xSpacing and ySpacing.
	 * @param index2D A set of x,y index pairs in a one-dimensional array.
	 */
	public DataSeries get2DPositionSeries (int[] index2D)
	{
		// Spacings are read on every call, so changed spacings take effect without clearing any
		// cache. Index (3, 2) at spacing 100 gives (300, 200).
		float[] data = new float[index2D.length];
		int count = index2D.length / 2;
		
		for (int i = 0; i < count; i++) {
			int offset = i * 2;
			data[offset + 0] = index2D[offset + 0] * m_xSpacing;
			data[offset + 1] = index2D[offset + 1] * m_ySpacing;
		}
		DataSeries series = new XyDataSeries (data);
		series.setTitle ("2D Wet Cell Locations");
		series.getDimension (0).setTitle ("X");
		series.getDimension (1).setTitle ("Y");
		return (series);
	}
	
	/**
	 * Returns a DataSeries containing the physical locations of all 3D active
	 *  cells, based on the xSpacing, ySpacing, and zSpacing.
	 * @param index3D A set of x,y,z index triples in a one-dimensional array.
	 */
	public DataSeries get3DPositionSeries (int[] index3D)
	{
		float[] data = new float[index3D.length];
		int count = index3D.length / 3;
		
		for (int i = 0; i < count; i++) {
			int offset = i * 3;
			data[offset + 0] = index3D[offset + 0] * m_xSpacing;
			data[offset + 1] = index3D[offset + 1] * m_ySpacing;
			data[offset + 2] = index3D[offset + 2] * m_zSpacing;
		}
		DataSeries series = new DataSeries (data, 3);
		series.setTitle ("3D Wet Cell Locations");
		series.getDimension (0).setTitle ("X");
		series.getDimension (1).setTitle ("Y");
		series.getDimension (2).setTitle ("Z");
		return (series);
	}
	
	/**
	 * Returns an array that contains the rounded x,y coordinates of each cell
	 * in the bathymetry series.
	 */
	public int[] get2DIndexArray()
	{
		if (m_index2D != null)
			return (m_index2D);
		
		// Built once from the current series. Columns 0 and 1 are x and y, and the stride is the
		// number of dimensions per row.
		float[] bathdata = m_bathSeries.getArray();
		int length = m_bathSeries.getCount();
		int stride = m_bathSeries.getNumDimensions();
		
		m_index2D = new int[length * 2];
		
		for (int i = 0; i < length; i++) {
			int offset1 = i * stride;
			int offset2 = i * 2;
			// Adding 0.5 before the int cast rounds to the nearest value when the value is
			// non-negative: 2.5 becomes 3 and 2.4 becomes 2. Negative values are truncated toward
			// zero instead.
			m_index2D[offset2] = (int)(bathdata[offset1] + 0.5f);
			m_index2D[offset2 + 1] = (int)(bathdata[offset1 + 1] + 0.5f);
		}
		
		return (m_index2D);
	}

	/**
	 * Returns an array that contains x,y,z coordinates for each layer of
	 * each cell in the bathymetry series, with z counted from 1.
	 */
	public int[] get3DIndexArray()
	{
		if (m_index3D != null)
			return (m_index3D);
		
		float[] bathdata = m_bathSeries.getArray();
		int length = m_bathSeries.getCount();
		int stride = m_bathSeries.getNumDimensions();
		int total = 0;
		int count = 0;
		
		// The first pass sums the layer counts so the array is sized exactly. Depths of 3 and 2
		// give 5 triples, or 15 ints.
		for (int i = 0; i < length; i++) {
			total += (int)(bathdata[i * stride + 2] + 0.5f);
		}
		
		m_index3D = new int[total * 3];
		
		for (int i = 0; i < length; i++) {
			int offset = i * stride;
			int x = (int)(bathdata[offset] + 0.5f);
			int y = (int)(bathdata[offset + 1] + 0.5f);
			int depth = (int)(bathdata[offset + 2] + 0.5f);
			for (int j = 0; j < depth; j++) {
				m_index3D[count] = x;
				m_index3D[count + 1] = y;
				// Layers are numbered from 1, not 0.
				m_index3D[count + 2] = j + 1;
				count += 3;
			}
		}
		
		return (m_index3D);
		
	}
	
	/**
	 * Returns an array that contains the average of each cell's four
	 * corner depths.
	 */
	public float[] getAverageDepthArray()
	{
		// Computed once. Later calls return the same array.
		if (m_avgDepths != null)
			return (m_avgDepths);
		
		float[] bathdata = m_bathSeries.getArray();
		int stride = m_bathSeries.getNumDimensions();
		
		// The row count is taken as the array length over 7, so it matches getCount only when each
		// row holds seven values.
		m_avgDepths = new float[bathdata.length / 7];
		
		for (int i = 0; i < m_avgDepths.length; i++) {
			int addr1 = i * stride;
			// Columns 3 to 6 hold the four corner depths. Corners 2, 4, 4 and 6 average to 4.
			m_avgDepths[i] = (bathdata[addr1 + 3] +
				bathdata[addr1 + 4] +
				bathdata[addr1 + 5] +
				bathdata[addr1 + 6]) / 4.0f;
		}
		
		return (m_avgDepths);
	}
	
	public DataSeries getBathymetrySeries()
	{
		return (this.m_bathSeries);
	}
	
	/**
	 * Returns commands for the Edit menu, for this object.
	 *
	 * @return JMenuItem to be added to edit menu
	 */
	public JMenuItem getMenuCommands()
	{
		JMenu menu = new JMenu ("Bathymetry");
		JMenuItem item;

		item = new JMenuItem ("Create Grid");
		item.addActionListener (this);
		menu.add (item);

		return menu;
	}

	public void actionPerformed (ActionEvent e) 
	{
		JMenuItem source = (JMenuItem)e.getSource();
		if (source.getText().equals ("Create Grid")) {
			// Each run of the command creates and adds a new grid.
			GlBathymetryGrid glGrid = new GlBathymetryGrid (this);
			add (glGrid);
		}
	}

	/**
	 * String representation for the tree view.
	 *
	 * @return String representation
	 */
	public String toString() 
	{
		return "SI3D Bathymetry";
	}
}
