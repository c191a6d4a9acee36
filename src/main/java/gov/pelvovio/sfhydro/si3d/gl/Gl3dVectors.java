/*
 * Draws one OpenGL glyph per grid cell for the current time of a vector field, taking positions
 * and components from up to seven DataSeries children mapped onto the slots T, X, Y, Z, U, V, W.
 * Adding a plain DataSeries reruns resetDataDims, which rebuilds the per-series arrays and the
 * per-slot unit scales. Adding both a Bathymetry and an Si3dOutput makes createVectorAnimation
 * replace all series with a time series, a cell position series and the 3-D variables, then set
 * the slot maps. drawGL needs setOpenGL to have supplied the GL handles; it picks an index range
 * from the series counts and draws each cell with the chosen symbol. A menu command builds a water
 * surface child from the 2-D variables.
 */
package gov.pelvovio.sfhydro.si3d.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataDimension;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.tools.TimeMarker;
import gov.pelvovio.gr.visual.ColorProperty;
import gov.pelvovio.gr.visual.ColorScheme;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.gr.visual.gl.GlElement;
import gov.pelvovio.gr.visual.gl.GlRectAnimation;
import gov.pelvovio.sfhydro.si3d.Bathymetry;
import gov.pelvovio.sfhydro.si3d.Si3dOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Class Gl3dVectors is for displaying vectors animation.
 *
 */
public class Gl3dVectors extends GraphicalElement
	implements GlElement, ActionListener {
   
   /**
    * OpenGL handles supplied by setOpenGL; drawGL and every draw helper call gl directly, so
    * setOpenGL must run before the first draw.
    */
   protected GLDrawable gld = null;
   protected GLFunc gl = null;
   protected GLUFunc glu = null;
   
   /**
    * When true, the U and V slots hold vector components; when false, U holds a heading in degrees
    * and V a length.
    */
   protected boolean m_bUsingUV = false;
   /**
    * Data array of each series, indexed by series number, which is the order of that DataSeries
    * among the children; filled by resetDataDims.
    */
   protected float[][] m_dataArrays = new float[7][]; 
   /**
    * Series number for each of the seven slots T, X, Y, Z, U, V, W, used as an index into
    * m_seriesArray, m_dataArrays and m_numDims.
    */
   protected int[] m_seriesNums = {0,0,0, 0, 0,0,0};
   /**
    * Dimension within its series for each slot; -1 in the Z or W slot makes drawGL treat that
    * component as absent.
    */
   protected int[] m_dimNums = {0,1,2, -1, 3,4, -1};
   /**
    * Values per record of each series, indexed by series number, so record r of a slot starts at r
    * times this count.
    */
   protected int[] m_numDims = {0,0,0, 0, 0,0,0};
   /**
    * unitScale of the dimension feeding each slot, indexed by slot, and 1.0 when the series or
    * dimension is missing.
    */
   protected float[] m_dimScales = {1.0f,1.0f,1.0f, 1.0f, 1.0f,1.0f,1.0f};
   protected DataSeries[] m_seriesArray = new DataSeries[7];
   
   /**
    * Three ints per cell from the bathymetry, read as ii, jj and k, so cell c occupies positions
    * c*3 to c*3+2.
    */
   protected int[] m_3DIndexArray = null;
   /**
    * Maps a column position ii + jj*nx to an index into m_2DVarsArray; drawGL treats a negative
    * entry as no surface value.
    */
   protected int[] m_2DLookupArray = null;
   protected float[] m_2DVarsArray = null;
   /**
    * unitScale of dimension 0 of the 2-D variables, applied to surface values when the top layer
    * thickness is computed.
    */
   protected float m_wseScale = 1.0f;
   
   /**
    * Grid spacings read from the bathymetry; x and y are subtracted from positions, and z is the
    * full layer thickness.
    */
   protected float m_xSpacing = 1.0f;
   protected float m_ySpacing = 1.0f;
   protected float m_zSpacing = 1.0f;
   protected Bathymetry m_bath = null;
   protected Si3dOutput m_si3dOut = null;
   
   /**
    * Overall glyph size; drawGL applies it after the vector magnitude.
    */
   protected float m_scale = 1.0f;
   protected float[] m_color = {1.0f, 0.2f, 0.2f};
   
   protected TimeMarker m_timeMarker = new TimeMarker();
   protected ColorScheme m_colorScheme = null;
   
   /**
    * Multiplies Z positions and W components.
    */
   protected float m_zScale = 0.0f;
   /**
    * Index into the five symbol names: 0 simple arrow, 1 two tone arrow, 2 simple bar, 3 line, 4
    * two tone diamond arrow.
    */
   protected int m_symbolIndex = 1;
   
   /**
    * Loaded once, when the class loads, from a path built on the gov.pelvovio.gr.grhome system
    * property.
    */
   public static ImageIcon TREE_ICON = new ImageIcon(
         System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/GlVectorAnimation.gif");
   
   /////////////////////////
   // Constructors
   
   /**
    * This constructor creates the element with U-V input and default scales.
    */
   public Gl3dVectors() {
      // Starts in U-V mode with a negative Z scale and a glyph scale of 300, then calls
      // setDefaults with the given key.
      m_bUsingUV = true;
      m_zScale = -5.0f;
      m_scale = 300.0f;
      setDefaults("gov.pelvovio.gr.visual.gl.GlVectorAnimation");
   }
   
   //////////////////////////////////
   // Global adds and removes (override GraphicalElement)
   
   /**
    * Adds a child object.
    * @param o GrObject to add.
    */
   public boolean add(GrObject o) {
      // Keep checking the object if it is an effigy.
      while (o instanceof ObjectEffigy) o = ((ObjectEffigy)o).getSubject();
      
      // Effigies are unwrapped above, so an object already held is rejected whether it comes
      // directly or through an effigy.
      if (m_children.contains(o)) return false;
      
      // A plain series keeps its place in child order, which fixes its series number, and then the
      // slot tables are rebuilt.
      if (o instanceof DataSeries) {
         super.add(o);
         resetDataDims();
         return true;
      }
      // Either model object may arrive first; createVectorAnimation does nothing until both are
      // present.
      if (o instanceof Bathymetry ||
            o instanceof Si3dOutput) {
         super.add(o);
         createVectorAnimation();
         return true;
      }
      // Other graphical children, such as the water surface, are kept without touching the data
      // slots.
      if (o instanceof GraphicalElement) return super.add(o);
      
      return false;
   }
   
   public boolean remove(GrObject o) {
      // Any removal rebuilds the slots, since every later DataSeries moves down one series number.
      boolean rc = super.remove(o);
      resetDataDims();
      return rc;
   }
   
   /**
    * Also clears the cached bathymetry or output reference when that child is removed, so adding
    * it again counts as new in createVectorAnimation.
    */
   public GrObject remove(int index) {
      GrObject o = super.remove(index);
      resetDataDims();
      if (o == m_bath) m_bath = null;
      if (o == m_si3dOut) m_si3dOut = null;
      return o;
   }
   
   /** Get an icon to display next to this object in the GrWorkspaceTree */
   public ImageIcon getTreeIcon() { return TREE_ICON; }
   
   /** Method getProperties returns a list of data attributes for GrProperties 
    * @return list of GrProperty instances.
    */
   public GrHashList getProperties() {
      GrHashList h = super.getProperties();
      
      h.put("scale",
            new GrProperty(new Float(m_scale),
            "Scale"));
      
      h.put("zScale",
            new GrProperty(new Float(m_zScale),
            "Z Scale"));
      
      h.put("usingUV",
            new GrProperty(new Boolean(m_bUsingUV),
            "U-V instead of Direction-Magnitude"));
      
      // The slot maps are shown as comma-separated lists such as "0, 1, 2, -1, 3, 4, -1", the form
      // that setProperty parses back.
      String s = "";
      for (int i=0; i<m_seriesNums.length; i++) {
         if (i > 0) s += ", ";
         s += m_seriesNums[i];
      }
      h.put("seriesNums", new GrProperty(s, "Series Numbers for T,X,Y,Z,U,V,W"));
      s = "";
      for (int i=0; i<m_dimNums.length; i++) {
         if (i > 0) s += ", ";
         s += m_dimNums[i];
      }
      h.put("dimNums", new GrProperty(s, "Dimension Numbers for T,X,Y,Z,U,V,W"));
      
      // The value stays empty when m_symbolIndex is outside the five names.
      GrProperty gp = new GrProperty("", "Symbol Type");
      JComboBox option = new JComboBox();
      String[] symbolType = {"Simple Arrow", "Two Tone Arrow",
      "Simple Bar", "Line", "Two Tone Diamond Arrow"};
      for (int i=0; i<symbolType.length; i++) {
         option.addItem(symbolType[i]);
         if (m_symbolIndex == i) {
            option.setSelectedIndex(i);
            gp.value = symbolType[i];
         }
      }
      gp.component = option;
      h.put("symbolType", gp);
      
      ColorProperty cp = new ColorProperty();
      cp.description = "Color";
      cp.setColor(m_color);
      h.put("color", cp);
      
      return h;
   }
   
   /** Method setProperties sets a list of data attributes for GrProperties.
    * @param h new HashMap of GrProperty instances.
    */
   public void setProperties(HashMap h) {
      super.setProperties(h);
      
      GrProperty gp;
      Iterator it = h.keySet().iterator();
      String symbolType[] = {"simple arrow", "two tone arrow",
      "simple bar", "line", "two tone diamond arrow"};
      
      while (it.hasNext()) {
         String key = (String)it.next();
         Object object = h.get(key);
         
         // String values go to setProperty, which also parses the slot maps; only non-string
         // values reach the typed branches below.
         if (object instanceof GrProperty) {
            gp = (GrProperty)h.get(key);
            if (gp.value instanceof String) {
               setProperty(key, (String)gp.value);
               continue;
            }
            
            if (key.equals("scale"))
               m_scale = ((Float)gp.value).floatValue();
            
            if (key.equals("zScale"))
               m_zScale = ((Float)gp.value).floatValue();
            
            if (key.equals("symbolType")) {
               String symbol = (String)gp.value;
               for (int i=0; i<symbolType.length; i++) {
                  if (symbol.trim().toLowerCase().equals(symbolType[i])) {
                     m_symbolIndex = i;
                     break;
                  }
               }
            }
            
            // The color entry must be a ColorProperty for this cast to succeed.
            if (key.equals("color"))
               m_color = ((ColorProperty)gp).getColorArray();
         }
         // Bare strings in the map, not wrapped in a GrProperty, are also routed to setProperty.
         if (object instanceof String) {
            setProperty(key, (String)object);
         }
      }
      // Requests a redraw and notifies observers once, after all keys are applied.
      m_bNeedsRedraw = true;
      m_bHasChanged = true;
      notifyObservers();
   }
   
   /** Method setProperty sets an attribute
    * @param name Property name to set.
    * @param value Value to set as a string.
    */
   public void setProperty(String name,
         String value) {
      
      // The superclass handles shared properties first; each branch below acts only on its own
      // name, so other names are ignored here.
      super.setProperty(name, value);
      
      if (name.equals("scale"))
         m_scale = Float.parseFloat(value);
      
      if (name.equals("zScale"))
         m_zScale = Float.parseFloat(value);
      
      if (name.equals("usingUV"))
         m_bUsingUV = (new Boolean(value)).booleanValue();
      
      // Replacing a slot map does not recompute m_dimScales; that happens at the next
      // resetDataDims.
      if (name.equals("seriesNums"))
         m_seriesNums = AsciiIO.parseLineAsInts(value, ", \t");
      
      if (name.equals("dimNums"))
         m_dimNums = AsciiIO.parseLineAsInts(value, ", \t");
      
      // Matching is trimmed and case-insensitive; an unmatched name leaves the symbol unchanged.
      if (name.equals("symbolType")) { 
         String symbolType[] = {"simple arrow", "two tone arrow",
         "simple bar", "line", "two tone diamond arrow"};
         for (int i=0; i<symbolType.length; i++) {
            if (value.trim().toLowerCase().equals(symbolType[i])) {
               m_symbolIndex = i;
               break;
            }
         }
      }
      
      if (name.equals("color")) 
         m_color = ColorProperty.getColorArray(value);
      
   }
   
   /**
    * Series numbers are given in child order, skipping non-series children, and at most seven
    * series are taken; the per-slot unit scales are then looked up through the current slot maps.
    */
   public void resetDataDims() {
      DataSeries ds;
      DataDimension dd;
      GrProperty gp;
      
      int numSeries = 0;
      Iterator it = m_children.iterator();
      while (it.hasNext() && numSeries < 7) {
         Object obj = it.next();
         if (obj instanceof DataSeries) {
            ds = (DataSeries)obj;
            m_dataArrays[numSeries] = ds.getArray();
            m_numDims[numSeries] = ds.getNumDimensions();
            m_seriesArray[numSeries] = ds;
            numSeries++;
         }
      }
      
      // Reset the unused
      for (int i=numSeries; i<7; i++) {
         // Series numbers past the last series found are cleared, so arrays from removed series
         // are not read.
         m_dataArrays[i] = null;
         m_numDims[i] = 0;
         m_seriesArray[i] = null;
         m_dimScales[i] = 1.0f;
      }
      
      // Each slot finds its series by number and its dimension by the slot's dimension number; for
      // example, with series numbers {0,1,1,1,2,2,2} and dimensions {0,0,1,2,0,1,2}, slot V reads
      // dimension 1 of the third series.
      for (int i=0; i<7; i++) {
         ds = m_seriesArray[m_seriesNums[i]];
         if (ds == null) {
            m_dimScales[i] = 1.0f;
            continue;
         }
         dd = (DataDimension)ds.getDimension(m_dimNums[i]);
         if (dd == null) {
            m_dimScales[i] = 1.0f;
            continue;
         }
         // The dimension must carry a Float unitScale property.
         gp = (GrProperty)dd.getProperties().get("unitScale");
         float scale = ((Float)gp.value).floatValue();
         m_dimScales[i] = scale;
      }
   }
   
   /**
    * Builds the standard layout once a Bathymetry and an Si3dOutput are both children, and only
    * when one of them differs from the cached reference.
    */
   public void createVectorAnimation() {
      
      boolean bNeedsCreation = false;
      
      Iterator it = (Iterator)m_children.iterator();
      while (it.hasNext()) {
         Object obj = it.next();
         if (obj instanceof Bathymetry) {
            if (obj != m_bath) {
               m_bath = (Bathymetry)obj;
               bNeedsCreation = true;
            }
         }
         if (obj instanceof Si3dOutput) {
            if (obj != m_si3dOut) {
               m_si3dOut = (Si3dOutput)obj;
               bNeedsCreation = true;
            }
         }
      }
      
      if (!bNeedsCreation) return;
      
      if (m_bath == null || m_si3dOut == null) return;
      
      // Series are collected first and removed afterwards so the child list is not changed during
      // iteration; each remove also reruns resetDataDims.
      ArrayList removedChildren = new ArrayList();
      it = (Iterator)m_children.iterator();
      while (it.hasNext()) {
         Object obj = it.next();
         if (obj instanceof DataSeries) removedChildren.add(obj);
      }
      it = removedChildren.iterator();
      while (it.hasNext()) {
         Object obj = it.next();
         remove((GrObject)obj);
      }
      
      // The bathymetry properties must hold Float values for all three spacings.
      GrHashList props = m_bath.getProperties();
      GrProperty gp = (GrProperty)props.get("xSpacing");
      m_xSpacing = ((Float)gp.value).floatValue();
      gp = (GrProperty)props.get("ySpacing");
      m_ySpacing = ((Float)gp.value).floatValue();
      gp = (GrProperty)props.get("zSpacing");
      m_zSpacing = ((Float)gp.value).floatValue();
      
      float junStart = m_si3dOut.getJulianStartTime();
      props = m_si3dOut.getProperties();
      gp = (GrProperty)props.get("timeStepInSeconds");
      long si3dTimeStep = ((Long)gp.value).longValue();
      // Converts seconds per step to days; for example, a 900 s step gives 900/86400, about 0.0104
      // days.
      float julTimeStep = (float)si3dTimeStep / 86400;
      
      m_3DIndexArray = m_bath.get3DIndexArray();
      
      DataSeries tdms = m_si3dOut.getContainerSeries("3-D Variables");
      // Records per time equal the cell count, which is the index array length over 3; an index
      // array of 3000 ints is 1000 cells, so 24000 records give 24 times.
      int numTimes = tdms.getCount() / (m_3DIndexArray.length / 3);
      
      DataSeries tdms2 = m_si3dOut.getContainerSeries("2-D x-y Variables");
      // When there are no 2-D variables, m_2DVarsArray and m_wseScale keep their earlier values.
      if (tdms2 != null) {
         m_2DVarsArray = tdms2.getArray();
         gp = null;
         DataDimension dd2 = tdms2.getDimension(0);
         if (dd2 != null) {
            gp = (GrProperty)dd2.getProperties().get("unitScale");
            m_wseScale = ((Float)gp.value).floatValue();
         }
      }
      
      int[] twoDIndexArray = m_bath.get2DIndexArray();
      m_2DLookupArray = m_bath.get2DLookupArray(twoDIndexArray);
      
      float[] times = new float[numTimes];
      // Times are evenly spaced from the Julian start by one step, and each is shifted by the same
      // fixed offset.
      for (int i=0; i<numTimes; i++)
         times[i] = junStart + julTimeStep * i + 0.0003472222f;
      
      DataSeries time = new DataSeries(times, 1);
      time.setTitle("Times");
      // Observing the time series sends its changes to update, which requests a redraw.
      time.addObserver(this);
      // Added straight to m_children rather than through add, so resetDataDims runs only once at
      // the end; all earlier series were removed, so these three become series numbers 0, 1 and 2.
      m_children.add(time);
      m_children.add(m_bath.get3DPositionSeries(m_3DIndexArray));
      
      m_children.add(tdms);
      // T is the times; X, Y and Z are dimensions 0 to 2 of the positions; U, V and W are
      // dimensions 0 to 2 of the 3-D variables.
      m_seriesNums = new int[]{0,1,1, 1, 2,2,2};
      m_dimNums = new int[]{0,0,1, 2, 0,1,2};
      
      resetDataDims();
   }
   
   /////////////////////////
   // Give the GLDrawable and GL references
   /** Method show for showing variable
    * @param b show variable.
    */
   public void show(boolean b) { m_bShow = b; }
   public void setOpenGL(GLDrawable gld, GLFunc gl, GLUFunc glu) {
      this.gld = gld;
      this.gl = gl;
      this.glu = glu;
   }
   
   /**
    * Builds a GlRectAnimation child whose records hold time, x, y and the first 2-D variable for
    * every column at every time; it reads times from the T slot, as createVectorAnimation sets it
    * up.
    */
   public void createWaterSurface()
   {
      if (m_bath == null || m_si3dOut == null) return;
      DataSeries tdms2 = m_si3dOut.getContainerSeries("2-D x-y Variables");
      int[] twoDIndexArray = m_bath.get2DIndexArray();
      DataSeries xy = m_bath.get2DPositionSeries(twoDIndexArray);
      
      if (!(tdms2 == null || xy == null)){
         int tdms2Dims = tdms2.getNumDimensions();
         int xyDims = xy.getNumDimensions();
         
         int tdms2count = tdms2.getCount();
         int xyCount = xy.getCount();
         
         float[]xyArray = (float[]) xy.getArray();
         float[]variablesArray = tdms2.getArray();
         
         // Four floats per 2-D record; records are time-major, so record i belongs to time i /
         // xyCount and column i % xyCount, and with 100 columns record 250 is time 2, column 50.
         float animationArray[] = new float[tdms2count * 4];
         int i = 0;
         try{
            for (; i < tdms2count; i++){
               animationArray[i*4] = m_dataArrays[m_seriesNums[0]][i / xyCount];
               animationArray[i*4+1] = xyArray[(i % xyCount) * xyDims] - 1;
               animationArray[i*4+2] = xyArray[(i % xyCount) * xyDims + 1] - 1;
               // Only the first dimension of each 2-D record is used.
               animationArray[i*4+3] = variablesArray[i * tdms2Dims];
            }
         }
         catch (Exception e){
            System.out.println("Exception at i = " + i);
            return;
         }
         DataSeries waterSurfaceData = new DataSeries(animationArray, 4);
         GlRectAnimation waterSurface = new GlRectAnimation();
         waterSurface.add(waterSurfaceData);
         // Goes through add, which keeps it as a plain graphical child.
         add(waterSurface);
      }
   }
   
   /** Method drawGL renders the vectors of the current time step.
    */
   public void drawGL() {
      // A hidden element, or series whose X and Y counts or whose U and V counts differ, returns
      // before any GL state is pushed.
      if (!m_bShow) return;
      
      // Check our synchronization
      if (m_seriesArray[m_seriesNums[1]].getCount() !=
            m_seriesArray[m_seriesNums[2]].getCount()) return;
      if (m_seriesArray[m_seriesNums[4]].getCount() !=
            m_seriesArray[m_seriesNums[5]].getCount()) return;
      
      // A Z series whose count differs from X turns Z off by writing -1 into m_dimNums, and this
      // lasts until the map is set again; W is handled the same way against U.
      if (m_seriesArray[m_seriesNums[1]].getCount() !=
            m_seriesArray[m_seriesNums[3]].getCount())
         m_dimNums[3] = -1;
      if (m_seriesArray[m_seriesNums[4]].getCount() !=
            m_seriesArray[m_seriesNums[6]].getCount())
         m_dimNums[6] = -1;
      
      // Saves the line and current-color state so the settings used here do not carry over to
      // other elements.
      gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);
      
      // The diamond symbol is solid, so it also saves polygon state, fills both faces and culls
      // back faces.
      if (m_symbolIndex >= 4) {
         gl.glPushAttrib(gl.GL_POLYGON_BIT);
         gl.glPolygonMode(1028, 6914); // GL_FRONT_AND_BACK, GL_FILL
         gl.glCullFace(gl.GL_BACK);
         gl.glEnable(gl.GL_CULL_FACE);
      }
      
      float zScale = m_scale / Math.abs(m_zScale);
      
      int iTime = 0;
      int iBegIndex, iEndIndex;
      
      // Figure out whether the time series are the same as the inputs
      if (m_seriesArray[m_seriesNums[0]].getCount() >=
            m_seriesArray[m_seriesNums[1]].getCount() &&
            m_seriesArray[m_seriesNums[4]].getCount() ==
            m_seriesArray[m_seriesNums[1]].getCount()) {
         // First case: T has at least as many records as X and U matches X, so U holds one time; i
         // runs from T's begin to its end, and vectors are read at the same index.
         iBegIndex = 0;
         iTime = m_seriesArray[m_seriesNums[0]].getBegin();
         iEndIndex = m_seriesArray[m_seriesNums[0]].getEnd();
      }
      else
               if (m_seriesArray[m_seriesNums[0]].getCount()*
               m_seriesArray[m_seriesNums[1]].getCount() ==
               m_seriesArray[m_seriesNums[4]].getCount()) {
         // Second case: U holds every cell for every time, time-major, so T's begin index times
         // the cell count gives the first vector record; with 1000 cells and a begin of 5, cells 0
         // to 999 read vector records 5000 to 5999.
         iBegIndex = m_seriesArray[m_seriesNums[0]].getBegin() *
         m_seriesArray[m_seriesNums[1]].getCount();
         iTime = 0;
         iEndIndex = m_seriesArray[m_seriesNums[1]].getCount()-1;
      }
      else return;
      
      // Column stride for the 2-D lookup: the largest value in dimension 0 of the bathymetry
      // series, rounded, plus one, so a maximum of 49.6 gives (int)50.1 + 1 = 51.
      int nx = (int)(m_bath.getBathymetrySeries().getMax(0)+.5)+1;
      
      // Draw the vectors; vector components are offset by iBegIndex
      for (int i=iTime; i<=iEndIndex; i++) {
         
         // Retrieve the positional data and adjust if required
         float x = m_dataArrays[m_seriesNums[1]]
         [i*m_numDims[m_seriesNums[1]]+ m_dimNums[1]] *
         m_dimScales[1] - m_xSpacing;
         
         // X and Y are scaled by their unit scales and shifted back by one grid spacing; an X of
         // 10 with unit scale 100 and spacing 100 gives 900.
         float y = m_dataArrays[m_seriesNums[2]][
         i*m_numDims[m_seriesNums[2]]+ m_dimNums[2]] *
         m_dimScales[2] - m_ySpacing;
         
         float z = 0;
         // Z uses both its unit scale and m_zScale, so a negative m_zScale places larger values
         // lower along the z axis.
         if (m_dimNums[3] >= 0) {
            z = m_dataArrays[m_seriesNums[3]][
            i*m_numDims[m_seriesNums[3]]+ m_dimNums[3]] *
            (m_dimScales[3]*m_zScale);
         }
         
         // Grid indices of cell i, used for the top-layer test and the 2-D lookup.
         int ii = m_3DIndexArray[i*3];
         int jj = m_3DIndexArray[i*3+1];
         int k = m_3DIndexArray[i*3+2];
         float dz = m_zSpacing;
         
         // The top layer (k == 1) takes its thickness from the water surface elevation modulo the
         // layer spacing, or the full spacing when that remainder is zero; other layers use the
         // full spacing. For example, an elevation of 2.3 with
         // a spacing of 1.0 gives 0.3.
         if (k == 1){
            int index = -1;
            if (m_2DLookupArray != null)
               index = m_2DLookupArray[ii +jj*nx];
            // Without a lookup entry or 2-D data, the top layer keeps the full spacing.
            if (index >= 0)
               if (m_2DVarsArray!=null)
                  dz = (m_2DVarsArray[index] * m_wseScale) % m_zSpacing;
            if (dz == 0.0f) dz = m_zSpacing;
         }
         
         float heading = 0.0f, mag = 1.0f;
         float yaw = 0.0f, pitch = 0.0f;
         
         // U and V are divided by the layer thickness, so a thin top layer gets longer vectors; a
         // U of 0.6 with unit scale 1 and dz 0.3 becomes 2.0.
         if (m_bUsingUV) {
            // U-V vector components
            float u = m_dataArrays[m_seriesNums[4]][
            (i+iBegIndex)*m_numDims[m_seriesNums[4]]+ m_dimNums[4]] *
            (m_dimScales[4]/dz);
            
            float v = m_dataArrays[m_seriesNums[5]][
            (i+iBegIndex)*m_numDims[m_seriesNums[5]]+ m_dimNums[5]] *
            (m_dimScales[5]/dz);
            
            float w = 0.0f;
            if (m_dimNums[6] >= 0) {
               w = m_dataArrays[m_seriesNums[6]][
               (i+iBegIndex)*m_numDims[m_seriesNums[6]]+ m_dimNums[6]] *
               (m_dimScales[6]*m_zScale);
            }
            
            // Heading in degrees from the horizontal components; u 3 and v 4 give about 53.13
            // degrees and a horizontal length of 5.
            yaw = (float)
            (Math.atan2(v ,u) * 180.0d/Math.PI);
            
            mag = (float)(Math.sqrt(u*u+v*v));
            
            // With W present, the pitch is measured against the horizontal length, and the length
            // becomes the full 3-D magnitude; u 3, v 4 and w 5 give a pitch of 45 degrees and a
            // length of about 7.07.
            if (m_dimNums[6] >= 0) {
               pitch = (float)
               (Math.atan2(w, mag) * 180.0d/Math.PI);
               mag = (float)(Math.sqrt(u*u+v*v+w*w));
            }
         }
         else {
            // Direction-Magnitude components
            yaw = m_dataArrays[m_seriesNums[4]][
            (i+iBegIndex)*m_numDims[m_seriesNums[4]]+ m_dimNums[4]] *
            m_dimScales[4];
            
            // In this mode the V slot gives the length directly, and nothing is divided by the
            // layer thickness.
            mag = m_dataArrays[m_seriesNums[5]][
            (i+iBegIndex)*m_numDims[m_seriesNums[5]]+ m_dimNums[5]] *
            m_dimScales[5];
            
            // W, when present, is read as the pitch in degrees.
            if (m_dimNums[6] >= 0) {
               pitch = m_dataArrays[m_seriesNums[6]][
               (i+iBegIndex)*m_numDims[m_seriesNums[6]]+ m_dimNums[6]] *
               m_dimScales[6];
            }
         }
         
         // Draw the arrow
         gl.glPushMatrix();
         // The transforms act on the glyph in reverse order: scale, then pitch, then yaw, then
         // translate. Each glyph is one unit long along +x, and its z thickness is scaled to a
         // tenth.
         gl.glTranslatef(x, y, z);
         // Yaw turns the glyph about z, from +x toward +y.
         gl.glRotatef(yaw, 0, 0, 1);
         // Pitch is applied only when a W dimension is in use.
         if (m_dimNums[6] >= 0) gl.glRotatef(pitch, 0, 1, 0);
         gl.glScalef(mag, mag, mag);
         gl.glScalef(m_scale, m_scale, m_scale/10.0f);
         gl.glColor3fv(m_color);
         switch (m_symbolIndex) {
            case 0:
               drawArrow();
               break;
            case 1:
               drawTwoToneArrow();
               break;
            case 2:
               drawBar();
               break;
            // The line symbol is one unit segment along x.
            case 3:
               gl.glBegin(gl.GL_LINES);
               gl.glVertex2f(0.0f, 0.0f);
               gl.glVertex2f(1.0f, 0.0f);
               gl.glEnd();
               break;
            case 4:
               drawTwoToneDiamondArrow();
               break;
         }
         gl.glPopMatrix();
      }
      // Pops run last-in first-out, so for the diamond the polygon block is restored first and
      // then the line and color block; culling is then switched off outright.
      gl.glPopAttrib();
      if (m_symbolIndex >= 4) {
         gl.glPopAttrib();
         gl.glDisable(gl.GL_CULL_FACE);
      }
      
      // Cleared after a full pass; update and setProperties set it again.
      m_bNeedsRedraw = false;
   }
   
   /**
    * Draws the arrow in the current color, then a black inner arrow shifted 0.15 along x and
    * scaled 0.8 by 0.6, which puts its tip at 0.95 and its head half-width at 0.12. The translate
    * and scale stay on the matrix until drawGL pops it.
    */
   public void drawTwoToneArrow() {
      drawArrow();
      gl.glTranslatef(0.15f, 0.0f, 0.0f);
      gl.glScalef(0.8f, 0.6f, 1.0f);
      gl.glPushAttrib(gl.GL_CURRENT_BIT);
      gl.glColor3f(0.0f, 0.0f, 0.0f);
      drawArrow();
      gl.glPopAttrib();
   }
   
   /**
    * Two gray triangles form a diamond of half-width 0.05 at x = 0.5, a line runs from 0 to 1, and
    * four triangles join the diamond corners to the tip at x = 1: one in m_color, two at half
    * brightness and one black. With culling on, vertex winding decides which faces show.
    */
   public void drawTwoToneDiamondArrow() {
      gl.glPushAttrib(gl.GL_CURRENT_BIT);
      gl.glBegin(gl.GL_TRIANGLES);
      gl.glColor3f(0.5f, 0.5f, 0.5f);
      gl.glVertex3f(0.50f, 0.0f, 0.05f);
      gl.glVertex3f(0.50f, 0.0f, -0.05f);
      gl.glVertex3f(0.50f, -0.05f, 0.0f);
      gl.glVertex3f(0.50f, 0.05f, 0.0f);
      gl.glVertex3f(0.50f, 0.0f, -0.05f);
      gl.glVertex3f(0.50f, 0.0f, 0.05f);
      gl.glEnd();
      
      gl.glColor3fv(m_color);
      gl.glBegin(gl.GL_LINES);
      gl.glVertex2f(0.0f, 0.0f);
      gl.glVertex2f(1.0f, 0.0f);
      gl.glEnd();
      
      gl.glBegin(gl.GL_TRIANGLES);
      gl.glVertex3f(0.50f, 0.05f, 0.0f);
      gl.glVertex3f(0.50f, 0.0f, 0.05f);
      gl.glVertex3f(1.00f, 0.0f, 0.0f);
      gl.glColor3f(m_color[0]*0.5f, m_color[1]*0.5f, m_color[2]*0.5f);
      gl.glVertex3f(0.50f, 0.0f, 0.05f);
      gl.glVertex3f(0.50f, -0.05f, 0.0f);
      gl.glVertex3f(1.00f, 0.0f, 0.0f);
      gl.glVertex3f(0.50f, 0.0f, -0.05f);
      gl.glVertex3f(0.50f, 0.05f, 0.0f);
      gl.glVertex3f(1.00f, 0.0f, 0.0f);
      gl.glColor3f(0.0f, 0.0f, 0.0f);
      gl.glVertex3f(0.50f, -0.05f, 0.0f);
      gl.glVertex3f(0.50f, 0.0f, -0.05f);
      gl.glVertex3f(1.00f, 0.0f, 0.0f);
      gl.glEnd();
      gl.glPopAttrib();
   }
   
   /**
    * Flat arrow in the z = 0 plane, one unit long: a shaft quad from 0 to 0.5 of half-width 0.05
    * and a head triangle from 0.5 to the tip at 1 of half-width 0.2.
    */
   public void drawArrow() {
      gl.glBegin(gl.GL_QUADS);
      gl.glVertex2f(0.0f, -0.05f);
      gl.glVertex2f(0.0f, 0.05f);
      gl.glVertex2f(0.5f, 0.05f);
      gl.glVertex2f(0.5f, -0.05f);
      gl.glEnd();
      gl.glBegin(gl.GL_TRIANGLES);
      gl.glVertex2f(0.5f, 0.2f);
      gl.glVertex2f(1.0f, 0.0f);
      gl.glVertex2f(0.5f, -0.2f);
      gl.glEnd();
   }
   
   /**
    * Flat bar one unit long along x, with half-width 0.1.
    */
   public void drawBar() {
      gl.glBegin(gl.GL_QUADS);
      gl.glVertex2f(0.0f, -0.1f);
      gl.glVertex2f(0.0f, 0.1f);
      gl.glVertex2f(1.0f, 0.1f);
      gl.glVertex2f(1.0f, -0.1f);
      gl.glEnd();
   }
   
   /** Respond to a change in an observed array */
   public void update(GrObject go, Object arg) {
      // Only data series changes force a redraw; any change still marks the element changed and
      // notifies observers.
      if (go instanceof DataSeries) m_bNeedsRedraw = true;
      m_bHasChanged = true;
      notifyObservers();
   }
   
   /////////////////////////
   // Local properties
   
   /** Set the drawing color. */
   public void setColor(float r, float g, float b) {
      // Writes into the existing color array rather than replacing it.
      m_color[0] = r;
      m_color[1] = g;
      m_color[2] = b;
   }
   
   /**
    * Set the drawing color from an RGB array.
    * @param color RGB components.
    */
   public void setColor(float[] color) { setColor(color[0],color[1],color[2]); }
   
   /** Method getMenuCommands returns the menu of this element.
    * @return The menu with the water surface command.
    */
   public JMenuItem getMenuCommands() {
      // A menu with one command, handled by actionPerformed through this listener.
      JMenu animationMenu = new JMenu("GL 3D Vectors");
      JMenuItem m;
      
      m = new JMenuItem("Create Water Surface");
      m.addActionListener(this);
      animationMenu.add(m);
      return animationMenu;
   }
   
   /**
    * Listen for menu actions
    */
   public void actionPerformed(ActionEvent evt) {
      // The source must be a JMenuItem, and commands are matched by their text.
      Object src = evt.getSource();
      JMenuItem mi = (JMenuItem)src;
      if (mi.getText().equals("Create Water Surface")){
         createWaterSurface();
      }
   }
   
   /**
    * Returns the name of this object.
    * @return This object's name.
    */
   public String toString() {
      return "GL Si3d Vectors: " + m_title; }
}
