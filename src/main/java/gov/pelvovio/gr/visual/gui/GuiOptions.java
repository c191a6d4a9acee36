package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.UIManager;

/**
 * GUI settings, namely the look-and-feel class name and the undo depth, stored under the "gui" XML
 * element.
 */
public class GuiOptions extends GrObject
{
	static String XML_ELEMENT_NAME = "gui";

	protected String m_lookAndFeel = null;

	/**
	 * Defaults to 20 undo levels.
	 */
	protected int m_undoLevels = 20;

	/**
	 * Combo index i holds m_undoPresets[i], and index m_undoPresets.length holds "Unlimited".
	 * setProperties relies on this mapping.
	 */
	int[] m_undoPresets = new int[]
	{
		0, 5, 10, 20, 40, 80
	};

	public static ImageIcon TREE_ICON = new ImageIcon (System.getProperty ("gov.pelvovio.gr.grhome") + "/res/GrObject/GuiOptions.gif");

	/**
	* Default constructor.
	**/

	public GuiOptions()
	{
		setDefaults ("gov.pelvovio.gr.visual.gui.GuiOptions");
	}

	/** 
	* Returns the GrHashList to be used in generating the
	* property panel.
	* @return Properties in a GrHashList.
	**/
	public GrHashList getProperties()
	{
		GrHashList list = super.getProperties ();

		GrProperty property;

		property = new GrProperty (m_lookAndFeel,
		"GUI Look And Feel");

		JComboBox comboBox = new JComboBox();

		UIManager.LookAndFeelInfo[] lookAndFeels = UIManager.getInstalledLookAndFeels();

		for (int i = 0; i < lookAndFeels.length; i++)
		{
			String className = lookAndFeels [i].getClassName();

			comboBox.addItem (className);

			// Preselects the current look and feel. If none matches, the combo keeps its default
			// first entry.
			if (className.equals (m_lookAndFeel) == true)
			{
				comboBox.setSelectedIndex (i);
			}
		}

		property.component = comboBox;

		list.put ("lookAndFeel", property);

		property = new GrProperty (m_undoLevels + "",
		"Levels of Undo");

		comboBox = new JComboBox();

		for (int i = 0; i < m_undoPresets.length; i++)
		{
			comboBox.addItem (m_undoPresets [i] + "");
		}

		comboBox.addItem ("Unlimited");

		if (m_undoLevels < 0)
		{
			comboBox.setSelectedIndex (0);
		}

		// A value above the largest preset selects "Unlimited"; for example, 100 is above 80.
		if (m_undoLevels > m_undoPresets [m_undoPresets.length - 1])
		{
			comboBox.setSelectedIndex (m_undoPresets.length);
		}

		// A value between presets selects the next higher one. For example, 15 lies in (10, 20],
		// so index 4 ("20") is selected.
		for (int i = 0; i < m_undoPresets.length - 1; i++)
		{
			if ((m_undoLevels > m_undoPresets [i]) && (m_undoLevels <= m_undoPresets [i + 1]))
			{
				comboBox.setSelectedIndex (i + 1);
			}
		}

		property.component = comboBox;

		list.put ("undoLevels", property);

		return list;
	}

	/**
	* Sets the properties from a map of GrProperty objects or strings.
	*
	* @param properties Map of property names to values.
	**/

	public void setProperties (HashMap properties)
	{
		super.setProperties (properties);

		Iterator keyIter = properties.keySet().iterator();

		while (keyIter.hasNext())
		{
			String key = (String)keyIter.next();
			Object o = properties.get(key);

			if (o instanceof GrProperty)
			{
				GrProperty property;
				property = (GrProperty)o;

				if (key.equals ("lookAndFeel") == true)
				{
					m_lookAndFeel = (String)property.value;
				}

				if (key.equals ("undoLevels") == true)
				{
					if (property.component instanceof JComboBox)
					{
						JComboBox comboBox = (JComboBox) property.component;

						int index = comboBox.getSelectedIndex ();

						// The entry after the presets is "Unlimited":
						if (index == m_undoPresets.length)
						{
							// "Unlimited" is stored as Integer.MAX_VALUE, which is also above the
							// last preset, so getProperties maps it back to "Unlimited".
							m_undoLevels = Integer.MAX_VALUE;
						}
						else
						{
							m_undoLevels = m_undoPresets [index];
						}
					}
					else
					{
						// Without a combo box, the string value is parsed. A non-numeric value
						// throws NumberFormatException.
						m_undoLevels = Integer.parseInt ((String)property.value);
					}
				}
			}

			if (o instanceof String)
			{
				// Plain string values go through setProperty.
				setProperty(key, (String)o);
			}
		}
	}

	/**
	* Sets a single property from its string value.
	*
	* @param propertyName The property name.
	* @param propertyValue The string value associated with that name.
	**/

	public void setProperty (String propertyName, String propertyValue)
	{
		super.setProperty (propertyName, propertyValue);

		if (propertyName.equals ("lookAndFeel") == true)
		{
			m_lookAndFeel = propertyValue;
		}

		if (propertyName.equals ("undoLevels") == true)
		{
			// Throws NumberFormatException on non-numeric text.
			m_undoLevels = Integer.parseInt (propertyValue);
		}
	}

	/**
	* Returns the XML element name for this object.
	*
	* @return "gui".
	**/

	public String getXmlElementName()
	{
		return XML_ELEMENT_NAME;
	}

	/**
	* Returns the icon to display on the tree.
	*
	* @return The tree icon.
	**/

	public ImageIcon getTreeIcon()
	{
		return TREE_ICON;
	}


	/**
	* Returns the name displayed in the trees.
	**/

	public String toString()
	{
		return "GUI";
	}

	/**
	* Returns the number of undo levels.
	*
	* @return Returns m_undoLevels.
	**/

	public int getUndoLevels ()
	{
		return m_undoLevels;
	}
}
