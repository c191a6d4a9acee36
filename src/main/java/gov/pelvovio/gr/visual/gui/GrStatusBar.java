/*
 * Shows a one-row status panel: a switch button, X and Y coordinate fields joined by a comma, a
 * mode label and two axis-lock toggles, all built once by jbInit from the controller constructor.
 * Ctrl-pressing the X field cycles dateFormat through m_dateFormats and shows the chosen pattern.
 * Ctrl-pressing the Y field cycles m_coordLevelIndex and retitles both fields' tool tips. The
 * show*Mode methods write the mode label, the switch button asks the controller to swap status
 * bars, and the lock toggles set m_bLockX and m_bLockY on the shared GrController.
 */
package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrController;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GrStatusBar extends JPanel
{

	/**
	 * Set only by the controller constructor; the no-argument constructor leaves it null and also
	 * never runs jbInit, so no listeners exist to reach it.
	 */
	GrController m_grCon;


	public JTextField nearestXLabel = new JTextField(20);
	public JTextField nearestYLabel = new JTextField(15);

	public JLabel modeLabel = new JLabel();

	public JToggleButton axis1LockButton = new JToggleButton();

	public JToggleButton axis2LockButton = new JToggleButton();

	JButton switchBarButton = new JButton();

	/**
	 * Index into m_dateFormats of the last format picked; it starts at 0 while dateFormat starts
	 * empty, so the first ctrl-press lands on index 1.
	 */
	protected int m_dateFormatIndex = 0;

	protected String[] m_dateFormats = new String[]
	{
		"0.00000",
		"yyyy/DDD HH:mm",
		"yy/DDD HH:mm:ss",
		"yyyy/MM/dd HH:mm",
		"yy/MM/dd HH:mm:ss",
		"EEE, MMM dd, yyyy",
		"hh:mm:ss aa"
	};

	/**
	* The coordinate level determines whether the coordinate
	* in the status bar should be that of the vertex nearest
	* the mouse, or that of the mouse itself.
	*
	* m_coordLevelIndex is the index into m_coordLevels where
	* the current coordinate level is stored. m_coordLevels is
	* a list of the normal names of the coordinate level; this
	* is what will appear in the status bar. The descriptions are
	* used to modify the tool tips for the coordinate fields.
	**/

	public int m_coordLevelIndex = 0;

	/**
	 * Kept parallel to m_coordDescriptions: both are indexed by m_coordLevelIndex, so the two
	 * arrays must stay the same length.
	 */
	protected String[] m_coordLevels = new String[]
	{
		"Nearest Pt.",
		"Under Mouse"
	};

	protected String[] m_coordDescriptions = new String[]
	{
		"Nearest Point to Mouse",
		"Mouse"
	};

	/**
	* The date format currently chosen for the X field.
	**/

	public String dateFormat = "";

	/**
	* Default constructor.
	**/

	public GrStatusBar()
	{
	}

	/**
	* Main constructor with controller.
	**/

	public GrStatusBar (GrController grCon)
	{
		m_grCon = grCon;

		// Exceptions from jbInit are printed and swallowed, so the constructor still returns a bar
		// that may be only partly built.
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	* GUI initialization code.
	*
	* @exception java.lang.Exception
	**/

	void jbInit() throws Exception
	{
		// Set fonts for text fields:

		nearestXLabel.setFont (new java.awt.Font ("Monospaced", Font.BOLD, 13));
		nearestYLabel.setFont (new java.awt.Font ("Monospaced", Font.BOLD, 13));

		// For changing formats by ctrl-clicking:

		nearestXLabel.addMouseListener (new MouseListener()
		{
			public void mousePressed (MouseEvent e)
			{
				// Only ctrl-presses change the format; plain presses do nothing.
				boolean isCtrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;

				if (isCtrl)
				{
					m_dateFormatIndex++;

					// Wraps to the start: with seven formats, a press at index 6 gives 7, which
					// resets to 0.
					if (m_dateFormatIndex >= m_dateFormats.length)
					{
						m_dateFormatIndex = 0;
					}

					dateFormat = m_dateFormats [m_dateFormatIndex];

					// The field shows the pattern text itself until something else writes to it.
					nearestXLabel.setText (dateFormat);
				}
			}

			public void mouseEntered (MouseEvent e)
			{
			}

			public void mouseClicked (MouseEvent e)
			{
			}

			public void mouseExited (MouseEvent e)
			{
			}

			public void mouseReleased (MouseEvent e)
			{
			}
		});

		nearestYLabel.addMouseListener (new MouseListener()
		{
			public void mousePressed (MouseEvent e)
			{
				boolean isCtrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;

				if (isCtrl)
				{
					m_coordLevelIndex++;

					// With two levels the index alternates 0, 1, 0.
					if (m_coordLevelIndex >= m_coordLevels.length)
					{
						m_coordLevelIndex = 0;
					}

					String coordLevel = m_coordLevels [m_coordLevelIndex];

					nearestYLabel.setText (coordLevel);

					// Both tool tips follow the level, so hovering tells whether the values belong
					// to the nearest point or to the mouse.
					nearestXLabel.setToolTipText ("X Value of " + m_coordDescriptions [m_coordLevelIndex]);
					nearestYLabel.setToolTipText ("Y Value of " + m_coordDescriptions [m_coordLevelIndex]);
				}
			}

			public void mouseEntered (MouseEvent e)
			{
			}

			public void mouseClicked (MouseEvent e)
			{
			}

			public void mouseExited (MouseEvent e)
			{
			}

			public void mouseReleased (MouseEvent e)
			{
			}
		});

		// Button to switch between simple and advanced status bars:

		switchBarButton.setActionCommand ("switchBarButton");
		switchBarButton.setText ("< More >");
		switchBarButton.setToolTipText ("Switch to Detailed Status Bar");
		switchBarButton.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent ev)
			{
				switchBarButton_actionPerformed (ev);
			}
		});

		modeLabel.setText ("Status");
		modeLabel.setToolTipText ("Current Mode");

		// The initial tool tips use index 0, matching the starting coordinate level.
		nearestXLabel.setToolTipText ("X Value of " + m_coordDescriptions [m_coordLevelIndex]);
		nearestXLabel.setEditable(false);
		nearestXLabel.setHorizontalAlignment(JLabel.RIGHT);

		nearestYLabel.setToolTipText ("Y Value of " + m_coordDescriptions [m_coordLevelIndex]);
		nearestYLabel.setEditable(false);
		nearestYLabel.setHorizontalAlignment(JLabel.RIGHT);

		axis1LockButton.setText ("X Unlocked");
		axis1LockButton.setForeground (Color.blue);
		axis1LockButton.setToolTipText ("Whether X Axes Are Locked");
		// A ChangeListener also fires on press, arm and rollover, not just selection, so the
		// handler works everything out from isSelected and repeated calls change nothing.
		axis1LockButton.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent ev)
			{
				axis1LockButton_stateChanged (ev);
			}
		});

		axis2LockButton.setText("Y Unlocked");
		axis2LockButton.setForeground (Color.blue);
		axis2LockButton.setToolTipText ("Whether Y Axes Are Locked");
		axis2LockButton.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent ev)
			{
				axis2LockButton_stateChanged (ev);
			}
		});

		// FlowLayout places children in add order, so this sequence is the bar's left-to-right
		// order.
		setLayout(new FlowLayout());
		add(switchBarButton, null);
		add(nearestXLabel, null);

		JLabel commaLabel = new JLabel(", ");
		commaLabel.setForeground (Color.black);

		add(commaLabel, null);
		add(nearestYLabel, null);
		add(modeLabel, null);
		add(axis1LockButton, null);
		add(axis2LockButton, null);
	}

	/**
	 * All show*Mode methods share one label: any off call blanks it to a space even if another
	 * mode's name is showing, so calling off after another mode's on erases that name.
	 */
	public void showPanMode (boolean on)
	{
		if (on == true)
		{
			modeLabel.setText ("Pan");
		}
		else
		{
			modeLabel.setText (" ");
		}
	}

	public void showZoomMode (boolean on)
	{
		if (on == true)
		{
			modeLabel.setText ("Zoom");
		}
		else
		{
			modeLabel.setText (" ");
		}
	}

	public void showDrawMode (boolean on)
	{
		if (on == true)
		{
			modeLabel.setText ("Draw");
		}
		else
		{
			modeLabel.setText (" ");
		}
	}

	public void showSelectMode (boolean on)
	{
		if (on == true)
		{
			modeLabel.setText ("Select");
		}
		else
		{
			modeLabel.setText (" ");
		}
	}

	/**
	 * Delegates the swap to the controller; the bar never changes its own layout.
	 */
	void switchBarButton_actionPerformed (java.awt.event.ActionEvent ev)
	{
		m_grCon.switchStatusBar();
	}

	/**
	 * Keeps the toggle's text, its colour and the controller's m_bLockX in step: red "X Locked"
	 * when selected, blue "X Unlocked" otherwise, matching the initial state set in jbInit.
	 */
	void axis1LockButton_stateChanged (ChangeEvent ev)
	{
		if (axis1LockButton.isSelected() == true)
		{
			axis1LockButton.setText ("X Locked");
			axis1LockButton.setForeground (Color.red);

			m_grCon.m_bLockX = true;
		}
		else
		{
			axis1LockButton.setText("X Unlocked");
			axis1LockButton.setForeground (Color.blue);

			m_grCon.m_bLockX = false;
		}
	}

	/**
	 * Same as the X handler, but for the Y toggle and m_bLockY.
	 */
	void axis2LockButton_stateChanged (ChangeEvent ev)
	{
		if (axis2LockButton.isSelected() == true)
		{
			axis2LockButton.setText ("Y Locked");
			axis2LockButton.setForeground (Color.red);

			m_grCon.m_bLockY = true;
		}
		else
		{
			axis2LockButton.setText ("Y Unlocked");
			axis2LockButton.setForeground (Color.blue);

			m_grCon.m_bLockY = false;
		}
	}
}
