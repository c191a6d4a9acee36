/*
 * Shows a GrObject hierarchy as a tree above a properties table, and lets the user edit the
 * properties shared by all selected objects and restructure the tree from a right-click menu.
 * readFromObject must run first: it builds the tree model and a selection listener. That listener
 * flushes pending table edits into m_modifiedNodes, then loads the newly selected objects' common
 * properties into the panel. Cut, copy, paste and add-new change children at once and refresh the
 * tree, but property edits wait in m_modifiedNodes until Apply, OK or "Apply All Changes" pushes
 * them to the objects. PopupListener builds its menu from the selection, clipboard and pending
 * changes, and its items route back through actionPerformed by their labels.
 */
package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataDimension;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.tools.DimensionOrganizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Displays a tree of a GrObject and all of its GrObject properties.
 */
public class GrObjectPropertiesDialog extends JDialog implements ActionListener {
  String[] m_graphTitles;
  boolean[] m_graphShowing;
  int m_graphIndex = 0;
  protected GrObject m_root;
  protected JTree m_tree;
  protected DefaultTreeModel m_treeModel;
  /**
   * Cache from each object selected so far to its property list, filled by select, so reselecting
   * an object does not read its properties again.
   */
  protected HashMap m_availableNodes = new HashMap();
  /**
   * Pending changes, from object to a map of property tag to GrProperty. An entry may be empty:
   * modifiedChildrenOf adds one after a structural change so that updateObjects still notifies
   * that object.
   */
  protected HashMap m_modifiedNodes = new HashMap();
  /**
   * Objects in the current tree selection, in the order of the selection paths; rebuilt on every
   * selection change.
   */
  protected ArrayList m_selectedNodes = new ArrayList();
  /**
   * Objects taken by the last Cut or Copy. Pasting does not clear it, so the same items can be
   * pasted again.
   */
  protected ArrayList m_nodeClipBoard = new ArrayList();
  /**
   * Set by updateTreeStructure and consumed by updateObjects, which redepicts an ObjectEffigy root
   * only while this is true.
   */
  boolean m_bRedepict = false;
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane tabbedPane = new JTabbedPane();
  JPanel topPanel = new JPanel();
  BorderLayout lowerPanelLayout = new BorderLayout();
  JPanel okPanel = new JPanel();
  JPanel topPanel2 = new JPanel();
  JTree pageTree = new JTree();
  JScrollPane treeScrollPane = new JScrollPane();
  JScrollPane tableScrollPane = new JScrollPane();
  JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  GrPropertiesPanel m_propPanel = new GrPropertiesPanel();
  JPanel lowerPanel = new JPanel();
  JButton okButton = new JButton();
  JButton applyButton = new JButton();
  JButton cancelButton = new JButton();
  /**
   * actionPerformed dispatches on the text of the clicked item, so these labels also serve as
   * command keys and must match the strings compared there.
   */
  JMenuItem applyMenuItem = new JMenuItem("Apply All Changes");
  JMenuItem newObjectMenuItem = new JMenuItem("New");
  JMenuItem cutMenuItem = new JMenuItem("Cut");
  JMenuItem copyMenuItem = new JMenuItem("Copy");
  JMenuItem pasteOriginalMenuItem = new JMenuItem("Paste Original");
  JMenuItem pasteNewCopyMenuItem = new JMenuItem("Paste New Copy");
  JMenuItem pasteComboDataSeries = new JMenuItem("Paste as DataSeries");
  JMenuItem newXMLProjFileMI = new JMenuItem("XML Project File");
  JMenuItem newDelimDataFileMI = new JMenuItem("Delimited Data File");
  JMenuItem newTimeDataFileMI = new JMenuItem("Time Data File");
  JMenuItem newPageMI = new JMenuItem("Page");
  JMenuItem newGraphMI = new JMenuItem("Graph");
  JMenuItem newTextMarkupMI = new JMenuItem("Text Markup");
  JMenuItem newTextureMI = new JMenuItem("Image Texture");
  JMenuItem newFormulaCsMI = new JMenuItem("Formula Color Scheme");
  JMenuItem newInterpCsMI = new JMenuItem("Interpolating Color Scheme");
  JMenuItem newDimOrgMI = new JMenuItem("Dimension Organizer");
  JMenuItem newLPRMI = new JMenuItem("Line Point Reducer");
  JMenuItem newGodinMI = new JMenuItem("Godin Filter");
  JMenuItem newObjContainerMI = new JMenuItem("Object Container");
  JMenuItem newCsCalcMI = new JMenuItem("Cross Section Calculator");
  JMenuItem newVaCalcMI = new JMenuItem("Vector Field Animation Calculator");
  JMenuItem newPaCalcMI = new JMenuItem("Particle Animation Calculator");
  JMenuItem newPrtTrkMI = new JMenuItem("Particle Tracker");
  JMenuItem newTriFanMI = new JMenuItem("Triangle Fan Surface");
  JMenuItem newPartAnimMI = new JMenuItem("Particle Animation");
  JMenuItem newRectAnimMI = new JMenuItem("Rectangle Animation");
  JMenuItem newVectAnimMI = new JMenuItem("Vector Animation");
  JMenuItem newVelProfileMI = new JMenuItem("Velocity Profile");
  JMenuItem newLineMarkupMI = new JMenuItem("Line Markup");
  JMenuItem newTimeMarkerMI = new JMenuItem("Time Marker");

  /**
   * Constructs a GrObject properties dialog
   */
  public GrObjectPropertiesDialog(Frame frame, String title, boolean modal) {
    // The tree and property panel are not placed here; readFromObject adds them later, so the
    // dialog is empty until that call.
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      // A failure while building the layout is only printed, and a partly built dialog is still
      // returned.
      ex.printStackTrace();
    }
  }

  public GrObjectPropertiesDialog() {
    // No owner frame, an empty title and non-modal.
    this(null, "", false);
  }

  void jbInit() throws Exception {
    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    applyButton.setText("Apply");
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyButton_actionPerformed(e);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    // Places the split pane (tree above, properties below) in the center and the OK/Apply/Cancel
    // row at the bottom.
    mainPanel.setLayout(borderLayout1);
    lowerPanel.setLayout(lowerPanelLayout);
    this.getContentPane().add(mainPanel);
    mainPanel.add(splitPane, BorderLayout.CENTER);
    splitPane.setTopComponent(treeScrollPane);
    splitPane.setBottomComponent(tableScrollPane);
    mainPanel.add(okPanel, BorderLayout.SOUTH);
    okPanel.add(okButton, null);
    okPanel.add(applyButton, null);
    okPanel.add(cancelButton, null);
    this.getRootPane().setMinimumSize(new Dimension(150, 150));
    
    // Every popup item uses the dialog itself as its listener, so all menu commands reach
    // actionPerformed.
    applyMenuItem.addActionListener(this);
    cutMenuItem.addActionListener(this);
    copyMenuItem.addActionListener(this);
    pasteOriginalMenuItem.addActionListener(this);
    pasteNewCopyMenuItem.addActionListener(this);
    pasteComboDataSeries.addActionListener(this);
    newXMLProjFileMI.addActionListener(this);
    newDelimDataFileMI.addActionListener(this);
    newTimeDataFileMI.addActionListener(this);
    newPageMI.addActionListener(this);
    newGraphMI.addActionListener(this);
    newTextMarkupMI.addActionListener(this);
    newTextureMI.addActionListener(this);
    newFormulaCsMI.addActionListener(this);
    newInterpCsMI.addActionListener(this);
    newDimOrgMI.addActionListener(this);
    newLPRMI.addActionListener(this);
    newGodinMI.addActionListener(this);
    newObjContainerMI.addActionListener(this);
    newCsCalcMI.addActionListener(this);
    newVaCalcMI.addActionListener(this);
    newPaCalcMI.addActionListener(this);
    newPrtTrkMI.addActionListener(this);
    newTriFanMI.addActionListener(this);
    newPartAnimMI.addActionListener(this);
    newRectAnimMI.addActionListener(this);
    newVectAnimMI.addActionListener(this);
    newVelProfileMI.addActionListener(this);
    newLineMarkupMI.addActionListener(this);
    newTimeMarkerMI.addActionListener(this);
  }

  /**
   * Must run for each object before findMatchingProperties, which looks every object up in
   * m_availableNodes and expects an entry to be there.
   */
  protected void select(GrObject gobj) {
    GrHashList properties = null;
    HashMap object_props = (HashMap) m_availableNodes.get(gobj);

    // If the object properties haven't been read yet, read them now...
    if (!m_availableNodes.containsKey(gobj)) {
      properties = gobj.getProperties();
      m_availableNodes.put(gobj, properties);
    }
    // Added even when the properties were cached already, so the selection list stays complete.
    m_selectedNodes.add(gobj);
  }

  /**
   * Returns the properties common to all given objects: a tag stays only if every object has it
   * with an equal description. For example, {color: "Color", width: "Float"} and {color: "Color",
   * width: "Integer"} give {color}. With no objects the result is an empty GrHashList.
   */
  protected GrHashList findMatchingProperties(Iterator iter) {
    GrHashList properties = null;
    GrObject gobj;
    GrHashList props;

    while (iter.hasNext()) {
      gobj = (GrObject) iter.next();
      // Works on a clone, so removing non-matching tags below leaves the cached list in
      // m_availableNodes unchanged.
      props = (GrHashList) ((HashMap) m_availableNodes.get(gobj)).clone();
      if (properties == null) {
        properties = props;
      }
      else {
        // Check for matching property tags and types
        Iterator iter2 = properties.keySet().iterator();
        while (iter2.hasNext()) {
          String tag = (String) iter2.next();
          String firstType = ((GrProperty) properties.get(tag)).description;
          boolean bMatch = false;
          for (String key : ((Set<String>) props.keySet())) {
            String secondType = ((GrProperty) props.get(key)).description;
            if ((key.equals(tag)) && (secondType.equals(firstType))) {
              bMatch = true;
              break;
            }
          }
          if (!bMatch) {
            // Removing through the iterator is what allows the tag set to shrink while it is being
            // walked.
            iter2.remove();
          }
        }
      }
    }

    if (properties == null) {
      properties = new GrHashList();
    }
    return properties;
  }

  /**
   * Copies the panel's edited properties into the pending-change entry of each selected object, so
   * one edit applies to all of them. The panel's record is cleared first, so a second call adds
   * nothing. An object gets an entry only if at least one property was edited.
   */
  protected void updateModifiedList() {
    if(m_propPanel == null) {
      return;
    }
    HashMap hash_map = m_propPanel.getModifiedProps();
    m_propPanel.clearModifiedProps();

    // Get each object that this property table applies to
    ListIterator iter = m_selectedNodes.listIterator(0);
    while (iter.hasNext()) {
      GrObject gobj = (GrObject) iter.next();
      HashMap modifiedProps = null;
      HashMap eldProperties = null;
      if (m_modifiedNodes.containsKey(gobj)) {
        modifiedProps = (HashMap) m_modifiedNodes.get(gobj);
      }
      else {
        modifiedProps = new HashMap();
      }
      int modifCount = 0;
      for (String key : ((Set<String>) hash_map.keySet())) {
          modifiedProps.put(key, (GrProperty)hash_map.get(key));
          modifCount++;
      }
      if(modifCount > 0) {
        m_modifiedNodes.put(gobj, modifiedProps);
      }
    }
  }

  /**
   * DefaultTreeModel takes a TreeNode, so the root and its GrObject children act as tree nodes
   * directly.
   */
  public void readFromObject(GrObject root) {
    m_root = root;
    m_treeModel = new DefaultTreeModel(root);

    // Create the tree that displays the object hierarchy
    m_tree = new JTree(m_treeModel);
    m_tree.setCellRenderer(new JComponentCellRenderer());

    // Set the tree in the scroll pane
    treeScrollPane.setViewportView(m_tree);

    // Set the table in the scroll pane
    tableScrollPane.setViewportView(m_propPanel);

    // Sizes follow the screen height. For a 1000-pixel-high screen the tree prefers 500 px, the
    // table 300 px and the split pane 800 px, with the divider at 500 px.
    Dimension dim = getToolkit().getScreenSize();

    m_tree.setMinimumSize(new Dimension(100, 50));
    treeScrollPane.setMinimumSize(new Dimension(100, 50));
    tableScrollPane.setMinimumSize(new Dimension(100, 50));
    splitPane.setMinimumSize(new Dimension(100, 100));

    treeScrollPane.setPreferredSize(new Dimension(400, (int) (0.5 * dim.height)));
    tableScrollPane.setPreferredSize(new Dimension(400, (int) (0.3 * dim.height)));
    splitPane.setPreferredSize(new Dimension(450, (int) (0.8 * dim.height)));
    splitPane.setDividerLocation((int) (0.5 * dim.height));
    
    GrObjectPropertiesDialog.PopupListener pll = new GrObjectPropertiesDialog.PopupListener(this);
    // Added to both the scroll pane and the tree, so right-clicking the empty area under the tree
    // also opens the menu.
    treeScrollPane.addMouseListener(pll);
    m_tree.addMouseListener(pll);
    // Listen for when the selection changes.
    m_tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        // Must come before the selection list is rebuilt, so that edits made in the panel go to
        // the objects that were selected when they were made.
        updateModifiedList();
        TreePath[] selected = m_tree.getSelectionPaths();
        m_selectedNodes.clear();
        GrHashList object_properties;
        if (selected != null) {
          for (int ii = 0; ii < selected.length; ii++) {
            GrObject gobj = (GrObject) selected[ii].getLastPathComponent();
            select(gobj);
          }
        }
        // Passing a null selection still produces an empty list, so the panel shows nothing rather
        // than stale properties.
        object_properties = findMatchingProperties(m_selectedNodes.iterator());
        m_propPanel.setProperties(object_properties);
        tableScrollPane.revalidate();
      }
    });

    // Selecting row 0 fires the listener above, so the dialog opens with the root's properties in
    // the panel.
    m_tree.clearSelection();
    m_tree.setSelectionRow(0);
    setSize(500, 400);
    pack();
  }
  
  /**
   * Pushes all pending changes to their objects. Updates are deferred on the innermost subject of
   * the root, found by unwrapping every ObjectEffigy layer, and are processed once at the end.
   * This way, observers are notified while deferral is on, and the dependent work runs once
   * instead of once per object.
   */
  protected void updateObjects() {
    updateModifiedList();
    GrObject root = m_root;
    while(root instanceof ObjectEffigy) {
      root = ((ObjectEffigy)root).getSubject();
    }
    root.deferUpdates();
    for (GrObject gobj : (Set<GrObject>) m_modifiedNodes.keySet()) {
      gobj.setProperties((HashMap) m_modifiedNodes.get(gobj));
      // For an effigy, its subject is updated from it and the subject's observers are notified,
      // not the effigy's.
      if(gobj instanceof ObjectEffigy) {
        ((ObjectEffigy)gobj).updateSubject();
        ((ObjectEffigy)gobj).getSubject().notifyObservers();
      }
      else {
        gobj.notifyObservers();
      }
    }
    // Cleared before the redepict and the deferred processing, so nothing applied here is applied
    // twice on a later call.
    m_modifiedNodes.clear();
    if (m_root instanceof ObjectEffigy) {
      if(m_bRedepict) {
        ((ObjectEffigy)m_root).redepict();
        m_bRedepict = false;
      }
    }
    root.processDeferredUpdates();
  }

  /**
   * Puts the selected objects on the clipboard and detaches each from its parent under m_root. An
   * object with no parent found, such as the root itself, stays on the clipboard but is not
   * removed. Its cached properties are dropped so that a later selection reads them again.
   */
  protected void cutSelected() {
    m_nodeClipBoard.clear();
    GrObject gobj;

    // Get each object that is selected
    ListIterator iter = m_selectedNodes.listIterator();
    while (iter.hasNext()) {
      gobj = (GrObject) iter.next();
      m_nodeClipBoard.add(gobj);
      m_availableNodes.remove(gobj);
      GrObject parent = m_root.findParentOf(gobj);
      if (parent == null) {
        continue;
      }
      parent.remove(gobj);        
      modifiedChildrenOf(parent);
    }
    updateTreeStructure();
  }

  /**
   * Copies only references; any new copies are made at paste time by paste(true).
   */
  protected void copySelected() {
    m_nodeClipBoard.clear();
    GrObject gobj;

    // Get each object that is selected
    ListIterator iter = m_selectedNodes.listIterator();
    while (iter.hasNext()) {
        gobj = (GrObject) iter.next();
        m_nodeClipBoard.add(gobj);
    }
  }

  /**
   * Adds every clipboard object to every selected object; with 2 targets and 3 clipboard items
   * that is 6 adds. One ObjectEffigy layer is unwrapped, so the subject is pasted rather than the
   * effigy. With createNew, each target gets its own copy; otherwise the same instance is added
   * under each target.
   */
  protected void paste(boolean createNew) {
    GrObject gobj;
    // Get each object that is selected
    ListIterator iter = m_selectedNodes.listIterator();
    while (iter.hasNext()) {
      gobj = (GrObject) iter.next();
      ListIterator cliter = m_nodeClipBoard.listIterator();
      while (cliter.hasNext()) {
        GrObject cgobj = (GrObject) cliter.next();
        GrObject m_new;
        if (cgobj instanceof ObjectEffigy) {
          m_new = ((ObjectEffigy) cgobj).getSubject();
        }
        else {
          m_new = cgobj;
        }

        if (createNew) {
          m_new = (GrObject) m_new.createCopy(true);
          gobj.add(m_new);
        }
        else {
          gobj.add(m_new);
        }
      }
      // Marks the target so updateObjects will notify it, even though none of its properties
      // changed.
      modifiedChildrenOf(gobj);
    }

    updateTreeStructure();
  }

  /**
   * Unwraps every effigy layer of each clipboard item and gives the DataDimension ones to a new
   * organizer, which combines them into one series. The same series instance is added to every
   * selected object. When the organizer returns null, nothing is added and the tree is not
   * refreshed.
   */
  protected void pasteAsDataSeries() {
    DimensionOrganizer org = new DimensionOrganizer();
    GrObject gobj;
    ListIterator cliter = m_nodeClipBoard.listIterator();
    while (cliter.hasNext()) {
      gobj = (GrObject) cliter.next();
      while (gobj instanceof ObjectEffigy) {
        gobj = (GrObject) ((ObjectEffigy) gobj).getSubject();
      }
      if (gobj instanceof DataDimension) {
        org.add(gobj);
      }
    }

    DataSeries series = org.createCombinationSeries();
    if (series != null) {
      ListIterator iter = m_selectedNodes.listIterator();
      while (iter.hasNext()) {
        gobj = (GrObject) iter.next();
        gobj.add(series);
        modifiedChildrenOf(gobj);
      }
      updateTreeStructure();
    }
  }

  /**
   * Creates one instance per selected object by reflection, which needs a no-argument constructor
   * that can be reached. A failing class is only printed, and its target is still marked as
   * modified.
   */
  protected void addNew(String className) {
    GrObject gobj;
    // Get each object that is selected
    ListIterator iter = m_selectedNodes.listIterator();
    while (iter.hasNext()) {
      gobj = (GrObject) iter.next();
      try {
        gobj.add((GrObject)Class.forName(className).newInstance());
      }
      catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
      modifiedChildrenOf(gobj);
    }

    updateTreeStructure();
  }

  /**
   * Makes sure the object has an entry in m_modifiedNodes, keeping any property edits already
   * there. An empty entry is enough for updateObjects to call setProperties and notify observers,
   * and for the popup to offer Apply.
   */
  protected void modifiedChildrenOf(GrObject gobj) {
    HashMap modifiedProps = null;
    HashMap eldProperties = null;
    if (m_modifiedNodes.containsKey(gobj)) {
        modifiedProps = (HashMap) m_modifiedNodes.get(gobj);
    }
    else {
        modifiedProps = new HashMap();
    }
    m_modifiedNodes.put(gobj, modifiedProps);
  }
  
  /**
   * nodeStructureChanged collapses the tree under the root. The path of every visible row is
   * recorded first, and each path is made visible again afterwards to restore the expansion.
   */
  protected void updateTreeStructure() {
    TreePath[] expandedNodes = new TreePath[m_tree.getRowCount()];
    for (int ii = 0; ii < expandedNodes.length; ii++) {
      expandedNodes[ii] = m_tree.getPathForRow(ii);
    }
    m_treeModel.nodeStructureChanged(m_root);
    for (int ii = 0; ii < expandedNodes.length; ii++) {
      m_tree.makeVisible(expandedNodes[ii]);
    }

    m_bRedepict = true;
  }

  /**
   * Returns NaN for null or any type other than String or Float. A String such as "2.5" gives
   * 2.5f, and a String that is not a number throws NumberFormatException.
   */
  protected float floatVal(Object obj) {
    float val = Float.NaN;
    if (obj instanceof String) {
        val = Float.valueOf((String) obj);
    }
    if (obj instanceof Float) {
        val = (Float) obj;
    }
    return val;
  }

  void okButton_actionPerformed(ActionEvent e) {
    // Clearing the flag first means OK applies the changes without the redepict that Apply can
    // trigger.
    m_bRedepict = false;
    updateObjects();
    dispose();
  }

  void applyButton_actionPerformed(ActionEvent e) {
    updateObjects();
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    // Closes without calling updateObjects, so pending changes in m_modifiedNodes and in the panel
    // are not applied.
    dispose();
  }
  
  /**
   * Returns the text after the last dot, e.g. "gov.pelvovio.gr.GrObject" gives "GrObject". A nested
   * class keeps its "$" part.
   */
  protected String getClassName(Object o) {
    String classString = o.getClass().getName();
    // A name with no package gives -1 here, and substring(0) then returns the whole name.
    int dotPos = classString.lastIndexOf(".");
    return classString.substring(dotPos+1);
  }

  public void actionPerformed(ActionEvent e) {
    // The source must be a JMenuItem; each branch compares its label with the strings given to the
    // menu item fields.
    JMenuItem source = (JMenuItem) e.getSource();
    String menuString = source.getText();
    if(menuString.equals("Apply All Changes")) {
      updateObjects();
    }
    if(menuString.equals("Cut")) {
      cutSelected();
    }
    if(menuString.equals("Copy")) {
      copySelected();
    }
    if(menuString.equals("Paste Original")) {
      paste(false);
    }
    if(menuString.equals("Paste New Copy")) {
      paste(true);
    }
    if(menuString.equals("Paste as DataSeries")) {
      pasteAsDataSeries();
    }
    if(menuString.equals("XML Project File")) {
      // Each "Add New" label maps to a fully qualified class name that addNew loads by reflection.
      addNew("gov.pelvovio.gr.data.XMLProjectFile");
    }    
    if(menuString.equals("Delimited Data File")) {
      addNew("gov.pelvovio.gr.data.DelimitedDataFile");
    }    
    if(menuString.equals("Time Data File")) {
      addNew("gov.pelvovio.gr.data.TimeDataFile");
    }    
    if(menuString.equals("Page")) {
      addNew("gov.pelvovio.gr.visual.gl.PageOfGlGraphs");
    }    
    if(menuString.equals("Graph")) {
      addNew("gov.pelvovio.gr.visual.gl.GlGraph");
    }    
    if(menuString.equals("Text Markup")) {
      addNew("gov.pelvovio.gr.visual.TextMarkup");
    }    
    if(menuString.equals("Triangle Fan Surface")) {
      addNew("gov.pelvovio.gr.visual.gl.GlDiscontinuousTriFanSurface");
    }    
    if(menuString.equals("Image Texture")) {
      addNew("gov.pelvovio.gr.visual.gl.GlTexture");
    }    
    if(menuString.equals("Formula Color Scheme")) {
      addNew("gov.pelvovio.gr.visual.FormulaColorScheme");
    }    
    if(menuString.equals("Interpolating Color Scheme")) {
      addNew("gov.pelvovio.gr.visual.InterpolatingColorScheme");
    }    
    if(menuString.equals("Dimension Organizer")) {
      addNew("gov.pelvovio.gr.tools.DimensionOrganizer");
    }    
    if(menuString.equals("Line Point Reducer")) {
      addNew("gov.pelvovio.gr.tools.LinePointReducer");
    }    
    if(menuString.equals("Godin Filter")) {
      addNew("gov.pelvovio.sfhydro.gr.tools.GodinFilter");
    }    
    if(menuString.equals("Object Container")) {
      addNew("gov.pelvovio.gr.GrObjectContainer");
    }    
    if(menuString.equals("Cross Section Calculator")) {
      addNew("gov.pelvovio.sfhydro.gr.tools.CrossSectionCalculator");
    }    
    if(menuString.equals("Vector Field Animation Calculator")) {
      addNew("gov.pelvovio.sfhydro.gr.tools.VectAnimCalculator");
    }    
    if(menuString.equals("Particle Animation Calculator")) {
      addNew("gov.pelvovio.sfhydro.gr.tools.ParticleAnimCalculator");
    }
    if(menuString.equals("Particle Tracker")) {
      addNew("gov.pelvovio.sfhydro.si3d.ParticleTracker");
    }
    if(menuString.equals("Time Marker")) {
      addNew("gov.pelvovio.gr.tools.TimeMarker");
    }
    if(menuString.equals("Line Markup")) {
      addNew("gov.pelvovio.gr.visual.LineMarkup");
    }
    if(menuString.equals("Vector Animation")) {
      addNew("gov.pelvovio.gr.visual.gl.GlVectorAnimation");
    }
    if(menuString.equals("Particle Animation")) {
      addNew("gov.pelvovio.gr.visual.gl.GlParticleAnimation");
    }
    if(menuString.equals("Rectangle Animation")) {
      addNew("gov.pelvovio.gr.visual.gl.GlRectAnimation");
    }
    if(menuString.equals("Velocity Profile")) {
      addNew("gov.pelvovio.gr.visual.gl.GlVelocityProfile");
    }
  }

  /**
   * Adds right-click pop-up menu to the properties tree
   */
  static class PopupListener extends MouseAdapter {
    /**
     * PopupListener builds a fresh menu on each trigger, reusing the dialog's item fields so their
     * listeners stay attached.
     */
    private final GrObjectPropertiesDialog dialog;
    PopupListener(GrObjectPropertiesDialog dialog) {
      this.dialog = dialog;
    }
    public void mousePressed(MouseEvent e) {
      // Handled on both press and release because the platform decides which of the two is the
      // popup trigger.
      maybeShowPopup(e);
 
    }

    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        // Flushes edits from the panel first, so a change that was only typed still makes the
        // Apply item appear.
        dialog.updateModifiedList();
        JPopupMenu popup = new JPopupMenu();
        
        // If there are modified nodes, add the apply menu item
        if(dialog.m_modifiedNodes.size() > 0) {
          dialog.applyMenuItem.setForeground(new Color(0.5f,0.0f,0.0f));
          popup.add(dialog.applyMenuItem);
        }
        if(dialog.m_selectedNodes.size() > 0) {
          popup.add(dialog.cutMenuItem);
          // Re-enabled on every popup, because the loop below may have disabled it for a root
          // selection last time.
          dialog.cutMenuItem.setEnabled(true);
          popup.add(dialog.copyMenuItem);
          if(dialog.m_nodeClipBoard.size() > 0) {
            popup.add(dialog.pasteOriginalMenuItem);
            popup.add(dialog.pasteNewCopyMenuItem);

            // "Paste as DataSeries" is offered only when every clipboard item unwraps, through all
            // effigy layers, to a DataDimension.
            boolean bAllDataDims = true;
            Object gobj;
            Iterator cliter = dialog.m_nodeClipBoard.iterator();
            while (cliter.hasNext()) {
              gobj = cliter.next();
              while (gobj instanceof ObjectEffigy) {
                gobj = (GrObject) ((ObjectEffigy) gobj).getSubject();
              }
              if (!(gobj instanceof DataDimension)) {
                bAllDataDims = false;
                break;
              }
            }

            if(bAllDataDims) {
              popup.add(dialog.pasteComboDataSeries);
            }
          }
          
          JMenu model_submenu = new JMenu("Add New");
          model_submenu.setForeground(new Color(0,0,0.5f));
          JMenu file_submenu = new JMenu("File");
          JMenu element_submenu = new JMenu("Graphical Element");
          JMenu tool_submenu = new JMenu("Tool");
          JMenu anim_submenu = new JMenu("Animation");
          model_submenu.add(file_submenu);
          model_submenu.add(element_submenu);
          model_submenu.add(tool_submenu);
          model_submenu.add(anim_submenu);
          file_submenu.add(dialog.newXMLProjFileMI);
          file_submenu.add(dialog.newDelimDataFileMI);
          file_submenu.add(dialog.newTimeDataFileMI);
          element_submenu.add(dialog.newPageMI);
          element_submenu.add(dialog.newGraphMI);
          element_submenu.add(dialog.newTextMarkupMI);
          element_submenu.add(dialog.newTextureMI);
          element_submenu.add(dialog.newTriFanMI);
          element_submenu.add(dialog.newFormulaCsMI);
          element_submenu.add(dialog.newInterpCsMI);
          tool_submenu.add(dialog.newDimOrgMI);
          tool_submenu.add(dialog.newLPRMI);
          tool_submenu.add(dialog.newGodinMI);
          tool_submenu.add(dialog.newObjContainerMI);
          tool_submenu.add(dialog.newCsCalcMI);
          tool_submenu.add(dialog.newVaCalcMI);
          tool_submenu.add(dialog.newPaCalcMI);
          tool_submenu.add(dialog.newPrtTrkMI);
          anim_submenu.add(dialog.newTimeMarkerMI);
          anim_submenu.add(dialog.newVectAnimMI);
          anim_submenu.add(dialog.newPartAnimMI);
          anim_submenu.add(dialog.newRectAnimMI);
          anim_submenu.add(dialog.newVelProfileMI);
          anim_submenu.add(dialog.newLineMarkupMI);
          
          popup.add(model_submenu);
          
          // Disables Cut when the loop reaches the root among the selection, and checks whether
          // all selected objects unwrap to one class. The loop stops at the first class that
          // differs.
          GrObject showSub = null;
          String firstClass = null;
          boolean bSame = true;
          Iterator selectedIter = dialog.m_selectedNodes.iterator();
          while(selectedIter.hasNext()) {
            showSub = (GrObject)selectedIter.next();
            if(showSub == dialog.m_root) {
              dialog.cutMenuItem.setEnabled(false);
            }
            while(showSub instanceof ObjectEffigy) {
              showSub = ((ObjectEffigy)showSub).getSubject();
            }
            String className = showSub.getClass().getName();
            if(firstClass == null) {
              firstClass = className;
            }
            else if(!className.equals(firstClass)) {
              bSame = false;
              break;
            }
          }
          // The first selected object's own commands are shown only when all selected objects
          // share a class and no changes are pending. The commands come from that object as
          // selected, without unwrapping any effigy.
          if(bSame && (dialog.m_modifiedNodes.size() == 0)) {
            showSub = (GrObject)dialog.m_selectedNodes.get(0);
            JMenuItem menuCommands = showSub.getMenuCommands();
            if(menuCommands != null) {
              popup.addSeparator();
              popup.add(menuCommands);
            }
          }
        }
        // With nothing selected and no pending changes the menu is empty and is not shown.
        if(popup.getSubElements().length > 0) {
          popup.show(e.getComponent(),
              e.getX(), e.getY());
        }
      }
    }
  }
}
