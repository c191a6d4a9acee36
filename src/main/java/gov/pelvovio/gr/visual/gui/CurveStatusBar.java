/*
 * Builds and runs a two-row status panel that shows and edits one curve at a time on the
 * controller's page of graphs. updateCurveList walks every graph and curve in page order to fill a
 * selector with labels. The selector's listener walks the same order to turn a chosen position
 * back into a curve, which it hands to setCurve. setCurve copies the curve's and its series'
 * values into the controls, the colour sliders keep m_color in step, and the Apply handler writes
 * the controls back to the current curve before asking the controller to repaint. The lock toggles
 * write straight through to the series or to the controller's axis-lock flags, and both curve
 * walks take the graph-list lock before each curve list's lock.
 */
package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * Holds the curve being edited as m_curve and m_series, plus the pending colour in m_color. These
 * fields are shared by setCurve, the slider handlers and the Apply handler, so a change to one of
 * them affects what Apply writes.
 */
public class CurveStatusBar extends GrStatusBar {

	/**
	 * Controller that supplies the page, receives the axis-lock flags and snapshot/repaint
	 * requests, and switches status bars; the methods here dereference it without a null check.
	 */
	GrController m_grCon = null;

	/**
	 * Curve the controls currently describe; while it is null the Apply handler returns without
	 * touching anything.
	 */
	Curve m_curve = null;
	/**
	 * Series of m_curve; the data-lock buttons write to it only while it is non-null.
	 */
	DataSeries m_series = null;

	/**
	 * True when curves are picked by clicking rather than by hovering; kept in step with the radio
	 * buttons by underMouseRadio_stateChanged.
	 */
	public boolean m_bSelectWithClick = false;

	/**
	 * RGB fractions in 0..1 that Apply passes to the curve; only the slider handlers write them,
	 * one channel each.
	 */
	float[] m_color = { 0, 0, 0 };

	/**
	 * Field initializers run before this body, so every component jbInit touches already exists
	 * even though the fields are declared further down.
	 */
	public CurveStatusBar(GrController con) {
		m_grCon = con;
		// A failure while building the layout is printed and construction carries on, which can
		// leave a partly built panel.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fills the selector from the current page once the controls exist; with no page it clears
		// m_curve and m_series instead.
		updateCurveList();
	}

	/**
	 * Builds the layout; also picks up listeners for control click on the
	 * nearest labels to change date format and coordinate level
	 */
	void jbInit() throws Exception {
		// A fixed-width font keeps the nearest-point digits lined up as the values change.
		nearestXLabel.setFont(new java.awt.Font("Monospaced", 0, 11));
		nearestYLabel.setFont(new java.awt.Font("Monospaced", 0, 11));

		nearestXLabel.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				// Only a press with Ctrl held cycles the date format; plain presses are ignored.
				if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
					m_dateFormatIndex++;
					// Wraps round, e.g. with three formats the index goes 2 then 3, and 3 resets
					// to 0.
					if (m_dateFormatIndex >= m_dateFormats.length)
						m_dateFormatIndex = 0;
					// The chosen pattern becomes the active date format and is shown in the label
					// itself as a preview, until the label is next written with a value.
					dateFormat = m_dateFormats[m_dateFormatIndex];
					nearestXLabel.setText(dateFormat);
				}
			}

			public void mouseReleased(MouseEvent e) {
				;
			}
		});
		nearestYLabel.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
					// Same Ctrl-press cycling as the X label, but through the coordinate levels.
					m_coordLevelIndex++;
					if (m_coordLevelIndex >= m_coordLevels.length)
						m_coordLevelIndex = 0; // wrap
					String s = m_coordLevels[m_coordLevelIndex];
					// Shows the level name and retitles both tooltips, since one level applies to
					// the X and Y readouts together.
					nearestYLabel.setText(s);
					nearestXLabel.setToolTipText("X Value of "
							+ m_coordDescriptions[m_coordLevelIndex]);
					nearestYLabel.setToolTipText("Y Value of "
							+ m_coordDescriptions[m_coordLevelIndex]);
				}
			}

			public void mouseReleased(MouseEvent e) {
				;
			}
		});

		// panel1 (north) holds selection, mode, locks and statistics; panel2 (south) holds curve
		// style and colour. Each is split into a west and an east grid.
		this.setLayout(borderLayout0);
		applyButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyButton_actionPerformed(e);
			}
		});

		add(panel1, BorderLayout.NORTH);
		add(panel2, BorderLayout.SOUTH);
		panel1.setLayout(borderLayout1);
		panel1.add(panel1W, BorderLayout.WEST);
		panel1W.setLayout(gridBagLayout1W);
		panel1.add(panel1E, BorderLayout.EAST);
		panel1E.setLayout(gridBagLayout1E);
		panel2.setLayout(borderLayout2);
		panel2.add(panel2W, BorderLayout.WEST);
		panel2W.setLayout(gridBagLayout2W);
		panel2.add(panel2E, BorderLayout.EAST);
		panel2E.setLayout(gridBagLayout2E);

		// Two stacked radio buttons in one group decide how curves are picked.
		selectMethodPanel.setBorder(BorderFactory
				.createTitledBorder("Choose Curve"));
		selectMethodPanel.setLayout(selectMethodLayout);
		underMouseRadio
				.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						underMouseRadio_stateChanged(e);
					}
				});
		selectMethodPanel.add(underMouseRadio);
		underMouseRadio
				.setToolTipText("Lets the user choose a curve by moving the mouse over it");
		selectMethodPanel.add(clickRadio);
		clickRadio
				.setToolTipText("Lets the user choose a curve by clicking it");
		selectMethodGroup.add(underMouseRadio);
		selectMethodGroup.add(clickRadio);
		// Selecting this button runs the change listener added above, so m_bSelectWithClick starts
		// out false and consistent with the radios.
		underMouseRadio.setSelected(true);

		// A DecimalFormat pattern; setCurve formats the min and max values with it, e.g.
		// 3.14159265 shows as 3.14159.
		formatTextField.setText("0.00000");
		formatTextField.setToolTipText("Coordinate format");
		modeLabel.setText("Pan");
		modeLabel.setToolTipText("Current mode");
		switchBarButton.setText("> Less <");
		switchBarButton.setToolTipText("Switch to Default Status Bar");
		switchBarButton.setActionCommand("switchBarButton");
		switchBarButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						switchBarButton_actionPerformed(e);
					}
				});

		axesLabel.setText("Axes");
		axis1LockButton.setText("U");
		axis1LockButton.setToolTipText("Whether X axes are locked");
		axis2LockButton.setText("U");
		axis2LockButton.setToolTipText("Whether Y axes lre locked");
		// Change listeners also fire on rollover and press, but the handlers re-derive everything
		// from isSelected, so the extra calls are harmless.
		axis1LockButton
				.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						axis1LockButton_stateChanged(e);
					}
				});
		axis2LockButton
				.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						axis2LockButton_stateChanged(e);
					}
				});

		dataLockHeadingLabel.setText("Data");
		dim1LockedButton.setText("L");
		dim1LockedButton.setToolTipText("Whether X data are locked");
		// An action listener fires on user clicks, not on setSelected, so setCurve can sync this
		// button without writing back to the series.
		dim1LockedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dim1LockedButton_actionPerformed(e);
			}
		});
		dim2LockedButton.setText("U");
		dim2LockedButton.setToolTipText("Whether Y data are locked");
		dim2LockedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dim2LockedButton_actionPerformed(e);
			}
		});

		row1DimLabel.setText("X");
		row1DimLabel.setForeground(Color.black);
		row2DimLabel.setText("Y");
		row2DimLabel.setForeground(Color.black);

		// Each statistics column shares one colour: green for nearest, dark blue for min and dark
		// red for max.
		col3HeadLabel.setForeground(new Color(0, 0.4f, 0));
		col3HeadLabel.setText("Nearest");
		nearestXLabel.setForeground(new Color(0, 0.4f, 0));
		nearestXLabel.setText("0");
		nearestXLabel.setEditable(false);
		nearestXLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nearestXLabel.setToolTipText("X value of nearest point to mouse");
		nearestYLabel.setForeground(new Color(0, 0.4f, 0));
		nearestYLabel.setText("0");
		nearestYLabel.setEditable(false);
		nearestYLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nearestYLabel.setToolTipText("Y value of nearest point to mouse");
		col4HeadLabel.setForeground(new Color(0, 0, 0.4f));
		col4HeadLabel.setText("Min");

		minXLabel.setForeground(new Color(0, 0, 0.4f));
		minXLabel.setText("0");
		minXLabel.setEditable(false);
		minXLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		minXLabel.setToolTipText("Smallest X value of series");
		minYLabel.setForeground(new Color(0, 0, 0.4f));
		minYLabel.setText("0");
		minYLabel.setEditable(false);
		minYLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		minYLabel.setToolTipText("Smallest Y value of series");
		col5HeadLabel.setForeground(new Color(0.4f, 0, 0));
		col5HeadLabel.setText("Max");
		maxXLabel.setForeground(new Color(0.4f, 0, 0));
		maxXLabel.setText("0");
		maxXLabel.setEditable(false);
		maxXLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		maxXLabel.setToolTipText("Largest X value of series");
		maxYLabel.setForeground(new Color(0.4f, 0, 0));
		maxYLabel.setText("0");
		maxYLabel.setEditable(false);
		maxYLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		maxYLabel.setToolTipText("Largest Y value of series");

		showCheckBox.setText("Show");
		showCheckBox.setToolTipText("Show or hide the curve");
		sortedXCheckBox.setText("Sorted");
		// Disabled because sortedness is only reported from the series; it is never written back.
		sortedXCheckBox.setEnabled(false);
		sortedXCheckBox.setToolTipText("Whether X is sorted in ascending order");
		sortedYCheckBox.setText("Sorted");
		sortedYCheckBox.setEnabled(false);
		sortedYCheckBox.setToolTipText("Whether Y is sorted in ascending order");

		curveListCombo.setToolTipText("The curve being described");
		// A heavyweight popup lets the list show above any heavyweight component next to the combo
		// instead of being hidden behind it.
		curveListCombo.setLightWeightPopupEnabled(false);
		curveListCombo
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						curveListCombo_actionPerformed(e);
					}
				});

		curveNameTextField.setText("Curve Name");
		curveNameTextField.setMinimumSize(new Dimension(200, 100));
		curveNameTextField.setToolTipText("Title of series");
		numPointsLabel.setText("Num Points");
		numPointsLabel.setEditable(false);
		numPointsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		numPointsLabel.setToolTipText("Number of data points in series");

		lineCheckBox.setText("Line");
		lineCheckBox.setToolTipText("Whether to draw lines between data points");
		linePatternCombo.setLightWeightPopupEnabled(false);
		linePatternCombo.setToolTipText("Line Pattern");
		// These nine entries must stay in this order, because the switch in setCurve maps pattern
		// values to positions 0 to 8.
		linePatternCombo.addItem("Solid");
		linePatternCombo.addItem("Dashed");
		linePatternCombo.addItem("Dotted");
		linePatternCombo.addItem("Dash Dot");
		linePatternCombo.addItem("Loose Dashed");
		linePatternCombo.addItem("Loose Dotted");
		linePatternCombo.addItem("Dash Dot Dash");
		linePatternCombo.addItem("Tight Dashed");
		linePatternCombo.addItem("Tight Dotted");
		lineThicknessTextField.setText("00.00");
		lineThicknessTextField.setToolTipText("Thickness of line");

		symbolsCheckBox.setText("Symbols");
		symbolsCheckBox
				.setToolTipText("Whether to draw symbols at the data points");
		lineSymbolsCombo.setToolTipText("Symbol type");
		lineSymbolsCombo.setLightWeightPopupEnabled(false);
		// Positions in this list are the curve's symbol index in both directions, so setCurve and
		// Apply depend on this order.
		lineSymbolsCombo.addItem("Single Pixel");
		lineSymbolsCombo.addItem("Plus Sign");
		lineSymbolsCombo.addItem("X");
		lineSymbolsCombo.addItem("Tick Mark");
		lineSymbolsCombo.addItem("Hollow Circle");
		lineSymbolsCombo.addItem("Hollow Square");
		lineSymbolsCombo.addItem("Hollow Up Triangle");
		lineSymbolsCombo.addItem("Hollow Down Triangle");
		lineSymbolsCombo.addItem("Hollow Diamond");
		lineSymbolsCombo.addItem("Filled Circle");
		lineSymbolsCombo.addItem("Filled Square");
		lineSymbolsCombo.addItem("Filled Up Triangle");
		lineSymbolsCombo.addItem("Filled Down Triangle");
		lineSymbolsCombo.addItem("Filled Diamond");
		symbolSizeTextField.setText("00.00");
		symbolSizeTextField.setToolTipText("Size of symbols");

		// The panel's background previews the colour built from the three sliders.
		colorPanel.setBorder(BorderFactory.createEtchedBorder());
		JLabel colorLabel = new JLabel("Color");
		colorLabel.setForeground(Color.black);
		colorPanel.add(colorLabel);
		redSlider.setBackground(Color.red);
		redSlider.setToolTipText("Amount of red in RGB color");
		redSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				redSlider_stateChanged(e);
			}
		});
		greenSlider.setBackground(Color.green);
		greenSlider.setToolTipText("Amount of green in RGB color");
		greenSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				greenSlider_stateChanged(e);
			}
		});
		blueSlider.setBackground(Color.blue);
		blueSlider.setToolTipText("Amount of blue in RGB color");
		blueSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				blueSlider_stateChanged(e);
			}
		});
		redLabel.setText("0.00");
		redLabel.setBackground(Color.red);
		redLabel.setForeground(Color.black);
		greenLabel.setText("0.00");
		greenLabel.setBackground(Color.green);
		greenLabel.setForeground(Color.black);
		blueLabel.setText("0.00");
		blueLabel.setBackground(Color.blue);
		blueLabel.setForeground(Color.black);

		// The selection box spans three rows in column 0, next to a column holding the format
		// field, the mode label and the switch button.
		panel1W.add(selectMethodPanel, new GridBagConstraints(0, 0, 1, 3, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel1W.add(formatTextField, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel1W.add(modeLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel1W.add(switchBarButton, new GridBagConstraints(1, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// Columns run dimension labels (1), axis locks (2), data locks (3), nearest (6), min (7),
		// max (8) and checkboxes (9); rows 1 and 2 are X and Y.
		panel1E.add(row1DimLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 0), 0, 0));

		panel1E.add(row2DimLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 0), 0, 0));

		panel1E.add(axesLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(axis1LockButton, new GridBagConstraints(2, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel1E.add(axis2LockButton, new GridBagConstraints(2, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel1E.add(dataLockHeadingLabel, new GridBagConstraints(3, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(dim1LockedButton, new GridBagConstraints(3, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel1E.add(dim2LockedButton, new GridBagConstraints(3, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel1E.add(col3HeadLabel, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(nearestXLabel, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(nearestYLabel, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(col4HeadLabel, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(minXLabel, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(minYLabel, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(col5HeadLabel, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(maxXLabel, new GridBagConstraints(8, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(maxYLabel, new GridBagConstraints(8, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 2, 2, 0), 0, 0));

		panel1E.add(showCheckBox, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 3, 3, 0), 0, 0));

		panel1E.add(sortedXCheckBox, new GridBagConstraints(9, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 3, 3, 0), 0, 0));

		panel1E.add(sortedYCheckBox, new GridBagConstraints(9, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 3, 3, 0), 0, 0));

		// Three rows: selector, point count and title; line options; symbol options. Apply spans
		// rows 1 and 2 in column 4.
		panel2W.add(curveListCombo, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(numPointsLabel, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(curveNameTextField, new GridBagConstraints(2, 0, 3, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(lineCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));

		panel2W.add(linePatternCombo, new GridBagConstraints(1, 1, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(lineThicknessTextField, new GridBagConstraints(3, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(symbolsCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(lineSymbolsCombo, new GridBagConstraints(1, 2, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(symbolSizeTextField, new GridBagConstraints(3, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2W.add(applyButton, new GridBagConstraints(4, 1, 1, 2, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));

		// GridBagLayout gives empty columns no width, so the gap between columns 10 and 13 takes
		// no space; only the order of the columns matters.
		panel2E.add(colorPanel, new GridBagConstraints(10, 0, 1, 3, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel2E.add(redSlider, new GridBagConstraints(13, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 0, 0));
		panel2E.add(greenSlider, new GridBagConstraints(13, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 0, 0));
		panel2E.add(blueSlider, new GridBagConstraints(13, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 0, 0));
		panel2E.add(redLabel, new GridBagConstraints(14, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 2, 2, 0), 0, 0));
		panel2E.add(greenLabel, new GridBagConstraints(14, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 2, 2, 0), 0, 0));
		panel2E.add(blueLabel, new GridBagConstraints(14, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 2, 2, 0), 0, 0));

	}

	GridBagLayout gridBagLayout2E = new GridBagLayout();
	JLabel blueLabel = new JLabel();
	JLabel greenLabel = new JLabel();
	JLabel redLabel = new JLabel();
	/**
	 * Integer range 0..100 maps to a colour fraction by dividing by 100.
	 */
	JSlider blueSlider = new JSlider(0, 100);
	JSlider greenSlider = new JSlider(0, 100);
	JSlider redSlider = new JSlider(0, 100);
	JPanel colorPanel = new JPanel();
	JComboBox lineSymbolsCombo = new JComboBox();
	JTextField symbolSizeTextField = new JTextField(4);
	JCheckBox symbolsCheckBox = new JCheckBox();
	JTextField lineThicknessTextField = new JTextField(4);
	JComboBox linePatternCombo = new JComboBox();
	JCheckBox lineCheckBox = new JCheckBox();
	/**
	 * Non-editable text fields stand in for labels so their values can be selected and copied.
	 */
	JTextField numPointsLabel = new JTextField(8);
	JTextField curveNameTextField = new JTextField(20);
	JComboBox curveListCombo = new JComboBox();
	JCheckBox sortedYCheckBox = new JCheckBox();
	JCheckBox sortedXCheckBox = new JCheckBox();
	JCheckBox showCheckBox = new JCheckBox();
	JTextField maxYLabel = new JTextField(8);
	JTextField maxXLabel = new JTextField(8);
	JLabel col5HeadLabel = new JLabel();
	JTextField minYLabel = new JTextField(8);
	JTextField minXLabel = new JTextField(8);
	JLabel col4HeadLabel = new JLabel();
	JLabel col3HeadLabel = new JLabel();
	JLabel row2DimLabel = new JLabel();
	JLabel row1DimLabel = new JLabel();
	JRadioButton clickRadio = new JRadioButton("With Click");
	JRadioButton underMouseRadio = new JRadioButton("Under Mouse");
	ButtonGroup selectMethodGroup = new ButtonGroup();
	GridLayout selectMethodLayout = new GridLayout(2, 1);
	JPanel selectMethodPanel = new JPanel();
	JToggleButton dim2LockedButton = new JToggleButton();
	JToggleButton dim1LockedButton = new JToggleButton();
	JTextField formatTextField = new JTextField(7);

	FlowLayout flowLayout1 = new FlowLayout();

	BorderLayout borderLayout0 = new BorderLayout();

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	GridBagLayout gridBagLayout1W = new GridBagLayout();
	JPanel panel1W = new JPanel();
	JPanel panel2W = new JPanel();
	GridBagLayout gridBagLayout1E = new GridBagLayout();
	GridBagLayout gridBagLayout2W = new GridBagLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel panel2 = new JPanel();
	JPanel panel1E = new JPanel();
	JPanel panel2E = new JPanel();
	JLabel axesLabel = new JLabel();
	JLabel dataLockHeadingLabel = new JLabel();
	JButton applyButton = new JButton("Apply");

	/**
	 * @return the coordinate format text
	 */
	public String getFormat(){
		// Returns the raw pattern text without checking that DecimalFormat accepts it.
		return formatTextField.getText();
	}

	/**
	 * Copies one curve's state into every control. The combo selection and the slider positions
	 * set here can trigger those controls' listeners.
	 */
	public void setCurve(Curve curve) {
		// A null curve clears only the series; the previous m_curve and the controls keep their
		// values.
		if (curve == null) {
			m_series = null;
			return;
		}
		m_curve = curve;

		// With no series the fields are left as before, but m_curve already points to the new
		// curve.
		m_series = m_curve.getSeries();
		if (m_series == null)
			return;

		// The lock buttons show L when locked and U when unlocked.
		if (m_series.getDimensionLocked(0)) {
			dim1LockedButton.setSelected(true);
			dim1LockedButton.setText("L");
		} else {
			dim1LockedButton.setSelected(false);
			dim1LockedButton.setText("U");
		}

		dim2LockedButton.setSelected(m_series.getDimensionLocked(1));
		if (m_series.getDimensionLocked(1))
			dim2LockedButton.setText("L");
		else
			dim2LockedButton.setText("U");

		// An invalid pattern makes DecimalFormat throw IllegalArgumentException, which leaves this
		// method before the remaining controls are filled.
		DecimalFormat format = new DecimalFormat(formatTextField.getText());

		minXLabel.setText(format.format(m_series.getMin(0)));
		minYLabel.setText(format.format(m_series.getMin(1)));
		maxXLabel.setText(format.format(m_series.getMax(0)));
		maxYLabel.setText(format.format(m_series.getMax(1)));

		curveNameTextField.setText("" + m_curve.getTitle());
		// For example, 250 points displays as "250 Points".
		numPointsLabel.setText("" + m_series.getNumPoints() + " Points");

		symbolsCheckBox.setSelected(m_curve.getShowSymbols());
		lineCheckBox.setSelected(m_curve.getShowLine());
		showCheckBox.setSelected(m_curve.getShow());

		// Index 0 is the X dimension and index 1 the Y dimension, as for the min, max and lock
		// values above.
		sortedXCheckBox.setSelected(m_series.getSorted(0));
		sortedYCheckBox.setSelected(m_series.getSorted(1));

		// select the right item in the curve selector combo box
		int index = 0;
		// Without a page the curve is dropped after the statistics were already filled, and the
		// style and colour controls are left unchanged.
		PageOfGraphs page = m_grCon.getPage();
		if (page == null){
			m_curve = null;
			return;
		}
		List graphList = page.getGraphList();
		// The locks are taken graph list first, then each curve list, the same order as in
		// updateCurveList.
		synchronized(graphList) {
			Iterator graphIter = graphList.iterator();
			graphLoop:
			while (graphIter.hasNext()) {
				Graph graph = (Graph) graphIter.next();
				List curveList = graph.getCurves();
				synchronized(curveList) {
					Iterator curveIter = curveList.iterator();
					while (curveIter.hasNext()) {
						Curve tempCurve = (Curve) curveIter.next();
						// Compares by identity and counts curves across all graphs, so the
						// position matches the flat "Gn Cm" order of the combo, e.g. the first
						// curve of the second graph after two curves in the first is index 2.
						if (m_curve == tempCurve) {
							int itemCount = curveListCombo.getItemCount();
							// Selecting in an empty combo would throw, so selection is skipped
							// until the list has been filled.
							if (itemCount > 0)
								curveListCombo.setSelectedIndex(index);
							break graphLoop;
						}
						index++;
					}
				}
			}
		}

		// line style
		short type = m_curve.getLinePattern();
		// Maps the stored pattern value to its position in linePatternCombo; the cases follow the
		// order in which jbInit added the names.
		switch (type) {
		case 0:
			linePatternCombo.setSelectedIndex(0);
			break;
		case 0x0F0F:
			linePatternCombo.setSelectedIndex(1);
			break;
		case 0x1111:
			linePatternCombo.setSelectedIndex(2);
			break;
		case 0x60F:
			linePatternCombo.setSelectedIndex(3);
			break;
		case 0xFF:
			linePatternCombo.setSelectedIndex(4);
			break;
		case 0x101:
			linePatternCombo.setSelectedIndex(5);
			break;
		case 0x1C47:
			linePatternCombo.setSelectedIndex(6);
			break;
		case 0x3333:
			linePatternCombo.setSelectedIndex(7);
			break;
		case 0x5555:
			linePatternCombo.setSelectedIndex(8);
			break;
		// A pattern value not listed shows as the first entry.
		default:
			linePatternCombo.setSelectedIndex(0);
			break;
		}

		// line thickness
		DecimalFormat format2 = new DecimalFormat("0.###");
		// "0.###" drops trailing zeros, e.g. 2.5 shows as 2.5 and 1.0 shows as 1.
		lineThicknessTextField.setText(format2.format(m_curve.getLineWidth()));

		// symbol type
		lineSymbolsCombo.setSelectedIndex(m_curve.getSymbolIndex());

		// symbol size
		symbolSizeTextField.setText(format2.format(m_curve.getSymbolSize()));

		// colour
		float[] colour = m_curve.getColor();
		// Casting truncates, e.g. a red of 0.456 gives 45.6 and so slider value 45. m_color
		// changes only through the slider listeners, which fire when a value actually changes.
		redSlider.setValue((int) (colour[0] * 100));
		greenSlider.setValue((int) (colour[1] * 100));
		blueSlider.setValue((int) (colour[2] * 100));

		// colour panel colour
		colorPanel.setBackground(new Color(colour[0], colour[1], colour[2]));
		// colour panel label
		format2 = new DecimalFormat("0.00");
		// Shows two decimals, e.g. 0.5 as 0.50.
		redLabel.setText(format2.format(colour[0]));
		greenLabel.setText(format2.format(colour[1]));
	}


	/**
	 * Fills the combo box with a label for each curve in all graphs on
	 * the page
	 */
	public void updateCurveList() {
		// reset combo box
		try {
			// Any IndexOutOfBoundsException raised while emptying the combo is swallowed so that
			// rebuilding can continue.
			curveListCombo.removeAllItems();
		} catch (IndexOutOfBoundsException e) {
			;
		}

		// create the new list
		boolean bAdjustSelection = true;
		// bAdjustSelection stays true unless m_curve is met during the walk; with no page both the
		// curve and the series are cleared.
		PageOfGraphs page = m_grCon.getPage();
		if (page == null){
			m_curve = null;
			m_series = null;
			return;
		}
		List graphList = page.getGraphList();
		// The labels go into the combo box after the locks are released: the Java 2D page takes
		// the graph list's lock while it paints, holding the AWT tree lock that the combo box needs.
		List titles = new ArrayList();
		// The labels are gathered into titles under the locks and added to the combo only after
		// both locks are released.
		synchronized(graphList) {
			Iterator graphIter = graphList.iterator();
			int graphNum = 1;
			while (graphIter.hasNext()) {
				Graph graph = (Graph) graphIter.next();
				List curveList = graph.getCurves();
				synchronized(curveList) {
					Iterator curveIter = curveList.iterator();
					int curveNum = 1;
					while (curveIter.hasNext()) {
						Curve curve = (Curve) curveIter.next();
						// Graph and curve numbers are 1-based and restart per graph, e.g. two
						// graphs with 2 and 1 curves give "G1 C1", "G1 C2", "G2 C1".
						String title = "" + "G" + graphNum + " C" + curveNum;
						titles.add(title);
						if (curve == m_curve)
							bAdjustSelection = false;
						curveNum++;
					}
					// Incremented once per graph after its curves, even though it sits inside the
					// curve-list lock.
					graphNum++;
				}
			}
		}
		for (Iterator it = titles.iterator(); it.hasNext();)
			curveListCombo.addItem(it.next());
		// On an empty page nothing matches, so m_curve is cleared even when it was null already.
		if (bAdjustSelection)
			m_curve = null; // current curve is no longer on the page
	}


	void switchBarButton_actionPerformed(ActionEvent e) {
		// The controller decides which status bar replaces this one.
		m_grCon.switchStatusBar();
	}


	/**
	 * The button's new state is the source of truth; the series is updated only while one is
	 * loaded, so the text can change with no curve attached.
	 */
	void dim1LockedButton_actionPerformed(ActionEvent e) {
		if (dim1LockedButton.isSelected()) {
			dim1LockedButton.setText("L");
			if (m_series != null)
				m_series.setDimensionLocked(0, true);
		} else {
			dim1LockedButton.setText("U");
			if (m_series != null)
				m_series.setDimensionLocked(0, false);
		}
	}


	/**
	 * Same as the X lock, applied to dimension 1.
	 */
	void dim2LockedButton_actionPerformed(ActionEvent e) {
		if (dim2LockedButton.isSelected()) {
			dim2LockedButton.setText("L");
			if (m_series != null)
				m_series.setDimensionLocked(1, true);
		} else {
			dim2LockedButton.setText("U");
			if (m_series != null)
				m_series.setDimensionLocked(1, false);
		}
	}


	void curveListCombo_actionPerformed(ActionEvent e) {
		// getSelectedIndex returns -1 when nothing is selected, so the index <= 0 test below then
		// picks the first curve on the page.
		int index = curveListCombo.getSelectedIndex();
		PageOfGraphs page = m_grCon.getPage();
		if (page == null){
			m_curve = null;
			return;
		}
		List graphList = page.getGraphList();
		synchronized(graphList) {
			Iterator graphIter = graphList.iterator();
			while (graphIter.hasNext()) {
				Graph graph = (Graph) graphIter.next();
				List curveList = graph.getCurves();
				synchronized(curveList) {
					Iterator curveIter = curveList.iterator();
					while (curveIter.hasNext()) {
						Curve tempCurve = (Curve) curveIter.next();
						// Counts down through the flat order, e.g. index 2 skips two curves and
						// takes the third. An index past the last curve selects nothing and leaves
						// the current curve unchanged.
						if (index <= 0) {
							// got our curve; set it as current
							setCurve(tempCurve);
							return;
						}
						index--;
					}
				}
			}
		}
	}


	void redSlider_stateChanged(ChangeEvent e) {
		// For example, slider 37 gives 0.37, which then tints the preview and shows as "0.37".
		m_color[0] = redSlider.getValue() / 100.0f;
		// color panel color
		colorPanel.setBackground(new Color(m_color[0], m_color[1], m_color[2]));
		// color panel label
		DecimalFormat format2 = new DecimalFormat("0.00");
		redLabel.setText(format2.format(m_color[0]));
	}


	void greenSlider_stateChanged(ChangeEvent e) {
		// Only the green channel changes; red and blue keep their last values in m_color.
		m_color[1] = greenSlider.getValue() / 100.0f;
		// color panel color
		colorPanel.setBackground(new Color(m_color[0], m_color[1], m_color[2]));
		// color panel label
		DecimalFormat format2 = new DecimalFormat("0.00");
		greenLabel.setText(format2.format(m_color[1]));
	}


	void blueSlider_stateChanged(ChangeEvent e) {
		// Only the blue channel changes; the preview uses all three stored fractions.
		m_color[2] = blueSlider.getValue() / 100.0f;
		// color panel color
		colorPanel.setBackground(new Color(m_color[0], m_color[1], m_color[2]));
		// color panel label
		DecimalFormat format2 = new DecimalFormat("0.00");
		blueLabel.setText(format2.format(m_color[2]));
	}


	/**
	 * Sets the controller's X-lock flag directly, and shows the state as a red L when locked or a
	 * blue U when unlocked.
	 */
	void axis1LockButton_stateChanged(ChangeEvent e) {
		if (axis1LockButton.isSelected()) {
			axis1LockButton.setText("L");
			axis1LockButton.setForeground(Color.red);
			m_grCon.m_bLockX = true;
		} else {
			axis1LockButton.setText("U");
			axis1LockButton.setForeground(Color.blue);
			m_grCon.m_bLockX = false;
		}
	}


	/**
	 * Same as the X axis lock but drives the controller's Y-lock flag.
	 */
	void axis2LockButton_stateChanged(ChangeEvent e) {
		if (axis2LockButton.isSelected()) {
			axis2LockButton.setText("L");
			axis2LockButton.setForeground(Color.red);
			m_grCon.m_bLockY = true;
		} else {
			axis2LockButton.setText("U");
			axis2LockButton.setForeground(Color.blue);
			m_grCon.m_bLockY = false;
		}
	}


	void underMouseRadio_stateChanged(ChangeEvent e) {
		// The radios share a group, so the click mode is simply the opposite of the hover mode.
		m_bSelectWithClick = !underMouseRadio.isSelected();
	}


	/**
	 * Writes every edit control back to m_curve in one step; with no current curve it does
	 * nothing, not even take a snapshot.
	 */
	void applyButton_actionPerformed(ActionEvent e) {
		if (m_curve == null)
			return;
		// The snapshot is taken before any setter runs, so it records the page as it was before
		// this apply.
		m_grCon.savePageSnapShot();

		// visible?
		m_curve.setShow(showCheckBox.isSelected());

		// title
		m_curve.setTitle(curveNameTextField.getText());

		// symbol type
		m_curve.setSymbolIndex(lineSymbolsCombo.getSelectedIndex());

		// line style
		m_curve.setLinePattern(linePatternCombo.getSelectedIndex());

		// show line?
		m_curve.setShowLine(lineCheckBox.isSelected());

		// show symbols?
		m_curve.setShowSymbols(symbolsCheckBox.isSelected());

		// colour
		m_curve.setColor(m_color);

		// symbol size
		boolean bError = false;
		// Unparseable text leaves the curve's symbol size unchanged; a parsed value outside
		// 0.01..100 is reset to 1, e.g. "0.001" becomes 1.0.
		float symbolSize = 1.0f;
		try {
			symbolSize = Float.valueOf(symbolSizeTextField.getText());
		} catch (NumberFormatException ex) {
			bError = true;
		}
		if (!bError) {
			if (symbolSize < 0.01 || symbolSize > 100)
				symbolSize = 1.0f;
			m_curve.setSymbolSize(symbolSize);
		}

		// line width
		bError = false;
		// Unparseable text leaves the line width unchanged, but an out-of-range width falls back
		// to 5 rather than 1, e.g. "250" becomes 5.0.
		float lineWidth = 1.0f;
		try {
			lineWidth = Float.valueOf(lineThicknessTextField.getText());
		} catch (NumberFormatException ex) {
			bError = true;
		}
		if (!bError) {
			if (lineWidth < 0.01 || lineWidth > 100)
				lineWidth = 5.0f;
			m_curve.setLineWidth(lineWidth);
		}

		// repaint page with new info
		m_grCon.triggerRepaint();
	}
}
