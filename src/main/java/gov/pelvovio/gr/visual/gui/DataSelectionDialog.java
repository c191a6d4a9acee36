package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.data.AsciiIO;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog to support selection of data
 */
public class DataSelectionDialog extends JDialog {
	private boolean m_bOkPressed = false;
	private boolean m_bAdding = false;
	private int[] m_dims = null;
	private float[] m_mins = null;
	private float[] m_maxes = null;
	BorderLayout mainBorderLayout = new BorderLayout();
	BorderLayout dimBorderLayout = new BorderLayout();
	BorderLayout minBorderLayout = new BorderLayout();
	BorderLayout maxBorderLayout = new BorderLayout();
	BorderLayout addBorderLayout = new BorderLayout();
	JPanel mainPanel = new JPanel();
	JPanel dimPanel = new JPanel();
	JPanel minPanel = new JPanel();
	JPanel maxPanel = new JPanel();
	JPanel addPanel = new JPanel();
	JPanel lowerPanel = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JTextField dimText = new JTextField();
	JTextField minText = new JTextField();
	JTextField maxText = new JTextField();
	ButtonGroup addGroup = new ButtonGroup();
	JRadioButton addRadio = new JRadioButton(
			"Add to Current Selection");
	JRadioButton removeRadio = new JRadioButton(
			"Remove from Current Selection");

	/**
	 * Constructs the dialog
	 * 
	 * @param frame
	 *            The parent frame
	 * @param title
	 *            Title to view for the dialog
	 * @param modal
	 *            Whether to behave as modal
	 */
	public DataSelectionDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// If layout setup throws, the trace is printed and the dialog is still constructed,
		// possibly with an incomplete layout.
		try {
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Constructs a non modal dialog
	 */
	public DataSelectionDialog() {
		this(null, "", false);
	}

	// GUI initializer
	void jbInit() throws Exception {
		// setup dynamic for buttons
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				okButton_actionPerformed(event);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				cancelButton_actionPerformed(event);
			}
		});
		// setup for the text fields
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		dimPanel.setLayout(new BoxLayout(dimPanel, BoxLayout.X_AXIS));
		dimPanel.setBorder(BorderFactory.createTitledBorder("Dimensions"));
		dimPanel.add(dimText);
		dimPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		mainPanel.add(dimPanel);

		minPanel.setLayout(new BoxLayout(minPanel, BoxLayout.X_AXIS));
		minPanel.setBorder(BorderFactory.createTitledBorder("Min Values"));
		minPanel.add(minText);
		minPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		mainPanel.add(minPanel);

		maxPanel.setLayout(new BoxLayout(maxPanel, BoxLayout.X_AXIS));
		maxPanel.setBorder(BorderFactory.createTitledBorder("Max Values"));
		maxPanel.add(maxText);
		maxPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		mainPanel.add(maxPanel);
		addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.Y_AXIS));
		addPanel.setBorder(BorderFactory.createEtchedBorder());
		addPanel.add(addRadio);
		addPanel.add(removeRadio);
		// The group makes the two choices exclusive. Because add is preselected, getAdding reports
		// true after OK unless remove was chosen.
		addGroup.add(addRadio);
		addGroup.add(removeRadio);
		addRadio.setSelected(true);
		addPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		mainPanel.add(addPanel);
		lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
		lowerPanel.add(Box.createHorizontalGlue());
		lowerPanel.add(okButton);
		lowerPanel.add(cancelButton);
		mainPanel.add(lowerPanel);
		// add the panel to the content pane
		getContentPane().add(mainPanel);
		pack();
	}

	/**
	 * Get the dimensions supplied by the user
	 * 
	 * @return The selected dimensions
	 */
	public int[] getDims() {
		// Returns the stored array itself, not a copy. It is null until OK has been pressed once.
		return m_dims;
	}

	/**
	 * Get the minimum data values for the data selection
	 * 
	 * @return The minimums
	 */
	public float[] getMins() {
		return m_mins;
	}

	/**
	 * Get the maximum data values for the data selection
	 * 
	 * @return The maximums
	 */
	public float[] getMaxes() {
		return m_maxes;
	}

	/**
	 * Whether the selection is being added
	 * 
	 * @return If true, the selection is added to the current selection
	 */
	public boolean getAdding() {
		return m_bAdding;
	}

	/**
	 * Whether the OK button has been pressed
	 * 
	 * @return If true, the values are valid
	 */
	public boolean getOkPressed() {
		return m_bOkPressed;
	}

	// handler for OK button for user selected bounds
	void okButton_actionPerformed(ActionEvent event) {
		// read in the arrays
		m_bOkPressed = true;
		// Whitespace and commas both separate values, so "1, 2 3" gives three entries. Each field
		// is parsed on its own, and the lengths of the three arrays are not compared here.
		m_dims = AsciiIO.parseLineAsInts(dimText.getText(), " \t\n\r\f,");
		m_mins = AsciiIO.parseLineAsFloats(minText.getText(), " \t\n\r\f,");
		m_maxes = AsciiIO.parseLineAsFloats(maxText.getText(), " \t\n\r\f,");
		// m_bAdding is refreshed only on OK, so it keeps its last value through a cancel.
		m_bAdding = addRadio.isSelected();
		// exit
		dispose();
	}

	// handler for cancel button
	void cancelButton_actionPerformed(ActionEvent event) {
		// Cancel does not touch arrays or the add/remove choice kept from an earlier OK. Callers
		// must check getOkPressed before reading them.
		m_bOkPressed = false;
		dispose();
	}
}
