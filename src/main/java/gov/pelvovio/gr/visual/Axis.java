/*
 * Base for a plotted axis whose visible range and tick spacing come from an attached Zoom, with an
 * optional opposing Zoom supplying the range across the axis. update copies the zoom's view limits
 * and tick increments into cached fields. draw calls update before the grid-line, minor-tick and
 * major-tick hooks, which are empty here. Display flags and colors travel through GrProperty maps
 * or key/string pairs, and every string key is also handed on to the zoom. While loading, axes
 * that name the same zoom ID are pointed at one shared Zoom through the zooms map.
 */
package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

public abstract class Axis extends GraphicalElement {
	/**
	 * Zoom ID read from a property or string; finishSAXInput uses it to look up a shared zoom.
	 */
	public Object m_oldZoomID = null;
	protected int m_dimension = 0;
	protected boolean m_bShowMinorTicks = true;
	protected boolean m_bShowMajorTicks = true;
	protected boolean m_bShowText = true;
	protected boolean m_bShowGridLines = true;
	/**
	 * Default tick color is yellow and grid color mid gray, as RGB floats from 0 to 1.
	 */
	protected float m_tickColor[] = {1.0f,1.0f,0.0f};
	protected float m_gridColor[] = {0.5f,0.5f,0.5f};
	protected boolean m_bQuickDraw = false;

	protected double m_tickSize = 3.0;
	protected double m_majorTickLen = 2.0;
	protected double m_minorTickProportion = 0.5;
	protected double m_numMajorDivs = 5.0;
	protected double m_numMinorDivs = 4.0;

	protected Zoom m_zoom;
	protected Zoom m_opposingZoom;

	/**
	 * Cached by update from m_zoom's view range; m_oppMin and m_oppMax are filled the same way
	 * from the opposing zoom.
	 */
	protected double m_min;
	protected double m_max;
	protected double m_majorTickInc = 50.0;
	protected double m_minorTickInc = 10.0;

	protected double m_oppMin;
	protected double m_oppMax;

	protected double m_majorStart;
	protected double m_displayScale;

	/**
	 * If the home system property is unset, String.valueOf makes the path start with "null".
	 */
	public static ImageIcon TREE_ICON = new ImageIcon(String.valueOf(String.valueOf(System.getProperty("gov.pelvovio.gr.grhome")))
		.concat("/res/GrObject/Axis.gif"));
	
	public Axis() {
		// add also records the new zoom in m_zoom.
		add(new Zoom());
		this.setDefaults("gov.pelvovio.gr.visual.gl.Axis");
	}

	public Axis(Zoom z, Zoom oppZoom) {
		super();
		add(z);
		m_opposingZoom = oppZoom;
		this.setDefaults("gov.pelvovio.gr.visual.gl.Axis");
	}

	public Axis(Axis ax2) {
		super();
		Zoom z=ax2.getZoom();
		// Both zooms are rebuilt from ax2's and given its zoom properties. setProperties then also
		// pushes the axis properties into the new zoom, and update fills the cached range.
		add(new Zoom(z));
		m_zoom.setProperties(z.getProperties());
		Zoom oppZoom=ax2.getOpposingZoom();
		m_opposingZoom = new Zoom(oppZoom);
		m_opposingZoom.setProperties(oppZoom.getProperties());
		this.setProperties(ax2.getProperties());
		update();
	}

	public void update() {
		//Set up axis
		m_min = m_zoom.getViewMin();
		m_max = m_zoom.getViewMax();
		m_majorTickInc = m_zoom.getMajorInc();
		m_minorTickInc = m_zoom.getMinorInc();
		
		// Without an opposing zoom, m_oppMin and m_oppMax keep their earlier values, which are 0
		// until first set.
		if(m_opposingZoom != null) {
			m_oppMin = m_opposingZoom.getViewMin();
			m_oppMax = m_opposingZoom.getViewMax();
		}
	}
	
	public String toString() {
		return "Axis";
	}
	
	public GrHashList getProperties() {
		GrHashList properties = super.getProperties();
		//Drop the inherited "show" property
		properties.remove("show");
		
		properties.put("dimension", new GrProperty(new Integer(m_dimension),
			"Dimension",false));
		
		properties.put("showMajorTicks", new GrProperty(new Boolean(m_bShowMajorTicks),
			"Show Major Ticks"));
		properties.put("showMinorTicks", new GrProperty(new Boolean(m_bShowMinorTicks),
			"Show Minor Ticks"));
		properties.put("showLabels",new GrProperty(new Boolean(m_bShowText),
					"Show Labels"));
		properties.put("showGridLines", new GrProperty(new Boolean(m_bShowGridLines),
			"Show Grid Lines"));

		// Colors are exported as ColorProperty entries with display and save both false;
		// setProperties reads them back through getColorArray on the value string.
		ColorProperty color = new ColorProperty();
		color.description = "Grid Color";
		color.setColor(m_gridColor);
		color.display = false;
		color.save = false;
		properties.put("gridColor",color);

		color = new ColorProperty();
		color.description = "Tick Color";
		color.setColor(m_tickColor);
		color.display = false;
		color.save = false;
		properties.put("tickColor",color);

		return properties;
	}
	
	@SuppressWarnings("rawtypes")
	public void setProperties(HashMap props) {
		// Entries may be GrProperty objects or plain strings. GrProperty values are cast to the
		// type each key expects, so a wrong type throws ClassCastException. String values go
		// through setProperty.
		super.setProperties(props);
		for(Iterator j=props.keySet().iterator();j.hasNext();) {
			String key = (String)j.next();
			Object propertyObject = props.get(key);
			if(propertyObject instanceof GrProperty) {
				GrProperty property = (GrProperty)propertyObject;
				if(key.equals("zoomID")) {
					m_oldZoomID = property.value;
				}
				if(key.equals("dimension")) {
					m_dimension = ((Integer)property.value).intValue();
				}
				if(key.equals("showMinorTicks")) {
					m_bShowMinorTicks = ((Boolean)property.value).booleanValue();
				}
				if(key.equals("showMajorTicks")) {
					m_bShowMajorTicks = ((Boolean)property.value).booleanValue();
				}
				if(key.equals("showLabels")) {
					m_bShowText = ((Boolean)property.value).booleanValue();
				}
				if(key.equals("showGridLines")) {
					m_bShowGridLines = ((Boolean)property.value).booleanValue();
				}
				if(key.equals("gridColor")) {
					m_gridColor = ((ColorProperty)property).getColorArray();
				}
				if(key.equals("tickColor")) {
					m_tickColor = ((ColorProperty)property).getColorArray();
				}
			}
			if(propertyObject instanceof String) {
				setProperty(key,(String)propertyObject);
			}
		}
		// The whole map, including keys already handled here, is then passed to the zoom.
		m_zoom.setProperties(props);
	}
	
	public void setProperty(String key, String value) {
		super.setProperty(key, value);
		if(key.equals("zoomID")) {
			m_oldZoomID = value;
		}
		if(key.equals("dimension")) {
			// new Integer throws NumberFormatException on non-numeric text. new Boolean below
			// gives true only for "true" in any letter case, and false for anything else.
			m_dimension = new Integer(value).intValue();
		}
		if(key.equals("showMinorTicks")) {
			m_bShowMinorTicks = new Boolean(value).booleanValue();
		}
		if(key.equals("showMajorTicks")) {
			m_bShowMajorTicks = new Boolean(value).booleanValue();
		}
		if(key.equals("showLabels")) {
			m_bShowText = new Boolean(value).booleanValue();
		}
		if(key.equals("showGridLines")) {
			m_bShowGridLines = new Boolean(value).booleanValue();
		}
		if(key.equals("unitScale")) {
			m_zoom.setUnitScale(new Float(value).floatValue());
		}
		if(key.equals("labelFormat")) {
			m_zoom.setFormatString(value);
		}
		if(key.equals("gridColor")) {
			m_gridColor = ColorProperty.getColorArray(value);
		}
		if(key.equals("tickColor")) {
			m_tickColor = ColorProperty.getColorArray(value);
		}
		// Every key, recognized or not, is passed on to the zoom.
		m_zoom.setProperty(key,value);
	}

	public boolean add(GrObject obj) {
		// An Axis is not kept itself: its zoom is adopted through the Zoom branch, but the call
		// still returns false.
		if(obj instanceof Axis) {
			add(((Axis)obj).getZoom());
		}
		if(obj instanceof Zoom) {
			// Removing the previous zoom first means replacing it does not leave the old one as a
			// child.
			remove(m_zoom);
			super.add(obj);
			m_zoom = (Zoom) obj;
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("rawtypes")
	public void readFromDOM(Node node, Map zooms, List views) {
		super.readFromDOM(node, zooms, views);
		// With a zoomID attribute, the first axis to name an ID registers its own zoom in the map,
		// and later axes naming that ID take the shared zoom. m_zoom is assigned directly here,
		// not through add.
		Node zoomNode = node.getAttributes().getNamedItem("zoomID");
		if(zoomNode != null) {
			String oldZoomID = zoomNode.getNodeValue();
			boolean found = false;
			for(Iterator it = zooms.keySet().iterator();it.hasNext(); ) {
				if (oldZoomID.equals(it.next())) {
					m_zoom = (Zoom)zooms.get(oldZoomID);
					found = true;
					break;
				}
			}
			if(found == false) {
				zooms.put(zoomNode.getNodeValue(),m_zoom);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public void finishSAXInput(Map zooms) {
		// Registers this axis's zoom under its ID if no entry exists yet, before the children are
		// finished.
		if(m_oldZoomID != null && zooms.get(m_oldZoomID) == null) {
			zooms.put(m_oldZoomID, m_zoom);
		}
		finishSAXForChildren(zooms);
		if(m_oldZoomID == null) {
			return;
		}
		Object object = null;
		// Switches to a different Zoom stored under the same ID; if that entry is this axis's own
		// zoom, m_zoom stays unchanged.
		for(Iterator it = zooms.keySet().iterator(); it.hasNext();) {
			Object o = it.next();
			object = zooms.get(o);
			if(object instanceof Zoom) {
				Zoom z = (Zoom)object;
				if(z != m_zoom) {
					if(m_oldZoomID.equals(o)) {
						m_zoom = z;
						break;
					}
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(List a) {
		// Only an 8-element list is accepted and anything else is ignored. The full list goes to
		// the zoom, and element 7 is the title, written with escaped newlines.
		if(a.size() != 8) {
			return;
		}
		m_zoom.setAttributes(a);
		setTitle((String)a.get(7));
	}

	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	protected void drawGridLines() {
	}

	protected void drawMinorTicks() {
	}

	protected void drawMajorTicks() {
	}

	protected void drawAxisLine() {
	}

	public void drawText() {
	}
	/**
	 * Calls update first so the ticks and grid follow the zoom's current range; the axis-line and
	 * text hooks are not called here.
	 */
	public void draw() {
		update();
		drawGridLines();
		drawMinorTicks();
		drawMajorTicks();
	}

	public int getDimension() {
		return m_dimension;
	}
	
    public boolean isSameTypeAs(GrObject oldObject) {
		// Uses the runtime class of this, so an instance of a subclass of this axis's class also
		// matches, while null gives false.
		if(this.getClass().isInstance(oldObject)) {
			return true;
		}
		return false;
    }

	public void setMinorTickInc(double f) {
		// A positive increment is stored and turns minor ticks on. Zero, a negative value or NaN
		// turns them off and keeps the old increment. The next update replaces m_minorTickInc with
		// the zoom's value.
		if(f > 0) {
			m_minorTickInc = f;
			m_bShowMinorTicks = true;
		}
		else {
			m_bShowMinorTicks = false;
		}
	}	

    public void setMajorTickInc(double f) {
		// Same rule as setMinorTickInc, applied to major ticks.
		if(f > 0) {
			m_majorTickInc = f;
			m_bShowMajorTicks = true;
		}
		else {
			m_bShowMajorTicks = false;
		}
	}
	
    public void setDisplayScale(double f) {
		m_displayScale = f;
	}
	
    public boolean getShowGridLines() {
		return m_bShowGridLines;
	}

    public void setShowGridLines(boolean b) {
		m_bShowGridLines = b;
	}

    public boolean getShowMinorTicks() {
		return m_bShowMinorTicks;
	}

    public void setShowMinorTicks(boolean b) {
		m_bShowMinorTicks = b;
	}

    public boolean getShowMajorTicks() {
		return m_bShowMajorTicks;
	}

    public void setShowMajorTicks(boolean b) {
		m_bShowMajorTicks = b;
	}

	public boolean getShowText() {
		return m_bShowText;
	}

    public void setShowText(boolean b) {
		m_bShowText = b;
	}

	public boolean getShowTitle() {
		return m_bShowTitle;
	}

    public void setShowTitle(boolean b) {
		m_bShowTitle = b;
	}

    public String getTitle() {
		// Turns each real newline into the two-character escape backslash-n, so "A", newline, "B"
		// becomes A\nB. A trailing newline is dropped, because no escape is added once i reaches
		// the end.
		String s = "";
		int i = 0;
		while(i < m_title.length()) {
			int j = m_title.indexOf("\n",i);
			if(j < 0) j = m_title.length();
			s += m_title.substring(i,j);
			i = j+1;
			if(i < m_title.length()) s+="\\n";
		}
		return s;
	}

	public void setTitle(String s) {
		// Inverse of getTitle: each two-character backslash-n becomes a newline, with i skipping
		// both characters. The four characters A\nB give "A", newline, "B". A trailing escape is
		// dropped, so getTitle gives back the same text.
		m_title = "";
		int i = 0;
		while(i < s.length()) {
			int j = s.indexOf("\\n",i);
			if(j < 0) j = s.length();
			m_title += s.substring(i,j);
			i = j+2;
			if(i < s.length()) m_title += "\n";
		}
	}

	public double getMajorTickLen() {
		return m_majorTickLen;
	}

	public double getTickSize() {
		return m_tickSize;
	}

	public void setTickSize(double f) {
		m_tickSize = f;
	}

	public double getMinorTickProportion() {
		return m_minorTickProportion;
	}

    public double getNumMajorDivs() {
		return m_numMajorDivs;
	}

	public double getNumMinorDivs() {
		return m_numMinorDivs;
	}

	public Zoom getZoom() {
		return m_zoom;
	}

	public void setZoom(Zoom zoom) {
		// update refreshes the cached range from the new zoom.
		add(zoom);
		update();
	}

	public void setZoom(Zoom zoom, Zoom oppZoom) {
		add(zoom);
		m_opposingZoom = oppZoom;
		update();
	}

	public Zoom getOpposingZoom() {
		return m_opposingZoom;
	}

	public void setOpposingZoom(Zoom f) {
		m_opposingZoom = f;
		update();
	}

	public boolean getQuickDraw() {
		return m_bQuickDraw;
	}

	public void setQuickDraw(boolean b) {
		m_bQuickDraw = b;
	}
}
