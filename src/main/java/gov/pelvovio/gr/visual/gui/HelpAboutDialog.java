/*
 * Shows a dialog with a logo, the version string from Gr and fixed credit lines stacked
 * vertically, closed by an OK button. The constructor builds the content with jbInit and then
 * sizes the window with pack.
 */
package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.Gr;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpAboutDialog extends JDialog
{
	/**
	 * Loaded from the install directory named by the gov.pelvovio.gr.grhome system property.
	 */
	public static ImageIcon USGS_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/USGS2.gif");

	/**
	 * pack runs after jbInit so the window is sized to the finished content; any exception is
	 * printed and swallowed, leaving a possibly empty dialog.
	 */
	public HelpAboutDialog (Frame frame, String title, boolean modal)
	{
		super (frame, title, modal);

		try
		{
			jbInit();
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public HelpAboutDialog()
	{
		// No owner frame, empty title, modal.
		this (null, "", true);
	}

	void jbInit() throws Exception
	{
		// Paints the icon at the panel's top-left corner and resizes the panel to the icon's size
		// on every paint.
		JPanel logoPanel = new JPanel()
		{
			public void paintComponent (Graphics g)
			{
				setSize (USGS_ICON.getIconWidth(), USGS_ICON.getIconHeight());

				USGS_ICON.paintIcon (this, g, 0, 0);
			}
		};

		// The preferred size comes from the icon, so BoxLayout and pack reserve room for the logo
		// even though paintComponent draws it directly.
		logoPanel.setPreferredSize (new Dimension (USGS_ICON.getIconWidth(), USGS_ICON.getIconHeight()));

		JLabel versionLabel = new JLabel ("Gr Graphing Application, Rev. "  + Gr.getVersion());

		JLabel authorLabel = new JLabel ("Alex Sample, 1999-2002");
		JLabel agencyLabel = new JLabel ("U.S. Geological Survey");
		JLabel divisionLabel = new JLabel ("Water Resources Division");
		JLabel placeLabel = new JLabel ("Sacramento, California");

		JPanel mainPanel = new JPanel();

		mainPanel.setLayout (new BoxLayout (mainPanel, BoxLayout.Y_AXIS));

		// Rigid areas add fixed 5-pixel vertical gaps between the groups.
		mainPanel.add (Box.createRigidArea (new Dimension (0, 5)));

		mainPanel.add (logoPanel);

		mainPanel.add (Box.createRigidArea (new Dimension (0, 5)));

		mainPanel.add (versionLabel);

		mainPanel.add (authorLabel);
		mainPanel.add (agencyLabel);
		mainPanel.add (divisionLabel);
		mainPanel.add (placeLabel);

		mainPanel.add (Box.createRigidArea (new Dimension (0, 5)));

		JLabel javaVersion = new JLabel ("Uses Sun Java 2, OpenGL, and Jausoft GL4Java");

		JPanel javaPanel = new JPanel();

		javaPanel.setLayout (new BoxLayout (javaPanel, BoxLayout.Y_AXIS));

		javaPanel.setBorder (BorderFactory.createEtchedBorder());

		javaPanel.add (javaVersion);

		mainPanel.add (javaPanel);

		mainPanel.add (Box.createRigidArea (new Dimension (0, 5)));

		JButton okButton = new JButton ("OK");

		okButton.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent ev)
			{
				// dispose closes the dialog and releases its window resources; for a modal dialog
				// this also returns control to the caller that showed it.
				dispose();
			}
		});

		JPanel okPanel = new JPanel();

		okPanel.add (okButton);

		mainPanel.add (okPanel);

		// With no constraint, the content pane's default BorderLayout puts the panel in the
		// centre.
		getContentPane().add (mainPanel);
	}
}
