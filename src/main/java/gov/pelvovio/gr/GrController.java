package gov.pelvovio.gr;

import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.DataSnapShot;
import gov.pelvovio.gr.data.TimeDataFile;
import gov.pelvovio.gr.data.TimeSeries;
import gov.pelvovio.gr.data.TimeSeriesDataFile;
import gov.pelvovio.gr.data.XMLProjectFile;
import gov.pelvovio.gr.data.XyDataFile;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.tools.LinePointReducer;
import gov.pelvovio.gr.tools.SymbolPointReducer;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.Zoom;
import gov.pelvovio.gr.visual.gl.Gl3dPage;
import gov.pelvovio.gr.visual.gl.GlCurve;
import gov.pelvovio.gr.visual.gl.GlGrPanel;
import gov.pelvovio.gr.visual.gl.PageOfGlGraphs;
import gov.pelvovio.gr.visual.gui.CurveStatusBar;
import gov.pelvovio.gr.visual.gui.GrMenuBar;
import gov.pelvovio.gr.visual.gui.GrStatusBar;
import gov.pelvovio.gr.visual.gui.GuiOptions;
import gov.pelvovio.gr.visual.gui.OpenConfirmationDialog;
import gov.pelvovio.gr.visual.gui.PagePanel;
import gov.pelvovio.gr.visual.gui.PrintPsFileDialog;
import gov.pelvovio.gr.visual.j2d.J2dGrPanel;
import gov.pelvovio.gr.visual.j2d.PageOfJ2dGraphs;
import gov.pelvovio.gr.visual.ps.PageOfPsGraphs;
import gov.pelvovio.gr.visual.ps.PsCurve;
import gov.pelvovio.sfhydro.data.GsDataFile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GrController extends GrObject {

  /** Pointer to control main menu */
  protected GrMenuBar m_grMenuBar;
  /** Pointer to status bar */
  protected GrStatusBar m_grStatusBar = null;  
  /**
   * After setupAndShow, m_grStatusBar always points at one of these two; switchStatusBar swaps
   * between them.
   */
  protected GrStatusBar m_littleStatusBar = null;  
  protected CurveStatusBar m_bigStatusBar = null;  
  
  /** Data file */
  protected XyDataFile m_dataFile;
  /** GUI options */
  protected GuiOptions m_guiOptions;
  /** Clipboard to hold copied series */
  protected GrObjectContainer m_clipBoard = new GrObjectContainer();
  /** Current mouse X position */
  protected int m_mouseX = 0;
  /** Current mouse Y position */
  protected int m_mouseY = 0;  
  /**
   * X axes locked.  All plots will have a fixed
   * scaling when zooming.
   * @serial
   */
  public boolean m_bLockX = false;
  /**
   * Y axes locked.  Each plot will scale when zooming.
   * @serial
   */
  public boolean m_bLockY = false;
  /** Page container where all graphs are held */
  protected PageOfGraphs m_page;
  /** Template for the page */
  protected PageOfGraphs m_template = null;
  /** Pointer to the page panel */
  protected Component m_grPanel;
  /** Undo list */
  protected GrObjectContainer m_undoList = new GrObjectContainer();
  /** Redo list */
  protected GrObjectContainer m_redoList = new GrObjectContainer();
  /** Format class underlying the file */
  protected String m_dataFormatClass = "gov.pelvovio.sfhydro.data.GsDataFile";
  /** Current path */
  protected String m_currentPath = "";
  /** Current file name */
  protected File m_currentFile = new File("gr.dat");
  /**
   * Interaction modes are set together by the use*Mode methods. The mouse handlers switch zoom and
   * pan temporarily, for example zoom while shift is held in pan mode.
   */
  protected boolean m_bZoomMode = true;
  protected boolean m_bPanMode = false;
  protected boolean m_bSelectMode = false;
  protected boolean m_bDragMode = false;
  protected boolean m_bDrawMode = false; 
  /** Curve that is being edited in draw mode */
  protected Curve m_drawModeCurve = null;
  /** Graph that is being edited in draw mode */
  protected Graph m_drawModeGraph = null;
  protected boolean m_bQuickDraw = false;
  /** Flag indicating whether to use OpenGL or not */
  protected boolean m_bUsingOpenGL = true;
  /** For the open file chooser, add children of the file (normal behavior) */
  protected boolean m_bAddChildrenWhenOpening = true;
  /** Current page title */
  protected String m_pageTitle = "";
  /** Tree icon location */
  public static ImageIcon TREE_ICON = new ImageIcon(
      System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/GrController.gif");

  
  /**
   * Both history lists have this controller as observer.
   */
  public GrController() {
    setDefaults("gov.pelvovio.gr.GrController");
    m_undoList.addObserver(this);
    m_redoList.addObserver(this);
  }

  /**
   * The page goes through add, which may rewrap it for the renderer and makes it current.
   */
  public GrController(PageOfGraphs page) {
    setDefaults("gov.pelvovio.gr.GrController");
    m_undoList.addObserver(this);
    m_redoList.addObserver(this);
    m_page = page;
    add(page);
  }

  /**
   * Copy constructor
   *
   * @param c Object to copy
   */
  public GrController(GrController c) {
    // Mode and lock flags are copied. The page is duplicated in the source's own page type and
    // then added, which may convert it to match m_bUsingOpenGL.
    m_undoList.addObserver(this);
    m_redoList.addObserver(this);
    m_bLockX = c.getLockX();
    m_bLockY = c.getLockY();
    m_bZoomMode = c.getZoomMode();
    m_bPanMode = c.getPanMode();
    m_bSelectMode = c.getSelectMode();
    m_bQuickDraw = c.getQuickDraw();

    if (c.getPage() instanceof PageOfGlGraphs)
      m_page = new PageOfGlGraphs(c.getPage());
    else
      m_page = new PageOfJ2dGraphs(c.getPage());
    add(m_page);
  }

  /**
   * Get properties used for serialization.
   *
   * @return List of properties (version, author, organization and
   * location added to the inherited properties).
   */
  public GrHashList getProperties() {
    GrHashList properties = super.getProperties();
    /////////////////////////////////////////
    // General information
    properties.put("version",
                   new GrProperty( Gr.getVersion(), "Version", false));
    
    /////////////////////////////////////////
    // Authorship, organization, place of origin, etc.
    properties.put("author",
                   new GrProperty("A. Developer", "Author", false));

    properties.put("organization",
                   new GrProperty("Example Agency, Example Division",
                                  "Organization", false));

    properties.put("location",
                   new GrProperty("Example City, Example State", "Location", false));

    return properties;
  }


  /**
   * Set properties used for serialization
   *
   * @param props Properties as an HashMap of GrProperty objects or strings
   */
  public void setProperties(HashMap props) {
    // Only String values are restored, whether given as raw strings or as GrProperty objects
    // holding a String; anything else is ignored.
    super.setProperties(props);
    //////////////////////////////////////////////
    // Get and unpack each property
    Iterator it = props.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      Object prop = props.get(key);

      if (prop instanceof GrProperty) {
        GrProperty gpo = (GrProperty) prop;
        if (gpo.value instanceof String) {
          setProperty(key, (String) gpo.value);
        }
      }
      else if (prop instanceof String) {
        setProperty(key, (String) prop);
      }
    } // end of loop thru props to restore
  }


  public void setProperty(String key, String value) {
    super.setProperty(key, value);
    // Also sets the format class used for later opens.
    if (key.equals("dataFormatClass"))
      m_dataFormatClass = value;
  }
  


  public String toString() {
    return "Gr";
  }
  

  public String getXmlElementName() {
    return "gov.pelvovio.gr";
  }
  
  
  public ImageIcon getTreeIcon() {
    return TREE_ICON;
  }

  
  /**
   * Adds a child, unwrapping effigies and keeping the GUI options
   * and pages at the top of the child list.
   */
  public synchronized boolean add(GrObject o) {
    // Unwrap effigies to their subjects
    while (o instanceof ObjectEffigy)
      o = ((ObjectEffigy) o).getSubject();

    // Objects other than files, pages, series and GUI options are added directly
    if ( !(o instanceof GrFile) && !(o instanceof PageOfGraphs) &&
        !(o instanceof DataSeries) && !(o instanceof GuiOptions)) {
      // Other objects are appended with no reordering.
      super.add(o);
      return true;
    }

    if (o instanceof GuiOptions) {
      // First remove any previous GuiOptions objects
      Iterator it = m_children.iterator();
      while (it.hasNext())
        if (it.next() instanceof GuiOptions)
          it.remove();

      // GuiOptions is added through super.add and then moved to index 0, so it is always the first
      // child. The page ordering below relies on that slot.
      super.add(o);
      m_children.remove(o);
      m_children.add(0, o);  // add to beginning
      m_guiOptions = (GuiOptions) o;
      // Runs the GuiOptions branch of update: it applies the look and feel and trims the undo list
      // to the configured levels.
      update(o, null);  // setup undo list, etc.
      return true;
    }

    ///////////////////////////////////////
    // Possibly convert page to proper implementation
    if (m_bUsingOpenGL && o instanceof PageOfGraphs && !(o instanceof PageOfGlGraphs))
      o = new PageOfGlGraphs( (PageOfGraphs) o);
    // Pages are rewrapped to match m_bUsingOpenGL: PageOfGlGraphs when it is set, PageOfJ2dGraphs
    // otherwise.
    if (!m_bUsingOpenGL && o instanceof PageOfGraphs && !(o instanceof PageOfJ2dGraphs))
      o = new PageOfJ2dGraphs( (PageOfGraphs) o);

    super.add(o);

    // Every page that is added becomes the current page.
    if (o instanceof PageOfGraphs)
      setPage( (PageOfGraphs) o);

    // Move the pages to the top, just after the first child
    synchronized (m_children) {
      // Pages are gathered right after index 0, keeping their relative order; [options, file,
      // pageA, pageB] becomes [options, pageA, pageB, file].
      int lastPage = 0;
      for (int i = 0; i < m_children.size(); i++) {
        if (m_children.get(i) instanceof PageOfGraphs && lastPage < i) {
          Object obj = m_children.remove(i);
          m_children.add(lastPage+1, obj);
          lastPage++;
        }
      }
    } // end of synchronized blocks
    return true;
  }

  
  /** Do not remove the GuiOptions object */
  public GrObject remove(int ii) {
    // The GuiOptions child cannot be removed; null, or false in the other overload, signals the
    // refusal.
    if (m_children.get(ii) instanceof GuiOptions)
      return null;
    
    GrObject o = super.remove(ii);
    checkForPageRemoval(o);
    return o;
  }

  
  /** Do not remove the GuiOptions object */
  public boolean remove(GrObject o) {
    if (o instanceof GuiOptions)
      return false;

    boolean b = super.remove(o);    
    checkForPageRemoval(o);
    return b;
  }
  
  
  public Element getDOMRepresentation(Document doc) {
    Element elem = doc.createElement(getXmlElementName());

    return elem;
  }
  
  
  /** Responds to changes of the page or the GUI options */
  public void update(GrObject o, Object arg) {
    // Case 1:  Page updates itself.  
    if (o == m_page) {
      // The layout is rerun only when the page flags a redraw. While m_bDeferUpdates is set, the
      // repaint waits for processDeferredUpdates.
      if (m_page.getNeedsRedraw()) {
        m_page.updateLists();
        m_page.getFormatter().layoutGraphs();
        if ( ! m_bDeferUpdates)
          m_grPanel.repaint();
      }
      updateWindowTitle("");
    }

    if (m_page == null && m_grPanel != null)
      m_grPanel.repaint();
    
    // Case 2:  GuiOptions updates itself
    if (o instanceof GuiOptions) {
      // The look and feel named in the options is applied to the frame and to both status bars,
      // including the one not shown. Afterwards the property is rewritten to the class actually
      // installed and handed back alone. Any exception, including an unknown class name, keeps the
      // current look and feel and skips that rewrite.
      GrHashList props = o.getProperties();

      // Have the GUI update the look and feel
      GrProperty gpOld = (GrProperty) props.get("lookAndFeel");
      try {
        UIManager.setLookAndFeel( (String) gpOld.value);
        SwingUtilities.updateComponentTreeUI(getParentFrame(m_grPanel));        
        SwingUtilities.updateComponentTreeUI(m_bigStatusBar);        
        SwingUtilities.updateComponentTreeUI(m_littleStatusBar);        
        getParentFrame(m_grPanel).pack();
        gpOld.value = UIManager.getLookAndFeel().getClass().getName();
        props.clear();
        props.put("lookAndFeel", gpOld);
        o.setProperties(props);
      } catch (Exception ee) {}
      
      // Limit the undo list size
      if (m_guiOptions != null) {
        // The oldest entries, at the front of the list, are dropped until the list fits: 12
        // entries with 10 levels loses the first two.
        int undos = m_guiOptions.getUndoLevels();
        while (m_undoList.getChildCount() > undos)
          m_undoList.remove(0);
      }
    } // end of checking for GuiOptions update
  }

  
  /**
   * Turns off deferred updates and repaints the page if it needs
   * a redraw.
   */
  public void processDeferredUpdates() {
    // Deferral ends here even when there is no page.
    m_bDeferUpdates = false;
    if (m_page == null) return;
    if (m_page.getNeedsRedraw()) {
      m_grPanel.repaint();
    }
  }


  public void setStatusBar(GrStatusBar sb) {
    m_grStatusBar = sb;
  }
  

  /**
   * Creates the page panel, menu and status bars and displays
   * them in the given frame.
   */
  public void setupAndShow(JFrame frame) {
    
    Dimension screenSize = frame.getToolkit().getScreenSize();

    String grHome = System.getProperty("gov.pelvovio.gr.grhome");
    ImageIcon grIcon = new ImageIcon(grHome + "/res/gr.gif");

      frame.setIconImage(grIcon.getImage());
    
    // Use the current look and feel if the GUI options have none
    GrProperty lookAndFeelProp = new GrProperty(UIManager.getLookAndFeel().getClass().getName());
    GrHashList lookAndFeelHash = new GrHashList();
    lookAndFeelHash.put("lookAndFeel", lookAndFeelProp);
    GuiOptions guiOptions = new GuiOptions();
    if (((GrProperty) guiOptions.getProperties().get("lookAndFeel")).value == null)
      guiOptions.setProperties(lookAndFeelHash);
    add(guiOptions);
        
    
    // OpenGL is used only when it is both available and wanted. Otherwise the flag is cleared, so
    // add converts later pages to PageOfJ2dGraphs.
    if (GlGrPanel.openGlIsAvailable() && m_bUsingOpenGL) {    
      m_grPanel = new GlGrPanel();
    } else {
      m_bUsingOpenGL = false;
      m_grPanel = new J2dGrPanel();
    }
    
    
    ((PagePanel) m_grPanel).setController(this);
    if (m_page != null)
      ((PagePanel) m_grPanel).setPage(m_page);
    // The panel and the frame are sized to 70% of the screen: 1920x1080 gives 1344x756.
    m_grPanel.setSize( (int) (.7 * screenSize.width),
                      (int) (.7 * screenSize.height));
    
    // Now, add the panel to the frame
    m_grMenuBar = new GrMenuBar(frame, this);
    m_littleStatusBar = new GrStatusBar(this);
    m_bigStatusBar = new CurveStatusBar(this);
    // The small status bar is shown first; switchStatusBar swaps it for the curve bar.
    setStatusBar(m_littleStatusBar);
    m_grStatusBar.modeLabel.setText("Zoom");
    frame.getContentPane().setLayout(new java.awt.BorderLayout());
    frame.getContentPane().add(m_grStatusBar, BorderLayout.SOUTH);

    JPanel buttonBar = m_grMenuBar.getButtonBar();
    JPanel westPanel = new JPanel();
    westPanel.setLayout(new java.awt.BorderLayout());
    westPanel.add(buttonBar, BorderLayout.NORTH);
    JScrollPane scroll = new JScrollPane();
    scroll.setViewportView(westPanel);
    frame.getContentPane().add(scroll, BorderLayout.WEST);
                               
    frame.getContentPane().add(m_grPanel, BorderLayout.CENTER);
    frame.setJMenuBar(m_grMenuBar);

    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setSize( (int) (.7 * screenSize.width),
                  (int) (.7 * screenSize.height));
    frame.show();
  }
  
  
  /** 
   * Pops up a file dialog and opens each selected file.
   */
  public void openFile() {
    File[] files = showFileDialog("Open File", true, m_currentFile);
    for (int ii = 0; ii < files.length; ii++)
      openFile(files[ii]);
  }


  /**
   * A null file means the dialog was cancelled. The gr_config.grs script in the file's folder runs
   * first, so anything it sets is in place before the file type is chosen.
   */
  public void openFile(File file) {
    // Cancel?
    if (file == null) return;

    // printPage resolves bare PostScript file names against the folder of this property.
    System.setProperty("gov.pelvovio.gr.currentfile", file.getAbsolutePath());

    // Load per file settings
    String path = file.getAbsoluteFile().getParent();
    File f = new File(path + "/gr_config.grs");
    if (f.canRead()) openScript(f);

    //// Figure out how to open the file
    boolean bQuery = true;
    boolean bAppend = false;
    String className = null;

    // Known file types are opened without prompting
    String absPath = file.getAbsolutePath().toUpperCase();
    // Extensions are compared upper-cased. .GS is overlaid without a dialog, and .GRS, .GRT and
    // .XML open without one. Every other file, including .TXT, asks, offering the current data
    // format class.
    if (absPath.endsWith(".GS")) {
      className = "gov.pelvovio.sfhydro.data.GsDataFile";
      bQuery = false;
      bAppend = true;
    }
    if (absPath.endsWith(".GRS")) {
      className = "gov.pelvovio.gr.ScriptFile99";
      bQuery = false;
    }
    if (absPath.endsWith(".GRT")) {
      className = "gov.pelvovio.gr.TemplateFile";
      bQuery = false;
    }
    if (absPath.endsWith(".XML")) {
      className = "gov.pelvovio.gr.data.XMLProjectFile";
      bQuery = false;
    }
    if (absPath.endsWith(".TXT"))
      className = m_dataFormatClass;

    // Other files are read by the current data format class
    if (className == null)
      className = m_dataFormatClass;

    // Display default values
    Frame f1 = getParentFrame(m_grPanel);
    // The dialog is built even when it is not shown, because its getGrFile() is read below. Any
    // options it returns are copied onto the file being opened.
    OpenConfirmationDialog ocd = new OpenConfirmationDialog(f1, "File Options", true);
    if (bQuery) {
      ocd.initialize(className, bAppend);
      ocd.show();
      // OK or Cancel button pressed?
      if ( !ocd.getOkPressed()) {
        return;
      }
      else {
        bAppend = ocd.getOverlay();
        className = ocd.getFileType();
      }
    }


    //////////////////////////////////////////
    // Branch off based upon the format class selected
    //////////////////////////////////////////
    if (className.equals("gov.pelvovio.gr.ScriptFile99")) {
      openScript(file);
      m_grPanel.repaint();
      return;
    }
    if (className.equals("gov.pelvovio.gr.TemplateFile")) {
      openTemplate(file.getAbsolutePath());
      return;
    }

    // The chosen class becomes the default for later opens. An unknown class name ends the open
    // with no message.
    m_dataFormatClass = className;
    Class dataFormatClass = null;
    Class dataFileClass = null;
    try {
      dataFileClass = Class.forName("gov.pelvovio.gr.GrFile");
      dataFormatClass = Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      return;
    }
    // A class that is not a GrFile is taken as an XyDataFile format and goes through
    // overlayDataFile or openNewDataFile.
    if (!dataFileClass.isAssignableFrom(dataFormatClass)) {
      if (bAppend)
        overlayDataFile(file.getAbsolutePath());
      else
        openNewDataFile(file.getAbsolutePath());
      
      updateWindowTitle(file.getName());
      return;
    }

    
    /////////////////////////////////////////
    // The rest is for GrFile opening ...
    /////////////////////////////////////////
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    GrFile gfd = ocd.getGrFile();
    GrFile gf = getGrFile(file.getAbsolutePath());
    if (gf == null) {
      f1.setCursor(Cursor.getDefaultCursor());
      return;
    }
    if (gfd != null) {
      GrHashList props = gfd.getProperties();
      // The "file" property is dropped so the dialog's options cannot replace the path set by
      // getGrFile.
      props.remove("file");
      gf.setProperties(props);
    }
    try {
      gf.read();
    } catch (IOException ioe) {
      ioe.printStackTrace();
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel),
                                    "File " + file.getAbsolutePath()
                                    + " could not be loaded.",
                                    "IO Exception", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The file is attached only after a successful read.
    add(gf); // post read

    // Add pages and GUI options from the file and look for data series
    boolean bSeries = false;
    // With m_bAddChildrenWhenOpening off (as in openXMLTemplate), no pages or options from the
    // file are attached, and no series are placed on a page.
    if (m_bAddChildrenWhenOpening) {
      Enumeration children = gf.children();
      while (children.hasMoreElements()) {
        GrObject child = (GrObject) children.nextElement();
        while (child instanceof ObjectEffigy)
          child = (GrObject) ((ObjectEffigy) child).getSubject();

        // If child is a page
        if (child instanceof PageOfGraphs) {
          // add() makes the page it stores (in this panel's kind) the current one.
          add(child);
          PageOfGraphs page = m_page;
          String title = page.getTitle();
          if (title == null || title.equals(""))
            page.setTitle(file.getName());
          setPage(page);
          logCommand("Open " + file.getAbsolutePath());
        }

        // If a child is a GuiOptions, set it
        if (child instanceof GuiOptions)
          this.add(child);

        if (child instanceof DataSeries) {
          bSeries = true;
        }
      }
    } // end of checking of adding children

    if (bSeries) {
      PageOfGraphs page = null;
      // When appending to an existing page, series go onto it; otherwise they go onto a new OpenGL
      // page.
      if (bAppend && m_page != null)
        page = (PageOfGraphs) m_page;
      else
        page = new PageOfGlGraphs();


      List showList = page.getShowList();
      int preCount = showList.size();
      Enumeration children = gf.children();
      while (children.hasMoreElements()) {
        Object child = children.nextElement();
        while (child instanceof ObjectEffigy)
          child = ( (ObjectEffigy) child).getSubject();

        if (child instanceof DataSeries)
          page.add( (DataSeries) child);
      }

      if (!bAppend || m_page == null)
        add(page);

      if (bAppend)
        logCommand("Overlay " + file.getAbsolutePath());
      else
        logCommand("Open " + file.getAbsolutePath());
      m_page.getFormatter().initialize();
      // preCount is taken before the series are added. Only a page that showed nothing is selected
      // and zoomed to fit, so overlays keep the current view.
      if (preCount == 0) {
        m_page.selectAllGraphs();
        zoomAll();
      }
    } // end of checking for data series

    updateWindowTitle(file.getName());
    
    m_bigStatusBar.updateCurveList();    
    m_grPanel.repaint();
}


  /**
   * Rotates the page order: the last page moves in front of the first. Nothing happens unless the
   * last page is at index 2 or beyond, which, with GuiOptions at index 0 and pages right after it,
   * means two or more pages.
   */
  public void pushTop() {
    int firstPageIndex = -1;
    int lastPageIndex = -1;
    int nextTopIndex = -1;

    int index = 0;
    for (GrObject obj: (List<GrObject>) m_children) {
      if (obj instanceof PageOfGraphs) {
        if (firstPageIndex < 0)
          firstPageIndex = index;
        nextTopIndex = lastPageIndex;
        lastPageIndex = index;
      }
      index++;
    }
    if (lastPageIndex < 2)
      return;

    // Move the last page to the top
    Object obj = m_children.remove(lastPageIndex);
    m_children.add(firstPageIndex, obj);
    setPage( (PageOfGraphs) m_children.get(nextTopIndex));
    m_bigStatusBar.updateCurveList();    
    m_grPanel.repaint();
  }


  /**
   * The first page moves to the last page position and becomes current. It needs the same two-page
   * minimum as pushTop.
   */
  public void popBottom() {
    int firstPageIndex = -1;
    int lastPageIndex = -1;
    
    int index = 0;
    for (GrObject obj: (List<GrObject>) m_children) {
      if (obj instanceof PageOfGraphs) {
        if (firstPageIndex < 0)
          firstPageIndex = index;
        lastPageIndex = index;
      }
      index++;
    }
    if (lastPageIndex < 2)
      return;

    // Move the first page to the bottom
    Object obj = m_children.remove(firstPageIndex);
    m_children.add(lastPageIndex, obj);
    setPage( (PageOfGraphs) obj);
    m_bigStatusBar.updateCurveList();
    m_grPanel.repaint();
  }


  public void clear() {
    super.clear();
    setPage(null);
  }
  
  
  /**
   * Called after the child is already gone. If it was the current page, the last remaining page
   * becomes current, or null if none is left. A GrFile whose only child is that page is removed as
   * well.
   */
  private void checkForPageRemoval(GrObject o) {
    PageOfGraphs newPage = null;
    GrFile gfToRemove = null;
    
    if (o == m_page) {
      Iterator it = m_children.iterator();
      while (it.hasNext()) {
        Object obj = it.next();
        if (obj instanceof PageOfGraphs)
          newPage = (PageOfGraphs) obj;
        if (obj instanceof GrFile) {
          // Remove the page file if it represents just the current page
          java.util.Enumeration e2 = ((GrFile) obj).children();
          if (e2.hasMoreElements()) {
            
            GrObject grInside = (GrObject) e2.nextElement();
            while (grInside instanceof ObjectEffigy)
              grInside = (GrObject) ((ObjectEffigy) grInside).getSubject();
            
            if (grInside == o && e2.hasMoreElements() == false)
              gfToRemove = (GrFile) obj;
          }
        }
      }
      // Set the next page available as the target
      setPage(newPage);
    }

    // Remove the GrFile referring to the page too if necessary
    if (gfToRemove != null) {
      super.remove(gfToRemove);
    }

    m_bigStatusBar.updateCurveList();
  }

  /**
   * Opens a data file with the current data format class
   * (e.g. gov.pelvovio.sfhydro.data.GsDataFile), replacing the page's data.
   */
  protected void openNewDataFile(String fileName) {
    // Script files are run rather than read as data.
    if (fileName.toUpperCase().endsWith(".GRS")) {
      openScript(new File(fileName));
      return;
    }

    Frame f = getParentFrame(m_grPanel);
    f.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // getDataFile also sets m_currentFile and runs the folder's config script, so the command
    // logged below names this file.
    XyDataFile dataFile = getDataFile(fileName);
    if (dataFile == null) {
      f.setCursor(Cursor.getDefaultCursor());
      return;
    }
    List seriesList = null;
    Object obj = null;
    try {
      seriesList = dataFile.load(fileName);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      f=getParentFrame(m_grPanel);
      f.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel),
                                    "File " + fileName + " could not be loaded.",
                                    "IO Exception", JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (seriesList == null)
      return;


    // Lock the first dimension of all series
    Iterator it = seriesList.iterator();
    // A locked first dimension stops mouseDragged from moving these points along X.
    while (it.hasNext()) {
      obj = it.next();
      DataSeries series = (DataSeries) obj;
      series.setDimensionLocked(0, true);
    }


    logCommand("Open " + m_currentFile.getAbsolutePath());
    
    //////////////////////////////////////////////
    // The file replaces the current data, so set the data file
    m_dataFile = dataFile;


    // Clear the page display
    clearPage();

    // Create a page for the panel if necessary
    if (m_page == null) {
      m_page = ((PagePanel) m_grPanel).setNewPage();
      add(m_page);
    }

    // The new series replace the cleared page contents; the title comes from the data file.
    m_page.addData(seriesList);
    
    String title = m_dataFile.getTitle();
    m_page.setTitle(title);
    
    m_page.getFormatter().initialize();
    m_page.selectAllGraphs();
    zoomAll();
    
    updateWindowTitle(title);
    
    m_bigStatusBar.updateCurveList();
    
    m_grPanel.repaint();
  }


  /**
   * The undo and redo history and both axis locks are reset along with the page contents.
   */
  public void clearPage() {
    if (m_page == null)
      return;
    m_page.clear();
    m_undoList.clear();
    m_redoList.clear();
    m_bLockX = false;
    m_bLockY = false;
  }
  

  /**
   * Sets the current file and creates an instance of the current
   * data format class (e.g. gov.pelvovio.sfhydro.data.GsDataFile).
   */
  protected XyDataFile getDataFile(String fileName) {
    Frame f = getParentFrame(m_grPanel);
    m_currentPath = new File(fileName).getAbsoluteFile().getParent();
    m_currentFile = new File(fileName);

    // Load per file settings
    File f1 = new File(m_currentPath + "/gr_config.grs");
    if (f1.canRead()) openScript(f1);

    // Every failure shows a dialog and returns null; callers reset the cursor and stop.
    Class dataFormatClass = null;
    Object dataFormatInstance = null;
    
    // Check the class
    try {
      dataFormatClass = Class.forName(m_dataFormatClass);
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel),
                                    "Could not find " +
                                    m_dataFormatClass + "."
                                    + "  File could not be loaded.",
                                    "Class Not Found Exception",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }

    // Instantiate the class
    try {
      dataFormatInstance = dataFormatClass.newInstance();
    }
    catch (InstantiationException ie) {
      ie.printStackTrace();
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel), "Could not instantiate " +
                                    m_dataFormatClass +
                                    " to read data.  File could not be loaded.",
                                    "Instantiation Exception",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    catch (IllegalAccessException ie) {
      ie.printStackTrace();
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel), "Format class " +
                                    m_dataFormatClass +
                                    " is not publicly accessible.  File could not be loaded.",
                                    "Illegal Access Exception",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }

    // Check that its base class is XyDataFile
    if (! (dataFormatInstance instanceof XyDataFile)) {
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel), "Format class " + m_dataFormatClass +
                                    " is not an XyDataFile.  File could not be loaded.",
                                    "Improper Format Class", JOptionPane.ERROR_MESSAGE);
      return null;
    }

    return (XyDataFile) dataFormatInstance;
  }


  /**
   * Returns null when the class cannot be created. The "file" property is set only on success.
   */
  protected GrFile getGrFile(String fileName) {
    Frame f = getParentFrame(m_grPanel);
    m_currentPath = new File(fileName).getAbsoluteFile().getParent();
    m_currentFile = new File(fileName);

    GrFile grf = (GrFile) createObject(m_dataFormatClass, "gov.pelvovio.GrFile", f);
    if (grf != null)
      grf.setProperty("file", fileName);
    
    return grf;
  }


  /**
   * 
   * @param className Name of class to create an object from
   * @param requiredType Name of superclass that the new object should be
   */
  public static Object createObject(String className, String requiredType, Frame f) {
    // Every failure shows a dialog on f and returns null. If requiredType itself cannot be loaded,
    // the type check is skipped and the object is still created.
    Class dataFormatClass = null;
    Object dataFormatInstance = null;
    
    // Check the class
    try {
      dataFormatClass = Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
      JOptionPane.showMessageDialog(f,
                                    "Could not find " +
                                    className + "." + "  Operation could not be completed.",
                                    "Class Not Found Exception",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }

    // Is the class the type we are looking for?
    try {
      if (requiredType != null &&
          !Class.forName(requiredType).isAssignableFrom(dataFormatClass)) {
        JOptionPane.showMessageDialog(f,
                                      "Class " + className +
                                      " is not a type of " + requiredType +
                                      ".  Operation could not be completed.",
                                      "Wrong Class Type", JOptionPane.ERROR_MESSAGE);
        return null;
      }
    }
    catch (ClassNotFoundException ee) {}
    
    // Instantiate the class
    try {
      dataFormatInstance = dataFormatClass.newInstance();
    }
    catch (InstantiationException ie) {
      ie.printStackTrace();
      JOptionPane.showMessageDialog(f, "Could not instantiate " +
                                    className +
                                    ".  Operation could not be completed.",
                                    "Instantiation Exception",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    catch (IllegalAccessException ie) {
      ie.printStackTrace();
      JOptionPane.showMessageDialog(f, "Class " +
                                    className +
                                    " is not publicly accessible.  " +
                                    "Operation could not be completed.",
                                    "Illegal Access Exception",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }

    return dataFormatInstance;
  }


  public void overlayDataFile(String fileName) {
    // Script files are run instead of overlaid.
    if (fileName.toUpperCase().indexOf(".GRS") == fileName.length()-4) {
      openScript(new File(fileName));
      return;
    }

    Frame f = getParentFrame(m_grPanel);
    f.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The page is saved for undo before anything is loaded.
    savePageSnapShot();

    XyDataFile dataFile = getDataFile(fileName);
    if (dataFile == null) {
      f.setCursor(Cursor.getDefaultCursor());
      return;
    }
    List seriesList = null;
    try {
      seriesList = dataFile.load(fileName);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      f=getParentFrame(m_grPanel);
      f.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel), "File " +
                                    fileName + " could not be loaded.",
                                    "IO Exception", JOptionPane.ERROR_MESSAGE);
      return;
    }

    //////////////////////////////////////////////
    // Sync time series
    if (dataFile instanceof TimeSeriesDataFile &&
        m_dataFile instanceof TimeSeriesDataFile) {
      ((TimeSeriesDataFile) dataFile).syncToReferenceYear(
          ((TimeSeriesDataFile) m_dataFile).getReferenceYear());
    }


    // The file will not replace the current data, unless it is a GSDataFile
    if (dataFile instanceof GsDataFile) {
      // Only a GsDataFile becomes the current data file and sets the title. Series from other
      // formats are shown, but saveToDataFile still writes the earlier data file.
      m_dataFile = dataFile;
      m_currentFile = new File(fileName);
      updateWindowTitle(m_currentFile.getName());
    }

    
    // Add the loaded series to the page
    if (seriesList != null) {
      // Lock the first dimension of all series
      Iterator it2 = seriesList.iterator();
      while (it2.hasNext()) {
        DataSeries series = (DataSeries) it2.next();
        series.setDimensionLocked(0, true);
      }

      // Add the data series
      if (m_page == null) {
        m_page = ((PagePanel) m_grPanel).setNewPage();
        add(m_page);
      }
      
      updateWindowTitle(m_currentFile.getName());
      
      // Check the number of graphs
      int preCount = m_page.getGraphList().size();
      // The graph count is taken before adding, so only an empty page is selected and zoomed to
      // fit.
      m_page.addData(seriesList);
      m_page.getFormatter().initialize();
      if (preCount == 0) {
        m_page.selectAllGraphs();
        zoomAll();
      }
      
      logCommand("Overlay " + fileName);
      
      m_bigStatusBar.updateCurveList();
      m_grPanel.repaint();
    }
  }


  public void overlayDataFile() {
    Frame f = getParentFrame(m_grPanel);
    File[] files = showFileDialog("Overlay Data File", true, m_currentFile);
    for (int ii = 0; ii < files.length; ii++)
      overlayDataFile(files[ii].getAbsolutePath());
  }

  
  /**
   * Open a file using Swing's JFileChooser.
   *
   * @param bLoad Type of dialog (true for load); 
   */
  public File[] showFileDialog(String title, boolean bLoad, File currentFile) {
    // The folder of the first chosen file becomes the current path.
    File[] files = showFileDialog(title, bLoad, currentFile, getParentFrame(m_grPanel));
    
    // Set the current path
    if (files.length > 0)
      m_currentPath = files[0].getAbsoluteFile().getParent();
    
    // Return files
    return files;
  }

  
  /**
   *  Open a file using Swing's JFileChooser
   */
  public static File[] showFileDialog(String title, boolean bLoad,
                                      File currentFile, Frame parentFrame) {
    
    // Never returns null. Cancelling, or declining to overwrite on save, gives an empty array.
    // Load dialogs allow several files; a confirmed save returns exactly one.
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(title);
    
    fileChooser.setCurrentDirectory(currentFile);
    fileChooser.setSelectedFile(currentFile);
    int returnVal = 0;
    if (bLoad) {
      fileChooser.setMultiSelectionEnabled(true);
      returnVal = fileChooser.showOpenDialog(parentFrame);
    } else
      returnVal = fileChooser.showSaveDialog(parentFrame);
    File[] files = new File[0];
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      if (bLoad) {
        files = fileChooser.getSelectedFiles();
      } else {
        // Save command.  Provide Okay?  Cancel? confirmation
        files = new File[1];
        files[0] = fileChooser.getSelectedFile();
        if (files[0].exists()) {
          // Prompt user to replace file
          int rc = JOptionPane.showConfirmDialog(parentFrame,
                                                 "Replace the existing file?",
                                                 "Confirm Overwrite",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE);
          if (rc == JOptionPane.NO_OPTION)
            files = new File[0];
        }
      }
    }
    return files;
  }
  
  
  public void saveToDataFile() {
    Frame f1 = getParentFrame(m_grPanel);

    // Ask for the file to save to
    File[] files = showFileDialog("Save Data File", false, m_currentFile);
    if (files.length <= 0)
      return;
    String fileName = files[0].getAbsolutePath();
    saveToDataFile(fileName);
  }


  /**
   * On success the saved file becomes the current file and names the window. On failure the path
   * is left unchanged; the cursor is reset either way.
   */
  public void saveToDataFile(String fileName) {
    if (m_dataFile == null) {
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel), "No data file is loaded.",
                                    "Save Data File", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Frame f = getParentFrame(m_grPanel);
    f.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      m_dataFile.save(fileName);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      f = getParentFrame(m_grPanel);
      f.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(getParentFrame(m_grPanel),
                                    "File " + fileName + " could not be saved.",
                                    "IO Exception", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Update the path
    File f1 = new File(fileName);
    m_currentPath = f1.getAbsoluteFile().getParent();
    m_currentFile = f1;
    updateWindowTitle(m_currentFile.getName());

    f = getParentFrame(m_grPanel);
    f.setCursor(Cursor.getDefaultCursor());
  }


  /**
   *  Uses the page title, cut to 80 characters, as the window title.
   *  If the page has no title, the file name becomes the page title.
   */
  public void updateWindowTitle(String fileName) {
    // Update the title
    if (m_page == null) {
      m_pageTitle = "";
      getParentFrame(m_grPanel).setTitle("USGS Gr");
      return;
    }

    String title = m_page.getTitle();
    if (title == null || title.equals("")) {
      title = fileName;
      m_page.setTitle(title);
    }
    // Long titles are cut: a 100-character title shows its first 80 characters.
    if (title.length() > 80)
      title = title.substring(0, 80);

    // The frame title is set only when the text changes; m_pageTitle holds the last one shown.
    if (! m_pageTitle.equals(title)) {
      m_pageTitle = title;
      getParentFrame(m_grPanel).setTitle(title + " - Gr");
    }
  }


  /**
   * Saves the series of curves that are not part of the current
   * data file to xydata_gr_out.txt in the current path.
   */
  public void saveOrphanCurves() {
    // Series on the page that the current data file does not contain are gathered. The file is
    // written only if at least one was found.
    if (m_page == null) return;

    XyDataFile dataFile2 = new XyDataFile();

    // Put orphan series into dataFile2
    synchronized (m_page.getGraphList()) {
      Iterator graphNames = m_page.getGraphList().iterator();
      while (graphNames.hasNext()) {
        Graph graph = (Graph) graphNames.next();
        synchronized (graph.getCurves()) {
          Iterator curveNames = graph.getCurves().iterator();
          while (curveNames.hasNext()) {
            Curve curve = (Curve) curveNames.next();
            XyDataSeries series = curve.getSeries();

            // Add only if it is not one of the original series
            if ( !m_dataFile.containsSeries(series))
              dataFile2.addSeries(series);
          }
        } // end of synchronized curves
      }
    } // end of synchronized graphs

    // Write the data
    if (dataFile2.numChannels() > 0) {
      try {
        System.out.println("Saving orphans to " + m_currentPath + "/xydata_gr_out.txt");
        dataFile2.save(m_currentPath + "/xydata_gr_out.txt");
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        JOptionPane.showMessageDialog(getParentFrame(m_grPanel), "Orphan file " +
                                      "could not be saved.",
                                      "IO Exception", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
  }


  /**
   * Entries are taken from the end of the list, where the newest are. A data snapshot's restore()
   * returns the state it replaced, which goes to the redo list. A page entry swaps places with the
   * current page.
   */
  public void undoModification() {
    int nn = m_undoList.getChildCount();
    if (nn == 0 || m_page == null)
      return;

    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    Object obj = m_undoList.remove(nn-1);

    // If a data snapshot, restore it
    if (obj instanceof DataSnapShot) {
      DataSnapShot sh2 = (DataSnapShot) ((DataSnapShot) obj).restore();
      m_redoList.add(sh2);
    }
    // Replace the page
    else if (obj instanceof PageOfGraphs) {
      m_redoList.add(m_page);
      setPage( (PageOfGraphs) obj);
    }
    // Refresh the display
    m_bigStatusBar.updateCurveList();
    m_grPanel.repaint();
  }


  /**
   * This mirrors undoModification, moving entries from the redo list back to the undo list.
   */
  public void redoModification() {
    int nn = m_redoList.getChildCount();
    if (nn == 0 || m_page == null)
      return;

    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    Object obj = m_redoList.remove(nn-1);
    if (obj instanceof DataSnapShot) {
      DataSnapShot sh2 = ( (DataSnapShot) obj).restore();
      m_undoList.add(sh2);
    }
    else if (obj instanceof PageOfGraphs) {
      m_undoList.add(m_page);
      setPage( (PageOfGraphs) obj);
    }
    // Refresh the display
    m_bigStatusBar.updateCurveList();    
    m_grPanel.repaint();
  }


  public void selectAll() {
    if (m_page == null)
      return;

    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // Acts only on series already in the selected-series list.
    Iterator it = m_page.getSelectedSeriesList().iterator();
    while (it.hasNext()) {
      DataSeries series = (DataSeries) it.next();
      series.selectAll();
    }
    m_grPanel.repaint();
  }


  public void deselectAll() {
    if (m_page == null)
      return;
        
    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    Iterator it = m_page.getSelectedSeriesList().iterator();
    while (it.hasNext()) {
      DataSeries series = (DataSeries) it.next();
      series.deselectAll();
    }
    // The selected-series list is rebuilt after deselecting.
    m_page.updateSelectedSeriesList();
    m_grPanel.repaint();
  }


  public void cutSelected() {
    if (m_page == null)
      return;
    
    if (m_page.getSelectedSeriesList().size() <= 0)
      return;

    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    savePageSnapShot();

    // Dump previous clipboard
    m_clipBoard.clear();

    // Cut each series
    List selectedSeries = m_page.getSelectedSeriesList();
    synchronized (selectedSeries) {
      Iterator sit = selectedSeries.iterator();
      while (sit.hasNext()) {
        XyDataSeries series = (XyDataSeries) sit.next();
        // The series itself goes on the clipboard, while copySelected stores createCopy(true)
        // results.
        m_clipBoard.add(series);

        // Remove from each graph
        synchronized (m_page.getGraphList()) {
          Iterator git = m_page.getGraphList().iterator();
          while (git.hasNext()) {
            Graph graph = (Graph) git.next();

            synchronized (graph.getCurves()) {
              // A copy is walked, since graph.remove takes the curve out of the graph's list.
              Iterator cit = new ArrayList(graph.getCurves()).iterator();
              while (cit.hasNext()) {
                Curve curve = (Curve) cit.next();
                if (curve.getSeries() == series)
                  graph.remove(curve);
              }

              // If all the curves are cut/deleted,
              // set as graph title to "Empty"
              if (graph.getCurves().size() == 0)
                graph.setTitle("Empty");
            } // end of synchronized curve block
          }
        } // end of synchronized graph block
      }

    } // end of synchronized selected series block
    
    m_page.updateSelectedSeriesList();
    m_bigStatusBar.updateCurveList();
    m_grPanel.repaint();
  }


  public void copySelected() {
    if (m_page == null)
      return;
    
    if (m_page.getSelectedSeriesList().size() <= 0)
      return;

    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // Dump the previous clipboard
    m_clipBoard.clear();

    Iterator it2 = m_page.getSelectedSeriesList().iterator();
    while (it2.hasNext()) {
      XyDataSeries seriesToCopy = (XyDataSeries) it2.next();
      m_clipBoard.add(seriesToCopy.createCopy(true));
    }
    
    m_grPanel.repaint();
  }


  public void pasteSelected() {
    if (m_page == null)
      return;
        
    // Pasting needs both a clipboard entry and a selected graph.
    if (m_clipBoard.getChildCount() <= 0 ||
        m_page.getSelectedGraphs().size() <= 0)
      return;

    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    savePageSnapShot();

    Enumeration eGroup = m_clipBoard.children();
    while (eGroup.hasMoreElements()) {
      XyDataSeries series = (XyDataSeries) eGroup.nextElement();

      // Now, paste each copied series to each selected graph
      synchronized (m_page.getSelectedGraphs()) {
        Iterator it2 = m_page.getSelectedGraphs().iterator();
        while (it2.hasNext()) {
          Graph graph = (Graph) it2.next();
          // Every clipboard series is added to every selected graph, each as its own
          // createCopy(true): 2 series into 3 graphs adds 6 curves.
          graph.add( (XyDataSeries) series.createCopy(true));
        }
      }
    }

    m_page.updateSelectedSeriesList();
    m_bigStatusBar.updateCurveList();
    m_grPanel.repaint();
  }


  /**
   * @param pastedSeries Series to paste.
   * @return List of pasted series
   */
  public List pasteToSameGraph(List pastedSeries) {
    // Each series is duplicated into the first selected graph that shows it, and that graph's
    // original curve is put into editing state. Series shown in no selected graph are skipped; the
    // returned list holds only the new series.
    if (m_page == null) return new ArrayList();

    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    List createdList = new ArrayList();

    // Find the graph for each copied series
    Iterator origIt = pastedSeries.iterator();
    while (origIt.hasNext()) {
      XyDataSeries series = (XyDataSeries) origIt.next();

      // Search each selected graph for the original series 
      synchronized (m_page.getSelectedGraphs()) {
        Iterator it2 = m_page.getSelectedGraphs().iterator();
        while (it2.hasNext()) {
          Graph graph = (Graph) it2.next();
          boolean bFound = false;

          synchronized (graph.getCurves()) {
            // Paste a curve copy to the same graph
            Iterator git = graph.getCurves().iterator();
            while (git.hasNext()) {
              Curve curve = (Curve) git.next();
              if (curve.getSeries() == series) {
                XyDataSeries newSeries = (XyDataSeries) series.createCopy(true);
                graph.add(newSeries);
                curve.setEditing(true);
                createdList.add(newSeries);
                bFound = true;
                break;
              }
            }
          }
          // Stop at the first graph holding the series
          if (bFound)
            break;
        }
      } // end of synchronizing over each graph
    }

    m_page.updateSelectedSeriesList();
    m_bigStatusBar.updateCurveList();
    
    return createdList;
  }


  /**
   * Deletes the selected points, or the selected graphs after
   * confirmation when no series is selected.
   */
  public void deleteSelected() {
    if (m_page == null) return;
    
    // For points, every selected series is stored in one snapshot before its selected points are
    // deleted, so one undo restores them all. For graphs, the page is snapshotted only once
    // deletion is confirmed.
    synchronized (m_page) {
      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      DataSnapShot sh = new DataSnapShot();

      List selectedSeries = m_page.getSelectedSeriesList();
      synchronized (selectedSeries) {
        Iterator it2 = m_page.getSelectedSeriesList().iterator();
        // In case there are no selected data points, check if there
        // are any selected graphs
        if (it2.hasNext() == false) {
          // No selected series.  Check for selected graphs
          if (m_page.getSelectedGraphs().size() == 0) {
            // Nothing is selected, so only the cursor is reset.
            f1.setCursor(Cursor.getDefaultCursor());
            return;
          }

          // Prompt user to delete graphs
          int rc = JOptionPane.showConfirmDialog(getParentFrame(m_grPanel),
                                                 "Delete selected graphs?",
                                                 "Confirm Delete",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE);
          if (rc == JOptionPane.YES_OPTION) {
            savePageSnapShot();
            m_page.deleteSelectedGraphs();
            m_bigStatusBar.updateCurveList();    
          }
        }
        else {
          while (it2.hasNext()) {
            DataSeries series = (DataSeries) it2.next();
            sh.store(series);
            series.deleteSelectedPoints();
          }
          saveDataSnapShot(sh);
        }
      }  // end of synchronized seriesList block
    }

    m_grPanel.repaint();
  }


  /**
   * Commands are stored on the current page; without a page they are dropped.
   */
  public void logCommand(String cmd) {
    if (m_page == null)
      return;

    List commands = m_page.getCommandList(); 
    commands.add(cmd);
  }


  /**
   * Applies a formatter to the current page.
   */
  public void applyFormat(PageFormatter formatter) {
    if (m_page == null) return;
    
    Frame f = getParentFrame(m_grPanel);
    f.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The snapshot is taken before the formatter changes, so undo restores the previous layout.
    savePageSnapShot();
    formatter.setPage(m_page);
    m_page.setFormatter(formatter);
    formatter.initialize();
    m_grPanel.repaint();
  }


  public void openTemplate() {
    Frame f1 = getParentFrame(m_grPanel);

    File[] files = showFileDialog("Open Template", true,
                                  new File(String.valueOf(m_currentFile.getParent()).concat("/t1.grt")));
    for (int ii = 0; ii < files.length; ii++)
      openTemplate(files[ii].getAbsolutePath());
  }


  public void openTemplate(String fileName) {
    if (m_page == null) return;
    
    Frame f1 = getParentFrame(m_grPanel);
    f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    savePageSnapShot();

    Graph lastGraph = null;
    List lastGraphCurves = null;
    BufferedReader is = null;
    try {
      is = new BufferedReader(new FileReader(fileName));
      StreamTokenizer st = new StreamTokenizer(is);
      st.eolIsSignificant(true);
      st.slashSlashComments(true);
      st.slashStarComments(true);

      ArrayList list = new ArrayList();

      List showList = null;
      int curveIndex = 0;
      Iterator git = null;

      // Primes the tokenizer; the loop expects ttype to hold the first token.
      st.nextToken();

      // Restore template changes on the graphs shown when the template was opened. The copy is
      // walked without the list's lock, as the attributes' updates rebuild the show list.
      showList = new ArrayList(m_page.getShowList());
      git = showList.iterator();

        while (st.ttype != StreamTokenizer.TT_EOF) {
          list.clear();
          while (true) {
            if (st.ttype == StreamTokenizer.TT_NUMBER)
              list.add(new Float( (float) st.nval));
            else if (st.sval != null)
              list.add(st.sval);
            st.nextToken();
            if (st.ttype == StreamTokenizer.TT_EOL ||
                st.ttype == StreamTokenizer.TT_EOF)
              break;
          } // end of while reading until end of line

          // Nothing read
          if (list.size() == 0) continue;

          // If a keyword, proceed
          if (list.get(0) instanceof String) {
            String keyword = ( (String) list.get(0)).toUpperCase();
            list.remove(0);

            // Check if Page has
            if (keyword.equals("PAGE") && list.size() > 0) {
              m_page.setTitle( (String) list.get(0));
            }

            // Check if Graph has
            if (keyword.equals("GRAPH")) {
              // GRAPH lines beyond the number of shown graphs are ignored.
              if ( ! git.hasNext()) continue;

              lastGraph = (Graph) git.next();

              // Need current set of curves to adjust by curve number
              lastGraphCurves = lastGraph.getCurves();
              curveIndex = 0;

              // Set the graph parameters
              if (list.size() > 0)
                lastGraph.setTitle( (String) list.get(0));
              } // end of if graph command

              // Check for Axis command
              if (keyword.equals("XAXIS")) {
                lastGraph.getXAxis().setAttributes(list);
                lastGraph.getXAxis().update();
                lastGraph.getYAxis().update();
              }
              if (keyword.equals("YAXIS")) { 
                lastGraph.getYAxis().setAttributes(list);
                lastGraph.getXAxis().update();
                lastGraph.getYAxis().update();
              }

              // Check for Curve command
              if (keyword.equals("CURVE")) {
                // Set the curve parameters
                Curve curve;
                synchronized (lastGraphCurves) {
                  if (lastGraphCurves.size() <= curveIndex)
                    continue;
                  curve = (Curve) lastGraphCurves.get(curveIndex++);
                }
                curve.setAttributes(list);
              }
            } // end of if keyword

          } // end of while not EOF of template file
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        JOptionPane.showMessageDialog(getParentFrame(m_grPanel),
                                      "File " + fileName + " could not be " + "saved opened.",
                                      "IO Exception", JOptionPane.ERROR_MESSAGE);
      }
      finally {
        if (is != null)
          try { is.close(); } catch (IOException e) {}
      }
      m_grPanel.repaint();
    }


    /** Prompt for template*/
    public void openXMLTemplate() {
      openXMLTemplate(null);
    }
    
    
    /**
     * Opens a file without adding its children and uses its
     * first page as the template.
     */
    public void openXMLTemplate(File gprFile) {
      // The last GrFile child is recorded before and after the open. If it is the same object both
      // times, the open was cancelled or failed.
      GrFile gprBefore = null;
      GrFile gprAfter = null;
      
      Enumeration it = children();
      while (it.hasMoreElements()) {
        GrObject obj = (GrObject) it.nextElement();
        while (obj instanceof ObjectEffigy)
          obj = (GrObject) ((ObjectEffigy) obj).getSubject();
        if (obj instanceof GrFile)
          gprBefore = (GrFile) obj;
      }
        
      // Open the file but don't add its children
      String title = getParentFrame(m_grPanel).getTitle();
      // Children are not added, so the opened file contributes no pages or options. The
      // currentfile property is restored afterwards because openFile overwrites it.
      m_bAddChildrenWhenOpening = false;
      String currentFileName = System.getProperty("gov.pelvovio.gr.currentfile");
      if (gprFile == null)
        openFile();
      else
        openFile(gprFile);
      m_bAddChildrenWhenOpening = true;
      if (currentFileName != null)
        System.setProperty("gov.pelvovio.gr.currentfile", currentFileName);
      else
        System.clearProperty("gov.pelvovio.gr.currentfile");

      // Find the opened file and get the page from it.
      it = children();
      while (it.hasMoreElements()) {
        GrObject obj = (GrObject) it.nextElement();
        while (obj instanceof ObjectEffigy)
          obj = (GrObject) ((ObjectEffigy) obj).getSubject();
        if (obj instanceof GrFile)
          gprAfter = (GrFile) obj;
      }
      
      // If nothing was opened, leave
      if (gprBefore == gprAfter)
        return;
      
      // Detach the added file
      remove(gprAfter);
      
      // Get the template from the file
      it = gprAfter.children();
      while (it.hasMoreElements()) {
        GrObject obj = (GrObject) it.nextElement();
        while (obj instanceof ObjectEffigy)
          obj = (GrObject) ((ObjectEffigy) obj).getSubject();
        // If child is a page
        if (obj instanceof PageOfGraphs) {
          // Only the first page in the file is used. It is kept in m_template for applyXMLTemplate
          // and applied at once when a page is shown.
          m_template = (PageOfGraphs) obj;
          if (m_page != null)
            m_page.applyProperties(m_template);
          break;
        }
      }
      
      updateWindowTitle("");
    }
    
    
    /**
     * The first call prompts for a template; later calls reapply the stored one.
     */
    public void applyXMLTemplate() {
      if (m_template == null)
        openXMLTemplate();
      else
        m_page.applyProperties(m_template);
    }
    
    
    /**
     * Prompt for file to save page as.  It is saved as an XML project file.
     */
    public void savePageAs() {
      if (m_page == null) return;
      File[] files = showFileDialog("Save Page As", false, m_currentFile);
      if (files.length <= 0) return;
      File saveFile = files[0];
      
      // The current page is written alone into a new XMLProjectFile. Write errors are only
      // printed.
      XMLProjectFile grf = new XMLProjectFile();
      grf.setProperty("file", saveFile.getAbsolutePath());
      grf.add(m_page);
      
      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
        grf.write();
      }
      catch (IOException ec) {
        ec.printStackTrace();
      }
      f1.setCursor(Cursor.getDefaultCursor());
    }


    public void openScript(File f) {
      ScriptFile99 grs = new ScriptFile99();
      grs.setProperty("file", f.getAbsolutePath());
      // The script receives this controller, the current path and the parent frame before it is
      // read.
      grs.m_grCon = this;
      grs.m_currentPath = m_currentPath;
      grs.m_parentFrame = getParentFrame(m_grPanel);
      try {
        grs.read();
      } catch (IOException ioe) {
        ioe.printStackTrace();
        JOptionPane.showMessageDialog(getParentFrame(m_grPanel),
                                      "File " + f.getAbsolutePath() +
                                      " could not be loaded.",
                                      "IO Exception", JOptionPane.ERROR_MESSAGE);
      }
    }


    /**
     * Turning select mode on turns pan and zoom off; turning it off turns both on. Editing symbols
     * follow select mode.
     */
    public void useSelectMode(boolean bOn) {
      m_bSelectMode = bOn;
      m_bPanMode = !bOn;
      m_bZoomMode = !bOn;
      showEditingSymbols(bOn);

      // Show the mode in the status bar and adjust the mode menu check
      GrStatusBar gsb = m_grStatusBar;
      gsb.showSelectMode(bOn);
      m_grMenuBar.showSelectMode(bOn);
    }

    /**
     * Turning draw mode on clears select, pan and zoom; turning it off sets select. In both cases
     * an unfinished curve with fewer than two points is removed.
     */
    public void useDrawMode(boolean bOn) {
      m_bSelectMode = !bOn;
      m_bPanMode = false;
      m_bZoomMode = false;
      m_bDrawMode = bOn;
      
      //////////////////////////////
      // Remove the draw mode curve if it has too few points
      if (m_drawModeCurve != null &&
          m_drawModeCurve.getSeries().getCount() < 2) {
        GrObject parent = m_page.findParentOf(m_drawModeCurve);
        if (parent != null)
          parent.remove(m_drawModeCurve);
      }
      m_drawModeCurve = null;
      
      showEditingSymbols(bOn);

      // Show the mode in the status bar and adjust the mode menu check
      GrStatusBar gsb = m_grStatusBar;
      gsb.showDrawMode(bOn);
      m_grMenuBar.showSelectMode(!bOn);
    }

    
    /**
     * Turning zoom on clears select and pan and hides editing symbols.
     */
    public void useZoomMode(boolean bOn) {
      m_bZoomMode = bOn;
      m_bSelectMode = !bOn;
      m_bPanMode = !bOn;
      showEditingSymbols(!bOn);

      // Show the mode in the status bar and adjust the mode menu check
      GrStatusBar gsb = m_grStatusBar;
      gsb.showZoomMode(bOn);
      m_grMenuBar.showZoomMode(bOn);
    }


    /**
     * Turning pan on clears zoom and select and hides editing symbols.
     */
    public void usePanMode(boolean bOn) {
      m_bPanMode = bOn;
      m_bZoomMode = !bOn;
      m_bSelectMode = !bOn;
      showEditingSymbols(!bOn);

      // Show the mode in the status bar and adjust the mode menu check
      GrStatusBar gsb = m_grStatusBar;
      gsb.showPanMode(bOn);
      m_grMenuBar.showPanMode(bOn);
    }


    /**
     * ii sets direction and step count, e.g. +1 for one step forward and -1 for one step back.
     * With shift held the step is half the view: a view from 10 to 30 moves by 10. Every X zoom on
     * the page moves, not only the selected ones.
     */
    public void panAllHorz(ActionEvent ae, int ii) {
      if (m_page == null) return;
      
      // Shift pans by half the view instead of a major increment
      boolean bHalf = (ae.getModifiers() & 1) != 0;
      List zooms = m_page.getAllXZooms();
      double delta;
      Iterator it = zooms.iterator();
      while (it.hasNext()) {
        Zoom zoom = (Zoom) it.next();
        if (bHalf) {
          delta = (zoom.getViewMax() - zoom.getViewMin()) * 0.5;
        }
        else {
          delta = zoom.getMajorInc();
        }
        zoom.pan(ii * delta);
      }
      m_grPanel.repaint();
    }


    public void panAllDown() {
      if (m_page == null) return;

      // Every Y zoom moves by its own major increment, selected or not.
      List zooms = m_page.getAllYZooms();
      Iterator it = zooms.iterator();
      while (it.hasNext()) {
        Zoom zoom = (Zoom) it.next();
        zoom.pan( -zoom.getMajorInc());
      }
      m_grPanel.repaint();
    }


    public void panAllUp() {
      if (m_page == null) return;

      List zooms = m_page.getAllYZooms();
      Iterator it = zooms.iterator();
      while (it.hasNext()) {
        Zoom zoom = (Zoom) it.next();
        zoom.pan(zoom.getMajorInc());
      }
      m_grPanel.repaint();
    }


    public void zoomPrevious() {
      if (m_page == null) return;

      {
        // Unlike zoomIn and zoomOut, this reverts both axes whatever the X and Y locks are.
        List zooms = m_page.getSelectedXZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext())
          ((Zoom) it.next()).zoomPrevious();
      }

      {
        List zooms = m_page.getSelectedYZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext())
          ((Zoom) it.next()).zoomPrevious();
      }
      m_grPanel.repaint();
    }


    public void zoomIn() {
      if (m_page == null) return;
      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      if (!m_bLockX) {
        List zooms = m_page.getSelectedXZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext()) {
          Zoom zoom = (Zoom) it.next();
          zoom.zoomIn();
          // autoScale receives the page width divided by 80; for example, a page 800 wide gives
          // 10.
          zoom.autoScale(m_page.getWidth() / 1 / 80);
        }
      }

      if (!m_bLockY) {
        List zooms = m_page.getSelectedYZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext()) {
          Zoom zoom = (Zoom) it.next();
          zoom.zoomIn();
          int count = m_page.getShowList().size();
          // The Y value is the page height per shown graph divided by 60; for example, a height of
          // 720 with 3 shown graphs gives 4.
          zoom.autoScale(m_page.getHeight() / count / 60);
        }
      }
      m_grPanel.repaint();
    }


    public void zoomOut() {
      if (m_page == null) return;
      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      if (!m_bLockX) {
        List zooms = m_page.getSelectedXZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext()) {
          Zoom zoom = (Zoom) it.next();
          zoom.zoomOut();
          zoom.autoScale(m_page.getWidth() / 1 / 80);
        }
      }
      if (!m_bLockY) {
        List zooms = m_page.getSelectedYZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext()) {
          Zoom zoom = (Zoom) it.next();
          zoom.zoomOut();
          int count = m_page.getShowList().size();
          zoom.autoScale(m_page.getHeight() / count / 60);
        }
      }
      m_grPanel.repaint();
    }


    public void zoomAll() {
      if (m_page == null) return;

      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // Update the zoom contents of the page
      m_page.updateZoomContents();

      // Locked axes keep their current range. Only the zooms of selected graphs are rescaled,
      // after updateZoomContents has taken in any newly added data.
      if (!m_bLockX) {
        List zooms = m_page.getSelectedXZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext()) {
          Zoom zoom = (Zoom) it.next();
          zoom.zoomAll(m_page.getWidth() / 1 / 80);
        }
      }
      if (!m_bLockY) {
        List zooms = m_page.getSelectedYZooms();
        Iterator it = zooms.iterator();
        while (it.hasNext()) {
          Zoom zoom = (Zoom) it.next();
          int count = m_page.getShowList().size();
          // Here the per-graph height is divided by 80, so a height of 720 with 3 shown graphs
          // gives 3.
          zoom.zoomAll(m_page.getHeight() / count / 80);
        }
      }
      m_grPanel.repaint();
    }


    /**
     * Toggles the X lock; the status bar button follows the new state.
     */
    public void lockX() {
      m_bLockX = !m_bLockX;
      GrStatusBar gsb = m_grStatusBar;
      if (m_bLockX)
        gsb.axis1LockButton.setSelected(true);
      else
        gsb.axis1LockButton.setSelected(false);
      gsb.repaint();
    }


    public void lockY() {
      m_bLockY = !m_bLockY;
      GrStatusBar gsb = m_grStatusBar;
      if (m_bLockY)
        gsb.axis2LockButton.setSelected(true);
      else
        gsb.axis2LockButton.setSelected(false);
      gsb.repaint();
    }


    /**
     * add makes the new page current.
     */
    public void newPage() {
      // Create a new page through the PagePanel interface
      add( ( (PagePanel) m_grPanel).setNewPage());
      m_grPanel.repaint();
    }


    public void newGraph() {
      // A page is created first if there is none, so a graph always has a page to go on.
      if (m_page == null) {
        m_page = ((PagePanel) m_grPanel).setNewPage();
        add(m_page);
      }

      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      savePageSnapShot();
      m_page.addNewGraph();
      m_page.updateLists();
      m_page.getFormatter().layoutGraphs();
      m_grPanel.repaint();
    }


    public void hideGraph() {
      if (m_page == null)
        return;

      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // The page is saved for undo before the graph is hidden.
      savePageSnapShot();
      m_page.hideGraph();
      m_grPanel.repaint();
    }


    public void triggerRepaint() {
      m_grPanel.repaint();
    }


    public void showMoreGraphs() {
      if (m_page == null)
        return;
      
      Frame f1 = getParentFrame(m_grPanel);
      f1.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      savePageSnapShot();
      m_page.showMoreGraphs();
      m_grPanel.repaint();
    }


    /**
     * The lock buttons and mode label are copied from the outgoing bar, so the swap keeps the same
     * state. The frame is repacked for the new bar's size.
     */
    public void switchStatusBar() {
      JFrame frme = (JFrame) getParentFrame(m_grPanel);
      frme.getContentPane().remove(m_grStatusBar);
      GrStatusBar old = m_grStatusBar;
      if (m_grStatusBar == m_littleStatusBar)
        m_grStatusBar = m_bigStatusBar;
      else
        m_grStatusBar = m_littleStatusBar;
      frme.getContentPane().add(m_grStatusBar, BorderLayout.SOUTH);
      
      m_grStatusBar.axis1LockButton.setSelected(old.axis1LockButton.isSelected());
      m_grStatusBar.axis2LockButton.setSelected(old.axis2LockButton.isSelected());
      m_grStatusBar.modeLabel.setText(old.modeLabel.getText());
      
      frme.pack();
      m_grPanel.repaint();
    }

    
    public void printPage() {
      if (m_page == null) return;

      String psName = m_page.m_psOptions.getPsFileName();
      // A bare name, with no / or \, is placed in the folder of the file named by the
      // gov.pelvovio.gr.currentfile property, or of the current file when it is unset.
      if (psName.indexOf('/') < 0 && psName.indexOf('\\') < 0) {
        String currentFileName = System.getProperty("gov.pelvovio.gr.currentfile");
        File f1 = currentFileName != null ? new File(currentFileName) : m_currentFile;
        String psPath = f1.getAbsoluteFile().getParent();
        psName = psPath + "/" + psName;
      }
      File[] files = showFileDialog("Save PS File", false, new File(psName));
      if (files.length > 0) {
        psName = files[0].getAbsolutePath();
        printPage(psName);

        // Displays the print dialog box
        GrProperty gp = (GrProperty) m_page.m_psOptions.getProperties().get("showPrintDialog");
        // The showPrintDialog property must hold a Boolean.
        if ((Boolean) gp.value) {
          PrintPsFileDialog ppf = new PrintPsFileDialog(getParentFrame(m_grPanel),
              "Print PostScript File", true, files[0]);
          ppf.show();
        }
      }
    }



    /**
     * Writes the page to a PostScript file, reducing the points
     * of lines and symbols as set in the PostScript options.
     */
    public void printPage(String psName) {
      File psFile = new File(psName);
      if (psFile == null) return;

      getParentFrame(m_grPanel).setCursor(new Cursor(Cursor.WAIT_CURSOR));
      m_page.m_psOptions.setPsFileName(psFile.getAbsolutePath());

      // Now, create a page of PostScript graphs and have it draw out the data
      PageOfPsGraphs psGraphs = new PageOfPsGraphs(m_page);
      psGraphs.getFormatter().reformat();

      // With debug reduction on, the page is saved for undo before reducing.
      boolean bDebugReduction = m_page.getDebugPointReduction();
      if (bDebugReduction)
        savePageSnapShot();

      // Create the reduced line and symbol series.  The standard reductions are
      // done.  Can add more here.
      LinePointReducer lpr = new LinePointReducer(1.0F, 1.0F, 1.0F);
      SymbolPointReducer spr = new SymbolPointReducer(1.0F, 1.0F, 1.0F);

      Iterator gen = null;  // placeholder for PS Graphs
      Iterator glg = null;  // placeholder for displayed Graphs
      Iterator gc = null;
      Iterator glc = null;
      
      // The PostScript and displayed pages are walked in step, graph by graph and curve by curve.
      // This relies on PageOfPsGraphs keeping m_page's show-list and curve order.
      gen = psGraphs.getShowList().iterator();
      glg = m_page.getShowList().iterator();
      while (gen.hasNext()) {
        Graph genGraph = (Graph) gen.next();
        Graph glgGraph = (Graph) glg.next();

        // Get the viewed width in pixels
        Rectangle2D.Double frameRect = genGraph.getFrameRect();
        // Scales are pixels per data unit: a frame 400 wide showing 20 units gives 20.
        float horizPixelsPerUnit = (float) (frameRect.width / genGraph.getXZoom().getViewLength());
        float vertPixelsPerUnit = (float) (frameRect.height / genGraph.getYZoom().getViewLength());

        // Set the horiz/vert pixels per unit
        lpr.setXScale(horizPixelsPerUnit);
        lpr.setYScale(vertPixelsPerUnit);
        spr.setXScale(horizPixelsPerUnit);
        spr.setYScale(vertPixelsPerUnit);

        gc = genGraph.getCurves().iterator();
        glc = glgGraph.getCurves().iterator();
        
        while (gc.hasNext()) {
          PsCurve curve = (PsCurve) gc.next();
          Curve glCurve = (Curve) glc.next();
          // Hidden curves keep whatever reduced series they had.
          if (!curve.getShow())
            continue;

          curve.setDebugPointReduction(bDebugReduction);
          glCurve.setDebugPointReduction(bDebugReduction);
          
          // Reduce the line series?
          if (curve.getShowLine() &&
              m_page.m_psOptions.getUseLinePointReduction1()) {
            
            // Reduction works on createCopy(true) of the series, and the same reduced series is
            // set on both the PostScript curve and the displayed curve.
            XyDataSeries reducedLine = (XyDataSeries) curve.getSeries().createCopy(true);
            curve.setReducedLineSeries(reducedLine);
            glCurve.setReducedLineSeries(reducedLine);

            // Set widths of the pixel bins
            float width = psGraphs.m_psOptions.getPsUniformWidth() ? 0.5F : 0.25F * curve.getLineWidth();
            width = width * psGraphs.m_psOptions.getPsLineWidth() *
                psGraphs.m_psOptions.getLPR1WidthScale() / 2;
            // The bin width is 0.5 with uniform widths, or otherwise a quarter of the curve's line
            // width. It is then multiplied by the PS line width and the LPR1 scale, and halved:
            // line width 2 with both factors 1 gives 0.25.
            lpr.setWidth(width);
            
            lpr.clear();
            lpr.add(reducedLine);
            lpr.recalculate();
          }
          else {
            // Curves without line reduction have any earlier reduced series cleared on both pages.
            curve.setReducedLineSeries(null);
            glCurve.setReducedLineSeries(null);
          }


          // Reduce the symbol series?
          if (curve.getShowSymbols() &&
              m_page.m_psOptions.getUseSymbolPointReduction()) {

            XyDataSeries reducedSym = (XyDataSeries) curve.getSeries().createCopy(true);
            curve.setReducedSymbolSeries(reducedSym);
            glCurve.setReducedSymbolSeries(reducedSym);
            
            // Symbol masks can overlap to a certain degree
            float width = curve.getSymbolSize();
            // The symbol bin width is the symbol size times the SPR scale; size 6 with scale 0.5
            // gives 3.
            width *= psGraphs.m_psOptions.getSPRWidthScale();
            spr.setWidth(width);
            List seriesList = new ArrayList();
            seriesList.add(reducedSym);
            spr.performAction(seriesList);
          }
          else {
            glCurve.setReducedSymbolSeries(null);
            curve.setReducedSymbolSeries(null);
          }
        }
      }
      
      try {
        psGraphs.drawFromThread();
      } finally {
        getParentFrame(m_grPanel).setCursor(Cursor.getDefaultCursor());
      }
    }


    public void toggleQuickDraw() {
      if (m_page == null)
        return;

      // The setting applies to every graph on the page, not only selected ones.
      m_bQuickDraw = ! m_bQuickDraw;
      synchronized (m_page.getGraphList()) {
        Iterator git = m_page.getGraphList().iterator();
        while (git.hasNext()) {
          Graph graph = (Graph) git.next();
          graph.setQuickDraw(m_bQuickDraw);
        }
      }
      m_grPanel.repaint();
    }


  /**
   * Get the string to display for the X coordinate
   *
   * @param x Coordinate to format
   * @param graph Graph to use to get the axis format
   *
   * @return Formatted X coordinate
   */
  protected String formatXCoord(float x, Graph graph) {
    // Get the formatted location of the mouse
    String location = "";
    DecimalFormat nf = new DecimalFormat( m_bigStatusBar.getFormat());
    location = nf.format(x);

    // If the graph is a time series graph, format the data in a legible way
    Curve curve = graph.getNearestCurve();
    if (curve != null) {
      XyDataSeries series = curve.getSeries();
      if (series instanceof TimeSeries) {

        // X is a fractional day count from the series reference year. When the format has no
        // seconds, half a minute (0.5/1440 of a day, 1440 minutes per day) is added, so the shown
        // minute is rounded rather than cut off: 12:00:45 displays as 12:01.
        String dateFormat = m_grStatusBar.dateFormat;

        // If valid date format, apply it to the x coordinate
        if (dateFormat.length() > 0) {

          // If the format shows no seconds, add a half-minute offset
          if (dateFormat.indexOf('s') < 0)
            x += (0.5F / 1440); // add 0.5 minute

          // Format the date and time
          GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
          GregorianCalendar date = TimeDataFile.yearDayToGregCal(
              ( (TimeSeries) series).getReferenceYear(), x, gc);
          // The calendar and the formatter both use UTC, so no local time offset enters the
          // displayed time.
          SimpleDateFormat df = new SimpleDateFormat(dateFormat);
          df.setTimeZone(TimeZone.getTimeZone("UTC"));
          location = df.format(date.getTime(), new StringBuffer(),
              new FieldPosition(0)).toString();
        } // end of checking for a specific date format
      } // end of checking for time series
    }

    return location;
  }

    
  public void mouseMoved(MouseEvent ev) {
    if (m_page == null) return;
    
    // Update coordinates in status bar
    String coord = "";
    DecimalFormat nf = new DecimalFormat( m_bigStatusBar.getFormat());

    Point2D.Float coord2d = null;
    Graph nearestGraph = m_page.getNearestChild(ev.getX(), ev.getY());
    // Index 0 shows the nearest data point; any other value converts the mouse position itself.
    // The graph height is rounded to whole pixels before flipping Y: a height of 300.6 with a
    // mouse Y of 100 gives 201.
    if (m_grStatusBar.m_coordLevelIndex == 0) {
      // Nearest coords
      if (nearestGraph != null)
        coord2d = nearestGraph.getNearestPoint(ev.getX(),
                                               (int) (nearestGraph.getHeight() + 0.5) - ev.getY());
    }
    else {
      // Ordinary data coords
      Rectangle screen = new Rectangle(ev.getX(), ev.getY(),
                                               0, 0);
      Rectangle2D.Float rect2d = m_page.screenToUser(screen, nearestGraph);
      if (rect2d != null)
        coord2d = new Point2D.Float(rect2d.x, rect2d.y);
    }

    // If no nearest point, set the nearest point as the graph origin
    String xLoc;
    // Without a point, the status bar shows 0 for both coordinates rather than going blank.
    if (coord2d == null) {
      coord2d = new Point2D.Float(0, 0);
      xLoc = nf.format(coord2d.x);
    }
    else {
      xLoc = formatXCoord(coord2d.x, nearestGraph);
    }

    // Update the coordinates on the status bar
    if (m_grStatusBar == m_bigStatusBar) {
      // In click-select mode the big bar's labels change only on press (see mousePressed), so
      // motion leaves them alone.
      if (! m_bigStatusBar.m_bSelectWithClick) {
        m_grStatusBar.nearestXLabel.setText(xLoc);
        m_grStatusBar.nearestYLabel.setText(nf.format(coord2d.y));
        m_bigStatusBar.setCurve(m_page.getNearestCurve(ev.getX(), ev.getY()));
      }
    }
    else {
      m_grStatusBar.nearestXLabel.setText(xLoc);
      m_grStatusBar.nearestYLabel.setText(nf.format(coord2d.y));
    }

    // The page is repainted only when the side bar state changed; the status bar is repainted on
    // every move.
    if (m_page.setSideBar(ev.getX(), ev.getY(), false))
      m_grPanel.repaint();

    m_grStatusBar.repaint();
  }


  public void mouseDragged(MouseEvent ev) {
    if (m_page == null) return;

    // Use special 3D mouse calls for the 3D page
    if (m_page instanceof Gl3dPage) {
      ((Gl3dPage) m_page).mouseDragged(ev);
      m_grPanel.repaint();
      return;
    }
    
    String location;
    // These are the java.awt.event.InputEvent mask bits: 1 is shift, 2 control, 4 meta (the right
    // button), 8 alt.
    boolean bShift = (ev.getModifiers() & 1) != 0;
    boolean bMeta = (ev.getModifiers() & 4) != 0;
    int deltaX, deltaY;

    // Move any grabbed side bar
    if (m_page.getMovingGraph() != null) {
      // Note that screen and my logical coordinates are flipped vertically
      m_page.moveGraph(ev.getX() - m_mouseX, m_mouseY - ev.getY());
      // The origin advances on every event, so moveGraph receives per-event increments rather than
      // the total drag.
      m_mouseX = ev.getX();
      m_mouseY = ev.getY();
      m_grPanel.repaint();
      return;
    }

    // Pan in pan mode or with the meta (right) button
    if (m_bPanMode || bMeta) {
      m_bDragMode = false;      
      // A locked axis gets a zero delta, so panning continues along the other axis only.
      deltaX = m_bLockX ? 0 : (m_mouseX - ev.getX());
      deltaY = m_bLockY ? 0 : (ev.getY() - m_mouseY);
      // Zoom if the shift button is down
      if (bShift) {
        m_bZoomMode = true;
        m_page.setZoomWindow(m_mouseX, m_mouseY, ev.getX(), ev.getY());
      }
      else {
        m_page.pan(deltaX, deltaY);
        // The origin is updated only when panning, so each pan step is incremental. With shift
        // held, the origin stays fixed as the first corner of the zoom window.
        m_mouseX = ev.getX();
        m_mouseY = ev.getY();
      }
    }
    else if (m_bZoomMode || m_bSelectMode) {
      // During a point drag the zoom window is left unchanged.
      if (!m_bDragMode)
        m_page.setZoomWindow(m_mouseX, m_mouseY, ev.getX(), ev.getY());
   }

    // If we are in data drag mode, recalculate the selected points 
    if (m_bDragMode) {      
      
      m_grStatusBar.modeLabel.setText("Drag");
      // Restore the drag starting position whenever the mouse backs over it
      deltaX = ev.getX() - m_mouseX;
      deltaY = ev.getY() - m_mouseY;
      // The rectangle below is built with absolute sizes, so its origin moves to the current point
      // when the mouse goes left or up. rect2d then gives only magnitudes in data units, and the
      // signs are put back afterwards.
      int rectX = m_mouseX;
      int rectY = m_mouseY;
      if (deltaX < 0)
        rectX = ev.getX();
      if (deltaY < 0)
        rectY = ev.getY();
      
      // Calculate the delta X and Y: get first selected graph
      Graph graph = (Graph) m_page.getSelectedGraphs().get(0);
      Rectangle2D.Float rect2d =
        m_page.screenToUser(
            new Rectangle(rectX, rectY, Math.abs(deltaX), Math.abs(deltaY)), 
            graph);
      float selectedDeltaX = 0.0F, selectedDeltaY = 0.0F;
      if (rect2d != null) {
        selectedDeltaX = rect2d.width;
        selectedDeltaY = rect2d.height;
      }

      // Adjust the sign of the deltas
      if (deltaX < 0)
        selectedDeltaX *= -1;
      // Screen Y grows downward while data Y grows upward, so a downward drag (positive deltaY)
      // must lower the data value.
      if (deltaY > 0)
        selectedDeltaY *= -1;

      // Shift a dimension once the move exceeds half the snap of any selected series
      boolean isColumnVector = true;
      // The worked case: with snaps of 1.0 and 4.0, a move of 0.4 data units shifts nothing, but
      // 0.6 shifts because it exceeds half of the smaller snap. While a dimension does not shift,
      // its drag origin stays where it is (see the end of this block), so small moves add up over
      // several events.
      boolean isRowVector = true;
      Iterator it = m_page.getSelectedSeriesList().iterator();
      while (it.hasNext()) {
        DataSeries series = (DataSeries) it.next();
        if (isColumnVector && series.getSnap(0) < 2 * Math.abs(selectedDeltaX))
          isColumnVector = false;
        if (isRowVector && series.getSnap(1) < 2 * Math.abs(selectedDeltaY))
          isRowVector = false;
      }

      // Shift the selected points
      it = m_page.getSelectedSeriesList().iterator();
      while (it.hasNext()) {
        DataSeries series = (DataSeries) it.next();
        // Series with a locked first dimension never move along X. openNewDataFile and
        // overlayDataFile lock dimension 0 of every series they load, so loaded points only move
        // vertically.
        if (!isColumnVector && ! series.getDimensionLocked(0))
          series.modifySelectedPoints(1, 0, selectedDeltaX);

        if (!isRowVector && ! series.getDimensionLocked(1))
          series.modifySelectedPoints(1, 1, selectedDeltaY);
      }

      // Get the formatted location of the mouse
      location = "";
      DecimalFormat nf = new DecimalFormat( m_bigStatusBar.getFormat());
      
      Point2D.Float coord2d = null;
      Graph nearestGraph = m_page.getNearestChild(ev.getX(), ev.getY());
      if (nearestGraph != null)
        coord2d = nearestGraph.getNearestPoint(ev.getX(),
                                               (int) (nearestGraph.getHeight() + 0.5) - ev.getY());
      
      // If no nearest point, set the nearest point as the graph origin
      String xLoc;
      if (coord2d == null) {
        coord2d = new Point2D.Float(0, 0);
        xLoc = nf.format(coord2d.x);
      }
      else {
        xLoc = formatXCoord(coord2d.x, nearestGraph);
      }

      m_grStatusBar.nearestXLabel.setText(xLoc);
      m_grStatusBar.nearestYLabel.setText(nf.format(coord2d.y));
      
      // Move the drag origin in the shifted dimensions
      if (!isColumnVector)
        m_mouseX = ev.getX();
      // Only a dimension that actually shifted moves its origin; the other keeps accumulating
      // toward its snap threshold.
      if (!isRowVector)
        m_mouseY = ev.getY();
    }    
    m_grPanel.repaint();
  }


  public void mousePressed(MouseEvent ev) {
    if (m_page == null) return;

    // Use special 3D mouse calls for the 3D page
    if (m_page instanceof Gl3dPage) {
      ((Gl3dPage) m_page).mousePressed(ev);
      return;
    }

    if (m_page.setSideBar(ev.getX(), ev.getY(), true))
      m_grPanel.repaint();
    
    // The press position becomes the origin for dragging, the zoom window and window selection.
    m_mouseX = ev.getX();
    m_mouseY = ev.getY();

    boolean bCtrl = (ev.getModifiers() & 2) != 0;
    boolean bShift = (ev.getModifiers() & 1) != 0;
    boolean bAlt = (ev.getModifiers() & 8) != 0;
    boolean bMeta = (ev.getModifiers() & 4) != 0;

    // Get the formatted location of the mouse
    if (m_bigStatusBar.m_bSelectWithClick &&
        m_grStatusBar == m_bigStatusBar) {
      // In click-select mode the status bar is updated on press instead of on motion (see
      // mouseMoved).
      String location = "";
      DecimalFormat nf = new DecimalFormat( m_bigStatusBar.getFormat());

      Point2D.Float coord2d = null;
      
      // Find the nearest graph and return nearest coord's and nearest curve
      Graph nearestGraph = m_page.getNearestChild(ev.getX(), ev.getY());
      if (m_grStatusBar.m_coordLevelIndex == 0) {
        // Nearest coords
        if (nearestGraph != null)
          coord2d = nearestGraph.getNearestPoint(ev.getX(),
                                                 (int) (nearestGraph.getHeight() + 0.5) - ev.getY());
      }
      else {
        // Ordinary data coords
        Rectangle screen = new Rectangle(ev.getX(), ev.getY(),
                                                 0, 0);
        Rectangle2D.Float rect2d = m_page.screenToUser(screen, nearestGraph);
        if (rect2d != null)
          coord2d = new Point2D.Float(rect2d.x, rect2d.y);
      }
      
      // If no nearest point, set the nearest point as the graph origin
      String xLoc;
      if (coord2d == null) {
        coord2d = new Point2D.Float(0, 0);
        xLoc = nf.format(coord2d.x);
      }
      else {
        xLoc = formatXCoord(coord2d.x, nearestGraph);
      }

      // Update the coordinates on the status bar
      m_grStatusBar.nearestXLabel.setText(xLoc);
      m_grStatusBar.nearestYLabel.setText(nf.format(coord2d.y));
      m_bigStatusBar.setCurve(m_page.getNearestCurve(ev.getX(), ev.getY()));
    }

    // Case 1:  No mode active.  Default is select, which may perform
    // drag operations on selected points.
    if (m_bDrawMode == false &&
        m_bPanMode == false && m_bZoomMode == false && bMeta == false) {
      // Out with the old window, in with the new
      selectWindow(ev.getX(), ev.getY(), bCtrl, bShift, bAlt);

      // Select the active graph.  This operation has to go
      // after selectWindow since it could be painted on top of
      // the graphs if it is clicked empty space.
      m_page.selectGraph(m_mouseX, m_mouseY, true, true);
      
      showEditingSymbols(true);
      
      // See if the mouse is over a selected data point that
      // can be dragged
      if (m_page.containsSelectedPoint(new Rectangle(ev.getX()-2, ev.getY()-2, 5, 5),
                                      false)) {
        // The hit box is 5x5 pixels, two on each side of the click. The snapshot is taken here,
        // before any motion, so a whole drag undoes as one step.
        m_bDragMode = true;

        // Store the selected series for undo
        DataSnapShot sh = new DataSnapShot();
        Iterator it = m_page.getSelectedSeriesList().iterator();
        while (it.hasNext()) {
          DataSeries series = (DataSeries) it.next();
          sh.store(series);
        }
        saveDataSnapShot(sh);
        m_grStatusBar.modeLabel.setText("Drag");
      }
    }
    else {
      // Holding shift in pan mode switches to zoom, so the drag draws a zoom window.
      if (bShift && m_bPanMode) {
        // Case 2:  Shift and pan mode... disable panning during zoom window
        m_bZoomMode = true;
        m_bPanMode = false;
        m_grStatusBar.modeLabel.setText("Zoom");
      }

      
      /////////////////////////////////////////////////////////////////////
      // Clicks:  Select curve if in select mode, or plot curve if draw mode.
      /////////////////////////////////////////////////////////////////////
      if (bCtrl && m_bPanMode)
        m_page.selectGraph(m_mouseX, m_mouseY, false, bAlt == false);
      else {
        m_page.selectGraph(m_mouseX, m_mouseY, true, bAlt == false);

        // Turn on Hydrolab editing symbols for pasted and drawn data 
        if (m_bSelectMode)
          showEditingSymbols(true);
        
        if (m_bDrawMode) {
          // If no curve is being drawn, create one in the graph
          // under the mouse and set it as drawing destination.
          if (m_drawModeCurve == null) {

            // A drawn series starts with both dimensions unlocked, so its points can later be
            // dragged in X and Y.
            XyDataSeries newSeries = new XyDataSeries();
            newSeries.getDimension(0).setDimensionLocked(false);
            newSeries.getDimension(1).setDimensionLocked(false);            
            m_drawModeCurve = new GlCurve(newSeries);
            m_drawModeGraph = null;
            
            // Add new curve to the graph under the mouse
            List showList = m_page.getShowList();
            synchronized (showList) {
              Iterator it = showList.iterator();
              while (it.hasNext()) {
                Graph graph = (Graph) it.next();
                // Graph hit tests take Y measured from the page bottom, hence the page height
                // minus the screen Y.
                if (graph.isMouseOver(m_mouseX, m_page.getHeight() - m_mouseY)) {
                  m_drawModeGraph = graph;
                  break;
                }
              }
              
              // Add the curve if a graph was found
              if (m_drawModeGraph != null) {
                m_drawModeGraph.add(m_drawModeCurve);
              }
            }
          } // end of checking for null draw mode curve

          //////////////////////////////////////////////////
          // Add points to the draw mode curve
          if (m_drawModeGraph != null) {
            
            // The array holds interleaved x,y pairs, so a length of len + 2 appends exactly one
            // point.
            XyDataSeries series = m_drawModeCurve.getSeries();
            float[] array = series.getArray();
            int len = array.length;
            float[] newArray = new float[len + 2];
            for (int ii = 0; ii < len; ii++)
              newArray[ii] = array[ii];
            Rectangle disp2d = m_drawModeGraph.getDisplayRect();
            
            // Add the point only if the mouse is over the graph
            // and the point isn't a duplicate
            int mouseY2 = m_page.getHeight() - m_mouseY;
            if (m_drawModeGraph.isMouseOver(m_mouseX, mouseY2)) {

              // The snapshot holds the series before this point is added, so undo removes drawn
              // points one at a time. The first point of a curve gets no snapshot.
              if (len > 0) {
                // If there are drawn points, create a snap shot
                DataSnapShot sh = new DataSnapShot();
                sh.store(series);
                saveDataSnapShot(sh);
              }

              // Get the new point and replace the stored one
              Point2D.Float nextPt =
                m_drawModeGraph.getCoords(m_mouseX - (int) disp2d.getX(), mouseY2);
              newArray[len] = nextPt.x;
              newArray[len+1] = nextPt.y;
              // With len < 2 there is no earlier pair to compare. Otherwise a point equal to the
              // last stored pair is dropped, so clicking twice in place adds nothing.
              if (len < 2 ||
                  (newArray[len] != newArray[len-2] ||
                   newArray[len+1] != newArray[len-1]))
                series.setArray(newArray);
            }
            else {
              // If the curve contains too few drawn points, remove it from the page
              if (m_drawModeCurve.getSeries().getCount() < 2) {
                GrObject parent = m_page.findParentOf(m_drawModeCurve);
                if (parent != null)
                  parent.remove(m_drawModeCurve);
              }
              m_drawModeCurve = null;              
            }
          }
          else {
            // No graph was under the first click. The curve is dropped if it has fewer than two
            // points, and the next click starts a new one.
            if (m_drawModeCurve.getSeries().getCount() < 2) {
              GrObject parent = m_page.findParentOf(m_drawModeCurve);
              if (parent != null)
                parent.remove(m_drawModeCurve);
            }
            m_drawModeCurve = null;
          }
        } // end of checking for draw mode
      }

    }

    // When panning, show the move cursor
    if (m_bPanMode)
      m_grPanel.setCursor(new Cursor(Cursor.MOVE_CURSOR));
    m_grPanel.repaint();
  }


  public void mouseReleased(MouseEvent ev) {
    if (m_page == null) return;
    if (m_page.setSideBar(ev.getX(), ev.getY(), false))
      m_grPanel.repaint();
    
    boolean bCtrl = (ev.getModifiers() & 2) != 0;
    boolean bShift = (ev.getModifiers() & 1) != 0;
    boolean bAlt = (ev.getModifiers() & 8) != 0;
    boolean bMeta = (ev.getModifiers() & 4) != 0;
    
    if (!m_bZoomMode && !m_bSelectMode) {
      // No zoom or select running
      m_grPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    // Zoom to selected area
    else if (m_bZoomMode) {
      // Applies the window set by setZoomWindow during the drag.
      m_page.zoomWindow();
      m_bZoomMode = false;

      // Switch to pan mode and make the zoom mode boolean correct
      if (!m_bSelectMode) {
        m_bPanMode = true;
        m_grStatusBar.showPanMode(true);
        m_grMenuBar.showPanMode(true);
      }
      else
        m_grStatusBar.modeLabel.setText("Select");
      
      m_grPanel.repaint();
    }
    // Select zoom in rectangular window
    else {
      // Java groups this as (m_bDragMode && !bAlt) || bMeta, so a meta release always ends here
      // without a new selection.
      if (m_bDragMode && !bAlt || bMeta)
        m_grStatusBar.modeLabel.setText("Select");
      else if (!m_bDrawMode) {
        selectWindow(ev.getX(), ev.getY(), bCtrl, bShift, bAlt);
      }
      
      m_grPanel.repaint();
    }
    
    // Drag mode always ends on release.
    m_bDragMode = false;
  }
    
    
    public void mouseExited(MouseEvent ev) {
      if (m_page == null) return;
    // A side bar change on exit also needs a relayout.
    if (m_page.setSideBar(ev.getX(), ev.getY(), false)) {
      m_page.getFormatter().layoutGraphs();
      m_grPanel.repaint();
    }
  }


  /**
   * Sets the window from the pressed mouse position to the given
   * position and selects inside it.
   *
   * @param mouseX Current mouse X position
   * @param mouseY Current mouse Y position
   * @param bCtrl Whether the control key has been pressed
   * @param bShift Whether the shift key has been pressed
   * @param bAlt Whether the alt key has been pressed
   */
  public void selectWindow(int mouseX, int mouseY,
                           boolean bCtrl, boolean bShift, boolean bAlt) {
    if (m_page == null) return;

    // X and Y coordinates
    int x0 = m_mouseX;
    int y0 = m_mouseY;
    int x1 = mouseX;
    int y1 = mouseY;

    // (mouse has not dragged)
    if (x1 == x0) {
      // When the X positions match, the window widens to 6 pixels around the press point, so a
      // single click can still select.
      x0 -= 3;
      y0 -= 3;
      x1 += 3;
      y1 += 3;
    }

    // Set the window for zoom or select
    m_page.setZoomWindow(x0, y0, x1, y1);

    // If the control key is down, keep the original selected series
    // and add more to it.
    m_page.selectWindow(!bAlt, !bShift, !bAlt && !bCtrl);
  }

  
  /**
   * Gets the top level frame (Frame) of the component.
   *
   * @param comp Component to parent
   * @return Parent frame of the component
   */
  public static Frame getParentFrame(Component comp) {
    // Never returns null. When no frame is found, a new unattached Frame is returned, so dialog
    // and cursor calls always have a target.
    Frame parentFrame = null;

    // If none is defined, return a default frame
    if (comp == null)
      return new Frame();

    // Otherwise, search for frame
    Container c = comp.getParent();
    while (c != null && !(c instanceof Frame)) {
      c = c.getParent();
      if (c instanceof Frame)
        parentFrame = (Frame) c;
    }

    // If parent frame is not found, return default frame
    if (parentFrame == null)
      return new Frame();
    else
      return parentFrame;
    
  }
  

  /** Set graph selected for editing option (Hydrolab) */
  public void showEditingSymbols(boolean bOn) {
    if (m_page == null) return;
    
    // Only curves in selected graphs can be in editing state; all others are switched off.
    synchronized (m_page.getGraphList()) {
      Iterator git = m_page.getGraphList().iterator();
      while (git.hasNext()) {
        Graph graph = (Graph) git.next();
        List curves = graph.getCurves();
        
        synchronized (curves) {
          Iterator it = curves.iterator();
          while (it.hasNext()) {
            Curve curve = (Curve) it.next();
            if (graph.getSelected() && bOn)
              curve.setEditing(true);
            else
              curve.setEditing(false);
          } // end of iterating over curves
        } // end of synchronizing over curves list
      }
    } // end of synchronized graphs
  }


  /**
   * Adds a data snapshot to the undo list and clears the redo list.
   *
   * @param sh Snapshot to add to the undo list
   */
  public void saveDataSnapShot(DataSnapShot sh) {
    // Limit the undo list
    int undos = m_guiOptions.getUndoLevels();
    // With 0 undo levels nothing is stored. When the list is full, the oldest entry is dropped
    // before adding: 10 levels with 10 entries keeps 10. The redo list is cleared in every case.
    if (undos > 0) {
      if (m_undoList.getChildCount() >= undos)
        m_undoList.remove(0);
      
      m_undoList.add(sh);
    }
    m_redoList.clear();
  }


  /**
   * Saves a copy of an OpenGL page for undo and clears the redo list.
   */
  public void savePageSnapShot() {
    if (m_page == null) return;
    
    // Limit the undo list
    int undos = m_guiOptions.getUndoLevels();
    if (undos > 0) {
      if (m_undoList.getChildCount() >= undos)
        m_undoList.remove(0);
      // Only PageOfGlGraphs pages are copied into the undo list.
      if (m_page instanceof PageOfGlGraphs) {
        synchronized (m_page) {
          m_undoList.add(new PageOfGlGraphs(m_page));
        }
      }
    }
    m_redoList.clear();
  }


  public boolean getLockX() {
    return m_bLockX;
  }
  public boolean getLockY() {
    return m_bLockY;
  }
  public boolean getPanMode() {
    return m_bPanMode;
  }
  public boolean getQuickDraw() {
    return m_bQuickDraw;
  }
  public boolean getSelectMode() {
    return m_bSelectMode;
  }
  public boolean getZoomMode() {
    return m_bZoomMode;
  }
  public boolean getUsingOpenGL() {
    return m_bUsingOpenGL;
  }
  public void setUsingOpenGL(boolean bUse) {
    m_bUsingOpenGL = bUse;
  }
  
  public PageOfGraphs getPage() {
    return m_page;
  }  
  public String getDataFormatClass() {
    return m_dataFormatClass;
  }
  public void setDataFormatClass(String s) {
    m_dataFormatClass = s;
  }


  public void setPage(PageOfGraphs pog) {
    // Before setupAndShow creates the panel, only the current page, the menu's time marker check
    // and the window title are updated.
    if (m_grPanel == null) {
      m_page = pog;
      if (m_grMenuBar != null)
        m_grMenuBar.checkForTimeMarker();
      if (m_grMenuBar != null)
        getParentFrame(m_grMenuBar).setTitle("USGS Gr");
      return;
    }
    
    // When one page replaces another, stopDrawing is called on the incoming page.
    if (m_page != null && pog != null)
      pog.stopDrawing();
    
    // Set the page of the component based on its class
    ( (PagePanel) m_grPanel).setPage(pog);
    // m_page changes only after the panel has received the new page.
    m_page = pog;

    /////////////////////////////////
    // Resize an OpenGL page shown in the OpenGL panel
    if (pog instanceof PageOfGlGraphs && m_grPanel instanceof GlGrPanel)
      m_page.reshape( ( (GlGrPanel) m_grPanel).getWidth(),
                     ( (GlGrPanel) m_grPanel).getHeight());

    m_grMenuBar.checkForTimeMarker();
    updateWindowTitle("");
  }


} // end of class Gr definition
