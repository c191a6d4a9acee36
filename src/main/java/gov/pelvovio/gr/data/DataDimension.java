/*
 * Describes one dimension of a data series as a GrObject with a number, title, snap step and
 * offset, lock flag, and min, max, sorted and unit scale values. getProperties publishes a set of
 * these as GrProperty entries, and setProperties and setProperty write them back from either
 * GrProperty-wrapped values or plain strings. It accepts no children, and it finds its owning
 * DataSeries by scanning its observers.
 */
package gov.pelvovio.gr.data;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class DataDimension extends GrObject {

	/**
	 * getXmlElementName returns the same literal directly rather than reading this field.
	 */
	static String			XML_ELEMENT_NAME = "dim";

	protected int			m_num = 0;
	protected String		m_name = "";
	protected String		m_title = "";
	protected String		m_units = "none";
	protected float			m_unitScale = 1.0f;
	protected float			m_scale = 1.0f;
	protected float			m_offset = 0.0f;
	protected String		m_store = "float";
	protected String		m_type = "none";
	protected int			m_start = 0;
	protected int			m_end = 0;
	protected double		m_startStep = 0.0;
	protected double		m_stepUntil = 0.0;
	protected double		m_stepSize = 0.0;
	protected double		m_stepEvery = 1.0d;
	protected float			m_default = 0.0f;
	protected float			m_value = 0.0f;
	protected int			m_repeat = 0;
		
	/**
	 * Public, so other code can set them without setters; setProperties and setProperty never
	 * write min, max or sorted.
	 */
	public float			m_min = 0.0f;
	public float			m_max = 0.0f;
	public boolean			m_sorted = false;
	public boolean			m_locked = false;
	public float			m_snap = 0.0f;
	public float			m_snapOffset = 0.0f; // default no offset
	
	/**
	 * Built once, when the class loads, from the gov.pelvovio.gr.grhome system property. If that
	 * property is unset, the path starts with "null".
	 */
	public static ImageIcon	TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
															"/res/GrObject/" +
														  "DataDimension.gif");
public DataDimension() {
	super();
}
/**
 * Sets only the dimension number; every other field keeps its declared default.
 */
public DataDimension(int num) {
	super();
	m_num = num;
}
/* ============================================================================
	Creates and returns a <code>GrHashList</code> of property keys and values.
============================================================================ */
public GrHashList getProperties() {
	// Starts from the superclass list so inherited entries stay, then adds entries under the same
	// keys the setters recognise; min, max and sorted are published but never read back.
	GrHashList props = super.getProperties();
	props.put("num", new GrProperty(new Integer(m_num),"Dimension Number",false));
	props.put("title", new GrProperty(m_title,"Title"));
	props.put("snap", new GrProperty(new Float(m_snap),"Snap"));
	props.put("snapOffset", new GrProperty(new Float(m_snapOffset),"Snap Offset"));
	props.put("locked", new GrProperty(new Boolean(m_locked),"Locked"));
	props.put("sorted", new GrProperty(new Boolean(m_sorted),"Sorted",false, false));
	props.put("min", new GrProperty(new Float(m_min),"Min",false, false));
	props.put("max", new GrProperty(new Float(m_max),"Max",false, false));
	props.put("unitScale", new GrProperty(new Float(m_unitScale),"Unit Scale",false, false));
	return props;
}
/**
 * A GrProperty value is cast by key: Integer for num, String for title, Float for snap, snapOffset
 * and unitScale, and Boolean for locked. A different runtime type throws ClassCastException. Plain
 * String values are parsed by setProperty, and values of any other type are skipped.
 */
public void setProperties(HashMap props) {
	// object could be basic or GrProperty
	Iterator it = props.keySet().iterator();
	while (it.hasNext()) {
		String key = (String) it.next();
		Object val = props.get(key);
		if (val instanceof GrProperty) {
			GrProperty gp = (GrProperty) val;
			// Is the data's number getting changed?
			if (key.equals("num"))
				m_num = ((Integer) gp.value).intValue();
			// Only num and title need an exact key; the rest match by prefix, so a key such as
			// "lockedAll" also sets m_locked.
			if (key.equals("title"))
				m_title = (String) gp.value;
			// check snap offset before snap, since its key also starts with "snap"
			if (key.startsWith("snapOffset")) 
				m_snapOffset = ((Float) gp.value).floatValue();
			else if (key.startsWith("snap")) 
				m_snap = ((Float) gp.value).floatValue();
			if (key.startsWith("locked")) 
				m_locked = ((Boolean) gp.value).booleanValue();
			if (key.startsWith("unitScale")) 
				m_unitScale = ((Float) gp.value).floatValue();
		}
		if (val instanceof String)
			setProperty(key, (String) val);
	}
}
/**
 * parseInt and parseFloat throw NumberFormatException on bad text, so no field is set for that
 * key. For locked, only "true" in any letter case gives true; any other text, including null,
 * gives false.
 */
public void setProperty(String key, String val) {
	if (key.equals("num"))
		m_num = Integer.parseInt(val);
	if (key.equals("title"))
		m_title = val;
	// check snap offset before snap, since its key also starts with "snap"
	if (key.startsWith("snapOffset")) 
		m_snapOffset = Float.parseFloat(val);
	else if (key.startsWith("snap")) 
		m_snap = Float.parseFloat(val);
	if (key.startsWith("locked")) 
		m_locked = new Boolean(val).booleanValue();
	if (key.startsWith("unitScale")) 
		m_unitScale = Float.parseFloat(val);
}
/**
 * For example, num 2 with title "Depth" gives "Dimension 2: Depth".
 */
public String toString() {
	return(new StringBuffer("Dimension ").append(m_num).append(": ").append(m_title).toString());
}
public String getXmlElementName() {
	return "dim";
}
public ImageIcon getTreeIcon() {
	return TREE_ICON;
}
/**
 * Always refuses, so a dimension never holds children.
 */
public boolean add(GrObject gro) {
	return false;
}
/**
 * Returns the first DataSeries in observer order, or null when no observer is a DataSeries.
 */
public DataSeries getAssociatedSeries() {
	Iterator it = m_observers.listIterator();
	while (it.hasNext()) {
		GrObject go = (GrObject) it.next();
		if (go instanceof DataSeries)
			return (DataSeries) go;
	}
	return null;
}
public int getNum() {
	return m_num;
}
public boolean getDimensionLocked() {
	return m_locked;
}
public void setDimensionLocked(boolean locked) {
	m_locked = locked;
}
public float getSnap() {
	return m_snap;
}
public float getSnapOffset() {
	return m_snapOffset;
}
public float getMin() {
	return m_min;
}
public float getMax() {
	return m_max;
}
public boolean getSorted() {
	return m_sorted;
}
public String getTitle() {
	return new String(m_title);
}
public void setTitle(String title) {
	m_title = title;
}
}
