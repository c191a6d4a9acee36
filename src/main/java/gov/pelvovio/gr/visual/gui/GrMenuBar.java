/*
 * Builds the application's Swing menu bar and a side panel of buttons, and turns each menu item,
 * button and radio choice into a call on one shared GrController. The constructor runs jbInit,
 * which creates the six top-level menus from AbstractAction subclasses with keyboard accelerators
 * and keeps three of those actions in a list for a toolbar. getButtonBar fills a reusable vertical
 * panel with titled button groups; each button click creates a fresh action and runs it, so menus
 * and buttons reach the same controller methods. The animation actions find TimeMarker children of
 * the current page and rewrite their "run", "priority", "sleep" and "stepSize" properties, and
 * checkForTimeMarker shows or hides the animation group depending on whether the page holds such a
 * marker. Static nested actions reach the controller and frame through the GrMenuBar they hold,
 * while inner actions keep the controller passed to their constructor.
 */
package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSnapShot;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.tools.InterpolatingGapFiller;
import gov.pelvovio.gr.tools.MeanCalculator;
import gov.pelvovio.gr.tools.TimeMarker;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.sfhydro.gr.formats.ReportFormatter;
import gov.pelvovio.sfhydro.gr.formats.SlideFormatter;
import gov.pelvovio.sfhydro.gr.formats.WorkingFormatter;
import gov.pelvovio.sfhydro.gr.tools.GodinFilter;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends JMenuBar so a frame can install it as its menu bar; it also owns the button panel and
 * the animation controls that several of the actions below read or update.
 */
public class GrMenuBar extends JMenuBar {
    JMenu m_fileMenu;
    JMenu m_editMenu;
    JMenu m_viewMenu;
    JMenu m_pageMenu;
    JMenu m_toolsMenu;
    JMenu m_helpMenu;
    /**
     * Final so the anonymous listeners and ToggleRunningAction can share it; ToggleRunningAction
     * sets its selected state, which makes the pause icon show while the animation runs.
     */
    final JButton m_animPlayButton = new JButton();
    JMenu m_gapMenu;
    /**
     * Created once and filled by getButtonBar; checkForTimeMarker toggles its visibility, so it
     * must be the same instance that was added to the bar.
     */
    JPanel m_animPanel = new JPanel();
    /**
     * Reused on every getButtonBar call, which empties it with removeAll before adding the groups
     * again, so callers always get this one panel back.
     */
    JPanel m_bar = new JPanel();
    /**
     * Parent window for the modal dialogs and the delete confirmation opened by the static
     * actions.
     */
    JFrame m_frame;
    /**
     * Static nested actions read this field at each invocation through their menuBar reference
     * instead of keeping their own copy.
     */
    GrController m_grCon;
    /**
     * Holds, in insertion order, the Open File, Zoom All and Properties actions; getToolBarActions
     * hands out this live list.
     */
    ArrayList m_toolBarActions = new ArrayList();

    /**
     * The three mode radios are fields so showPanMode, showZoomMode and showSelectMode can sync
     * them from outside; Zoom starts selected, matching the initial state of the group built in
     * getButtonBar.
     */
    protected JRadioButton m_panRadio = new JRadioButton("Pan");
    protected JRadioButton m_zoomRadio = new JRadioButton("Zoom", true);
    protected JRadioButton m_selectRadio = new JRadioButton("Select");

    /**
     * Any exception from jbInit is printed and swallowed. Because jbInit adds the menus to the bar
     * only at its end, a failure part way leaves the bar with no menus at all.
     */
    public GrMenuBar(JFrame frame, GrController grCon) {
        m_frame = frame;
        m_grCon = grCon;

        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each menu is built in turn, its items taken from the nested action classes, then all six are
     * added to the bar in the final steps, which fixes their left-to-right order.
     */
    void jbInit() throws Exception {
        m_fileMenu = new JMenu("File");
        OpenAction menuItem = new OpenAction(this, m_grCon);
        // Ctrl+Shift+O opens a file; plain Ctrl+O is left unbound here.
        m_fileMenu.add(menuItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));
        // The same instance is both a menu item and a toolbar entry, so enabling or renaming it
        // affects both.
        m_toolBarActions.add(menuItem);
        SaveAction menuItem1 = new SaveAction(this, m_grCon);
        // Ctrl+S saves the data file; Ctrl+Shift+S is taken by Select mode in the Edit menu.
        m_fileMenu.add(menuItem1).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        PrintAction menuItem2 = new PrintAction(m_grCon);
        m_fileMenu.add(menuItem2).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        SavePageAction menuItemSavePage = new SavePageAction(m_grCon);
        m_fileMenu.add(menuItemSavePage);

        // Exit is the last File entry and is not bound to any key.
        m_fileMenu.add(new ExitAction());
        JPopupMenu popupFile=m_fileMenu.getPopupMenu();
        // Turning off lightweight popups gives the menu its own heavyweight window, which keeps it
        // visible over any heavyweight AWT component that sits beneath it; each menu and submenu
        // below repeats this step.
        popupFile.setLightWeightPopupEnabled(false);

        m_editMenu = new JMenu("Edit");

        // Undo and Redo share the U key; Redo is told apart by the added Shift.
        UndoModificationAction undoItem = new UndoModificationAction(this, m_grCon);
        m_editMenu.add(undoItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));

        RedoModificationAction redoItem = new RedoModificationAction(this, m_grCon);
        m_editMenu.add(redoItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));

        // Ctrl+Shift+S only switches the controller to select mode; the Select radio in the button
        // bar is not touched here.
        SelectModeAction selectModeItem = new SelectModeAction(this, m_grCon);
        m_editMenu.add(selectModeItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));

        EditSelectedAction editItem = new EditSelectedAction(this, m_grCon);
        m_editMenu.add(editItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));

        CutSelectedAction cutItem = new CutSelectedAction(this, m_grCon);
        m_editMenu.add(cutItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));

        CopySelectedAction copyItem = new CopySelectedAction(this, m_grCon);
        m_editMenu.add(copyItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));

        PasteSelectedAction pasteItem = new PasteSelectedAction(this, m_grCon);
        m_editMenu.add(pasteItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));

        DeleteSelectedAction deleteItem = new DeleteSelectedAction(this, m_grCon);
        // Delete has no modifier (mask 0), so the bare Delete key triggers it.
        m_editMenu.add(deleteItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

        SelectAllAction selectAllItem = new SelectAllAction(this, m_grCon);
        m_editMenu.add(selectAllItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));

        DeselectAllAction deselectAllItem = new DeselectAllAction(this, m_grCon);
        m_editMenu.add(deselectAllItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));

        JPopupMenu popupTest=m_editMenu.getPopupMenu();
        popupTest.setLightWeightPopupEnabled(false);

        m_viewMenu = new JMenu("View");
        ZoomInAction zoomInItem = new ZoomInAction(m_grCon);
        // Zoom In is Ctrl+Shift+Z and Zoom Out is plain Ctrl+Z, the reverse of the Undo/Redo
        // pairing above.
        m_viewMenu.add(zoomInItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));
        ZoomOutAction zoomOutItem = new ZoomOutAction(m_grCon);
        m_viewMenu.add(zoomOutItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        ZoomAllAction zoomAllItem = new ZoomAllAction(m_grCon);
        // Added to the toolbar list before being put in the menu, so the list order is Open, Zoom
        // All, Properties.
        m_toolBarActions.add(zoomAllItem);
        m_viewMenu.add(zoomAllItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));

        LockXAction lockXAction = new LockXAction(m_grCon);
        // Lock X and Lock Y use Ctrl+Alt so they do not collide with Cut (Ctrl+X).
        m_viewMenu.add(lockXAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)));
        LockYAction lockYAction = new LockYAction(m_grCon);
        m_viewMenu.add(lockYAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)));

        // Pan Right gets a visible item with Ctrl+Right below.
        PanRightAction panRightAction = new PanRightAction(m_grCon);
        JMenuItem panRightMenuItem = m_viewMenu.add(panRightAction);
        panRightMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK));

        // A second PanRightAction gets Shift+Right as its accelerator and is then hidden, so the
        // View menu lists only the Ctrl+Right entry; both instances pass +1 to panAllHorz together
        // with their event.
        PanRightAction panRightActionHidden = new PanRightAction(m_grCon);
        panRightMenuItem = m_viewMenu.add(panRightActionHidden);
        panRightMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK));
        panRightMenuItem.setVisible(false);

        // Pan Left mirrors Pan Right with a step of -1: a visible Ctrl+Left item and a hidden
        // Shift+Left one.
        PanLeftAction panLeftAction = new PanLeftAction(m_grCon);
        JMenuItem panLeftMenuItem = m_viewMenu.add(panLeftAction);

        panLeftMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK));

        PanLeftAction panLeftActionHidden = new PanLeftAction(m_grCon);
        panLeftMenuItem = m_viewMenu.add(panLeftActionHidden);
        panLeftMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK));
        panLeftMenuItem.setVisible(false);

        PanDownAction panDownAction = new PanDownAction(m_grCon);
        // Vertical panning calls separate controller methods that take no event or step.
        m_viewMenu.add(panDownAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK));
        PanUpAction panUpAction = new PanUpAction(m_grCon);
        m_viewMenu.add(panUpAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK));
        JPopupMenu popupEdit=m_viewMenu.getPopupMenu();
        popupEdit.setLightWeightPopupEnabled(false);

        m_pageMenu = new JMenu("Page");
        NewGraphAction newGraphItem = new NewGraphAction(this, m_grCon);
        // Ctrl+N adds a graph; a new page has no accelerator.
        m_pageMenu.add(newGraphItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        HideGraphAction hideGraphItem = new HideGraphAction(m_grCon);
        m_pageMenu.add(hideGraphItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
        ShowMoreGraphsAction showMoreGraphsItem = new ShowMoreGraphsAction(m_grCon);
        // Alt+S, not Ctrl, so it does not clash with Save (Ctrl+S) or Select mode (Ctrl+Shift+S).
        m_pageMenu.add(showMoreGraphsItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
        NewPageAction newPageItem = new NewPageAction(this, m_grCon);
        m_pageMenu.add(newPageItem);
        // Delete Page and Next Page are created with the page items but added to the Edit menu,
        // after Deselect All.
        DeletePageAction deletePageItem = new DeletePageAction(this, m_grCon);
        m_editMenu.add(deletePageItem);
        NextPageAction nextPageItem = new NextPageAction(this, m_grCon);
        m_editMenu.add(nextPageItem);
        // The two template openers get no accelerators and delegate straight to the controller.
        m_pageMenu.add(new OpenClassicTemplateAction(this, m_grCon));
        m_pageMenu.add(new OpenXMLTemplateAction(this, m_grCon));

        EditPropertiesAction editPropertiesItem = new EditPropertiesAction(this, m_grCon);
        m_toolBarActions.add(editPropertiesItem);
        // Ctrl+Shift+R opens Properties; plain Ctrl+R toggles the animation run below.
        m_pageMenu.add(editPropertiesItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));

        JPopupMenu popupInsert=m_pageMenu.getPopupMenu();
        popupInsert.setLightWeightPopupEnabled(false);

        m_toolsMenu = new JMenu("Tools");
        // Fill Gaps is a submenu of Tools, so its popup needs the same heavyweight setting as the
        // top-level menus.
        m_gapMenu = new JMenu("Fill Gaps");
        JPopupMenu popupgap=m_gapMenu.getPopupMenu();
        popupgap.setLightWeightPopupEnabled(false);

        FillLinearlyAction fillLinearlyAction = new FillLinearlyAction(m_grCon);
        // Ctrl+Shift+L and Ctrl+Shift+P pick the fill mode without clashing with Zoom All (Ctrl+L)
        // and Save As PS (Ctrl+P).
        m_gapMenu.add(fillLinearlyAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));
        FillParabolicallyAction fillParabolicallyAction = new FillParabolicallyAction(m_grCon);
        m_gapMenu.add(fillParabolicallyAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));
        m_toolsMenu.add(m_gapMenu);
        // Godin filter and mean calculation have no accelerators; both act on the series selected
        // on the current page.
        m_toolsMenu.add(new GodinFilterAction(m_grCon));
        m_toolsMenu.add(new MeanCalculatorAction(m_grCon));

        JMenu drawMenu = new JMenu("Draw");
        JPopupMenu popupdraw=drawMenu.getPopupMenu();
        popupdraw.setLightWeightPopupEnabled(false);

        StartDrawingAction startDrawingItem = new StartDrawingAction(m_grCon);
        // Start and Stop Drawing share the W key, with Shift for Stop.
        drawMenu.add(startDrawingItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
        StopDrawingAction stopDrawingItem = new StopDrawingAction(m_grCon);
        drawMenu.add(stopDrawingItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)));
        m_toolsMenu.add(drawMenu);

        JMenu animationMenu = new JMenu("Animation");
        JPopupMenu popupanim=animationMenu.getPopupMenu();
        popupanim.setLightWeightPopupEnabled(false);

        ToggleRunningAction runItem = new ToggleRunningAction(this, m_grCon);
        // Ctrl+R runs the same toggle as the play button in the button bar.
        animationMenu.add(runItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
        IncPriorityAction incPriorityItem = new IncPriorityAction(m_grCon);
        // Ctrl+> and Ctrl+< change the marker priority, Ctrl+. and Ctrl+, change its sleep, Ctrl+=
        // and Ctrl+- change its step, and Ctrl+] and Ctrl+[ step it one frame.
        animationMenu.add(incPriorityItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_GREATER, InputEvent.CTRL_MASK));
        DecPriorityAction decPriorityItem = new DecPriorityAction(m_grCon);
        animationMenu.add(decPriorityItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LESS, InputEvent.CTRL_MASK));
        IncSleepAction incSleepItem = new IncSleepAction(m_grCon);
        animationMenu.add(incSleepItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK));
        DecSleepAction decSleepItem = new DecSleepAction(m_grCon);
        animationMenu.add(decSleepItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.CTRL_MASK));
        IncStepAction incStepItem = new IncStepAction(m_grCon);
        animationMenu.add(incStepItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK));
        DecStepAction decStepItem = new DecStepAction(m_grCon);
        animationMenu.add(decStepItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK));
        StepForwardAction stepForwardItem = new StepForwardAction(m_grCon);
        animationMenu.add(stepForwardItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, InputEvent.CTRL_MASK));
        StepBackwardAction stepBackwardItem = new StepBackwardAction(m_grCon);
        animationMenu.add(stepBackwardItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, InputEvent.CTRL_MASK));
        m_toolsMenu.add(animationMenu);

        JMenu formatMenu = new JMenu("Format");
        JPopupMenu popupform=formatMenu.getPopupMenu();
        popupform.setLightWeightPopupEnabled(false);

        // Each format action builds a new formatter object on every invocation and hands it to the
        // controller.
        ApplyDefaultFormatAction applyDefaultFormatAction = new ApplyDefaultFormatAction(m_grCon);
        formatMenu.add(applyDefaultFormatAction);
        ApplyWorkingFormatAction applyWorkingFormatAction = new ApplyWorkingFormatAction(m_grCon);
        formatMenu.add(applyWorkingFormatAction);
        ApplyReportFormatAction applyReportFormatAction = new ApplyReportFormatAction(m_grCon);
        formatMenu.add(applyReportFormatAction);
        ApplySlideFormatAction applySlideFormatAction = new ApplySlideFormatAction(m_grCon);
        formatMenu.add(applySlideFormatAction);
        m_toolsMenu.add(formatMenu);

        // Apply template sits directly in Tools, after the Format submenu.
        m_toolsMenu.add(new ApplyTemplateAction(m_grCon));

        JPopupMenu popuptools=m_toolsMenu.getPopupMenu();
        popuptools.setLightWeightPopupEnabled(false);

        m_helpMenu = new JMenu("Help");
        // About is the only Help item; it opens a dialog owned by m_frame.
        m_helpMenu.add(new AboutAction(this));
        JPopupMenu popuphelp=m_helpMenu.getPopupMenu();
        popuphelp.setLightWeightPopupEnabled(false);

        // Menus are added only after all are built, so the bar shows File, Edit, View, Page,
        // Tools, Help in that order.
        add(m_fileMenu);
        add(m_editMenu);
        add(m_viewMenu);
        add(m_pageMenu);
        add(m_toolsMenu);
        add(m_helpMenu);
    }

    /**
     * Rebuilds the button panel from scratch on each call: removeAll clears m_bar, then seven
     * titled groups are added top to bottom. Buttons create a fresh action per click, so they
     * behave like the matching menu item without sharing its instance.
     */
    public JPanel getButtonBar() {
        m_bar.removeAll();
        m_bar.setLayout(new BoxLayout(m_bar, BoxLayout.Y_AXIS));
        JPanel genPanel = new JPanel();
        genPanel.setBorder(BorderFactory.createTitledBorder("General"));
        // A 2 by 1 grid stacks the two buttons; each group below sizes its grid to its button
        // count.
        genPanel.setLayout(new GridLayout(2,1));
        JButton openButton = new JButton("Open File...");
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new OpenAction per click reads the controller through GrMenuBar.this, so it
                // follows the current m_grCon.
                new OpenAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });
        JButton propButton = new JButton("Properties...");
        propButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new EditPropertiesAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });
        // Zero margins keep the buttons compact in the narrow side bar; every group repeats this.
        openButton.setMargin(new Insets(0,0,0,0));
        propButton.setMargin(new Insets(0,0,0,0));
        genPanel.add(openButton);
        genPanel.add(propButton);

        JPanel savePanel = new JPanel();
        savePanel.setBorder(BorderFactory.createTitledBorder("Save"));
        savePanel.setLayout(new GridLayout(3,1));
        // "As GS" runs SaveAction, which calls saveToDataFile, the same as File > Save As GS.
        JButton saveButton = new JButton("As GS...");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SaveAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });
        // "As PS" runs PrintAction, whose controller call is printPage.
        JButton print2Button = new JButton("As PS...");
        print2Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new PrintAction(m_grCon).actionPerformed(e);
            }
        });
        // "As XML" runs SavePageAction, which calls savePageAs on the controller.
        JButton saveXMLButton = new JButton("As XML...");
        saveXMLButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SavePageAction(m_grCon).actionPerformed(e);
            }
        });

        saveButton.setMargin(new Insets(0,0,0,0));
        print2Button.setMargin(new Insets(0,0,0,0));
        saveXMLButton.setMargin(new Insets(0,0,0,0));
        savePanel.add(saveButton);
        savePanel.add(print2Button);
        savePanel.add(saveXMLButton);

        JPanel modPanel = new JPanel();
        modPanel.setBorder(BorderFactory.createTitledBorder("Selection"));
        modPanel.setLayout(new GridLayout(2,1));
        JButton modButton = new JButton("Modify");
        modButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the same Modify dialog as Ctrl+M.
                new EditSelectedAction(GrMenuBar.this, m_grCon).actionPerformed(e);
                }
        });
        JButton deleteButton = new JButton("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new DeleteSelectedAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });
        modButton.setMargin(new Insets(0,0,0,0));
        deleteButton.setMargin(new Insets(0,0,0,0));
        modPanel.add(modButton);
        modPanel.add(deleteButton);

        JPanel graphPanel = new JPanel();
        graphPanel.setBorder(BorderFactory.createTitledBorder("Graph"));
        // Four rows: New, Show, Hide and Zoom All.
        graphPanel.setLayout(new GridLayout(4,1));
        JButton newGraphButton = new JButton("New");
        newGraphButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new NewGraphAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });

        JButton showGraphButton = new JButton("Show");
        showGraphButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ShowMoreGraphsAction and HideGraphAction are inner classes, so they get the
                // controller passed in rather than the menu bar.
                new ShowMoreGraphsAction(m_grCon).actionPerformed(e);
            }
        });

        JButton hideGraphButton = new JButton("Hide");
        hideGraphButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new HideGraphAction(m_grCon).actionPerformed(e);
            }
        });

        JButton zoomAllButton = new JButton("Zoom All");
        zoomAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new ZoomAllAction(m_grCon).actionPerformed(e);
            }
        });

        newGraphButton.setMargin(new Insets(0,0,0,0));
        showGraphButton.setMargin(new Insets(0,0,0,0));
        hideGraphButton.setMargin(new Insets(0,0,0,0));
        zoomAllButton.setMargin(new Insets(0,0,0,0));


        graphPanel.add(newGraphButton);
        graphPanel.add(showGraphButton);
        graphPanel.add(hideGraphButton);
        graphPanel.add(zoomAllButton);

        JPanel pagePanel = new JPanel();
        pagePanel.setBorder(BorderFactory.createTitledBorder("Page"));
        // Three rows: New, Next and Delete page; Delete asks for confirmation inside
        // DeletePageAction.
        pagePanel.setLayout(new GridLayout(3,1));
        JButton newPageButton = new JButton("New");
        newPageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new NewPageAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });
        JButton nextPageButton = new JButton("Next");
        nextPageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new NextPageAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });
        JButton deletePageButton = new JButton("Delete");
        deletePageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new DeletePageAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });

        newPageButton.setMargin(new Insets(0,0,0,0));
        nextPageButton.setMargin(new Insets(0,0,0,0));
        deletePageButton.setMargin(new Insets(0,0,0,0));
        pagePanel.add(newPageButton);
        pagePanel.add(nextPageButton);
        pagePanel.add(deletePageButton);

        JPanel modePanel = new JPanel();
        modePanel.setBorder(BorderFactory.createTitledBorder("Mode"));
        // The radios are fields, so each rebuild re-adds the same three components to a new mode
        // panel.
        modePanel.setLayout(new GridLayout(3,1));
        m_panRadio.setMargin(new Insets(0,0,0,0));
        m_zoomRadio.setMargin(new Insets(0,0,0,0));
        m_selectRadio.setMargin(new Insets(0,0,0,0));
        modePanel.add(m_panRadio);
        modePanel.add(m_zoomRadio);
        modePanel.add(m_selectRadio);

        // Putting the three radios in one ButtonGroup means selecting one deselects the other two,
        // so at most one mode shows as chosen.
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(m_panRadio);
        modeGroup.add(m_zoomRadio);
        modeGroup.add(m_selectRadio);

        // Final local copy of the controller held at this call, captured by the three change
        // listeners below.
        final GrController m_grCon2 = m_grCon;
        // A ChangeListener fires on every model change (press, arm, rollover), not just selection.
        // The isSelected check drops the changes of a radio that is not chosen, but the chosen one
        // still calls usePanMode and repaints on later changes such as a rollover.
        m_panRadio.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (m_panRadio.isSelected()) {
                    m_grCon2.usePanMode(true);
                    m_grCon2.triggerRepaint();
                }
            }
        });

        // Same pattern for zoom mode: the controller is told only while this radio is selected.
        m_zoomRadio.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (m_zoomRadio.isSelected()) {
                    m_grCon2.useZoomMode(true);
                    m_grCon2.triggerRepaint();
                }
            }
        });

        // Same pattern for select mode, which the Edit menu's Select item also sets.
        m_selectRadio.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (m_selectRadio.isSelected()) {
                    m_grCon2.useSelectMode(true);
                    m_grCon2.triggerRepaint();
                }
            }
        });
        m_animPanel.setBorder(BorderFactory.createTitledBorder("Animation"));
        // Icon paths are built from the system property gov.pelvovio.gr.grhome; if the property is
        // unset, string concatenation puts "null" at the front of the path. A missing file yields
        // an icon whose width is not positive, and that is what the checks below test.
        ImageIcon playIcon = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GUI/animPlay.gif");
        ImageIcon pauseIcon = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GUI/animPause.gif");

        // With no play image the button falls back to the text "Play".
        if (playIcon.getIconWidth() <= 0) {
            m_animPlayButton.setText("Play");
        }
        else {
            m_animPlayButton.setIcon(playIcon);
        }

        // Starts unselected, so it shows the play face until ToggleRunningAction marks it
        // selected.
        m_animPlayButton.setSelected(false);

        // The pause image, if it loaded, becomes the selected icon, so a running animation shows
        // pause; without it the selected button keeps the play face or text.
        if (pauseIcon.getIconWidth() > 0) {
            m_animPlayButton.setSelectedIcon(pauseIcon);
        }

        // A plain JButton does not toggle its own selection when clicked; only ToggleRunningAction
        // changes it, based on the marker's new "run" value.
        m_animPlayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new ToggleRunningAction(GrMenuBar.this, m_grCon).actionPerformed(e);
            }
        });

        ImageIcon stepForwardIcon = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GUI/animForward.gif");
        JButton stepForwardButton;

        // The forward button uses text "Forward" when its image fails to load, the same fallback
        // as Play.
        if (stepForwardIcon.getIconWidth() <= 0) {
            stepForwardButton = new JButton("Forward");
        }
        else {
            stepForwardButton = new JButton(stepForwardIcon);
        }

        stepForwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new StepForwardAction(m_grCon).actionPerformed(e);
            }
        });

        ImageIcon stepBackwardIcon = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GUI/animBack.gif");
        JButton stepBackwardButton;

        // The back button falls back to the text "Back" the same way.
        if (stepBackwardIcon.getIconWidth() <= 0) {
            stepBackwardButton = new JButton("Back");
        }
        else {
            stepBackwardButton = new JButton(stepBackwardIcon);
        }

        stepBackwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new StepBackwardAction(m_grCon).actionPerformed(e);
            }
        });

        // All three images loaded means small icon buttons fit in one row (1 by 3); if any fell
        // back to text, they are stacked in a column (3 by 1) to keep the bar narrow.
        if (playIcon.getIconWidth() > 0 &&
            stepBackwardIcon.getIconWidth() > 0 &&
            stepForwardIcon.getIconWidth() > 0) {
            m_animPanel.setLayout(new GridLayout(1,3));
        }
        else {
            m_animPanel.setLayout(new GridLayout(3,1));
        }

        m_animPlayButton.setMargin(new Insets(0,0,0,0));
        stepForwardButton.setMargin(new Insets(0,0,0,0));
        stepBackwardButton.setMargin(new Insets(0,0,0,0));

        // Order is back, play, forward, so the controls read left to right when laid out in a row.
        m_animPanel.add(stepBackwardButton);
        m_animPanel.add(m_animPlayButton);
        m_animPanel.add(stepForwardButton);

        // Groups stack in this order under the Y-axis BoxLayout; the animation group goes last and
        // its visibility is later controlled by checkForTimeMarker.
        m_bar.add(genPanel);
        m_bar.add(savePanel);
        m_bar.add(pagePanel);
        m_bar.add(graphPanel);
        m_bar.add(modPanel);
        m_bar.add(modePanel);
        m_bar.add(m_animPanel);
        return m_bar;
    }

    /**
     * Syncs the Pan radio to a mode set elsewhere. The inequality check skips a redundant set.
     * Passing true moves the group's selection here and fires the radio's change listener, if
     * getButtonBar has installed one, which calls usePanMode(true); passing false for the selected
     * radio leaves it selected, because a ButtonGroup ignores a deselect request.
     */
    public void showPanMode(boolean show) {
        if (m_panRadio.isSelected() != show) {
            m_panRadio.setSelected(show);
        }
    }

    /**
     * Same rules as showPanMode, for the Zoom radio and useZoomMode.
     */
    public void showZoomMode(boolean show) {
        if (m_zoomRadio.isSelected() != show) {
            m_zoomRadio.setSelected(show);
        }
    }

    /**
     * Same rules as showPanMode, for the Select radio and useSelectMode.
     */
    public void showSelectMode(boolean show) {
        if (m_selectRadio.isSelected() != show) {
            m_selectRadio.setSelected(show);
        }
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes this menu
     * bar's toolbar set.
     */
    public List getToolBarActions() {
        return m_toolBarActions;
    }

    /**
     * Shows the animation group only while the current page has a TimeMarker among its direct
     * children. With no page it returns at once and leaves the group as it was. The scan stops at
     * the first marker found.
     */
    public void checkForTimeMarker() {
        PageOfGraphs page = null;
        GrObject obj = null;

        page = m_grCon.getPage();
        if (page == null) {
            return;
        }

        boolean foundTimeMarker = false;
        Enumeration objs = page.children();

        while (objs.hasMoreElements()) {
            obj = (GrObject) objs.nextElement();
            if (obj instanceof TimeMarker) {
                foundTimeMarker = true;
                break;
            }
        }

        // isShowing is true only when the panel and all its ancestors are displayed, so the group
        // is set visible whenever a marker exists but is not on screen; validate then lays the bar
        // out again.
        if (foundTimeMarker && !m_animPanel.isShowing()) {
            m_animPanel.setVisible(true);
            m_animPanel.validate();
        }

        // Hides the group only when it is actually on screen; a panel that is visible but inside
        // an undisplayed window is left as is.
        if (!foundTimeMarker && m_animPanel.isShowing()) {
            m_animPanel.setVisible(false);
            m_animPanel.validate();
        }
    }

    /**
     * Static action: the grCon argument is not stored, and each run reads m_grCon from the menu
     * bar instead.
     */
    static class OpenAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public OpenAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Open File...");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.openFile();
        }
    }

    /**
     * Same pattern as OpenAction; the label "Save As GS..." maps to saveToDataFile.
     */
    static class SaveAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public SaveAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Save As GS...");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.saveToDataFile();
        }
    }

    /**
     * Inner action that keeps its own controller reference, set at construction; it shadows the
     * outer m_grCon field. The other inner actions follow the same pattern.
     */
    class PrintAction extends AbstractAction {
        GrController m_grCon;
        public PrintAction(GrController grCon) {
            super("Save As PS...");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.printPage();
        }
    }

    class SavePageAction extends AbstractAction {
        GrController m_grCon;
        public SavePageAction(GrController grCon) {
            super("Save As XML...");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.savePageAs();
        }
    }

    /**
     * Ends the JVM with status 0; nothing here saves or asks for confirmation first.
     */
    class ExitAction extends AbstractAction {
        public ExitAction() {
            super("Exit");
        }

        public void actionPerformed(ActionEvent e) {
            System.exit(0);
        }
    }

    /**
     * Undo and Redo delegate entirely to the controller's modification history.
     */
    static class UndoModificationAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public UndoModificationAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Undo");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.undoModification();
        }
    }

    static class RedoModificationAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public RedoModificationAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Redo");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.redoModification();
        }
    }

    /**
     * Sets select mode on the controller only; whether the Select radio follows depends on the
     * controller calling showSelectMode.
     */
    static class SelectModeAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public SelectModeAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Select");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.useSelectMode(true);
        }
    }

    /**
     * Opens a ModifyDialog owned by the menu bar's frame, titled for the selected points.
     */
    static class EditSelectedAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public EditSelectedAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Modify");
            menuBar = menuBarIn;
        }

        public void actionPerformed(ActionEvent e) {
            ModifyDialog modDialog = new ModifyDialog(menuBar.m_frame, "Modify Selected Points", true);
            // The dialog is filled from the controller's page before show, so it opens with the
            // current selection's values.
            modDialog.readFromPage(menuBar.m_grCon);
            modDialog.show();
        }
    }

    /**
     * Cut, Copy, Paste and Delete each forward to the matching controller call for the current
     * selection.
     */
    static class CutSelectedAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public CutSelectedAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Cut");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.cutSelected();
        }
    }

    static class CopySelectedAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public CopySelectedAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Copy");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.copySelected();
        }
    }

    static class PasteSelectedAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public PasteSelectedAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Paste");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.pasteSelected();
        }
    }

    static class DeleteSelectedAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public DeleteSelectedAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Delete");
            menuBar = menuBarIn;
        }

        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.deleteSelected();
        }
    }

    /**
     * Select All and Deselect All act on the controller's whole page.
     */
    static class SelectAllAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public SelectAllAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Select All");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.selectAll();
        }
    }

    static class DeselectAllAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public DeselectAllAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Deselect All");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.deselectAll();
        }
    }

    /**
     * Passes the triggering event and a step of +1 to panAllHorz; PanLeftAction passes -1.
     */
    class PanRightAction extends AbstractAction {
        GrController m_grCon;
        public PanRightAction(GrController grCon) {
            super("Pan Right");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.panAllHorz(e, 1);
        }
    }

    class PanLeftAction extends AbstractAction {
        GrController m_grCon;
        public PanLeftAction(GrController grCon) {
            super("Pan Left");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.panAllHorz(e, -1);
        }
    }

    class PanDownAction extends AbstractAction {
        GrController m_grCon;
        public PanDownAction(GrController grCon) {
            super("Pan Down");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.panAllDown();
        }
    }

    /**
     * Pan Up and Pan Down call separate controller methods and pass no event.
     */
    class PanUpAction extends AbstractAction {
        GrController m_grCon;
        public PanUpAction(GrController grCon) {
            super("Pan Up");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.panAllUp();
        }
    }

    /**
     * Zoom In, Zoom Out and Zoom All are one-line forwards to the controller.
     */
    class ZoomInAction extends AbstractAction {
        GrController m_grCon;
        public ZoomInAction(GrController grCon) {
            super("Zoom In");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.zoomIn();
        }
    }

    class ZoomOutAction extends AbstractAction {
        GrController m_grCon;
        public ZoomOutAction(GrController grCon) {
            super("Zoom Out");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.zoomOut();
        }
    }

    class ZoomAllAction extends AbstractAction {
        GrController m_grCon;
        public ZoomAllAction(GrController grCon) {
            super("Zoom All");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.zoomAll();
        }
    }

    class LockXAction extends AbstractAction {
        GrController m_grCon;
        public LockXAction(GrController grCon) {
            super("Lock X");
            // Only Lock X sets a tooltip (SHORT_DESCRIPTION); Lock Y does not.
            this.putValue(SHORT_DESCRIPTION, "Lock X");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.lockX();
        }
    }

    class LockYAction extends AbstractAction {
        GrController m_grCon;
        public LockYAction(GrController grCon) {
            super("Lock Y");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.lockY();
        }
    }

    /**
     * Adds a graph through the controller; bound to Ctrl+N and the button bar's Graph > New.
     */
    static class NewGraphAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public NewGraphAction(GrMenuBar menuBarIn, GrController grCon) {
            super("New Graph");
            menuBar = menuBarIn;
        }

        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.newGraph();
        }
    }

    /**
     * Opens the properties dialog over an ObjectEffigy built from the controller, then refreshes
     * the view and the animation group once the dialog closes.
     */
    static class EditPropertiesAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public EditPropertiesAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Properties...");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            GrObjectPropertiesDialog prop;
            prop = new GrObjectPropertiesDialog(menuBar.m_frame, "Edit Properties", true);
            prop.readFromObject(new ObjectEffigy(menuBar.m_grCon, true));
            prop.show();

            // The dialog is modal, so show returns only after it closes and the steps below see
            // the edited state. A repaint is requested here only when a page is open.
            if (menuBar.m_grCon.getPage() != null)  {
                menuBar.m_grCon.triggerRepaint();
            }

            // Re-checks the page after the edit, so the animation group appears or disappears to
            // match whether a TimeMarker is now present.
            menuBar.checkForTimeMarker();
        }
    }

    /**
     * The classic and XML template openers each forward to their own controller method.
     */
    static class OpenClassicTemplateAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public OpenClassicTemplateAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Open classic template...");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.openTemplate();
        }
    }
    static class OpenXMLTemplateAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public OpenXMLTemplateAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Open XML template...");
            menuBar = menuBarIn;
        }
        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.openXMLTemplate();
        }
    }

    /**
     * Hide and Show Graph forward to the controller; the button bar's Show and Hide buttons create
     * new instances of these.
     */
    class HideGraphAction extends AbstractAction {
        GrController m_grCon;
        public HideGraphAction(GrController grCon) {
            super("Hide Graph");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.hideGraph();
        }
    }

    class ShowMoreGraphsAction extends AbstractAction {
        GrController m_grCon;
        public ShowMoreGraphsAction(GrController grCon) {
            super("Show Graph");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.showMoreGraphs();
        }
    }

    /**
     * New Page forwards to the controller; it has no accelerator.
     */
    static class NewPageAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public NewPageAction(GrMenuBar menuBarIn, GrController grCon) {
            super("New Page");
            menuBar = menuBarIn;
        }

        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.newPage();
        }
    }

    /**
     * Removes the current page from the controller after a Yes/No confirmation; with no page it
     * does nothing.
     */
    static class DeletePageAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public DeletePageAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Delete Page");
            menuBar = menuBarIn;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = menuBar.m_grCon.getPage();
            if (page != null) {
                int val =
                    JOptionPane.showConfirmDialog(menuBar.m_frame, "Delete this page?", "Confirm Delete",
                                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // 0 is JOptionPane.YES_OPTION; No returns 1 and closing the dialog returns -1, and
                // both leave the page in place.
                if (val == 0) {
                    menuBar.m_grCon.remove(page);
                    menuBar.m_grCon.triggerRepaint();
                }
            }
        }
    }

    /**
     * Next Page calls the controller's popBottom and nothing else.
     */
    static class NextPageAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public NextPageAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Next Page");
            menuBar = menuBarIn;
        }

        public void actionPerformed(ActionEvent e) {
            menuBar.m_grCon.popBottom();
        }
    }

    class DrawFastAction extends AbstractAction {
        GrController m_grCon;
        public DrawFastAction(GrController grCon) {
            super("Draw Fast");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.toggleQuickDraw();
        }
    }

    /**
     * Marks each selected series for linear interpolation, fills its gaps with an
     * InterpolatingGapFiller, then hands a pre-fill snapshot to the controller and repaints.
     */
    class FillLinearlyAction extends AbstractAction {
        GrController m_grCon;
        public FillLinearlyAction(GrController grCon) {
            super("Linearly");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            InterpolatingGapFiller igFiller = null;
            List selectedSeriesList = m_grCon.getPage().getSelectedSeriesList();
            XyDataSeries xyDataSeries;

            Iterator iter = selectedSeriesList.iterator();
            while (iter.hasNext()) {
                // Each element is cast to XyDataSeries, so the selected list must hold only that
                // type or the cast throws.
                xyDataSeries = (XyDataSeries) iter.next();
                xyDataSeries.m_bParabolicInterpolation = false;
            }
            // Built after the flag is set but before performAction, so it is constructed from the
            // series as they stand before the fill changes them.
            DataSnapShot preSnapShot = new DataSnapShot(selectedSeriesList);
            igFiller = new InterpolatingGapFiller();
            igFiller.performAction(selectedSeriesList);
            // The snapshot is passed to the controller only after the fill finishes.
            m_grCon.saveDataSnapShot(preSnapShot);
            m_grCon.triggerRepaint();
        }
    }

    /**
     * Identical to FillLinearlyAction except that each series is marked for parabolic
     * interpolation.
     */
    class FillParabolicallyAction extends AbstractAction {
        GrController m_grCon;
        public FillParabolicallyAction(GrController grCon) {
            super("Parabolically");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            InterpolatingGapFiller igFiller = null;
            List selectedSeriesList = m_grCon.getPage().getSelectedSeriesList();
            XyDataSeries xyDataSeries;

            Iterator iter = selectedSeriesList.iterator();
            while (iter.hasNext()) {
                xyDataSeries = (XyDataSeries) iter.next();
                xyDataSeries.m_bParabolicInterpolation = true;
            }
            DataSnapShot preSnapShot = new DataSnapShot(selectedSeriesList);
            igFiller = new InterpolatingGapFiller();
            igFiller.performAction(selectedSeriesList);
            m_grCon.saveDataSnapShot(preSnapShot);
            m_grCon.triggerRepaint();
        }
    }

    /**
     * Runs the Godin filter over the selected series, following the same snapshot, perform, save
     * and repaint order as the gap fillers.
     */
    class GodinFilterAction extends AbstractAction {
        GrController m_grCon;
        public GodinFilterAction(GrController grCon) {
            super("Godin Filter");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            GodinFilter myGodin = null;
            List selectedSeriesList = m_grCon.getPage().getSelectedSeriesList();
            DataSnapShot preSnapShot = new DataSnapShot(selectedSeriesList);
            myGodin = new GodinFilter();
            myGodin.performAction(selectedSeriesList);
            m_grCon.saveDataSnapShot(preSnapShot);
            m_grCon.triggerRepaint();
        }
    }

    class BisectAction extends AbstractAction {
        GrController m_grCon;
        public BisectAction(GrController grCon) {
            super("Bisect");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Start and Stop Drawing switch the controller's draw mode on and off.
     */
    class StartDrawingAction extends AbstractAction {
        GrController m_grCon;
        public StartDrawingAction(GrController grCon) {
            super("Start Drawing");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.useDrawMode(true);
        }
    }

    class StopDrawingAction extends AbstractAction {
        GrController m_grCon;
        public StopDrawingAction(GrController grCon) {
            super("Stop Drawing");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.useDrawMode(false);
        }
    }

    /**
     * Computes a mean over the selected series in the same snapshot, perform, save and repaint
     * order as the filters above.
     */
    class MeanCalculatorAction extends AbstractAction {
        GrController m_grCon;
        public MeanCalculatorAction(GrController grCon) {
            super("Calculate Mean");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            MeanCalculator calculator = null;
            List selectedSeriesList = m_grCon.getPage().getSelectedSeriesList();
            DataSnapShot preSnapShot = new DataSnapShot(selectedSeriesList);
            calculator = new MeanCalculator();
            calculator.performAction(selectedSeriesList);
            m_grCon.saveDataSnapShot(preSnapShot);
            m_grCon.triggerRepaint();
        }
    }

    /**
     * Static, yet it keeps its own controller from the constructor rather than reading
     * menuBar.m_grCon; the menu bar is used only to reach the play button.
     */
    static class ToggleRunningAction extends AbstractAction {
        GrController m_grCon;
        private final GrMenuBar menuBar;

        public ToggleRunningAction(GrMenuBar menuBarIn, GrController grCon) {
            super("Run (Toggle)");
            menuBar = menuBarIn;
            m_grCon = grCon;
        }

        /**
         * Flips the "run" property of every TimeMarker on the current page on its own. With no
         * page or no marker nothing changes.
         */
        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;

            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                if (obj instanceof TimeMarker) {
                    // The stored value is read as a Boolean but written back as the string "true"
                    // or "false"; for example false becomes "true", and the play button is
                    // selected so it shows pause.
                    boolean currentVal =
                        ((Boolean) ((GrProperty) obj.getProperties().get("run")).
                         value).booleanValue();
                    boolean newVal = !currentVal;
                    obj.setProperty("run", new String("" + newVal));
                    // With several markers the button ends up showing the last marker's new value,
                    // even if the others were toggled the other way.
                    menuBar.m_animPlayButton.setSelected(newVal);
                }
            }

        }
    }

    /**
     * Raises the "priority" of each TimeMarker on the page by one level among minimum, normal and
     * maximum.
     */
    class IncPriorityAction extends AbstractAction {
        GrController m_grCon;

        public IncPriorityAction(GrController grCon) {
            super("Increase Thread Priority");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;

            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                if (obj instanceof TimeMarker) {
                    String currentVal =
                        (String) ((GrProperty) obj.getProperties().get("priority")).value;
                    String newVal = "maximum";
                    String low = "minimum";

                    // The comparison ignores case and surrounding spaces: "minimum" goes to
                    // "normal", and any other value, "normal" or an unknown one, becomes
                    // "maximum"; "maximum" stays "maximum".
                    if (currentVal.trim().toLowerCase().equals(low)) {
                        newVal = "normal";
                    }

                    obj.setProperty("priority", newVal);
                }
            }
        }
    }

    /**
     * Lowers each TimeMarker's "priority" by one level, the mirror of IncPriorityAction.
     */
    class DecPriorityAction extends AbstractAction {
        GrController m_grCon;

        public DecPriorityAction(GrController grCon) {
            super("Decrease Thread Priority");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;

            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                if (obj instanceof TimeMarker) {
                    String currentVal =
                        (String) ((GrProperty) obj.getProperties().get("priority")).value;
                    String newVal = "minimum";
                    String high = "maximum";

                    // "maximum" goes to "normal" and every other value becomes "minimum", so
                    // "minimum" stays put.
                    if (currentVal.trim().toLowerCase().equals(high)) {
                        newVal = "normal";
                    }

                    obj.setProperty("priority", newVal);
                }
            }
        }
    }

    /**
     * Lengthens each TimeMarker's "sleep" by about 10 percent, writing the result back as a
     * string.
     */
    class IncSleepAction extends AbstractAction {
        GrController m_grCon;

        public IncSleepAction(GrController grCon) {
            super("Increase Sleep Duration");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;

            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                if (obj instanceof TimeMarker) {
                    int sleep;
                    sleep = (Integer) ((GrProperty) obj.getProperties().get("sleep")).value;
                    // Adding one first makes small values grow: 5 alone times 1.1 truncates back
                    // to 5, but 5+1=6, times 1.1 is 6.6, which truncates to 6. For 10: 11 times
                    // 1.1 is 12.1, giving 12.
                    sleep++;
                    int newVal = (int) (sleep * 1.1f);
                    String result = "" + newVal;
                    obj.setProperty("sleep", new String(result));
                }
            }
        }
    }

    /**
     * Shortens each TimeMarker's "sleep" by about 10 percent, with a floor of 2.
     */
    class DecSleepAction extends AbstractAction {
        GrController m_grCon;

        public DecSleepAction(GrController grCon) {
            super("Decrease Sleep Duration");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;

            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                if (obj instanceof TimeMarker) {
                    int sleep;
                    sleep = (Integer) ((GrProperty) obj.getProperties().get("sleep")).value;
                    // Subtracting one first makes small values shrink; 20 becomes 19, times 0.9 is
                    // 17.1, giving 17. From 3: 2 times 0.9 is 1.8, which truncates to 1 and is
                    // raised to 2.
                    sleep--;
                    int newVal = (int) (sleep * .9f);
                    if (newVal <= 2) {
                        newVal = 2;
                    }

                    String result = "" + newVal;
                    obj.setProperty("sleep", new String(result));
                }
            }
        }
    }

    /**
     * Adds one to each TimeMarker's "stepSize" and writes it back as a string.
     */
    class IncStepAction extends AbstractAction {
        GrController m_grCon;

        public IncStepAction(GrController grCon) {
            super("Increase Step");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;

            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                if (obj instanceof TimeMarker) {
                    int step;
                    step = (Integer) ((GrProperty) obj.getProperties().get("stepSize")).value;
                    step++;
                    int newVal = step;
                    String result = "" + newVal;
                    obj.setProperty("stepSize", new String(result));
                }
            }

        }
    }

    /**
     * Subtracts one from each TimeMarker's "stepSize"; nothing here bounds the result, so stepping
     * down from 1 writes 0.
     */
    class DecStepAction extends AbstractAction {
        GrController m_grCon;

        public DecStepAction(GrController grCon) {
            super("Decrease Step");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;


            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                if (obj instanceof TimeMarker) {
                    int step;
                    step = (Integer) ((GrProperty) obj.getProperties().get("stepSize")).value;
                    step--;
                    int newVal = step;

                    String result = "" + newVal;
                    obj.setProperty("stepSize", new String(result));
                }
            }

        }
    }

    /**
     * Advances every TimeMarker on the current page by one step through its own stepForward.
     */
    class StepForwardAction extends AbstractAction {
        GrController m_grCon;

        public StepForwardAction(GrController grCon) {
            super("Step Forward");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;

            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                // Each direct child that is a marker is stepped, so several markers advance
                // together.
                if (obj instanceof TimeMarker) {
                    ((TimeMarker) obj).stepForward();
                }
            }
        }
    }
    /**
     * Moves every TimeMarker on the current page back one step, the mirror of StepForwardAction.
     */
    class StepBackwardAction extends AbstractAction {
        GrController m_grCon;

        public StepBackwardAction(GrController grCon) {
            super("Step Backward");
            m_grCon = grCon;
        }

        public void actionPerformed(ActionEvent e) {
            PageOfGraphs page = null;
            Enumeration objs;
            GrObject obj;


            page = m_grCon.getPage();
            if (page == null) {
                return;
            }

            objs = page.children();

            while (objs.hasMoreElements()) {
                obj = (GrObject) objs.nextElement();
                // Markers are stepped in the page's child order, one call each.
                if (obj instanceof TimeMarker) {
                    ((TimeMarker) obj).stepBackward();
                }
            }
        }
    }

    /**
     * Applies the plain PageFormatter; the other three format actions pass the Working, Report and
     * Slide formatters instead.
     */
    class ApplyDefaultFormatAction extends AbstractAction {
        GrController m_grCon;
        public ApplyDefaultFormatAction(GrController grCon) {
            super("Default Format");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.applyFormat(new PageFormatter());
        }
    }

    class ApplyWorkingFormatAction extends AbstractAction {
        GrController m_grCon;
        public ApplyWorkingFormatAction(GrController grCon) {
            super("Working Format");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.applyFormat(new WorkingFormatter());
        }
    }

    class ApplyReportFormatAction extends AbstractAction {
        GrController m_grCon;
        public ApplyReportFormatAction(GrController grCon) {
            super("Report Format");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.applyFormat(new ReportFormatter());
        }
    }

    class ApplySlideFormatAction extends AbstractAction {
        GrController m_grCon;
        public ApplySlideFormatAction(GrController grCon) {
            super("Slide Format");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.applyFormat(new SlideFormatter());
        }
    }

    /**
     * Forwards to the controller's XML template application; unlike the Page menu's openers it
     * sits under Tools.
     */
    class ApplyTemplateAction extends AbstractAction {
        GrController m_grCon;
        public ApplyTemplateAction(GrController grCon) {
            super("Apply template");
            m_grCon = grCon;
        }
        public void actionPerformed(ActionEvent e) {
            m_grCon.applyXMLTemplate();
        }
    }

    /**
     * Opens the About dialog owned by the menu bar's frame, titled "About Gr".
     */
    static class AboutAction extends AbstractAction {
        private final GrMenuBar menuBar;

        public AboutAction(GrMenuBar menuBarIn) {
            super("About");
            menuBar = menuBarIn;
        }

        public void actionPerformed(ActionEvent e) {
            HelpAboutDialog about = new HelpAboutDialog(menuBar.m_frame, "About Gr", true);
            about.show();
        }
    }
}
