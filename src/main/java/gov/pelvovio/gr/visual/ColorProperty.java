/*
 * A GrProperty that holds an RGB color as three floats from 0 to 1 and edits it in a combo box.
 * createComponent lists six preset names, adds an "RGB (r, g, b)" entry when the color matches no
 * preset, and adds "Other..." for a color chooser; it stores the selected text in value.
 * getColorArray turns such text, either a named color or an RGB entry, back into floats. Each
 * setColor rebuilds the box so its selection follows m_color.
 */
package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrProperty;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;

public class ColorProperty extends GrProperty {

	protected float[] m_color;

	/**
	 * Rows follow the preset names in createComponent: Green, Magenta, Cyan, Yellow, White, Red.
	 */
	protected float[][] m_colors={{0.0f,1.0f,0.0f},
																{1.0f,0.0f,1.0f},
																{0.0f,1.0f,1.0f},
																{1.0f,1.0f,0.0f},
																{1.0f,1.0f,1.0f},
																{1.0f,0.0f,0.0f}};

	public boolean m_bUseRepresentativeColor = true;

	public ColorProperty() {
		m_color = new float[3];
		m_color[0] = 1.0f;
		m_color[1] = 1.0f;
		m_color[2] = 1.0f;
	}

	public void createComponent() {
		final JComboBox box = new JComboBox();
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts from the box's background color, which the chooser also opens with, and a
				// cancelled dialog keeps it. A picked color is inserted as an RGB entry just
				// before "Other..." and selected.
				float[] nc = box.getBackground().getRGBComponents(null);
				String s = (String)box.getSelectedItem();
				if (s.equals("Other...") == true) {
					Color c = JColorChooser.showDialog(GrController.getParentFrame(box),
																						 "Choose a Color",
																						 new Color(nc[0],nc[1],nc[2]));
					if (c != null) {
						nc = c.getRGBComponents(null);
					}
					
					int i = box.getItemCount()-1;
					s = new StringBuffer("RGB (")
					 .append((int)(nc[0]*255)).append(", ")
					 .append((int)(nc[1]*255)).append(", ")
					 .append((int)(nc[2]*255)).append(")").toString();
					box.insertItemAt(s,i);
					box.setSelectedIndex(i);
				}
				else {
					nc = getColorArray(s);
				}
				if (m_bUseRepresentativeColor == true) {
					box.setBackground(new Color(nc[0],nc[1],nc[2]));
					// Pick a readable text color for the chosen background
					double tot = 0.5*nc[0] + 1.4*nc[1] + 0.3*nc[2];
					if (tot > 1) box.setForeground((Color.black));
					else box.setForeground((Color.white));
				}
			}});

		String[] sa = {"Green","Magenta","Cyan","Yellow","White","Red"};
		boolean b = false;
		for (int i=0; i < sa.length; i++) {
			box.addItem(sa[i]);
			// Exact float match against each preset; on a match that preset is selected and
			// becomes value.
			if(m_color[0] == m_colors[i][0]) {
				if(m_color[1] == m_colors[i][1]) {
					if(m_color[2] == m_colors[i][2]) {
						box.setSelectedIndex(i);
						value = sa[i];
						b = true;
					}
				}
			}
		}

		// With no preset match, an RGB entry at index 6 is used instead, so 0.5 gray gives "RGB
		// (127, 127, 127)".
		if (b == false) {
			StringBuffer sb = new StringBuffer("RGB (");
			sb.append((int)(255*m_color[0])).append(", ");
			sb.append((int)(255*m_color[1])).append(", ");
			sb.append((int)(255*m_color[2])).append(")");
			String s = sb.toString();
			box.addItem(s);
			box.setSelectedIndex(sa.length);
			value = s;
		}

		box.addItem("Other...");
		component = box;
	}

	public float[] getColorArray() {
		return getColorArray(((String)value).trim().toLowerCase());
	}

	public static float[] getColorArray(String s) {
	  String[] names={"black","blue","cyan","darkgray","gray","green",
										"lightgray","magenta","orange","pink","red",
										"white","yellow"};
	  float[][] colors={{0.0f,0.0f,0.0f},{0.0f,0.0f,1.0f},
										{0.0f,1.0f,1.0f},{0.25f,0.25f,0.25f},
										{0.5f,0.5f,0.5f},{0.0f,1.0f,0.0f},
										{0.75f,0.75f,0.75f},{1.0f,0.0f,1.0f},
										{1.0f,0.5f,0.0f},{1.0f,0.75f,0.75f},
										{1.0f,0.0f,0.0f},{1.0f,1.0f,1.0f},
										{1.0f,1.0f,0.0f}};
		// Named colors return a three-element row. Text of the form "rgb (r, g, b)" returns
		// Color's four components with alpha last, so "RGB (255, 0, 0)" gives 1, 0, 0, 1. Text
		// without '(', such as an unknown name, gives white. A '(' lacking the two commas and ')',
		// or non-integer parts, throws. Values outside 0 to 255 make Color throw
		// IllegalArgumentException.
		String ls = s.trim().toLowerCase();
		Color k;
		for (int i=0; i<names.length; i++) {
			if (ls.equals(names[i]) == true) {
				return colors[i];
			}
		}
		
		int p1 = ls.indexOf('(');
		int p2 = ls.indexOf(',',p1+1);
		int p3 = ls.indexOf(',',p2+1);
		int p4 = ls.indexOf(')',p3+1);

		if(p1 < 0) {
			return new float[] {1.0f,1.0f,1.0f};
		}	

		int r = Integer.parseInt(ls.substring(p1+1,p2).trim());
		int g = Integer.parseInt(ls.substring(p2+1,p3).trim());
		int b = Integer.parseInt(ls.substring(p3+1,p4).trim());

		k = new Color(r,g,b);
		if(k != null) {
			return k.getRGBComponents(null);
		}
		return Color.white.getRGBComponents(null);
	}

	public void setColor(int i) {
		// An out-of-range index falls back to preset 0, green, and m_color then refers to the
		// m_colors row itself.
		if(i < 0 || i >= m_colors.length) i = 0;
		m_color = m_colors[i];
		createComponent();
		return;
	}
	
	public void setColor(float r, float g, float b) {
		m_color = new float[3];
		m_color[0] = r;
		m_color[1] = g;
		m_color[2] = b;
		createComponent();
	}
	
	public void setColor(float[] f) {
		// Reads only the first three entries, so a four-element array from getColorArray is
		// accepted.
		setColor(f[0],f[1],f[2]);
		createComponent();
	}
	
	public float[] getColor() {
		// Returns a copy, so callers cannot change m_color through it.
		float[] f = new float[3];
		f[0] = m_color[0];
		f[1] = m_color[1];
		f[2] = m_color[2];
		return f;
	}
}
