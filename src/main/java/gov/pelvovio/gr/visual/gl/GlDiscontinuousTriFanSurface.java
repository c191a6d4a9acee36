package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.visual.ColorScheme;
import gov.pelvovio.gr.visual.FormulaColorScheme;
import gov.pelvovio.gr.visual.GraphicalElement;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

/** A Grapher Element which creates a 3D TriFan Surface, using an OpenGL canvas. 
  * The surface is not drawn as a quadrilateral mesh; each grid square is
  * drawn as an independent triangle fan. */
public class GlDiscontinuousTriFanSurface extends GraphicalElement implements GlElement {
  /** A reference to an OpenGL drawable. */
  protected GLDrawable gld=null;
  /** A reference to an OpenGL functions class. */
  protected GLFunc gl=null;
  /** A reference to an OpenGL utility functions class. */
  protected GLUFunc glu=null;

  public DataSeries m_series;
  /** A DataSeries of points, each with background color and z, calculated from the 
    * real data points. Generated when needed for debugging a soft edge on the mesh. */
  protected DataSeries m_softEdgeSeries=null;
  protected boolean m_bDrawSoftEdge=false;
  
  /** The color to draw the surface, if there is no color scheme. */
  protected float m_color[]={1,1,1};
  
  /** Whether to use a full polygon, or a wireframe */
  protected boolean m_bSolid=true;

  /** The color scheme to apply to this surface.  Must be non-null to be drawn. */
  protected ColorScheme m_colorScheme=null;
  
  protected float m_gridWidth=10f;
  
  protected float m_zScale=0;
  
  /** The icon to use in the grapher tree. */
  public static ImageIcon TREE_ICON=
    new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")+
                  "/res/GrObject/GlDiscontinuousTriFanSurface.gif");
  
  /*************************************************************/
  /** Create a default GlDiscontinuousTriFanSurface. */
  public GlDiscontinuousTriFanSurface() {
    super();
    add(getDefaultColorScheme());
    setDefaults("gov.pelvovio.gr.visual.gl.GlDiscontinuousTriFanSurface");
  }

  /*************************************************************/
  /** Create a GlDiscontinuousTriFanSurface from a DataSeries. */
  public GlDiscontinuousTriFanSurface(DataSeries dataSeries) {
    super();
    setDefaults("gov.pelvovio.gr.visual.gl.GlDiscontinuousTriFanSurface");
    // The series is added before the scheme, so at that point m_colorScheme is still null and no
    // scheme is re-added by add().
    add(dataSeries);
    add(getDefaultColorScheme());
  }
  
  /*************************************************************/
  /** Gets a default FormulaColorScheme, for when the calling method did not
    * explicitly state the color scheme. */
  public GrObject getDefaultColorScheme() {
    GrObject color_scheme=new FormulaColorScheme();
    color_scheme.setProperty("redRange","80");
    color_scheme.setProperty("greenOffset","60");
    color_scheme.setProperty("greenRange","-60");
    color_scheme.setProperty("blueRange","40");
    return color_scheme;
  }

  /** Get a table of properties of this surface (plot) */
  public GrHashList getProperties() {
    GrHashList props=super.getProperties();

    props.put("gridWidth",new GrProperty(new Float(m_gridWidth),"Grid Width"));
    props.put("zScale",new GrProperty(new Float(m_zScale),"Z Scale"));
    props.put("drawSoftEdge",new GrProperty(new Boolean(m_bDrawSoftEdge),"Draw Soft Edge"));

    return props;
  }

  /** Set the properties of this surface (plot). */
  public void setProperties(HashMap properties) {
    super.setProperties(properties);

    java.util.Iterator properties_iterator=properties.keySet().iterator();
    for(Object curr;properties_iterator.hasNext();) {
      Object ob=properties.get(curr=properties_iterator.next());
      if(ob instanceof GrProperty) {
        GrProperty gp=(GrProperty)ob;
        String key=(String)curr;
        // Values must already be Float or Boolean; other types throw ClassCastException.
        if(key.equals("gridWidth")) {m_gridWidth=((Float)gp.value).floatValue();}
        else if(key.equals("zScale")) {m_zScale=((Float)gp.value).floatValue();}
        else if(key.equals("drawSoftEdge")) {m_bDrawSoftEdge=((Boolean)gp.value).booleanValue();}
      }
    }

    m_bNeedsRedraw=true;
    m_bHasChanged=true;
    notifyObservers();
  }

  /** Sets a single property of this object. */
  public void setProperty(String key,String value) {
    super.setProperty(key,value);

    // A malformed number throws NumberFormatException; any text other than "true" (ignoring case)
    // sets the flag false.
    if(key.equals("gridWidth")) {m_gridWidth=Float.parseFloat(value);}
    else if(key.equals("zScale")) {m_zScale=Float.parseFloat(value);}
    else if(key.equals("drawSoftEdge")) {m_bDrawSoftEdge=(new Boolean(value)).booleanValue();}
  }
  
  /** Adds an element to this graphical element.  If this method fails to add
    * the element, it returns false.  If the element is added normally, true is
    * returned.  The given GrObject is not copied, so it is added as a reference. */
  public boolean add(GrObject ob) {
    while(ob instanceof ObjectEffigy) ob=((ObjectEffigy)ob).getSubject();
    
    // Effigies are unwrapped first, so a wrapper and its subject count as the same child.
    if(m_children.contains(ob)) return false;
    else if(ob instanceof DataSeries) {
      // A 3D series replaces all children. The color scheme is added back after clear() so it
      // stays attached.
      if(((DataSeries)ob).getNumDimensions()==3) {
        clear();
        super.add(ob);
        m_series=(DataSeries)ob;
        if(m_colorScheme!=null) super.add((GrObject)m_colorScheme);
        return true;
      }
      else if(((DataSeries)ob).getNumDimensions()==7) {
        // 7D data is converted and rendered through the 3D path, then the original is kept as a
        // child. Any other dimension count is rejected.
        DataSeries series3d=ds7toDs3((DataSeries)ob);
        clear();
        add(series3d); // Render with this
        super.add(ob);  // Remember this
        if(m_colorScheme!=null) super.add((GrObject)m_colorScheme);
        return true;
      }
    }
    else if(ob instanceof ColorScheme) {
      // Only one color scheme is kept; a new one replaces the old.
      if(m_colorScheme!=null) {
        remove((GrObject)m_colorScheme);
      }
      super.add(ob);
      m_colorScheme=(ColorScheme)ob;
      return true;
    }

    return false;  //Failed to be added
  }

  /*************************************************************/
  /**  Gets a reference to an icon to indicate this object.
    *  @return An ImageIcon of the page icon. */
  public ImageIcon getTreeIcon() {return TREE_ICON;}

  /** Gets the bounds of this element, so that the grapher can scale axis
    * appropriately.
    * Returns bounds as a Point2D.Float, where X is min and Y is max for
    * the given variable.
    * If this surface is not shown, the bounds will be null,
    * @param varIndex If 0, then we want the X min/max values. */
  public Point2D.Float getBounds(int varIndex) {
    // Null means this element contributes nothing to axis scaling.
    if(!m_bShow || m_series==null) return null;
    return new Point2D.Float(m_series.getMin(varIndex),m_series.getMax(varIndex));
  }

  /*************************************************************/
  /** Shows or hides this surface.
    * @param showIt True to show, False to hide. */
  public void show(boolean showIt) { m_bShow = showIt; }
  
  /*****************************************************************/
  /** Gives this surface references to OpenGL utility classes.
    * Before this is called, none of the OpenGL stuff will work.
    * @param inGld Reference to OpenGL drawable class.
    * @param inGlFunc Reference to OpenGL functions class.
    * @param inGluFunc Reference to OpenGL utility functions class.
    */
  public void setOpenGL(GLDrawable inGld,GLFunc inGlFunc,GLUFunc inGluFunc) {
    gld=inGld;  gl=inGlFunc;  glu=inGluFunc;
  }
  
  /** Draw the surface. Called in response to an OpenGl draw event in a GlGrPanel. */
  public void drawGL() {
    if(m_bShow && m_series!=null) {
      gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);

      drawFans(m_series);

      //*DEBUG* If the soft edge debugging flag is turned on, draw from, and potentially create,
      //  a soft edge series (which has points with new background colors).
      if(m_bDrawSoftEdge) {
        // The soft edge is built once and kept; nothing in this class clears it when the series or
        // grid width changes.
        if(m_softEdgeSeries==null) calculateSoftEdge();
        drawFans(m_softEdgeSeries);
      }

      gl.glPopAttrib();
    }

    m_bNeedsRedraw=false;
  } 

  public void drawFans(DataSeries series) {
    int curr_index,j;
    float value;
    int n_dim=series.getNumDimensions();
    float array[]=series.getArray();

    //Set polygon rendering to GL_FILL.
    gl.glPushAttrib(gl.GL_POLYGON_BIT);
    gl.glPolygonMode(gl.GL_FRONT_AND_BACK,gl.GL_FILL);
    gl.glCullFace(gl.GL_BACK);  gl.glEnable(gl.GL_CULL_FACE);


    // Each fan is a center point followed by four corners, closed by repeating the first corner.
    for(curr_index=series.getBegin()*n_dim;
        curr_index<series.getCount()*n_dim;
        curr_index+=5*n_dim) {
      gl.glBegin(gl.GL_TRIANGLE_FAN);
      for(j=0;j<5*n_dim;j+=n_dim) {
        // Colour comes from the unscaled Z, while height is Z times m_zScale. With the default
        // zScale of 0 the surface is flat but still coloured. m_colorScheme must be non-null here.
        value=array[curr_index+j+2]; //Z value gives the color of this vertex.
        gl.glColor3fv(m_colorScheme.getColor(value));
        gl.glVertex3f(array[curr_index+j],array[curr_index+j+1],m_zScale*value);
      }

      // Repeating the first corner closes the fan, so a cell is four triangles around the center.
      value=array[curr_index+n_dim+2];
      gl.glColor3fv(m_colorScheme.getColor(value));
      gl.glVertex3f(array[curr_index+n_dim],array[curr_index+n_dim+1],m_zScale*value);

      gl.glEnd();
    }

    gl.glDisable(gl.GL_CULL_FACE);
    gl.glPopAttrib();
  }

  /** Convert a Dataseries of 7-dimensional data to a dataseries of 3 dimensions,
    * appropriate for surface rendering as a series of gridsquares with non-gridded values.
    * For speed writing, assume that number of dimensions was already checked, and is 7.
    * @param series Dataseries of 7d data
    * @return Dataseries of 3d data (Z-value is average value)
    */
  public DataSeries ds7toDs3(DataSeries series) {
    float inArray[]=series.getArray(), outArray[];
    int i1=0,count7=series.getCount(),n=0;
    // Make the outArray large enough to hold all the triples
    outArray=new float[5*3*count7];

    for(int i=0;i<count7;++i) {
      i1=(i*15);  //Index output
      n=(i*7);    //Index input
      //Create X values of this.
      outArray[i1]=(inArray[n]-1)*m_gridWidth;
      // Corners go (-,-), (+,-), (+,+), (-,+). This is counterclockwise seen from +Z, which under
      // OpenGL's default front face keeps cells visible from above when back faces are culled.
      outArray[i1+3]=((inArray[n]-1)-(0.5f))*m_gridWidth;
      outArray[i1+6]=((inArray[n]-1)+(0.5f))*m_gridWidth;
      outArray[i1+9]=((inArray[n]-1)+(0.5f))*m_gridWidth;
      outArray[i1+12]=((inArray[n]-1)-(0.5f))*m_gridWidth;

      //Create Y values of this.
      outArray[i1+1]=(inArray[n+1]-1)*m_gridWidth;
      outArray[i1+4]=((inArray[n+1]-1)-(0.5f))*m_gridWidth;
      outArray[i1+7]=((inArray[n+1]-1)-(0.5f))*m_gridWidth;
      outArray[i1+10]=((inArray[n+1]-1)+(0.5f))*m_gridWidth;
      outArray[i1+13]=((inArray[n+1]-1)+(0.5f))*m_gridWidth;

      // Input columns 3..6 are the four corner values in the same order as the output corners;
      // column 2 is not read.
      float v0=inArray[n+3], v1=inArray[n+4],v2=inArray[n+5],v3=inArray[n+6];
      //Corner Z values are taken directly from the input.
      outArray[i1+5]=v0;
      outArray[i1+8]=v1;
      outArray[i1+11]=v2;
      outArray[i1+14]=v3;

      // The center Z is the plain mean of the four corners, e.g. corners 2,4,6,8 give 5.
      outArray[i1+2]=(outArray[i1+5]+outArray[i1+8]+outArray[i1+11]+outArray[i1+14])/4.0f;
    }

    DataSeries outSeries=new DataSeries(3);
    outSeries.setArray(outArray);
    return outSeries;
  }


  /** *DEBUG* If there is no stored soft edged surface, create one.
    *  This is the default, un-smoothed soft edge.
    * .. For each empty gridpoint, find all surrounding data points.
    * .. Create new corner Z-values based on the average of those points.
    * .. Make a fan over the empty gridpoint, using those values at the corners.
    * .. WARNING: If there are no surrounding data points, let there be a hole.
    *  Assumes that m_series is in the 3 dimensional triangle fan format. */
  public void calculateSoftEdge() {
    float array[]=m_series.getArray();
    // Each cell takes 15 floats, so the cell count is the array length / 15. Coordinates are
    // assumed to be nonnegative multiples of gridWidth, as produced by ds7toDs3.
    int dataPointCount=(array.length/(5*3));
    // + .5 rounds to the nearest int.
    int xSize=(1+(int)((m_series.getMax(0)/m_gridWidth)+.5));
    int ySize=(1+(int)((m_series.getMax(1)/m_gridWidth)+.5));
    int gridArray[]=new int[xSize*ySize]; //Map of which data point occupies each grid area.
    int i,j,k,l,m;
    
    // -1 marks an empty cell. A later data point in the same cell overwrites an earlier one.
    for(i=0;i<gridArray.length;++i) gridArray[i]=-1;
    
    //Record a data point for each grid area.
    for(i=0;i<dataPointCount;++i) {
      j=(i*(5*3));
      k=(int)((array[j]/m_gridWidth)+.5)+xSize*(int)((array[j+1]/m_gridWidth)+.5);
      gridArray[k]=i;
    }
    
    
    //Build a triangle fan for each open grid with at least one neighbor open.
    ArrayList softEdgeTriples=new ArrayList();

    for(i=0;i<xSize;++i) {
      for(j=0;j<ySize;++j) {
        if(gridArray[i+j*xSize]==-1) {
          //Allocate space for all possible neighbors.
          int allNeighbors[]={-1,-1,-1,-1,-1,-1,-1,-1};
          boolean atLeastOne=false;
          //Calculate the index of every neighbor of this gridsquare.  -1 if none.
          if((i-1>=0)&&(j-1>=0)) allNeighbors[0]=gridArray[i-1+(j-1)*xSize];
          if(j-1>=0) allNeighbors[1]=gridArray[i+(j-1)*xSize];
          if((i+1<xSize)&&(j-1>=0)) allNeighbors[2]=gridArray[i+1+(j-1)*xSize];
	      
          if(i+1<xSize) allNeighbors[3]=gridArray[i+1+j*xSize];
	      
          if((i+1<xSize)&&(j+1<ySize)) allNeighbors[4]=gridArray[i+1+(j+1)*xSize];
          if(j+1<ySize) allNeighbors[5]=gridArray[i+(j+1)*xSize];
	      
          if((i-1>=0)&&(j+1<ySize)) allNeighbors[6]=gridArray[i-1+(j+1)*xSize];
          if(i-1>=0) allNeighbors[7]=gridArray[i-1+j*xSize];

          //Check to see if at least one valid neighbor (un-looped).
          for(l=0;l<(8);++l)
            if(allNeighbors[l]!=-1) atLeastOne=true;

          //Grab the four x-line values.
          //Calculate the surround points for each of, if they exist.
          float xaline[]=new float[15];
	      
          //Find the valid neighbors for each of the four x-lines.
          //N means that this post is the Nth point of this triplet, counting from 0.
          int n5C=0; float n5Sum=0; xaline[5]=0;  //Counter, and sum
          int n8C=0; float n8Sum=0; xaline[8]=0;
          int n11C=0; float n11Sum=0; xaline[11]=0;
          int n14C=0; float n14Sum=0; xaline[14]=0;

          // Each empty-cell corner averages the touching corners of occupied neighbors. For
          // example, corner 5 (-,-) takes neighbor 0's (+,+) at offset 11, neighbor 1's (-,+) at
          // 14 and neighbor 7's (+,-) at 8.
          if(allNeighbors[0]>=0) {n5C++; n5Sum+=array[15*(allNeighbors[0])+11];}//Find neighbor
    
          if(allNeighbors[1]>=0) {
            n5C++; n5Sum+=array[15*(allNeighbors[1])+14];
            n8C++; n8Sum+=array[15*(allNeighbors[1])+11];
          }
    
          if(allNeighbors[2]>=0) {n8C++; n8Sum+=array[15*(allNeighbors[2])+14];}
    
          if(allNeighbors[3]>=0) {
            n8C++; n8Sum+=array[15*(allNeighbors[3])+5];
            n11C++; n11Sum+=array[15*(allNeighbors[3])+14];
          }
    
          if(allNeighbors[4]>=0) {n11C++; n11Sum+=array[15*(allNeighbors[4])+5];}
    
          if(allNeighbors[5]>=0) {
            n11C++; n11Sum+=array[15*(allNeighbors[5])+8];
            n14C++; n14Sum+=array[15*(allNeighbors[5])+5];
          }
    
          if(allNeighbors[6]>=0) {n14C++; n14Sum+=array[15*(allNeighbors[6])+8];}
    
          if(allNeighbors[7]>=0) {
            n5C++; n5Sum+=array[15*(allNeighbors[7])+8];
            n14C++; n14Sum+=array[15*(allNeighbors[7])+11];
          }
    
          //Average out those sums, if the count was above 0.
          if(n5C==0) xaline[5]=0; else xaline[5]=(n5Sum/(float)n5C);
          if(n8C==0) xaline[8]=0; else xaline[8]=(n8Sum/(float)n8C);
          if(n11C==0) xaline[11]=0; else xaline[11]=(n11Sum/(float)n11C);
          if(n14C==0) xaline[14]=0; else xaline[14]=(n14Sum/(float)n14C);

          xaline[0]=i*m_gridWidth;  //X of the center of this gridpixel.
          xaline[1]=j*m_gridWidth;  //Y of the center of this gridpixel.
          xaline[2]=(xaline[5]+xaline[8]+xaline[11]+xaline[14]+0)/4.0f;  //Z of the center (average). 0 is the blank background.
          xaline[3]=(i-0.5f)*m_gridWidth;  //Coming to an X.
          xaline[4]=(j-0.5f)*m_gridWidth;  //Y of this X.
          

          xaline[6]=(i+0.5f)*m_gridWidth;  //Next X over.
          xaline[7]=(j-0.5f)*m_gridWidth;  //Y of this X.

          xaline[9]=(i+0.5f)*m_gridWidth;  //Next X over.
          xaline[10]=(j+0.5f)*m_gridWidth;  //Y of this X.


          xaline[12]=(i-0.5f)*m_gridWidth;  //Coming to an X.
          xaline[13]=(j+0.5f)*m_gridWidth;  //Y of this X.

          //Add this new triplet.
          if(atLeastOne) softEdgeTriples.add(xaline);
        }
      }
    }
    
    float array2[]=new float[(softEdgeTriples.size()*15)];
    m=0;  
    for(Object ob : softEdgeTriples) {
      float curr[]=(float[])ob;
      for(l=0;l<15;++l)
        array2[m+l]=curr[l];
      m+=15;
    }
    
    m_softEdgeSeries=new DataSeries(array2,3);
  }
  
  public void setLimits(float min,float max) {
    m_series.setLimits(min,max);
  }

  /** To make tree nodes type out a decent title.*/
  public String toString() {
    return "GL TriFan Surface: "+m_title;
  }

}
