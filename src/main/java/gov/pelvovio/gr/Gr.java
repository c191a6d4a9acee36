package gov.pelvovio.gr;

import gov.pelvovio.gr.data.ConfigXMLFile;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/** Start the application.  Initialize.
  */
public class Gr extends JFrame implements WindowListener
{
  // Controls the instance of this applications single MVC group.
  protected GrController m_grCon;

  // Keeps track of rendering options.
  protected boolean m_bUsingOpenGL = true;

  // Command line files to be opened when app runs.
  protected List m_filesToOpen = new ArrayList();

  public Gr(String sTitle)
  {
    super(sTitle);
    addWindowListener(this);
  }

  public void setupAndShow()
  {
    // Set system property that helps objects know where to find their
    // resources.
    String grhome = System.getProperty("gov.pelvovio.gr.grhome");
    System.setProperty("gov.pelvovio.gr.currentfile", grhome);

    // Read default configuration settings.
    File fDir;
    fDir = new File(grhome+"/config");
    // Matches "gr_config*.xml" in any letter case. list() returns null when the directory is
    // missing or unreadable. Its order is not defined, so when two files set the same property of
    // the same class, the winner is not fixed.
    String sFiles[] = fDir.list(
    new FilenameFilter() { 
      public boolean accept(File dir, String name) {
        String lname = name.toLowerCase();
        return lname.startsWith("gr_config") &&
          lname.endsWith(".xml");
      }
    }
    );

    if (sFiles == null)
      sFiles = new String[0];

    // Defaults are loaded before the controller is created, so objects built during setup already
    // see them.
    for (int i = 0; i < sFiles.length; i++)
      configureDefaults(grhome+"/config/"+sFiles[i]);

    // Open main application with optional open file.
    m_grCon = new GrController();
    m_grCon.setUsingOpenGL(m_bUsingOpenGL);
    m_grCon.setupAndShow(this);

    // Open default startup file if it exists.
    File mStartupFile = new File(grhome+"/gr_config.grs");
    // The startup script runs after the window is shown and before any command-line file is
    // opened.
    if (mStartupFile.canRead())
      m_grCon.openScript(mStartupFile);

    Iterator iter = m_filesToOpen.iterator();
    String sFile;
    while (iter.hasNext())
    {
      sFile = (String)iter.next();
      m_grCon.openFile(new File(sFile));
    }

    // Only when no file was named on the command line.
    if (m_filesToOpen.size() == 0)
      m_grCon.openFile();
  }

  /** Read an XML config file that sets default attributes for various
      object types.
    */
  public void configureDefaults(String grconfigFileName)
  {
    File mConfig = new File(grconfigFileName);
    if (mConfig.canRead())
    {
      ConfigXMLFile conFile = new ConfigXMLFile();
      conFile.setProperty("file", (mConfig.getAbsolutePath()));
      try
      {
        conFile.read();
        Map cpMap = conFile.getClassPropMap();
        Iterator classNames = cpMap.keySet().iterator();
        String cl;
        while (classNames.hasNext())
        {
          cl = (String)classNames.next();
          HashMap defPropMap = (HashMap)DEFAULT_OBJ_PROPS.get(cl);
          HashMap propMap = (HashMap)cpMap.get(cl);
          // The first file to name a class stores its parsed map directly. Later files copy
          // entries into that map, so they override per property.
          if (defPropMap == null)
            DEFAULT_OBJ_PROPS.put(cl, propMap);
          else
          {
            // Don't copy references over and over, just
            // loop through keys and copy values over.
            Iterator propKeys = propMap.keySet().iterator();
            String propKey;
            while (propKeys.hasNext())
            {
              propKey = (String)propKeys.next();
              defPropMap.put(propKey, propMap.get(propKey));
            }
          }
        }
      }
      catch (Exception e)
      {
        System.err.println("Unable to read config file " + grconfigFileName + ": " + e);
        e.printStackTrace();
      }
    }
  }

  /**
   * "-gl" and "-j2d" match in any case and the last one given wins. Every other argument is taken
   * as a file path. OpenGL is the default.
   */
  public void parseCommandLine(String sArgs[])
  {
    for (int i = 0; i < sArgs.length; i++)
    {
      if (sArgs[i].compareToIgnoreCase("-gl") == 0)
      {
        m_bUsingOpenGL = true;
      }
      else if (sArgs[i].compareToIgnoreCase("-j2d") == 0)
      {
        m_bUsingOpenGL = false;
      }
      else
        m_filesToOpen.add(sArgs[i]);
    }
  }

  /** Returns the version number of this build.
    */
  public static String getVersion()
  {
    return "2002-11-15";
  }

  public void windowClosing(WindowEvent e)
  {
    dispose();
    System.exit(0);
  }

  public void windowClosed(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}

  public static void main(String sArgs[])
  {
    // Basic creation and initialization.
    Gr mGr = new Gr("Gr");

    // Parse command line.  Adjust state as needed.
    mGr.parseCommandLine(sArgs);

    // Show the world.
    mGr.setupAndShow();
  }

  // Static fields.
  public static final short SOLID_LINE_PATTERN = (short)0;
  /**
   * These read as 16-bit on/off masks. 21845 is 0x5555, every other bit set. 255 is 0x00FF, eight
   * bits on and then eight off.
   */
  public static final short TIGHT_DOTTED_LINE_PATTERN = (short)21845;
  public static final short DOTTED_LINE_PATTERN = (short)4369;
  public static final short LOOSE_DOTTED_LINE_PATTERN = (short)257;
  public static final short TIGHT_DASHED_LINE_PATTERN = (short)13107;
  public static final short DASHED_LINE_PATTERN = (short)3855;
  public static final short LOOSE_DASHED_LINE_PATTERN = (short)255;
  public static final short DASH_DOT_LINE_PATTERN = (short)1551;
  public static final short DASH_DOT_DASH_LINE_PATTERN = (short)7239;

  // There is a hashmap for each class name.  The hashmaps map from property
  // name String to property values.
  public static HashMap DEFAULT_OBJ_PROPS = new HashMap();
}
