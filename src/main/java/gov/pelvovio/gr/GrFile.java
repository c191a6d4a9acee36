package gov.pelvovio.gr;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** Base class for Gr objects that are backed by a file on disk.
*/
public abstract class GrFile
  extends    GrObject
  implements ActionListener
{
  /** Descriptive text. */
  protected String m_title = "";

  /** File on disk associated with this object. */
  protected File m_file = new File("/");

  /** Return HashMap of properties for getting the property sheet.
      Use GrProperty objects to put in property sheet hashmaps.
    */
  public GrHashList getProperties()
  {
    // Adds "title" and "file" after the superclass entries. setProperties reads them back under
    // the same keys.
    GrHashList m = super.getProperties();
    
    GrProperty mProp;

    mProp = new GrProperty(m_title, "Title");
    m.put("title", mProp);

    mProp = new GrProperty(m_file.getAbsolutePath(), "File");
    // Choosing here changes m_file at once, not only the sheet value. Only writing the file waits
    // for Save.
    final JButton b = new JButton(m_file.getAbsolutePath());
    b.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (showFileDialog(b) == JFileChooser.APPROVE_OPTION)
          {
            // If an overwrite was declined, m_file is unchanged and the button shows the old path
            // again.
            b.setText(m_file.getAbsolutePath());
            JOptionPane.showMessageDialog(
              GrController.getParentFrame(b),
              "The file name has been set.  The file will not be "+
              "saved until the Save command is given.",
              "Just so you know...",
              JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    );
    // The button text is the value setProperties reads back for "file", so it must hold the chosen
    // path.
    mProp.component = b;
    m.put("file", mProp);

    return m;
  }

  /** Set properties in the object.
      @param   m   Properties to set.
    */
  public void setProperties(HashMap m)
  {
    // Values come either as GrProperty from a property sheet or as plain Strings. Keys other than
    // "title" and "file" are left to the superclass.
    super.setProperties(m);
    Iterator iter = m.keySet().iterator();
    String sKey;
    Object mObj;
    GrProperty mProp;
    String sVal;

    while (iter.hasNext())
    {
      sKey = (String)iter.next();
      mObj = m.get(sKey);

      if (mObj instanceof GrProperty)
      {
        mProp = (GrProperty)mObj;

        // A non-String value throws ClassCastException.
        if (sKey.equals("title"))
          m_title = (String)mProp.value;

        if (sKey.equals("file"))
        {
          // The button text wins over mProp.value, which still holds the path from when the sheet
          // was built.
          if (mProp.component instanceof JButton)
            m_file = new File(((JButton)mProp.component).getText());
          else
            m_file = new File((String)mProp.value);
        }
      }

      if (mObj instanceof String)
      {
        sVal = (String)mObj;

        if (sKey.equals("title"))
          m_title = sVal;

        if (sKey.equals("file"))
          m_file = new File(sVal);
      }
    }
  }

  /** Set a property by name.
      @param   sName   Name of property.  Names should be obvious.
      @param   sVal    New value of property.
    */
  public void setProperty(String sName, String sVal)
  {
    super.setProperty(sName, sVal);

    if (sName.equals("title"))
      m_title = sVal;

    if (sName.equals("file"))
      m_file = new File(sVal);
  }

  /** Pop up a GUI for getting the file name of a new graph file.
      @param   parent   Parent component.
      @return <pre>
              JFileChooser.CANCEL_OPTION
              JFileChooser.APPROVE_OPTION
              JFileChooser.ERROR_OPTION
              </pre>
    */
  public int showFileDialog(Container parent)
  {
    if (m_file == null)
      m_file = new File("/");

    Frame jf = GrController.getParentFrame(parent);
    JFileChooser jfc = new JFileChooser();
    jfc.setDialogTitle("Choose File Name");
    // JFileChooser uses the parent when given a file that is not a directory. Here it starts at
    // the current file's folder.
    jfc.setCurrentDirectory(m_file);
    int iRes = jfc.showDialog(jf, "Select");

    if (iRes == JFileChooser.APPROVE_OPTION)
    {
      boolean bOkToReplace = true;

      File mFile = jfc.getSelectedFile();

      if (mFile.exists())
      {
        int i = JOptionPane.showConfirmDialog(jf,
          "Replace the existing file?",
          "Confirm Overwrite",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);

        // Only an explicit Yes replaces the old file. Closing the confirm dialog keeps it.
        if (i != JOptionPane.YES_OPTION)
          bOkToReplace = false;
      }

      if (bOkToReplace)
        m_file = mFile;
    }

    // This is APPROVE_OPTION even when the overwrite was declined, so callers compare m_file to
    // tell whether it changed.
    return iRes;
  }

  /** Options dialogs for opening, saving, etc. dialogs are not
      currently supported for GrFile objects.
    */
  public boolean hasOptionsDialog()
  {
    return false;
  }

  /** Options dialogs for opening, saving, etc. dialogs are not
      currently supported for GrFile objects.
    */
  public void showOptionsDialog(Frame cur) 
  {
  }

  /** Get a menu object for the Menu Bar.
    */
  public JMenuItem getMenuCommands()
  {
    JMenu jmi = new JMenu("Gr File");
    JMenuItem mi = new JMenuItem("Save");
    mi.addActionListener(this);
    jmi.add(mi);

    mi = new JMenuItem("Save As");
    mi.addActionListener(this);
    jmi.add(mi);

    return jmi;
  }

  /** Return the icon shown for this object in the tree.
    */
  public ImageIcon getTreeIcon()
  {
    return TREE_ICON;
  }

  /** Read the file into memory, process it, and
      store data structures.
    */
  public void read()
    throws IOException
  {
  }

  /** Write the file in memory to the disk.
    */
  public void write()
    throws IOException
  {
  }

  public void actionPerformed(ActionEvent e)
  {
    // The source must be a JMenuItem, as added in getMenuCommands. Commands are matched by their
    // label text.
    JMenuItem mi = (JMenuItem)e.getSource();
    String sCmd = mi.getText();

    if (sCmd.equals("Save As"))
    {
      File mOld = m_file;
      if (showFileDialog(null) != JFileChooser.APPROVE_OPTION ||
          m_file == mOld)
        return;
    }

    if (sCmd.equals("Save") ||
        sCmd.equals("Save As"))
    {
      try
      {
        write();
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();

        JOptionPane.showMessageDialog(null,
          "File could not be saved.",
          "IO Exception",
          JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /** Get a string description of this object.
      @return   Description like "Markers: file.xml".
    */
  public String toString()
  {
    StringBuffer sb;
    String sDesc = getClass().getName();
    // For example, class a.b.ConfigXMLFile with file /x/y.xml gives "ConfigXMLFile: y.xml". With
    // no package, lastIndexOf gives -1 and the whole name is kept.
    sDesc = sDesc.substring(sDesc.lastIndexOf('.') + 1, sDesc.length());
    sDesc = sDesc + ": ";
    sb = new StringBuffer(sDesc);

    sDesc = "";
    if (m_file != null)
      sDesc += m_file.getName();

    sb.append(sDesc);
    sDesc = sb.toString();
    return sDesc;
  }

  /** Treeicon. */
  public static ImageIcon TREE_ICON =
    new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")+"/res/GrObject/GrFile.gif");
}
