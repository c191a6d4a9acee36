package gov.pelvovio.sfhydro.gr.tools;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.tools.DataManipulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * UV2DirSpeed.java
 * 
 * Convert the u and v components of a DataSeries to direction and speed,
 * or direction and speed back to u and v.
 */
public class UV2DirSpeed
	extends GrObject 
	implements DataManipulator, ActionListener
{

	// Change these values if your data store Vel-u in a different dimension than the
	// second dimension (index 1), and Vel-v in a different dimension than the third
	// dimension (index 2). Or, load it up interactively with the property sheet.
	int m_uDim = 1;
	int m_vDim = 2;
	/**
	 * Set by the menu command before each run; it is not exposed as a property.
	 */
	boolean m_b2DirSpeed = true;
	
	public UV2DirSpeed() {
		super();
		setDefaults("gov.pelvovio.sfhydro.gr.tools.UV2DirSpeed");
	}

	/**
	 * Permit only DataSeries to be added to this group of calculations.
	 * Other objects are searched for DataSeries among their children.
	 */
	public boolean add(GrObject a) {
		while ( a instanceof ObjectEffigy ) {
			a = ((ObjectEffigy)a).getSubject();
		}
		// Effigies are unwrapped above, so duplicates are detected on the subject itself.
		if ( m_children.contains(a) ) {
			return false;
		}
		boolean didAdd = false;
		if ( a instanceof DataSeries ) {
			DataSeries newSeries = (DataSeries)a;
			m_children.add(newSeries);
			didAdd = true;
		} else {
			for ( Enumeration e = a.children(); e.hasMoreElements(); ) {
				if ( add((GrObject)e.nextElement()) ) {
					didAdd = true;
				}
			}
		}
		return didAdd;
	}

	public GrHashList getProperties() {
		GrHashList gh = super.getProperties();
		gh.put("uDim", new GrProperty(new Integer(m_uDim), "U Dimension"));
		gh.put("vDim", new GrProperty(new Integer(m_vDim), "V Dimension"));
		return gh;
	}

	public void setProperties(HashMap h) {
		super.setProperties(h);
		for (Iterator itr = h.keySet().iterator(); itr.hasNext(); ) {
			String key = (String)itr.next();
			Object o = h.get(key);
			if (o instanceof GrProperty) {
				GrProperty p = (GrProperty)o;
				if (key.equals("uDim")) {
					m_uDim = ((Integer)p.value).intValue();
				}
				if (key.equals("vDim")) {
					m_vDim = ((Integer)p.value).intValue();
				}
			}
		}
	}

	public void setProperty(String key, String value) {
		super.setProperty(key, value);
		if (key.equals("uDim")) {
			m_uDim = Integer.parseInt(value);
		}
		if (key.equals("vDim")) {
			m_vDim = Integer.parseInt(value);
		}
	}

	public void performAction(List targetGroups) {
		for (Iterator itr = targetGroups.iterator(); itr.hasNext(); ) {
			DataSeries ts = (DataSeries)itr.next();
			if (ts != null) {
				performAction(ts);
			}
		}
	}
	
	/**
	 * Converts in place and is not idempotent: running the same direction twice reads direction
	 * and speed as u and v.
	 */
	public void performAction(DataSeries target) {
		float[] a = target.getArray();
		// Each of the getNumPoints records is numDimensions floats long.
		int numRecords = target.getNumPoints();
		int numDimensions = target.getNumDimensions();
		if (m_b2DirSpeed) {
			for (int recNum = 0; recNum < numRecords; recNum++) {
				double u = a[recNum * numDimensions + m_uDim]; // u
				double v = a[recNum * numDimensions + m_vDim]; // v
				
				// Direction in degrees, counterclockwise from the u axis.
				// When u and v are both zero, the direction is zero, as given by atan2.
				double dirDegrees = Math.atan2(v, u) * (180 / java.lang.Math.PI);
				float speed = (float)Math.sqrt(u * u + v * v);
				
				a[recNum * numDimensions + m_uDim] = (float)dirDegrees;
				a[recNum * numDimensions + m_vDim] = (float)speed;
			}
		} else {
			for (int recNum = 0; recNum < numRecords; recNum++) {
				double dir = (a[recNum * numDimensions + m_uDim] * Math.PI / 180); // direction degrees
				double speed = a[recNum * numDimensions + m_vDim];
				
				// Inverse of the conversion above: speed 5 at 53.13 degrees gives back u = 3, v =
				// 4, up to float rounding.
				float u = (float)(speed * Math.cos(dir));
				float v = (float)(speed * Math.sin(dir));
				
				a[recNum * numDimensions + m_uDim] = u;
				a[recNum * numDimensions + m_vDim] = v;
			}
		}
		target.setArray(a);
	}

	public JMenuItem getMenuCommands() {
		JMenu jm = new JMenu("U-V to Dir-Speed Converter");
		JMenuItem item;
		item = new JMenuItem("Convert to U-V");
		item.addActionListener(this);
		jm.add(item);
		item = new JMenuItem("Convert to Dir-Speed");
		item.addActionListener(this);
		jm.add(item);
		return jm;
	}

	public void actionPerformed(ActionEvent ae) {
		JMenuItem item = (JMenuItem)ae.getSource();
		String menuItemText = item.getText();
		if ( menuItemText.equals("Convert to U-V") ) {
			m_b2DirSpeed = false;
			recalculate();
		}
		if ( menuItemText.equals("Convert to Dir-Speed") ) {
			m_b2DirSpeed = true;
			recalculate();
		}
	}
	
	public void recalculate() {
		List objectsToAnalyze = new ArrayList(m_children);
		performAction(objectsToAnalyze);
	}
	
	public String toString() {
		return "U-V to Dir-Speed Converter";
	}

}
