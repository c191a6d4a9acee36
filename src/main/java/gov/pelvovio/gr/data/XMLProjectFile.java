/*
 * Loads and saves a project tree of GrObjects as an XML file. read uses the SAX path, and add
 * wraps each loaded object so that every child held is an ObjectEffigy. write first redepicts the
 * top-level effigies. It then walks the whole tree through setSaveIds, which uses the shared
 * m_allObjects list to mark subjects reached more than once. Finally it serialises each child
 * under a single "gov.pelvovio.gr" root element into m_file. readWithDOM is a separate DOM-based
 * reader of the same root element.
 */
package gov.pelvovio.gr.data;

import com.sun.xml.tree.XmlDocument;

import gov.pelvovio.gr.Gr;
import gov.pelvovio.gr.GrFile;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrSAXHandler;
import gov.pelvovio.gr.ObjectEffigy;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLProjectFile extends GrFile {
  /**
   * Distinct subjects met during the current save, compared with equals. write clears it and
   * setSaveIds fills it, so it only has meaning between those two calls.
   */
  List m_allObjects = Collections.synchronizedList( new ArrayList() );

  public static ImageIcon TREE_ICON = new ImageIcon( System.getProperty( "gov.pelvovio.gr.grhome" ) + "/res/GrObject/XmlProjectFile.gif" );  

  public XMLProjectFile() {
    m_title = "XML Project File";
  }

  public ImageIcon getTreeIcon() {
    return TREE_ICON;
  }

  /**
   * Effigies whose depictProperties is false are kept as they are. Any other effigy, and any plain
   * object, is wrapped in a new ObjectEffigy. The result is always true.
   */
  public boolean add( GrObject obj ) {
    if( obj instanceof ObjectEffigy ) {
      if( ! ( (ObjectEffigy)obj ).depictProperties ) m_children.add( obj );
      else m_children.add( new ObjectEffigy( obj ) );
    } else
      m_children.add( new ObjectEffigy( obj ) );
    return true;
  }

  public void read() throws IOException {
    readWithSAX();
  }

  /**
   * Feature setup errors are printed and swallowed. Parse errors are printed and rethrown as an
   * IOException. Only the first "gov.pelvovio.gr" element is read. If that element is absent, the
   * resulting exception is rethrown the same way.
   */
  public void readWithDOM() throws IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities or DTDs
    try {
      factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
    } catch( Exception pce ) {
      pce.printStackTrace();
    }
    Document doc = null;
    try {
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.parse( m_file );
      NodeList nodeList = doc.getElementsByTagName( "gov.pelvovio.gr" );
      Node node = nodeList.item( 0 );
      NodeList grObjects = node.getChildNodes();
      readFromDOM( node, new HashMap(), new ArrayList() );
    } catch( Exception e ) {
      e.printStackTrace();
      IOException ioe = new IOException( e.toString() );
      ioe.initCause( e );
      throw ioe;
    }
  }

  public void readWithSAX() throws IOException {
    GrSAXHandler saxh = new GrSAXHandler();
    // read in children from the file
    List objects = saxh.read( m_file.getAbsolutePath() );
    for( Iterator i = objects.iterator(); i.hasNext(); ) {
      GrObject obj = (GrObject)i.next();
      add( obj );
    }
  }


  public void write() throws IOException {
    Enumeration e = children();
    while( e.hasMoreElements() ) {
      GrObject obj = (GrObject)e.nextElement();
      if( obj instanceof ObjectEffigy ) {
        ( (ObjectEffigy)obj ).redepict();
      }
    }
    // Clearing here stops subjects seen in an earlier save from being treated as repeats in this
    // one.
    m_allObjects.clear();
    setSaveIds( this );

    XmlDocument doc = new XmlDocument();
    doc.appendChild( doc.createComment( "USGS Gr Version " + Gr.getVersion() ) );
    Element e_root = doc.createElement( "gov.pelvovio.gr" );
    doc.appendChild( e_root );
    // The children are enumerated while holding the m_children lock, so the list cannot change
    // partway through serialisation.
    synchronized( m_children ) {
      for( e = children(); e.hasMoreElements(); ) {
        GrObject obj = (GrObject)e.nextElement();
        Element e_obj = obj.getDOMRepresentation( doc, true );
        e_root.appendChild( e_obj );
      }
    }
    // Write errors are printed and rethrown. The writer is always closed.
    BufferedWriter out = null;
    try {
      out = new BufferedWriter( new FileWriter( m_file.getAbsolutePath() ) );
      doc.write( out );
    } catch( IOException ioe ) {
      ioe.printStackTrace();
      throw ioe;
    } finally {
      if( out != null ) out.close();
    }
  }


  /**
   * Depth-first walk. Each child is unwrapped through any nested effigies to its subject. On first
   * sight the subject gets m_bSaveIdToXml false and is recorded; any later sight sets it true, so
   * a subject reached under two effigies ends up true. Recursion continues on the unwrapped-from
   * child, so an effigy's own children are visited as well.
   */
  protected void setSaveIds( GrObject obj ) {
		Enumeration e = obj.children();
		while( e.hasMoreElements() ) {
			GrObject child = (GrObject)e.nextElement();
      GrObject origChild = child;
			while( child instanceof ObjectEffigy )
        child = ( (ObjectEffigy)child ).getSubject();
      GrObject subj = null;
      int index = m_allObjects.indexOf( child );
      if( index >= 0 )
        subj = (GrObject)m_allObjects.get( index );
      if( subj == null ) {
        child.m_bSaveIdToXml = false;
        m_allObjects.add( child );
      } else {
        child.m_bSaveIdToXml = true;
      }
      child.m_bSaveIdOnlyToXml = false;
      setSaveIds( origChild );
		}
  }

}
