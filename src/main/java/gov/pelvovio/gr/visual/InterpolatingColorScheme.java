/*
 * Maps a float to an RGB color by blending the two nearest color stops from a list sorted by
 * value, then optionally lightens the result toward white. Stops arrive through setProperty or
 * setProperties, either as strings such as "(255,128,0) 0.5" or as ColorButton components, and
 * both routes end in setColorAtValue, which keeps the values ascending and unique. getProperties
 * emits one colorValue entry per stop, then adds unsaved white placeholders up to numVals so that
 * an editor shows empty slots.
 */
package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InterpolatingColorScheme extends GrObject implements ColorScheme {

	
	/**
	 * One color stop: channels in 0..1 and the value it applies at; bRemove asks for the stop with
	 * the same value to be deleted instead of stored.
	 */
	class ColorAtValue {
		
		public ColorAtValue() {
		}
		
		public ColorAtValue(float r, float g, float b, float v) {
			red = r;
			green = g;
			blue = b;
			value = v;
		}
		public float value = 0;
		public float red = 0;
		public float green = 0;
		public float blue = 0;
		public boolean bRemove = false;
	}
	
	
	/**
	 * ColorAtValue stops sorted ascending by value, no two equal; getColor's search relies on this
	 * order.
	 */
	ArrayList m_colorValues = new ArrayList();
	
	protected int m_numVals = 1;
	protected float[] m_range = new float[] {100,100,100};
	protected float m_bleach = 0;
	
	
	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
			"/res/GrObject/InterpolatingColorScheme.gif");
	
	
	public InterpolatingColorScheme() {
		setDefaults("gov.pelvovio.gr.visual.InterpolatingColorScheme");
	}
	
	public InterpolatingColorScheme(InterpolatingColorScheme initialColorScheme) {
		this.setProperties( initialColorScheme.getProperties() );
	}
	

	/**
	 * Below the first stop or past the last, the end color is returned unchanged; between two
	 * stops the colors are blended linearly. Example with black at 0 and white at 10: p=2.5 gives
	 * a=0.25 and every channel 0.25, and a bleach of 0.5 then gives 0.25+0.5*0.75=0.625. With no
	 * stops the result is mid gray.
	 */
	public float[] getColor(float p) {
		float[] color = new float[3];
		ColorAtValue cav;
		ColorAtValue cav2;
		if (m_colorValues.size()==0) {
			color[0] = .5f;
			color[1] = .5f;
			color[2] = .5f;
			return color;
		}
		cav = (ColorAtValue)m_colorValues.get(0);
		cav2 = (ColorAtValue)m_colorValues.get(0);
		for (int i=1; i<m_colorValues.size() ; i++) {
			cav2 = (ColorAtValue)m_colorValues.get(i);
			if (cav2.value>p) break;
			cav = cav2;
		}
		if ((cav2==cav) || cav.value>p) {
			color[0] = cav.red;
			color[1] = cav.green;
			color[2] = cav.blue;
		} else {
			float m = cav2.value - cav.value;
			float a = (p-cav.value)/m;
			float b = 1-a;
			color[0] = cav.red*b + cav2.red*a;
			color[1] = cav.green*b + cav2.green*a;
			color[2] = cav.blue*b + cav2.blue*a;
		}
		if (m_bleach>0) {
			for (int i=0 ; i<3 ; i++) {
				color[i] = color[i] + m_bleach * (1-color[i]) ;
			}
		}
		return color;
	}
	
	public String toString () {
		return "Interpolating Color Scheme";
	}
	
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}
	
	public GrHashList getProperties() {
		GrHashList grhl = super.getProperties();
		grhl.put("numVals", new GrProperty(new Integer(m_numVals), "Number of Values") );
		int i=0;
		for (Iterator iter = m_colorValues.iterator() ; iter.hasNext() ;) {
			ColorAtValue cav = (ColorAtValue)iter.next();
			GrProperty prop = new GrProperty("(" + (int)(255f*cav.red) + "," + (int)(255f*cav.green) + "," + (int)(255f*cav.blue) + ") " + cav.value, "Color At Value" );
			ColorButton cb = new ColorButton(cav);
			prop.component = cb;
			grhl.put( "colorValue" + i, prop );
			i++;
		}
		// Placeholders have save=false, so setProperties applies them only if their button was
		// edited.
		for (;i<m_numVals; i++) {
			ColorAtValue cav = new ColorAtValue(1,1,1,0);
			GrProperty prop = new GrProperty("(1,1,1)0", "Color At Value" );
			ColorButton cb = new ColorButton(cav);
			prop.component = cb;
			prop.save = false;
			grhl.put( "colorValue" + i, prop );
		}
		return grhl;
	}
	
	/**
	 * Merges into the existing stops rather than replacing them; keys run in the HashMap's
	 * iteration order, so a "clear" value may be applied before or after other colorValue keys.
	 */
	public void setProperties(HashMap hashMap) {
		super.setProperties(hashMap);
		Iterator i = hashMap.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				Object value = hashMap.get(key);
				if(value instanceof GrProperty){
					GrProperty gProp = (GrProperty) value;
					if (key.equals("numVals")) {
						m_numVals =((Integer) gProp.value).intValue();
						// Out-of-range counts are forced to 1.
						if (m_numVals<1 || m_numVals>50) {
							m_numVals = 1;
						}
					}
					if (key.startsWith("colorValue")) {
						if (gProp.component instanceof ColorButton) {
							if (gProp.save || ((ColorButton)gProp.component).m_edited) {
								setColorAtValue( ((ColorButton)gProp.component).m_cav);
							}
						} else {
							setColorAtValue((String)gProp.value);
						}
					}
				}
				if(value instanceof String){
					String s = (String)value;
					if (key.equals("numVals")) {
						m_numVals = (int) Float.parseFloat(s);
						if (m_numVals<1 || m_numVals>50) {
							m_numVals = 1;
						}
					}
					if (key.startsWith("colorValue")) {
						setColorAtValue( s );
					}
				}
			}
	}
	
	public void setProperty(String key, String value) {
		super.setProperty( key, value);
		if (key.equals("numVals")) {
			m_numVals = (int) Float.parseFloat(value);
			if (m_numVals<1 || m_numVals>50) {
				m_numVals = 1;
			}
		}
		if (key.startsWith("colorValue")) {
			setColorAtValue( value );
		}
	}
	
	/**
	 * "clear", in any letter case, empties the list. Otherwise the channels are read on a 0..255
	 * scale: "(255,128,0) 0.5" gives r=1, g≈0.502, b=0 at value 0.5. A non-number, a missing comma
	 * or a missing closing bracket drops the string without any change.
	 */
	public void setColorAtValue(String s) {
		if (s.toLowerCase().equals("clear")) {
			m_colorValues.clear();
			return;
		}
		int p1 = s.indexOf('(');
		int p2 = s.indexOf(',', p1+1);
		int p3 = s.indexOf(',', p2+1);
		int p4 = s.indexOf(')', p3+1);
		float r = 0;
		float g = 0;
		float b = 0;
		float v = 0;
		try {
			r = Float.parseFloat(s.substring(p1+1,p2).trim())/255;
			g = Float.parseFloat(s.substring(p2+1,p3).trim())/255;
			b = Float.parseFloat(s.substring(p3+1,p4).trim())/255;
			v = Float.parseFloat(s.substring(p4+1,s.length()).trim());
		} catch (NumberFormatException e) {
			return;
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		setColorAtValue( new ColorAtValue(r,g,b,v));
	}
	

	/**
	 * An existing stop with an equal value is removed first, and a bRemove request ends there, so
	 * removing an absent value changes nothing. Otherwise the stop goes in front of the first one
	 * whose value is not smaller, or at the end: adding 5 to stops 0 and 10 yields 0, 5, 10.
	 */
	public void setColorAtValue(ColorAtValue cav) {
		ColorAtValue cav2;
		boolean added = false;
		for (int i=0 ; i<m_colorValues.size() ; i++) {
			cav2 = (ColorAtValue) m_colorValues.get(i);
			if (cav.value == cav2.value) {
				m_colorValues.remove(i);
				if (cav.bRemove) {
					return;
				}
			}
			if (cav.value <= cav2.value && !cav.bRemove) {
				m_colorValues.add(i, cav);
				added = true;
				break;
			}
		}
		if (!added && !cav.bRemove) 
			m_colorValues.add(m_colorValues.size(), cav);
		
	}
	
	/**
	 * Holds its own copy of the stop, so the scheme's list changes only when setProperties later
	 * reads m_cav; m_edited is set once the dialog closes by OK or Remove.
	 */
	public class ColorButton extends JButton {
		ColorValueDialog m_dialog = null;
		ColorAtValue m_cav = null;
		boolean m_edited = false;
		
		public ColorButton(ColorAtValue cav) {
			super( "" + cav.value);
			m_cav = new ColorAtValue(cav.red, cav.green, cav.blue, cav.value);
			this.setBackground(new Color(m_cav.red, m_cav.green, m_cav.blue));
			// Weighted brightness picks the text color: pure green scores 1.4 and gets black text,
			// pure red scores 0.5 and gets white.
			double weight = .5*m_cav.red + 1.4*m_cav.green + .3*m_cav.blue;
			if (weight>1) {
				setForeground(Color.black);
			} else {
				setForeground(Color.white);
			}
			m_dialog = new ColorValueDialog(GrController.getParentFrame(this), m_cav);
			addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A fresh copy each time means Cancel leaves the button's stop untouched;
					// show() is modal, so the following lines run after the dialog closes.
					m_dialog.m_cav = new ColorAtValue(m_cav.red, m_cav.green, m_cav.blue, m_cav.value);
					m_dialog.m_cav.bRemove = m_cav.bRemove;
					m_dialog.show();
					if (m_dialog.m_cav!=null) {
						m_cav = m_dialog.m_cav;
						m_edited = true;
					}
					String name = "";
					if (m_cav.bRemove) {
						name += "Remove ";
					}
					name += m_cav.value;
					setText(name);
					setBackground(new Color(m_cav.red, m_cav.green, m_cav.blue));
					double weight = .5*m_cav.red + 1.4*m_cav.green + .3*m_cav.blue;
					if (weight>1) {
						setForeground(Color.black);
					} else {
						setForeground(Color.white);
					}
				}
			});
		}
	}
	
	
	/**
	 * Modal editor for one stop. OK parses the field into the value and clears bRemove, Remove
	 * marks the copy for deletion and ignores the field, and Cancel or an unparsable number leaves
	 * m_cav null.
	 */
	public class ColorValueDialog extends JDialog {
		public ColorAtValue m_cav = null;

		public ColorValueDialog( Container c, ColorAtValue cav) {
			super(GrController.getParentFrame(c),"Edit", true);
			final JDialog dialog = this;
			final Frame parentFrame = GrController.getParentFrame(dialog);
			m_cav = new ColorAtValue(cav.red, cav.green, cav.blue, cav.value);
			final JTextField field = new JTextField(""+cav.value);
			JButton button = new JButton("OK");
			button.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						m_cav.value = Float.parseFloat(field.getText());
						m_cav.bRemove = false;
					} catch (NumberFormatException ex) {
						m_cav = null;
					}
					dialog.dispose();
				}
			});
			JButton button2 = new JButton("Cancel");
			button2.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_cav = null;
					dialog.dispose();
				}
			});
			JButton button3 = new JButton("Remove");
			button3.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_cav.bRemove = true;
					dialog.dispose();
				}
			});
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JPanel panel2 = new JPanel();
			panel2.setLayout(new BorderLayout());
			JPanel panel3 = new JPanel();
			panel3.setLayout(new BorderLayout());
			dialog.getContentPane().add(panel);
			panel.add(panel2,BorderLayout.NORTH);
			panel.add(panel3,BorderLayout.SOUTH);
			panel2.add(field,BorderLayout.NORTH);
			field.setEditable(true);
			JButton button4 = new JButton("Change Color");
			button4.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Color color = JColorChooser.showDialog(
							parentFrame,"Choose a Color",new Color(m_cav.red,m_cav.green,m_cav.blue));
					if (color == null) {
						return;
					}
					float[] rgb = color.getRGBComponents(null);
					m_cav.red = rgb[0];
					m_cav.green = rgb[1];
					m_cav.blue = rgb[2];
				}
			});
			panel2.add(button4,BorderLayout.SOUTH);
			panel3.add(button,BorderLayout.WEST);
			panel3.add(button3,BorderLayout.CENTER);
			panel3.add(button2,BorderLayout.EAST);
			dialog.getContentPane().add(panel);
			dialog.setResizable(false);
			dialog.pack();
		}
	}
}
