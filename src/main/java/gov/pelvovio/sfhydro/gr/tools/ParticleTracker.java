package gov.pelvovio.sfhydro.gr.tools;

import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.ObjectEffigy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A particle tracking tool. Its calculation currently does nothing.
 */
public class ParticleTracker
	extends GrObject
	implements ActionListener
{

	public ParticleTracker() {
		super();
	}
	
	/**
	 * Unmarked objects can be added to this group.
	 */
	public boolean add(GrObject a) {
		// Nested effigies are unwrapped so the subject itself is stored.
		while ( a instanceof ObjectEffigy ) {
			a = ((ObjectEffigy)a).getSubject();
		}
		return super.add(a);
	}

	/**
	 * Empty, so the Calculate command has no effect.
	 */
	public void recalculate() {
	}

	/**
	 * Updates from children are ignored.
	 */
	public void update(GrObject childSubject, Object changeObj) {
	}
	
	public JMenuItem getMenuCommands() {
		JMenu jm = new JMenu("Particle Tracker");
		JMenuItem item;
		item = new JMenuItem("Calculate");
		item.addActionListener(this);
		jm.add(item);
		return jm;
	}
	
	/** Call the method corresponding to the clicked command */
	public void actionPerformed(ActionEvent ae) {
		JMenuItem item = (JMenuItem)ae.getSource();
		String menuItemText = item.getText();
		if ( menuItemText.equals("Calculate") ) {
			recalculate();
		}
	}
	
	/** Return the menu title for this object */
	public String toString() {
		return "Particle Tracker";
	}
}
