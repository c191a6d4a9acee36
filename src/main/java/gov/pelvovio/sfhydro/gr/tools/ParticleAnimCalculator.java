package gov.pelvovio.sfhydro.gr.tools;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrFile;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.tools.TimeMarker;
import gov.pelvovio.gr.visual.TextMarkup;
import gov.pelvovio.gr.visual.gl.GlParticleAnimation;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This class creates a GlParticleAnimation for each DataSeries it holds,
 * and registers the series with a shared TimeMarker.
 */
public class ParticleAnimCalculator
	extends GrObject
	implements ActionListener
{

	public ParticleAnimCalculator() {
		super();
	}
	
	/**
	 * Unmarked objects can be added to this group.
	 */
	public boolean add(GrObject a) {
		// Nested effigies are unwrapped so the subject itself becomes the child.
		while ( a instanceof ObjectEffigy ) {
			a = ((ObjectEffigy)a).getSubject();
		}
		return super.add(a);
	}

	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/ParticleAnimCalculator.gif");

	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	public void recalculate() {
		// 1st get rid of all particle animations
		ArrayList oldParts = new ArrayList();
		TimeMarker theMarker = null;
		// Sort the various groups of objects
		ArrayList dataSeries = new ArrayList();
		for (Iterator itr = m_children.iterator(); itr.hasNext(); ) {
			GrObject obj = (GrObject)itr.next();
			if ( obj instanceof GlParticleAnimation ) {
				oldParts.add(obj);
			}
			if ( obj instanceof TimeMarker ) {
				// If several markers exist, the last one found is kept.
				theMarker = (TimeMarker)obj;
			}
			if ( obj instanceof DataSeries ) {
				dataSeries.add(obj);
			}
		}
		for (Iterator itr = oldParts.iterator(); itr.hasNext(); ) {
			remove((GrObject)itr.next());
		}
		// If we have no time marker, add one.
		if (theMarker == null) {
			theMarker = new TimeMarker();
			add(theMarker);
		}
		// Now clear its list.
		theMarker.clear();
		// Now create a new animation for each loaded data files
		for (Iterator itr = dataSeries.iterator(); itr.hasNext(); ) {
			GrObject g = (GrObject)itr.next();
			if ( g instanceof DataSeries ) {
				DataSeries animRef = (DataSeries)g;
				GlParticleAnimation newParticleAnim = new GlParticleAnimation();
				// Each series gets its own animation, titled after it and labelled with a text
				// markup.
				newParticleAnim.add(animRef);
				// Add the associated series to the collection of those which reference time
				theMarker.add(animRef);
				// Title the animation and label it with a text markup
				newParticleAnim.setProperty("title", animRef.getTitle());
				TextMarkup tm = new TextMarkup();
				tm.setText(animRef.getTitle());
				tm.setProperty("show", "true");
				tm.setProperty("color", "yellow");
				tm.setProperty("screenFont", "glutBitmap9By15");
				newParticleAnim.add(tm);
				add(newParticleAnim);
			}
		}
	}
	
	/**
	 * Meant to remove any zero values that follow one or more other zero values
	 * from the supplied line series. Currently does nothing.
	 */
	public void eliminateRedundantZeros(DataSeries ds) {
	}
		
	/**
	 * Updates from children are ignored.
	 */
	public void update(GrObject childSubject, Object changeObj) {
	}
	
	public JMenuItem getMenuCommands() {
		JMenu jm = new JMenu("Particle Animation Calculator");
		JMenuItem item;
		item = new JMenuItem("Calculate");
		item.addActionListener(this);
		jm.add(item);
		item = new JMenuItem("Process Files...");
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
		if ( menuItemText.equals("Process Files...") ) {
			Frame parentFrame = GrController.getParentFrame(item);
			processFiles(parentFrame);
		}
	}
	
	public void processFiles(Frame parent) {
		// Drops every current child, including any time marker, before the chosen files are
		// loaded.
		clear();
		File[] files = GrController.showFileDialog("Open File",
			true, new File(System.getProperty("gov.pelvovio.gr.currentfile", "")), parent);
		
		for (int i = 0; i < files.length; i++) {
			GrFile file = (GrFile)GrController.createObject("gov.pelvovio.sfhydro.data.GrGsDataFile", "gov.pelvovio.GrFile", parent);
			if (file == null) {
				continue;
			}
			file.setProperty("file", files[i].getAbsolutePath());
			try {
				// On failure the user is told and this file is skipped; the remaining files still
				// load.
				file.read();
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(parent, "File " + files[i].getAbsolutePath() + " could not be loaded.", "IO Exception", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			for (Enumeration e = file.children(); e.hasMoreElements(); ) {
				GrObject go = (GrObject)e.nextElement();
				while ( go instanceof ObjectEffigy ) {
					go = ((ObjectEffigy)go).getSubject();
				}
				if ( go instanceof DataSeries ) {
					DataSeries xds = (DataSeries)go;
					// Only series with three or more dimensions are taken.
					if (xds.getNumDimensions() >= 3) {
						add(xds);
					}
				}
			}
		}
		// Animations are rebuilt once, after all files are read.
		recalculate();
	}		

	/** Return the menu title for this object */
	public String toString() {
		return "Particle Animation Calculator";
	}
}
