package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/*
 * Presents the property list (table). 
 */
public class GrPropertiesPanel extends JPanel {

	GrHashList m_props = new GrHashList();//list of properties
	List m_modifiedComps = new ArrayList();//list of changes to properties
	GrHashList m_componentMap = new GrHashList();//map of components in the panel table 

	JSplitPane m_titleSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);//splits the table
	JPanel m_titlePanel = new JPanel();//holds the two halves of the table
	int m_dividerLocation = 160;//divider between property description & value

	
	//---------------------------------------------------------------
    public GrPropertiesPanel() {
    	setupTitlePanel();
    }
	//---------------------------------------------------------------
    public void setupTitlePanel(){
	    //set properties of the splitter
	    m_titleSplitPane.setDividerLocation(m_dividerLocation);
	    m_titleSplitPane.setDividerSize(2);
	    m_titleSplitPane.setBackground(Color.BLACK);

	    //set the left panel (holds the "Property" title) 
	    JPanel leftPanel = new JPanel();
	    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
	    leftPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
	    leftPanel.add(Box.createRigidArea(new Dimension(5, 20)));
	    leftPanel.add(new JLabel("Property"));
	    leftPanel.add(Box.createRigidArea(new Dimension(10, 20)));
	    m_titleSplitPane.setLeftComponent(leftPanel);

	    //set the right panel (holds the "Value" title)
	    JPanel rightPanel = new JPanel();
	    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
	    rightPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
	    rightPanel.add(Box.createRigidArea(new Dimension(5, 20)));
	    rightPanel.add(new JLabel("Value"));
	    rightPanel.add(Box.createRigidArea(new Dimension(10, 20)));
	    m_titleSplitPane.setRightComponent(rightPanel);

	    //set propertychangelistener to recognize moving the divider
	    m_titleSplitPane.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent event) {
				//get new location of divider
				if(event.getPropertyName().equals("dividerLocation")) {
					//recreate the property list with the new divider location
					m_dividerLocation = ((Integer) event.getNewValue()).intValue();
					setProperties(m_props);
					revalidate();
				}
			}
	    });

	    //set properties of the panel that holds property and value titles (parent of splitPane) 
	    m_titlePanel.setLayout(new BoxLayout(m_titlePanel, BoxLayout.Y_AXIS));
	    m_titlePanel.setBackground(Color.BLACK);
	    m_titlePanel.add(m_titleSplitPane);
	    m_titlePanel.setAlignmentX(LEFT_ALIGNMENT);
	    m_titlePanel.setMinimumSize(new Dimension(50, 24));
	    m_titlePanel.setPreferredSize(new Dimension(280, 26));
	    m_titlePanel.setMaximumSize(new Dimension(32767, 42));
    }
	//---------------------------------------------------------------
    //show the given properties
    public void setProperties(GrHashList props) {

    	//keep the list of properties
    	m_props = props;
    	
    	//clean up the panel
        setBackground(Color.WHITE);
        removeAll();
        repaint();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        //if no properties to show, quit & add a label
        if(props.size() == 0) {
        	add(new JLabel("No Properties"));
        	add(Box.createVerticalGlue());
        	return;
        }

        //add the property title ("Property | Value") 
        add(m_titlePanel);

        //container of all rows of property/value (panel that contains the properties)
        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        containerPanel.setBackground(Color.BLACK);
        add(containerPanel);

        //add all the property/values
        boolean bNoProperties = true;
        for (Iterator e = props.listIterator(); e.hasNext();) {
        	String key = (String)e.next();
        	Object obj = props.get(key);
    		if( obj instanceof GrProperty) {
    			GrProperty property = (GrProperty)obj;
    			//addProperty returns the row panel, or null if the property is not displayed
    			JPanel row = addProperty(property);
    			if(row != null) {
    				bNoProperties = false;
    				// Adding the row here moves it out of this panel, where addProperty already
    				// placed it, because a Swing component has only one parent. Each row therefore
    				// ends up only in containerPanel.
    				containerPanel.add(row);
    				containerPanel.add(Box.createRigidArea(new Dimension(1,1)));//separate rows by 1 pixel
    			}
    		}
        }
        //show a message that there are no properties to show (all may have been invisible)
        if(bNoProperties == true) {
        	add(new JLabel("  No Properties"));
        }
        add(Box.createVerticalGlue());
    }
	//---------------------------------------------------------------
    // builds one row (description | value) for the given property
    protected JPanel addProperty(GrProperty property) {
    	
    	//make a new panel to hold the row and set it up
    	JPanel rowPanel = null;
    	
    	//if not visible, return
    	if(property.display == false) return rowPanel;
    	
    	//make row panel and add to panel
        rowPanel = new JPanel();
        rowPanel.setAlignmentX(LEFT_ALIGNMENT);
        rowPanel.setMinimumSize(new Dimension(100, 22));
        rowPanel.setPreferredSize(new Dimension(440, 24));
        rowPanel.setMaximumSize(new Dimension(32767, 42));
        rowPanel.setBackground(Color.WHITE);
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(Box.createRigidArea(new Dimension(5, 20)));

        //property description
        JLabel descriptionLabel = new JLabel(property.description);
        descriptionLabel.setAlignmentX(LEFT_ALIGNMENT);
        // The 5-pixel rigid area at the start of the row is subtracted so the label ends at the
        // divider. With the default 160, the label is 155 wide.
        descriptionLabel.setMinimumSize(new Dimension(m_dividerLocation-5, 20));
        descriptionLabel.setPreferredSize(new Dimension(m_dividerLocation-5, 22));
        descriptionLabel.setMaximumSize(new Dimension(m_dividerLocation-5, 42));
        rowPanel.add(descriptionLabel);

        //plain black divider between property and value
        JPanel divider = new JPanel();
        divider.setBackground(Color.BLACK);
        divider.setMinimumSize(new Dimension(1, 1));
        divider.setPreferredSize(new Dimension(1, 1));
        divider.setMaximumSize(new Dimension(1, 1600));
        rowPanel.add(divider);

        //value
        JPanel valuePanel = new JPanel();
        rowPanel.add(valuePanel);
        valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
        valuePanel.setAlignmentX(LEFT_ALIGNMENT);

        //add a left-of-text margin
        valuePanel.add(Box.createRigidArea(new Dimension(5, 24)));

        //get the value of the property. 
        Object value = property.value;

        //component that shows the value
        JComponent comp = null;
        
        //If there is a custom component defined for this property, and it is derived from JComponent, use it.
        if (property.component != null && property.component instanceof JComponent) {
        	comp = (JComponent)property.component;
        }
        
        //the value of the property is from a boolean
        if(comp == null && property.value instanceof Boolean) {
            JCheckBox check = new JCheckBox();
            check.setSelected(((Boolean)property.value).booleanValue());
            comp = check;         	
        }
        
        if (comp == null) {
        	String string = null;
        	//the value of the property is a string (filtered for display)
        	if(property.value instanceof String) {
        		string =  filterNewlineForScreen((String)property.value);
        	}

        	//the value is a number
        	if(property.value instanceof Number) {
        		string = "" + property.value;
        	}

        	if(string != null) {
        		// Only String and Number values can become editable text fields. Non-editable ones
        		// become labels, which writeCompToProp never reads back.
        		if(property.edit) {
        			comp = new JTextField(string);
        		} else {
        			comp = new JLabel(string);
        			valuePanel.setBackground(Color.WHITE);
        		}
        	}
        }
        
    	if(comp != null) {
    		final JComponent finalComp = comp;
    		// A component counts as modified as soon as it gains focus, even if its value never
    		// changes. The contains check keeps each component listed only once.
    		comp.addFocusListener(new FocusListener() {
    			public void focusGained(FocusEvent event) {
    		        if(!m_modifiedComps.contains(finalComp)) {
    		        	m_modifiedComps.add(finalComp);
    		        }
    			}
    			public void focusLost(FocusEvent arg0) {}
    		});
    		// Check boxes and combo boxes are also recorded when their selection changes without a
    		// focus change.
    		if(comp instanceof ItemSelectable) {
    			((ItemSelectable)comp).addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent arg0) {
				        if(!m_modifiedComps.contains(finalComp)) {
				        	m_modifiedComps.add(finalComp);
				        }
					}
        		});
    		}
    		// In an editable combo box, focus lands on its editor component rather than the box
    		// itself, so the editor gets its own listener.
    		if(comp instanceof JComboBox) {
    			((JComboBox)comp).getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
    				public void focusGained(FocusEvent event) {
    			        if(!m_modifiedComps.contains(finalComp)) {
    			        	m_modifiedComps.add(finalComp);
    			        }
    				}
    				public void focusLost(FocusEvent arg0) {}
    			});
    		}
    		// getModifiedProps uses this map to find the property behind each recorded component.
    		m_componentMap.put(comp, property);
    		comp.setAlignmentX(LEFT_ALIGNMENT);
    		comp.setMinimumSize(new Dimension(50, 21));
    		comp.setPreferredSize(new Dimension(278, 23));
    		comp.setMaximumSize(new Dimension(32767, 42));
    		rowPanel.add(comp);
    		rowPanel.add(Box.createHorizontalGlue());
    	}
        
    	add(rowPanel);

    	return rowPanel;
    }
	//---------------------------------------------------------------
    public HashMap getModifiedProps() {
    	// Reading does not clear the list, so the same properties are reported again until
    	// clearModifiedProps runs.
    	GrHashList properties = new GrHashList();
    	synchronized(m_modifiedComps) {
    		for(Iterator e = m_modifiedComps.iterator(); e.hasNext();) {
    			JComponent comp = (JComponent)e.next();
    			GrProperty property = (GrProperty)m_componentMap.get(comp);
    			if(property == null) continue;
    			// Writing back changes the stored GrProperty objects themselves before they are
    			// returned.
    			writeCompToProp(comp, property);
    			for(Iterator p = m_props.keySet().iterator(); p.hasNext();) {
    				String key = (String)p.next();
    				// Keys are matched by identity, so a property object stored under several keys
    				// is returned under each of them.
    				if(m_props.get(key) == property) {
    					properties.put(key, property);
    				}
    			}
    		}
    	}
    	return properties;
    }
	//---------------------------------------------------------------
    public void clearModifiedProps() {
    	m_modifiedComps.clear();
    }
	//---------------------------------------------------------------
	/**
	 * set the value of the property to the value of the component
	 * @param comp
	 * @param property
	 */
    protected void writeCompToProp(JComponent comp, GrProperty property) {
    	
    	//null component, quit
    	if(comp == null) return;
    	
    	//if it's a check box, set the property value to boolean representing the checkbox's selection
    	if(comp instanceof JCheckBox) {
    		JCheckBox c = (JCheckBox)comp;
    		// The checkbox state always replaces the value as a Boolean, whatever type it held
    		// before.
    		property.value = new Boolean(c.isSelected());
    	}
    	
    	//set the property's value to the string component's value
    	if(comp instanceof JTextField) {
    		String string = ((JTextField)comp).getText();
        	// The type of the existing value decides how the text is used. A String is replaced
        	// after unescaping, and a numeric value is parsed into the same numeric type. Text
        	// that does not parse leaves the old number in place, and other value types are not
        	// updated from a text field.
        	if(property.value instanceof String) {
        		property.value = filterNewlineFromScreen(string);
        	}
        	try {
            	if(property.value instanceof Integer) {
            		property.value = new Integer(string);
            	}
            	if(property.value instanceof Long) {
            		property.value = new Long(string);
            	}
            	if(property.value instanceof Float) {
            		property.value = new Float(string);
            	}
            	if(property.value instanceof Double) {
            		property.value = new Double(string);
            	}
        	} catch(NumberFormatException n) {
        	}
    	}

    	//set the property's value to the selected combobox string
    	if(comp instanceof JComboBox) {
        	try {
        		// A selected item that is not a String, or a null selection, throws here, and the
        		// old value is kept.
        		String string = (String)((JComboBox)comp).getSelectedItem();
            	if(property.value instanceof String) {
            		property.value = filterNewlineFromScreen(string);
            	}
        	} catch(Exception n) {
        	}
    	}
    }
	//---------------------------------------------------------------
    // deal with controlling whether text with newlines can be displayed in
    // textfields reasonably. display with the string \n as a newline indicator
	/**
	 * Replace all newline characters with "\n" escapes in string
	 * @param orig: original string with newline characters
	 * @return a string with "\n" escapes in place of newline characters
	 */
    public String filterNewlineForScreen(String orig) {
    	// Example: a, newline, b becomes a, backslash, n, b. A newline at the very end produces no
    	// escape, so it is not shown and does not come back through filterNewlineFromScreen. Empty
    	// input returns an empty string.
    	String filtered = "";
    	for(int pos = 0; pos < orig.length(); ) {
    		int pos1 = orig.indexOf("\n", pos);
    		if(pos1 < 0) pos1 = orig.length();
    		filtered += orig.substring(pos, pos1);
    		pos = pos1 + 1;
    		if(pos < orig.length()) {
        		filtered += "\\n";
    		}
    	}
    	return filtered;
    }
	//---------------------------------------------------------------
	/**
	 * Replace all "\n" escapes in string with newline characters.
	 * @param orig: original string with escaped newlines
	 * @return a string with newlines in place of "\n" escapes
	 */
    public String filterNewlineFromScreen(String orig) {
    	String filtered = "";
    	for(int pos = 0; pos < orig.length(); ) {
    		int pos1 = orig.indexOf("\\n", pos);
    		if(pos1 < 0) pos1 = orig.length();
    		filtered += orig.substring(pos, pos1);
    		// Skips the two characters of the escape. A backslash followed by n typed by the user
    		// also becomes a newline, and an escape at the very end is dropped.
    		pos = pos1 + 2;
    		if(pos < orig.length()) {
        		filtered += '\n';
    		}
    	}
    	return filtered;
    }
	//---------------------------------------------------------------
}
