package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;
import gl4java.utils.textures.AWTTextureLoader;
import gl4java.utils.textures.TextureLoader;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.visual.GraphicalElement;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * This element shows a texture.
 * It must have a data series below it to report display bounds; the texture
 * itself is placed by its four corner coordinates.  It is a quick and dirty
 * approach to texture-mapped data.
 **/

public class GlTexture extends GraphicalElement implements GlElement
{
  protected GLDrawable gld = null;
  protected GLFunc gl = null;
  protected GLUFunc glu = null;

  protected File m_file = new File("/");
  public DataSeries m_series = new DataSeries(4);

  protected TextureLoader m_textureLoader = null;
  protected int[] m_textureNums = {1};
  protected boolean m_bTexGenerated = false;

  // Where to draw the texture
  protected Point2D.Double m_bl = new Point2D.Double((double)0.,(double)0.);
  protected Point2D.Double m_br = new Point2D.Double((double)100.,(double)0.);
  protected Point2D.Double m_tr = new Point2D.Double((double)100.,(double)100.);
  protected Point2D.Double m_tl = new Point2D.Double((double)0.,(double)100.);

  /**
   * Icon shown in the object tree.
   */
    public static ImageIcon TREE_ICON = 
      new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/GlTexture.gif");

  /**
   * Usual constructor.
   */
    public GlTexture()
    {
    super();
    setDefaults("gov.pelvovio.gr.visual.gl.GlTexture");
  }
      
  public GlTexture(DataSeries s)
  {
    setDefaults("gov.pelvovio.gr.visual.gl.GlTexture");
    add(s);
  }

  /**
   * Get a Hashlist of the properties.
   * @return list of properties
   */
  public GrHashList getProperties()
  {
    // First, get the default properties from the parent.
    GrHashList v = super.getProperties();
    // Coordinates are handed out as Float, so they travel as float precision and setProperties
    // expects Float back.
    v.put("file", new GrProperty(m_file.getAbsolutePath(),"File"));
    v.put("bottomLeftX",    new GrProperty(new Float(m_bl.x), "Bottom-Left X Coordinate"));
    v.put("bottomLeftY",    new GrProperty(new Float(m_bl.y), "Bottom-Left Y Coordinate"));
    v.put("bottomRightX",    new GrProperty(new Float(m_br.x), "Bottom-Right X Coordinate"));
    v.put("bottomRightY",    new GrProperty(new Float(m_br.y), "Bottom-Right Y Coordinate"));
    v.put("topRightX",    new GrProperty(new Float(m_tr.x), "Top-Right X Coordinate"));
    v.put("topRightY",    new GrProperty(new Float(m_tr.y), "Top-Right Y Coordinate"));
    v.put("topLeftX",    new GrProperty(new Float(m_tl.x), "Top-Left X Coordinate"));
    v.put("topLeftY",    new GrProperty(new Float(m_tl.y), "Top-Left Y Coordinate"));

    return v;
  }


  public void setProperties(HashMap v)
  {
    super.setProperties(v);
    Iterator i = v.keySet().iterator();
    while(i.hasNext())
    {
      String key = (String)i.next();
      Object o = v.get(key);
      if (o instanceof GrProperty)
      {
        GrProperty p = (GrProperty)o;
        // A GrProperty under a coordinate key must hold a Float, or the cast throws.
        if (key.equals("bottomLeftX")) {m_bl.x = ((Float)p.value).floatValue();}
        if (key.equals("bottomLeftY")) {m_bl.y = ((Float)p.value).floatValue();}
        if (key.equals("bottomRightX")) {m_br.x = ((Float)p.value).floatValue();}
        if (key.equals("bottomRightY")) {m_br.y = ((Float)p.value).floatValue();}
        if (key.equals("topRightX")) {m_tr.x = ((Float)p.value).floatValue();}
        if (key.equals("topRightY")) {m_tr.y = ((Float)p.value).floatValue();}
        if (key.equals("topLeftY")) {m_tl.y = ((Float)p.value).floatValue();}
        if (key.equals("topLeftX")) {m_tl.x = ((Float)p.value).floatValue();}
        if (key.equals("file"))
        {
          m_file = new File((String)p.value);
          // Dropping the loader makes the next draw read the new file.
          m_textureLoader = null; // Need to reload
        }
      }
      if (o instanceof String)
      {
        // Plain string values take the same path as single property edits.
        setProperty(key,(String)o);
      } 
    }
    m_bNeedsRedraw = true;
    m_bHasChanged = true;
    notifyObservers();
  }


  public void setProperty(String name, String value)
  {
    super.setProperty(name,value);
    // A value that is not a number throws NumberFormatException after the parent has already
    // applied it.
    if (name.equals("bottomLeftX")) {m_bl.x = Float.parseFloat(value);}
    if (name.equals("bottomLeftY")) {m_bl.y = Float.parseFloat(value);}
    if (name.equals("bottomRightX")) {m_br.x = Float.parseFloat(value);}
    if (name.equals("bottomRightY")) {m_br.y = Float.parseFloat(value);}
    if (name.equals("topRightX")) {m_tr.x = Float.parseFloat(value);}
    if (name.equals("topRightY")) {m_tr.y = Float.parseFloat(value);}
    if (name.equals("topLeftX")) {m_tl.x = Float.parseFloat(value);}
    if (name.equals("topLeftY")) {m_tl.y = Float.parseFloat(value);}
    if (name.equals("file"))
    {
      m_file = new File(value);
      m_textureLoader = null; // Need to reload
    }
  }


  /**
   * Override parent method and make sure objects we take hold of are of the right type.
   * @param o Object to hold onto.
   * @return always false.
   */
  public boolean add(GrObject o)
  {
    while (o instanceof ObjectEffigy) o = ((ObjectEffigy)o).getSubject();
    // Effigies are unwrapped first, so the same subject cannot be added twice through different
    // wrappers.
    if (m_children.contains(o)) return false; // No duplicates!

    if (o instanceof DataSeries)
    {
      // Only one series is held; a new one replaces the old.
      remove(m_series);
      super.add(o);
      m_series = (DataSeries)o;
      return false;
    }
    return false; // Not used for other top-level things at this point.
  }


  public ImageIcon getTreeIcon() {return TREE_ICON;}

  /**
   *  Get the display bounds for this object.
   *  @param op 0 = x, 1 = y
   **/
  public Point2D.Float getBounds(int op)
  {
    // Hidden elements report no bounds; an op other than 0 or 1 yields (+Infinity, -Infinity).
    if ((!m_bShow) || (m_series == null)) return null;
    float min = Float.POSITIVE_INFINITY,max = Float.NEGATIVE_INFINITY;
    if (op == 0)
    {
      min = Math.min(min,(float)m_bl.x);
      min = Math.min(min,(float)m_br.x);
      min = Math.min(min,(float)m_tr.x);
      min = Math.min(min,(float)m_tl.x);
      max = Math.max(max,(float)m_bl.x);
      max = Math.max(max,(float)m_br.x);
      max = Math.max(max,(float)m_tr.x);
      max = Math.max(max,(float)m_tl.x);
    }
    if (op == 1)
    {
      min = Math.min(min,(float)m_bl.y);
      min = Math.min(min,(float)m_br.y);
      min = Math.min(min,(float)m_tr.y);
      min = Math.min(min,(float)m_tl.y);
      max = Math.max(max,(float)m_bl.y);
      max = Math.max(max,(float)m_br.y);
      max = Math.max(max,(float)m_tr.y);
      max = Math.max(max,(float)m_tl.y);
    }
    // With the default corners both axes give (0, 100).
    return new Point2D.Float(min,max);
  }

  /**
   * Marks a group as visible or hidden.
   * Children can (and probably should) override.
   * @param b show or not
   **/
  public void show(boolean b)
  {
    m_bShow = b;
  }

  public void setOpenGL(GLDrawable d, GLFunc g, GLUFunc gu) 
  {
    gld = d;
    gl = g;
    glu = gu;
  }

  /**
   * Draw stuff.
   */
  public void drawGL()
  {
    if (!m_bShow) return;
    drawImage();
    // Cleared even when the texture was not ready yet.
    m_bNeedsRedraw = false;
    return;
  }

  public void drawImage()
  {
    // A null loader means the file is new or changed, so the GL texture must be generated again as
    // well.
    if (m_textureLoader == null)
    {
      if (m_bTexGenerated) gl.glDeleteTextures(1,m_textureNums);
      m_bTexGenerated = false;
      try
      {
        m_textureLoader = new AWTTextureLoader((java.awt.Component)gld,gl,glu);
        // If the stored path is missing, only its file name is tried in the directory of the file
        // named by the "gov.pelvovio.gr.currentfile" property; m_file then keeps that path so later
        // reads use it.
        if (!m_file.exists())
        {
          // Look for the image next to the currently loaded file
          String currentFile = System.getProperty("gov.pelvovio.gr.currentfile");
          File currentFileFile = new File(currentFile);
          File f2 = new File(currentFileFile.getAbsoluteFile().getParent() + "/" + m_file.getName());
          if (!f2.exists()) System.out.println("Could not find texture image file " + m_file.getAbsolutePath());
          else 
          {
            m_file = f2;
          }
        }
        // The read still goes ahead with the original path when neither location exists.
        m_textureLoader.readTexture(m_file.getAbsolutePath());
      }
      catch (Exception e)
      {
        e.printStackTrace(); 
      }
    }
    // The loader is kept after a failed read, so the file is not read again until a new "file"
    // property clears it; each draw then just returns here.
    if (!m_textureLoader.isOk())
    {
      System.out.println("Texture not valid yet...");
      return;
    }
    if (!m_bTexGenerated)
    {
      // glGenTextures writes the new texture name into m_textureNums[0], replacing the initial 1.
      gl.glGenTextures(1,m_textureNums);
      // GL_TEXTURE_2D
      gl.glBindTexture(3553, m_textureNums[0]);
      // 3 components, GL_RGB, GL_UNSIGNED_BYTE
      gl.glTexImage2D(3553, 0, 3,
		    m_textureLoader.getImageWidth(), m_textureLoader.getImageHeight(),
		    0, 6407, 5121, m_textureLoader.getTexture() );
      // GL_TEXTURE_MIN_FILTER / GL_TEXTURE_MAG_FILTER = GL_LINEAR
      gl.glTexParameteri( 3553, 10241, 9729 );
      gl.glTexParameteri( 3553, 10240, 9729 );
      // Runs only once per loaded image, together with the upload above, because m_bTexGenerated
      // is set just below.
      m_textureLoader.texImage2DScaled2Pow2();
      m_bTexGenerated = true;
    }
    // GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_MODULATE
    gl.glTexEnvi( 8960, 8704, 8448);
    // GL_ENABLE_BIT | GL_HINT_BIT
    gl.glPushAttrib( 0x2000 | 0x8000 );
    gl.glEnable( 3553 );
    // GL_PERSPECTIVE_CORRECTION_HINT, GL_NICEST
    gl.glHint( 3152, 4354 );
    gl.glBindTexture( 3553, m_textureNums[0] );
    // texturing, GL_QUADS
    gl.glBegin( gl.GL_QUADS );
    // Texture corners (0,0), (1,0), (1,1), (0,1) pin the image to bottom-left, bottom-right,
    // top-right, top-left; the vertices must keep this order to form an untwisted quad.
    gl.glTexCoord2f( 00.0f, 00.0f ); gl.glVertex3d((double)m_bl.x,(double)m_bl.y,(double)0.);
    gl.glTexCoord2f( 01.0f, 00.0f ); gl.glVertex3d((double)m_br.x,(double)m_br.y,(double)0.);
    gl.glTexCoord2f( 01.0f, 01.0f ); gl.glVertex3d((double)m_tr.x,(double)m_tr.y,(double)0.);
    gl.glTexCoord2f( 00.0f, 01.0f ); gl.glVertex3d((double)m_tl.x,(double)m_tl.y,(double)0.);
    gl.glEnd();
    gl.glPopAttrib();
  }

  /**
   * This is the basic method called by the Observable model when it changes.
   * Generally just called upwards the chain to the top level View or containing Effigy.
   */
 public void update(GrObject o, Object arg)
 {
    m_bHasChanged = true;
    notifyObservers();
 }

  public String toString()
  {
    return ("GL Texture: " + m_title);
  }
}
