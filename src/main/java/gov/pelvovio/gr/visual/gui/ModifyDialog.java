/*
 * Swing dialog that edits the data series currently selected on a page of graphs. It can set, add,
 * subtract, multiply or divide along X or Y, using either a constant or another curve, or it can
 * apply a moving average, and it can then resample the result onto another curve or a regular
 * grid. readFromPage must run before any apply, because it stores the controller, page and
 * selection list that writeToPage and the button handlers use, and it fills the curve combo with
 * "G<graph> C<curve>: <title>" labels. Every watched radio change calls enableComponents, which
 * keeps only valid combinations enabled and selected. writeToPage reads the controls, may first
 * copy the selection into new curves, modifies each series, records undo data through the
 * controller and prunes the selection; applyModification drives the same path from KEY=VALUE
 * strings.
 */
package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.data.DataSnapShot;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

public class ModifyDialog extends JDialog
{
    /**
     * Set by readFromPage; writeToPage and the OK, Apply, Undo and Redo handlers dereference it,
     * so readFromPage has to run before any of them.
     */
    GrController 	m_grCon;
    /**
     * Page taken from the controller in readFromPage; its graph list supplies both the combo
     * labels and the curve used as operand.
     */
    PageOfGraphs 	m_page;
    /**
     * Raw List of XyDataSeries as returned by the page; writeToPage iterates it and, for new-curve
     * output, removes entries from this same list object.
     */
    List 	m_selectedSeriesList;

    /**
     * Re-entrancy guard for enableComponents: that method calls setSelected, which fires change
     * events whose handlers call it again.
     */
    boolean m_enabling = false;
    /**
     * The indentation of the component fields mirrors their nesting in jbInit; each panel is
     * followed by its layout and by the controls placed inside it.
     */
    JPanel mainPanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    JPanel mainLeftPanel = new JPanel();
    BorderLayout mainLeftLayout = new BorderLayout();
        JPanel mainLeftUpperPanel = new JPanel();
        BorderLayout mainLeftUpperLayout = new BorderLayout();
            JPanel operationPanel = new JPanel();
            BorderLayout operationLayout = new BorderLayout();
                JPanel operationSimplePanel = new JPanel();
                /**
                 * Two rows of three cells, filled row by row in the order of the add calls in
                 * jbInit.
                 */
                GridLayout operationSimpleLayout = new GridLayout(2, 3);
                /**
                 * Moving Average is added to this group as well in jbInit, so only one of the
                 * seven operations can be selected at a time.
                 */
                ButtonGroup operationGroup = new ButtonGroup();
                JRadioButton noneRadio = new JRadioButton("None");
                JRadioButton setRadio = new JRadioButton("Set Equal");
                JRadioButton addRadio = new JRadioButton("Add");
                JRadioButton subRadio = new JRadioButton("Subtract");
                JRadioButton mulRadio = new JRadioButton("Multiply");
                JRadioButton divRadio = new JRadioButton("Divide");
                JPanel operationMovAvgPanel = new JPanel();
                BorderLayout operationMovAvgLayout = new BorderLayout();
                    JRadioButton movingAvgRadio = new JRadioButton("Moving Average");
                    JPanel movingAvgSpanPanel = new JPanel();
                        JLabel movingAvgSpanLabel = new JLabel("Span");
                        JTextField movingAvgSpanTextField = new JTextField();
                    JPanel movingAvgSamplesPanel = new JPanel();
                        JLabel movingAvgSamplesLabel = new JLabel("Samples");
                        JTextField movingAvgSamplesTextField = new JTextField();
            JPanel operandPanel = new JPanel();
            BorderLayout operandLayout = new BorderLayout();
                ButtonGroup operandGroup = new ButtonGroup();
                JPanel operandConstantPanel = new JPanel();
                BorderLayout operandConstantLayout = new BorderLayout();
                    JRadioButton constantRadio = new JRadioButton("Constant");
                    JTextField constantValueTextField = new JTextField();
                JPanel operandCurvePanel = new JPanel();
                BorderLayout operandCurveLayout = new BorderLayout();
                    JRadioButton curveRadio = new JRadioButton("Curve");
                    /**
                     * Holds the label strings built by readFromPage; applyModification and
                     * writeToPage both parse the graph and curve numbers back out of them.
                     */
                    JComboBox curveCombo = new JComboBox();
        JPanel mainLeftLowerPanel = new JPanel();
        BorderLayout mainLeftLowerLayout = new BorderLayout();
            JPanel dimensionPanel = new JPanel();
            GridLayout dimensionLayout = new GridLayout(1, 2);
                ButtonGroup dimensionGroup = new ButtonGroup();
                JRadioButton xDimRadio = new JRadioButton("Modify X");
                JRadioButton yDimRadio = new JRadioButton("Modify Y");
            JPanel interpolationPanel = new JPanel();
            GridLayout interpolationLayout = new GridLayout(1, 2);
                ButtonGroup interpolationGroup = new ButtonGroup();
                JRadioButton interpLinearRadio = new JRadioButton("Linear");
                JRadioButton interpParabRadio = new JRadioButton("Parabolic");
    JPanel outputPanel = new JPanel();
    BorderLayout outputLayout = new BorderLayout();
        JPanel newCurvePanel = new JPanel();
        BorderLayout newCurveLayout = new BorderLayout();
            /**
             * Chooses between modifying the selected series in place and modifying the series
             * returned by pasteToSameGraph.
             */
            ButtonGroup outputGroup = new ButtonGroup();
            JRadioButton outputToOriginalRadio = new JRadioButton("Modify Original");
            JRadioButton outputNewCurveRadio = new JRadioButton("Create New Curve");
            JPanel selectedPanel = new JPanel();
            GridLayout selectedLayout = new GridLayout(3, 1);
                /**
                 * Used only for new-curve output: decides whether the series that got the output,
                 * the others, or all of them stay selected afterwards.
                 */
                ButtonGroup selectedGroup = new ButtonGroup();
                JRadioButton selectOldRadio = new JRadioButton("Old Curve");
                JRadioButton selectNewRadio = new JRadioButton("New Curve");
                JRadioButton selectBothRadio = new JRadioButton("Both Curves");
        JPanel intervalPanel = new JPanel();
        BorderLayout intervalLayout = new BorderLayout();
            /**
             * With Curve 1, writeToPage resamples nothing; Curve 2 resamples onto the operand
             * curve; Regular resamples with the interval and offset fields.
             */
            ButtonGroup intervalGroup = new ButtonGroup();
            JRadioButton intervalC1Radio = new JRadioButton("Curve 1");
            JRadioButton intervalC2Radio = new JRadioButton("Curve 2");
            JPanel intervalNewPanel = new JPanel();
            BorderLayout intervalNewLayout = new BorderLayout();
                JPanel intervalRegularPanel = new JPanel();
                GridLayout intervalRegularLayout = new GridLayout(3, 1);
                    JRadioButton intervalRegularRadio = new JRadioButton("Regular");
                    JPanel regularIntervalPanel = new JPanel();
                        JLabel regularIntervalLabel = new JLabel("Interval");
                        JTextField regularIntervalTextField = new JTextField();
                    JPanel regularOffsetPanel = new JPanel();
                        JLabel regularOffsetLabel = new JLabel("Offset");
                        JTextField regularOffsetTextField = new JTextField();
             JPanel resamplingMethodPanel = new JPanel();
             GridLayout resamplingMethodLayout = new GridLayout(2, 1);
                /**
                 * Sets each series' m_bInterpolateSamples flag in writeToPage; enableComponents
                 * enables it only when Curve 1 is not the interval choice.
                 */
                ButtonGroup resamplingMethodGroup = new ButtonGroup();
                JRadioButton resampInterpRadio = new JRadioButton("Interpolation");
                JRadioButton resampAvgRadio = new JRadioButton("Averaging");
    JPanel okCancelPanel = new JPanel();
    GridLayout okCancelLayout = new GridLayout(1, 5);
    JButton okButton = new JButton();
    JButton applyButton = new JButton();
    JButton undoButton = new JButton();
    JButton redoButton = new JButton();
    JButton cancelButton = new JButton();


    /**
     * Builds the component tree, then packs. An exception from jbInit is only printed, so
     * construction still succeeds with a partly built dialog.
     */
    public ModifyDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        try
        {
            jbInit();
            this.pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public ModifyDialog()
    {
        this(null, "", false);
    }

    /**
     * Registers the listeners first, then lays out the controls and preselects the defaults; the
     * order matters because of the change events described below.
     */
    void jbInit() throws Exception
    {
        // Each button forwards to a named handler method; OK and Apply both go through
        // writeToPage.
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent event)
                { okButton_actionPerformed(event); }
        });
        applyButton.setText("Apply");
        applyButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent event)
                { applyButton_actionPerformed(event); }
        });
        undoButton.setForeground(java.awt.Color.blue);
        undoButton.setText("Undo");
        undoButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent event)
                { undoButton_actionPerformed(event); }
        });
        redoButton.setForeground(java.awt.Color.blue);
        redoButton.setText("Redo");
        redoButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent event)
                { redoButton_actionPerformed(event); }
        });
        cancelButton.setForeground(java.awt.Color.red);
        // Labelled Close; its handler only disposes the dialog and reverts nothing already
        // applied.
        cancelButton.setText("Close");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent event)
                { cancelButton_actionPerformed(event); }
        });

        // These listeners are registered before the setSelected calls further down, so those calls
        // already run enableComponents while the layout is being built, and enable states set
        // after such a call override what it chose. ChangeListeners on buttons also fire on
        // rollover, press and arm changes. yDimRadio, curveRadio, and the resampling and select
        // radios have no listener; they reach enableComponents only through the group partner they
        // deselect.
        constantRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { constantRadio_stateChanged(event); }
        });
        outputToOriginalRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { outputToOriginalRadio_stateChanged(event); }
        });
        outputNewCurveRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { outputNewCurveRadio_stateChanged(event); }
        });
        intervalC1Radio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { intervalC1Radio_stateChanged(event); }
        });
        intervalC2Radio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { intervalC2Radio_stateChanged(event); }
        });
        intervalRegularRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { intervalRegularRadio_stateChanged(event); }
        });
        xDimRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { xDimRadio_stateChanged(event); }
        });
        setRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { setRadio_stateChanged(event); }
        });
        addRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { addRadio_stateChanged(event); }
        });
        subRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { subRadio_stateChanged(event); }
        });
        mulRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { mulRadio_stateChanged(event); }
        });
        divRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { divRadio_stateChanged(event); }
        });
        noneRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { noneRadio_stateChanged(event); }
        });
        movingAvgRadio.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
                { movingAvgRadio_stateChanged(event); }
        });

        // Layout: operation and operand panels, then dimension and interpolation panels on the
        // left; output and interval on the right; buttons along the bottom.
        this.getContentPane().add(mainPanel);
        mainPanel.setLayout(mainLayout);
        mainPanel.add(mainLeftPanel, BorderLayout.WEST);
            mainLeftPanel.setLayout(mainLeftLayout);
            mainLeftPanel.add(mainLeftUpperPanel, BorderLayout.NORTH);
                mainLeftUpperPanel.setLayout(mainLeftUpperLayout);
                mainLeftUpperPanel.add(operationPanel, BorderLayout.NORTH);
                    operationPanel.setBorder(BorderFactory.createTitledBorder("Operation"));
                    operationPanel.setLayout(operationLayout);
                    operationPanel.add(operationSimplePanel, BorderLayout.NORTH);
                        operationSimplePanel.setBorder(BorderFactory.createEtchedBorder());
                        operationSimplePanel.setLayout(operationSimpleLayout);
                        // The add order gives the grid rows Add, Multiply, Set Equal and then
                        // Subtract, Divide, None.
                        operationSimplePanel.add(addRadio);
                        operationSimplePanel.add(mulRadio);
                        operationSimplePanel.add(setRadio);
                        operationSimplePanel.add(subRadio);
                        operationSimplePanel.add(divRadio);
                        operationSimplePanel.add(noneRadio);
                        operationGroup.add(noneRadio);
                        operationGroup.add(setRadio);
                        operationGroup.add(addRadio);
                        operationGroup.add(subRadio);
                        operationGroup.add(mulRadio);
                        operationGroup.add(divRadio);
                        // First selection in a group whose members have listeners: noneRadio's
                        // change event runs enableComponents here, before the later panels are
                        // configured.
                        noneRadio.setSelected(true);
                    operationPanel.add(operationMovAvgPanel, BorderLayout.CENTER);
                        operationMovAvgPanel.setBorder(BorderFactory.createEtchedBorder());
                        operationMovAvgPanel.setLayout(operationMovAvgLayout);
                        operationMovAvgPanel.add(movingAvgRadio, BorderLayout.NORTH);
                            // Same group as the six simple operations, so picking Moving Average
                            // deselects them and vice versa.
                            operationGroup.add(movingAvgRadio);
                        operationMovAvgPanel.add(movingAvgSpanPanel, BorderLayout.WEST);
                            movingAvgSpanPanel.add(movingAvgSpanLabel, BorderLayout.EAST);
                                movingAvgSpanLabel.setEnabled(false);
                            movingAvgSpanPanel.add(movingAvgSpanTextField);
                                movingAvgSpanTextField.setEnabled(false);
                                // The spaces give a field with no column count a wider preferred
                                // size; Float.valueOf trims surrounding whitespace, so the padded
                                // 0 still parses.
                                movingAvgSpanTextField.setText("             0");
                        operationMovAvgPanel.add(movingAvgSamplesPanel);
                            movingAvgSamplesPanel.add(movingAvgSamplesLabel);
                                movingAvgSamplesLabel.setEnabled(false);
                            movingAvgSamplesPanel.add(movingAvgSamplesTextField);
                                movingAvgSamplesTextField.setEnabled(false);
                                movingAvgSamplesTextField.setText("             0");
                mainLeftUpperPanel.add(operandPanel, BorderLayout.SOUTH);
                    operandPanel.setBorder(BorderFactory.createTitledBorder("Operand"));
                    operandPanel.setLayout(operandLayout);
                    operandPanel.add(operandConstantPanel, BorderLayout.NORTH);
                    operandConstantPanel.setLayout(operandConstantLayout);
                        operandConstantPanel.add(constantRadio, BorderLayout.WEST);
                            operandGroup.add(constantRadio);
                            // Fires constantRadio's listener; a constant is the default operand.
                            constantRadio.setSelected(true);
                        operandConstantPanel.add(constantValueTextField, BorderLayout.CENTER);
                            constantValueTextField.setText("0          ");
                    operandPanel.add(operandCurvePanel, BorderLayout.SOUTH);
                        operandCurvePanel.setLayout(operandCurveLayout);
                            operandCurvePanel.add(curveRadio, BorderLayout.WEST);
                                operandGroup.add(curveRadio);
                            operandCurvePanel.add(curveCombo, BorderLayout.EAST);
                                // The combo starts disabled because the constant operand is
                                // preselected.
                                curveCombo.setEnabled(false);
            mainLeftPanel.add(mainLeftLowerPanel, BorderLayout.SOUTH);
                mainLeftLowerPanel.setLayout(mainLeftLowerLayout);
                mainLeftLowerPanel.add(dimensionPanel, BorderLayout.NORTH);
                    dimensionPanel.setBorder(BorderFactory.createTitledBorder("Dimension"));
                    dimensionPanel.setLayout(dimensionLayout);
                    dimensionPanel.add(xDimRadio);
                    dimensionPanel.add(yDimRadio);
                    dimensionGroup.add(xDimRadio);
                    dimensionGroup.add(yDimRadio);
                    // Y is the default; choosing X makes enableComponents disable the curve
                    // operand and Moving Average.
                    yDimRadio.setSelected(true);
                mainLeftLowerPanel.add(interpolationPanel, BorderLayout.SOUTH);
                    interpolationPanel.setBorder(BorderFactory.createTitledBorder("Interpolation"));
                    interpolationPanel.setLayout(interpolationLayout);
                    interpolationPanel.add(interpLinearRadio);
                    interpolationPanel.add(interpParabRadio);
                    interpolationGroup.add(interpLinearRadio);
                    interpolationGroup.add(interpParabRadio);
                    interpLinearRadio.setSelected(true);
        mainPanel.add(outputPanel, BorderLayout.EAST);
            outputPanel.setBorder(BorderFactory.createTitledBorder("Output"));
            outputPanel.setLayout(outputLayout);
            outputPanel.add(newCurvePanel, BorderLayout.NORTH);
                newCurvePanel.setLayout(newCurveLayout);
                newCurvePanel.add(outputToOriginalRadio, BorderLayout.NORTH);
                newCurvePanel.add(outputNewCurveRadio, BorderLayout.CENTER);
                    outputGroup.add(outputToOriginalRadio);
                    // Modify Original is the default, which keeps the Select group disabled once
                    // enableComponents has run.
                    outputToOriginalRadio.setSelected(true);
                    outputGroup.add(outputNewCurveRadio);
                newCurvePanel.add(selectedPanel, BorderLayout.EAST);
                    selectedPanel.setBorder(BorderFactory.createTitledBorder("Select"));
                    selectedPanel.setLayout(selectedLayout);
                    selectedPanel.add(selectOldRadio);
                    selectedPanel.add(selectNewRadio);
                    selectedPanel.add(selectBothRadio);
                    selectedGroup.add(selectOldRadio);
                    selectedGroup.add(selectNewRadio);
                    selectedGroup.add(selectBothRadio);
                    // New Curve is preselected, so after a new-curve run the series not among the
                    // modified ones are dropped from the selection.
                    selectNewRadio.setSelected(true);
            outputPanel.add(intervalPanel, BorderLayout.CENTER);
                intervalPanel.setBorder(BorderFactory.createTitledBorder("Interval"));
                intervalPanel.setLayout(intervalLayout);
                intervalPanel.add(intervalC1Radio, BorderLayout.NORTH);
                    // Disabled before being selected, but the setSelected call two lines down runs
                    // enableComponents, which enables Curve 1 and Regular; the later
                    // setEnabled(false) calls for Curve 2 and Regular then hold until the next
                    // change event.
                    intervalC1Radio.setEnabled(false);
                    intervalGroup.add(intervalC1Radio);
                    intervalC1Radio.setSelected(true);
                intervalPanel.add(intervalNewPanel, BorderLayout.SOUTH);
                    intervalNewPanel.setLayout(intervalNewLayout);
                    intervalNewPanel.setBorder(BorderFactory.createEtchedBorder());
                    intervalNewPanel.add(intervalC2Radio, BorderLayout.NORTH);
                        intervalC2Radio.setEnabled(false);
                        intervalGroup.add(intervalC2Radio);
                    intervalNewPanel.add(intervalRegularPanel, BorderLayout.CENTER);
                        intervalRegularPanel.setLayout(intervalRegularLayout);
                            intervalRegularPanel.setBorder(BorderFactory.createEtchedBorder());
                            intervalRegularPanel.add(intervalRegularRadio);
                                intervalGroup.add(intervalRegularRadio);
                                intervalRegularRadio.setEnabled(false);
                            intervalRegularPanel.add(regularIntervalPanel);
                                regularIntervalPanel.add(regularIntervalLabel);
                                    regularIntervalLabel.setEnabled(false);
                                regularIntervalPanel.add(regularIntervalTextField);
                                    regularIntervalTextField.setEnabled(false);
                                    regularIntervalTextField.setText("             0");
                            intervalRegularPanel.add(regularOffsetPanel);
                                regularOffsetPanel.add(regularOffsetLabel);
                                    regularOffsetLabel.setEnabled(false);
                                regularOffsetPanel.add(regularOffsetTextField);
                                    regularOffsetTextField.setEnabled(false);
                                    regularOffsetTextField.setText("             0");
                    intervalNewPanel.add(resamplingMethodPanel, BorderLayout.EAST);
                        resamplingMethodPanel.setBorder(BorderFactory.createTitledBorder("Resample With"));
                        resamplingMethodPanel.setLayout(resamplingMethodLayout);
                        resamplingMethodPanel.add(resampInterpRadio);
                        resamplingMethodPanel.add(resampAvgRadio);
                        resamplingMethodGroup.add(resampInterpRadio);
                        resamplingMethodGroup.add(resampAvgRadio);
                        resampInterpRadio.setSelected(true);
        mainPanel.add(okCancelPanel, BorderLayout.SOUTH);
            // Five buttons share the bottom panel in the order OK, Apply, Undo, Redo, Close.
            okCancelPanel.add(okButton);
            okCancelPanel.add(applyButton);
            okCancelPanel.add(undoButton);
            okCancelPanel.add(redoButton);
            okCancelPanel.add(cancelButton);
    }

    /**
     * Binds the dialog to the controller's current page and selection and rebuilds the combo; the
     * undo and redo handlers call it again so that the labels and the stored list match the page
     * afresh.
     */
    public void readFromPage(GrController grCon)
    {
        m_grCon = grCon;
        m_page = m_grCon.getPage();
        m_selectedSeriesList = m_page.getSelectedSeriesList();

        // The notice is never parsed as a number, because writeToPage returns at once on an empty
        // selection.
        if (m_selectedSeriesList.size() == 0)
            constantValueTextField.setText("Nothing selected");

        // Clears the old labels; an IndexOutOfBoundsException from the model is ignored and
        // filling continues.
        try { curveCombo.removeAllItems(); }
        catch (IndexOutOfBoundsException e) {}

        // combo items read "G<graph> C<curve>: <title>", numbered from 1
        synchronized (m_page.getGraphList())
        {
            // The graph list and each curve list are locked while read, so code that locks the
            // same lists cannot change them mid-loop. j counts graphs and k counts curves within a
            // graph, both from 1; the second curve of the first graph reads "G1 C2: <title>".
            int j = 1;
            for (Object o1: m_page.getGraphList())
            {
                Graph g = (Graph) o1;
                List curves = g.getCurves();
                synchronized (curves)
                {
                    int k = 1;
                    for(Object o2: curves)
                    {
                        Curve c = (Curve) o2;
                        StringBuffer tmpSb = new StringBuffer();
                        tmpSb.append("G").append(j);
                        tmpSb.append(" ").append("C").append(k).append(": ");
                        // String.valueOf turns a null title into the text null instead of
                        // throwing.
                        tmpSb.append(String.valueOf(c.getSeries().getTitle()));
                        curveCombo.addItem(tmpSb.toString());
                        k += 1;
                    }
                    // The graph counter advances once per graph, after all of its curves have been
                    // listed.
                    j += 1;
                }
            }
        }
        // pack runs afterwards, so the final size is the packed preferred size.
        this.setSize(500, 400);
        this.pack();
    }

    // Each instruction is a KEY=VALUE string; the controls are set accordingly and then applied.
    public void applyModification(List instructions)
    {
        // Key and value are trimmed and uppercased, so " action = add " works; unknown keys are
        // ignored and a later duplicate key wins. A string without '=' makes substring(0, -1)
        // throw. Every setSelected fires enableComponents, so order counts: INTERVAL=C2 given
        // while the constant operand is selected is switched back to C1, so an INPUT naming a
        // curve must come earlier.
        for (Object o: instructions)
        {
            String str = (String) o;
            String key = str.substring(0, str.indexOf('=')).trim().toUpperCase();
            String val = str.substring(str.indexOf('=')+1, str.length()).trim().toUpperCase();

            if (key.equals("ACTION"))       //  ACTION=NONE|ADD|SUB|MUL|DIV|SET|AVG
            {
                if (val.equals("NONE"))   noneRadio.setSelected(true);
                if (val.equals("ADD"))    addRadio.setSelected(true);
                if (val.equals("SUB"))    subRadio.setSelected(true);
                if (val.equals("MUL"))    mulRadio.setSelected(true);
                if (val.equals("DIV"))    divRadio.setSelected(true);
                if (val.equals("SET"))    setRadio.setSelected(true);
                if (val.equals("AVG"))    movingAvgRadio.setSelected(true);
            }
            if (key.equals("AVGSPAN"))          //  AVGSPAN
                movingAvgSpanTextField.setText(val);
            if (key.equals("AVGSAMPLES"))            //  AVGSAMPLES
                movingAvgSamplesTextField.setText(val);
            // The dimension is accepted as a letter or as its index, 0 for X and 1 for Y.
            if (key.equals("DIM"))          //  DIM=X|Y|0|1
            {
                if (val.equals("0") || val.equals("X"))
                    xDimRadio.setSelected(true);
                if (val.equals("1")|| val.equals("Y"))
                    yDimRadio.setSelected(true);
            }
            // G and C are found in the raw string, not the uppercased one; INPUT itself holds
            // neither letter, so in INPUT=G2C3 they point into the value, giving gNum 1 and cNum 2
            // (zero-based). A value without both letters is taken as a constant, and its
            // uppercased text goes into the field.
            if (key.equals("INPUT"))
            {
                int g = str.indexOf('G');
                int c = str.indexOf('C');
                if (g >= 0 && c >= 0)   // curve operand
                {
                    curveRadio.setSelected(true);
                    int gNum = Integer.valueOf(str.substring(g+1, c).trim()).intValue() - 1;
                    int cNum = Integer.valueOf(str.substring(c+1, str.length()).trim()).intValue() - 1;
                    // Linear search over the combo labels; if no label matches, the current combo
                    // selection stays.
                    for (int i=0; i < curveCombo.getItemCount(); i++)
                    {
                        String item = (String) curveCombo.getItemAt(i);

                        // For the label "G3 C2: x", the digits from index 1 up to the first space
                        // give 3, and those after the first 'C' up to ':' give 2; each is made
                        // zero-based for the comparison.
                        int start = 1;
                        int stop = item.indexOf(' ');
                        int num = (new Integer(item.substring(start, stop))).intValue();
                        int g2 = num - 1;
                        start = item.indexOf('C') + 1;
                        stop = item.indexOf(':');
                        num = (new Integer(item.substring(start, stop))).intValue();
                        int c2 = num - 1;
                        if (gNum == g2 && cNum == c2)
                        {
                            curveCombo.setSelectedIndex(i);
                            break;
                        }
                    }
                }
                else    //  constant
                {
                    constantRadio.setSelected(true);
                    constantValueTextField.setText(val);
                }
            }
            if (key.equals("INTERP"))
            {
                if (val.equals("LINEAR"))   interpLinearRadio.setSelected(true);
                if (val.equals("PARAB"))    interpParabRadio.setSelected(true);
            }
            if (key.equals("OUTPUT"))     // OUTPUT=ORIGINAL|NEW
            {
                if (val.equals("ORIGINAL"))   outputToOriginalRadio.setSelected(true);
                if (val.equals("NEW"))    outputNewCurveRadio.setSelected(true);
            }
            if (key.equals("INTERVAL"))   // INTERVAL=C1|C2|REGULAR
            {
                if (val.equals("C1"))   intervalC1Radio.setSelected(true);
                if (val.equals("C2"))    intervalC2Radio.setSelected(true);
                if (val.equals("REGULAR"))    intervalRegularRadio.setSelected(true);
            }
            if (key.equals("REGINTERVAL"))
            {
                regularIntervalTextField.setText(val);
            }
            if (key.equals("REGOFFSET"))
            {
                regularOffsetTextField.setText(val);
            }
            if (key.equals("RESAMP")) // RESAMP=INTERP|AVG
            {
                if (val.equals("INTERP"))   resampInterpRadio.setSelected(true);
                if (val.equals("AVG"))    resampAvgRadio.setSelected(true);
            }
        }
        writeToPage();
    }

    /**
     * Runs one modification from the current control states; the only exit before the wait cursor
     * is an empty selection.
     */
    protected void writeToPage()
    {
        if (m_selectedSeriesList.size() == 0) return;

        // Wait cursor on the owning frame; the finally block restores the default cursor even if
        // parsing or a series operation throws.
        getParentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {


        XyDataSeries curve2 = null;
        // curve2 stays null when the constant operand is used, or when the parsed graph or curve
        // number is beyond the page's current lists.
        if (curveRadio.isSelected())
        {
            // Same label parsing as in applyModification: "G1 C4: t" yields g = 0 and c = 3.
            String item = (String) curveCombo.getSelectedItem();
            int start = 1;
            int stop = item.indexOf(' ');
            int num = (new Integer(item.substring(start, stop))).intValue();
            int g = num - 1;
            start = item.indexOf('C') + 1;
            stop = item.indexOf(':');
            num = (new Integer(item.substring(start, stop))).intValue();
            int c = num - 1;
            List graphList = m_page.getGraphList();
            synchronized (graphList)
            {
                if (graphList.size() > g)
                {
                    Graph graph = (Graph) graphList.get(g);
                    List curves = graph.getCurves();
                    synchronized (curves)
                    {
                        if (curves.size() > c)
                            curve2 = ((Curve) curves.get(c)).getSeries();
                    }
                }
            }
        }
        // Parsed on every run, even for moving average or a curve operand; non-numeric text throws
        // NumberFormatException out of this method, with the cursor still reset.
        float constantVal = Float.valueOf(constantValueTextField.getText()).floatValue();

        // 0 = X, 1 = Y
        int dimension = 0;
        // Any state other than X selected counts as Y.
        if (!xDimRadio.isSelected()) dimension = 1;

        List seriesListToModify = null;

        DataSnapShot snapShot = null;


        // New-curve output: the page state is saved for undo first, then the controller pastes the
        // selection into the same graphs and returns the series to modify.
        if (outputNewCurveRadio.isSelected())
        {
            m_grCon.savePageSnapShot();
            seriesListToModify = m_grCon.pasteToSameGraph(m_selectedSeriesList);
        }
        else
            seriesListToModify = m_selectedSeriesList;

        // Stores each series before it is changed. It goes to the controller only for in-place
        // output; the new-curve path has already saved a page snapshot.
        snapShot = new DataSnapShot();
        for (Object o: seriesListToModify)
        {
            XyDataSeries series = (XyDataSeries) o;

            // The flags are set on every series of the run, even when the operation is None.
            series.m_bParabolicInterpolation = interpParabRadio.isSelected();
            series.m_bInterpolateSamples = resampInterpRadio.isSelected();
            snapShot.store(series);
            // None skips the arithmetic but not the resampling below.
            if (!noneRadio.isSelected())
            {
                // 0 = set, 1 = add, 2 = subtract, 3 = multiply, 4 = divide
                int operation = -1;
                if (setRadio.isSelected())  operation = 0;
                if (addRadio.isSelected())  operation = 1;
                if (subRadio.isSelected())  operation = 2;
                if (mulRadio.isSelected())  operation = 3;
                if (divRadio.isSelected())  operation = 4;
                // Ignores operation code, operand and dimension. The samples text is parsed as a
                // float and truncated, so "5.9" gives 5 samples.
                if (movingAvgRadio.isSelected())
                {
                    series.applyMovingAverage(Float.valueOf(movingAvgSpanTextField.getText()).floatValue(), (int) Float.valueOf(movingAvgSamplesTextField.getText()).floatValue());
                }
                else
                {
                    // The same operation code and dimension are passed with either the constant or
                    // curve2.
                    if (constantRadio.isSelected())
                        series.modifySelectedPoints(operation, dimension, constantVal);
                    else
                        series.modifySelectedPoints(operation, dimension, curve2);
                }
            }
            // Resampling follows the modification; with Curve 1 neither branch runs. Regular
            // interval and offset are parsed as double and narrowed to float.
            if (intervalC2Radio.isSelected())
                series.resample(curve2);
            if (intervalRegularRadio.isSelected())
                series.resample((float) Double.valueOf(regularIntervalTextField.getText()).doubleValue(), (float) Double.valueOf(regularOffsetTextField.getText()).doubleValue());
        }
        // In-place output: the per-series snapshot becomes the undo record.
        if(outputToOriginalRadio.isSelected())
            m_grCon.saveDataSnapShot(snapShot);
        else
        {
            // Both Curves leaves the selection untouched; the other two choices prune it.
            if (!selectBothRadio.isSelected())
            {
                // Index-based loop because entries are removed during the pass: i advances only
                // when nothing was removed, so the entry that moves into slot i is still checked.
                int i = 0;
                while (i < m_selectedSeriesList.size())
                {
                    XyDataSeries series = (XyDataSeries) m_selectedSeriesList.get(i);

                    boolean belongsToOutput = false;

                    // Membership is tested by reference identity, not equals.
                    for (Object o: seriesListToModify)
                    {
                        XyDataSeries series2 = (XyDataSeries) o;

                        if (series == series2)
                            belongsToOutput = true;
                    }

                    boolean remove = false;
                    // Old Curve drops the series that are in seriesListToModify; New Curve drops
                    // the series that are not. Each dropped series also has its points deselected.
                    if (selectOldRadio.isSelected() && belongsToOutput)
                        remove = true;
                    if (selectNewRadio.isSelected() && !belongsToOutput)
                        remove = true;
                    if (remove)
                    {
                        series.deselectAll();
                        m_selectedSeriesList.remove(i);
                    }
                    else
                        i += 1;
                }
            }
        }
        }
        finally
        {
            // Runs on both normal return and exception, after the early empty-selection return has
            // been passed.
            getParentFrame().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Walks up from the content pane through the root pane and the dialog to the first Frame
     * ancestor; returns null if the chain ends without one.
     */
    public Frame getParentFrame()
    {
        Frame parent = null;
        Container cont = getContentPane();

        do
        {
            cont = cont.getParent();
            if (cont instanceof Frame)
                parent = (Frame) cont;
        }
        while (cont != null && !(cont instanceof Frame));

        return parent;
    }

    /**
     * Applies, repaints and closes; an exception from writeToPage propagates before dispose, so
     * the dialog stays open.
     */
    void okButton_actionPerformed(ActionEvent e)
    {
        writeToPage();
        m_grCon.triggerRepaint();
        this.dispose();
    }

    /**
     * Same as OK, but keeps the dialog open for further runs.
     */
    void applyButton_actionPerformed(ActionEvent e)
    {
        writeToPage();
        m_grCon.triggerRepaint();
    }

    /**
     * Undoes through the controller, then calls readFromPage so that the combo labels and the
     * stored selection list are taken afresh from the page.
     */
    void undoButton_actionPerformed(ActionEvent e)
    {
        m_grCon.undoModification();
        m_grCon.triggerRepaint();
        readFromPage(m_grCon);
    }

    /**
     * Mirror of undo: redo, repaint, then read the page again.
     */
    void redoButton_actionPerformed(ActionEvent e)
    {
        m_grCon.redoModification();
        m_grCon.triggerRepaint();
        readFromPage(m_grCon);
    }

    void cancelButton_actionPerformed(ActionEvent e)
    {
        this.dispose();
    }

    /**
     * Each radio handler here only calls enableComponents; since change events also fire on
     * rollover and press, it runs often and must give the same result when no selection has
     * changed.
     */
    void noneRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void setRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void addRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void subRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void mulRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void divRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void movingAvgRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void xDimRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void constantRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void outputToOriginalRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void outputNewCurveRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void intervalC1Radio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void intervalC2Radio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }

    void intervalRegularRadio_stateChanged(ChangeEvent e)
    {
        enableComponents();
    }


    /**
     * Derives enable states, and a few forced selections, from the current selections. Moving
     * average disables operand and X choice. None disables operands. X forbids a curve operand; a
     * curve operand forbids X. Curve 2 needs a curve operand. Regular fields need Regular.
     * Resampling choice needs an interval other than Curve 1. The Select group needs new-curve
     * output.
     */
    void enableComponents()
    {
        // Nested calls triggered by the setSelected calls below return here at once, so each pass
        // finishes with one consistent set of states.
        if (m_enabling) return;
        m_enabling = true;
        try
        {
            // Moving average takes no operand and works along Y only, so the operand controls and
            // X are disabled.
            if (movingAvgRadio.isSelected())
            {
                movingAvgSpanLabel.setEnabled(true);
                movingAvgSpanTextField.setEnabled(true);
                movingAvgSamplesLabel.setEnabled(true);
                movingAvgSamplesTextField.setEnabled(true);

                constantRadio.setEnabled(false);
                curveRadio.setEnabled(false);
                constantValueTextField.setEnabled(false);
                curveCombo.setEnabled(false);
                xDimRadio.setEnabled(false);
            }
            else
            {
                movingAvgSpanLabel.setEnabled(false);
                movingAvgSpanTextField.setEnabled(false);
                movingAvgSamplesLabel.setEnabled(false);
                movingAvgSamplesTextField.setEnabled(false);
                // With None, Moving Average is enabled again only while Y is chosen; with X it
                // keeps whatever state it had.
                if (noneRadio.isSelected())
                {
                    if (yDimRadio.isSelected())
                        movingAvgRadio.setEnabled(true);
                    constantRadio.setEnabled(false);
                    constantValueTextField.setEnabled(false);
                    curveRadio.setEnabled(false);
                    curveCombo.setEnabled(false);
                    xDimRadio.setEnabled(false);
                }
                else
                {
                    constantRadio.setEnabled(true);
                    // X excludes a curve operand: the curve radio is disabled and, if it was
                    // selected, the constant is selected in its place, which fires constantRadio's
                    // event but returns at the guard.
                    if (xDimRadio.isSelected())
                    {
                        curveRadio.setEnabled(false);
                        if (curveRadio.isSelected()) constantRadio.setSelected(true);
                        movingAvgRadio.setEnabled(false);
                        movingAvgSpanLabel.setEnabled(false);
                        movingAvgSpanTextField.setEnabled(false);
                        movingAvgSamplesLabel.setEnabled(false);
                        movingAvgSamplesTextField.setEnabled(false);
                    }
                    else
                    {
                        curveRadio.setEnabled(true);
                        movingAvgRadio.setEnabled(true);
                    }
                    // A constant allows either dimension; a curve operand disables X, so a curve
                    // operand is only ever used with Y.
                    if (constantRadio.isSelected())
                    {
                        constantValueTextField.setEnabled(true);
                        curveCombo.setEnabled(false);
                        xDimRadio.setEnabled(true);
                    }
                    else
                    {
                        constantValueTextField.setEnabled(false);
                        curveCombo.setEnabled(true);
                        xDimRadio.setEnabled(false);
                    }
                }
            }
            intervalC1Radio.setEnabled(true);
            // Curve 2 resamples onto the operand curve, so it needs a curve operand; otherwise
            // selection falls back to Curve 1.
            if (constantRadio.isSelected() || movingAvgRadio.isSelected())
            {
                intervalC2Radio.setEnabled(false);
                if (intervalC2Radio.isSelected())
                    intervalC1Radio.setSelected(true);
            }
            else
                intervalC2Radio.setEnabled(true);
            intervalRegularRadio.setEnabled(true);
            if (intervalRegularRadio.isSelected())
            {
                regularIntervalLabel.setEnabled(true);
                regularIntervalTextField.setEnabled(true);
                regularOffsetLabel.setEnabled(true);
                regularOffsetTextField.setEnabled(true);
            }
            else
            {
                regularIntervalLabel.setEnabled(false);
                regularIntervalTextField.setEnabled(false);
                regularOffsetLabel.setEnabled(false);
                regularOffsetTextField.setEnabled(false);
            }
            // Curve 1 resamples nothing, so the resampling method is irrelevant.
            if (intervalC1Radio.isSelected())
            {
                resampInterpRadio.setEnabled(false);
                resampAvgRadio.setEnabled(false);
            }
            else
            {
                resampInterpRadio.setEnabled(true);
                resampAvgRadio.setEnabled(true);
            }
            // Which series stay selected matters only when new curves are created.
            if (outputNewCurveRadio.isSelected())
            {
                selectOldRadio.setEnabled(true);
                selectNewRadio.setEnabled(true);
                selectBothRadio.setEnabled(true);
            }
            else
            {
                selectOldRadio.setEnabled(false);
                selectNewRadio.setEnabled(false);
                selectBothRadio.setEnabled(false);
            }
        }
        catch (Exception e)
        {
            // Any exception or error is swallowed here after clearing the guard; the reset after
            // the catch blocks covers the normal path.
            m_enabling = false;
        }
        catch (Error err)
        {
            m_enabling = false;
        }
        m_enabling = false;
    }

}
