package gov.pelvovio.sfhydro.gr.formats;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.ps.PageOfPsGraphs;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

//-------------------------------------------------------

public class VariableSizeFormatter extends PageFormatter {

  public static ImageIcon TREE_ICON =
    new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
                  "/res/GrObject/VariableSizeFormatter.gif");
  
  protected PageOfGraphs m_page;
  /**
   * Holds the percent of total height for each graph, in show-list order. It starts with one entry
   * of 20.
   */
  List m_sizeValues  = new ArrayList();
  /**
   * Kept between 1 and 50; values outside that range are reset to 1.
   */
  protected int m_numVals=1;
  //-------------------------------------------------------
  public VariableSizeFormatter() {
    super();
    setDefaults("gov.pelvovio.sfhydro.gr.formats.VariableSizeFormatter");
    m_sizeValues.add(new Float(20.0f));
  }

  /**
   * Constructor for this formatter
   * @param page = The page to apply this formatter to
   */
  public VariableSizeFormatter(PageOfGraphs page) {
    super();
    setDefaults("gov.pelvovio.sfhydro.gr.formats.VariableSizeFormatter");
    this.m_page = page;
    m_sizeValues.add(new Float(20.0f));
  }
  
  //-------------------------------------------------------
  public ImageIcon getTreeIcon() {
    return TREE_ICON;
  } // end of public ImageIcon getTreeIcon() {

  //-------------------------------------------------------
  public void setPage(PageOfGraphs page) { this.m_page = page; }
  //-------------------------------------------------------
  public String toString() { return "Variable Size Formatter";}
  //-------------------------------------------------------
  public PageFormatter getCopy() { return new VariableSizeFormatter(); }

  //*******************************************************
  
  /**
   * Over-ride to add the number of values and the
   * percent size of each graph to the properties
   */
  public GrHashList getProperties() {
    GrHashList props = super.getProperties();
    GrProperty numVals = new GrProperty(new Integer(m_numVals), "Number of Values");
    props.put("numVals", numVals);
    
    int i=0;
    // Keys are size0, size1 and so on, one for each stored size.
    for (Float nextSize:(List<Float>)m_sizeValues) {
      GrProperty sizeVal = new GrProperty(nextSize, "Pct. Size of Graph " + i);
      props.put("size"+i, sizeVal);
      i++;
    }
    // Missing sizes up to numVals appear as 0 with save off.
    while (i<m_numVals) {
      GrProperty sizeVal = new GrProperty(new Float(0f), "Pct. Size of Graph " + i);
      sizeVal.save = false;
      props.put("size"+i, sizeVal);

      i++;
    }
    return props;
  }

  /**
   * Over-ride to read the number of values and the
   * percent size of each graph from the properties
   */
  public void setProperties(HashMap t) {
    super.setProperties(t);
    // HashMap order is unspecified, so a sizeN entry handled after numVals is not trimmed by it.
    Iterator i=t.keySet().iterator();
    while (i.hasNext()) {
      String key = (String)i.next();
      Object val = t.get(key);
      if (val instanceof GrProperty) {
        GrProperty pVal=(GrProperty)val;
        if (key.equals("numVals")) {
          // numVals must hold an Integer here, and size keys must hold a Float, or the cast throws
          // ClassCastException.
          m_numVals=((Integer)pVal.value).intValue();
          if (m_numVals<1 || m_numVals>50) {
            m_numVals=1;
          }
          // now trim the arrays:
          while (m_sizeValues.size()>m_numVals) {
            m_sizeValues.remove(m_sizeValues.size()-1);
          }
        }
        
        if (key.startsWith("size")) {
          // "size12" gives index 12. Any other suffix after "size" throws NumberFormatException.
          int fIndex = Integer.parseInt(key.substring(4));
          setSizeAtValue(fIndex, (Float) pVal.value);
        }

      }
      if (val instanceof String) {
        // Plain String values go through setProperty, which parses them.
        setProperty(key, (String)val);
      }
    }
  }

  /**
   * Method to set a single property of this GrObject by name
   * @param propName = user understandable name of the property
   * @param propValue = the new value of the property
   */
  public void setProperty (String propName, String propValue) {
    super.setProperty(propName, propValue);
    if (propName.equals("numVals") ) {
      // The text is parsed as a float and truncated, so "3.7" gives 3.
      m_numVals=(int)Float.parseFloat(propValue);
      if (m_numVals<1 || m_numVals>50) {
        m_numVals=1;
      }
      // now trim the array:
      while (m_sizeValues.size()>m_numVals) {
        m_sizeValues.remove(m_sizeValues.size()-1);
      }
    }
    if (propName.startsWith("size")) {
        int fIndex = Integer.parseInt(propName.substring(4));
        // new Float(String) throws NumberFormatException on text that is not a number.
        setSizeAtValue(fIndex, new Float(propValue));
   }
  }

  //-------------------------------------------------------
  public void setSizeAtValue(int index, Float size) {
    // An existing index is replaced in place.
    boolean bPut=false;
    for (int i=0; i<m_sizeValues.size(); i++) {
      if (i==index) {
        m_sizeValues.remove(i);
        m_sizeValues.add(i, size);
        bPut=true;
        break;
      }
    }
    if (bPut==false) {
      // Otherwise the list is padded with zeros up to the index, so [20] with index 3 becomes [20,
      // 0, 0, size]. A negative index makes add throw IndexOutOfBoundsException.
      while (m_sizeValues.size()<index) {
        m_sizeValues.add(new Float(0.0));
      }
      m_sizeValues.add(index, size);
    }
  }
  
  //-------------------------------------------------------
  public void initialize() {
    // only the layout is redone here
    reformat();
  }
  
  //-------------------------------------------------------
  /**
   * Lays out the graphs again after changes are made
   */
  public void reformat() {
    layoutGraphs();
    m_page.m_bNeedsReformat = false;
  }

  //-------------------------------------------------------
  /**
   * Lays out the graphs, and measues/sizes them, this allows
   *  1-line graphs to fit nicely with x-axis-stuff graphs
   */
  public void layoutGraphs() {
    if (m_page instanceof PageOfPsGraphs) {
      layoutPsGraphs();
    }
    else {
      layoutScreenGraphs();
    }
  }

  //-------------------------------------------------------
  /**
   * Arranges the graphs so there are y-intervals
   * between them, and dynamicaly resizes them, and makese
   * the horozontal grid lines match up.
   * <p>
   * To do so, it must lay out the graphs first, so the they
   * know their size and can dynamicaly lay out the text in
   * the graph properly...
   */
  protected void layoutScreenGraphs() {
    // first layout so graphs measure and set sizes
    float avgXScale = 0;
    float avgYScale = 0;
    int x = 0;
    int y = 0;
    List<Graph> showList = m_page.getShowList();
    synchronized (showList) {
      float totalHeight = m_page.getContentRect().height;
      float graphHeight = totalHeight / m_page.getShowList().size();
      float graphWidth = m_page.getContentRect().width;
      //--- first, we layout each Graph, so that they know
      // their approximate size (based on text sizes), so that the main
      // portion of the Graph is sized to be the same in all Graphs.
      for (Graph graph : showList) {
        // Unlike the other formatters, this layout leaves x-axis text visibility as it is.
        graph.layoutFrame(); // now the graph knows its size
        Rectangle2D.Double rFrameRect = graph.getFrameRect();
        avgXScale += rFrameRect.width /
            (float) graph.getLocalRect().width;
        avgYScale += rFrameRect.height /
            (float) graph.getLocalRect().height;
      }
      avgXScale /= showList.size();
      avgYScale /= showList.size();
      //--- second, we go through the list in order again
      // and set the real Graph size
      Iterator<Graph> graphIter = showList.iterator();
      Iterator sizeValIter = m_sizeValues.iterator();
      int graphNum = 0;
      // Tracks the percent of height not yet assigned.
      float yPosPct=100;  // we will divide up the height in pct
      while (graphIter.hasNext()) {
        Graph graph = (Graph) graphIter.next();
        // A graph with no stored size takes all that remains. With sizes [20] and three graphs,
        // the second graph gets 80.
        float nextSizePct=yPosPct;  // start at 100 go down
        if (sizeValIter.hasNext()) {
          nextSizePct = ((Float)sizeValIter.next()).floatValue();
          yPosPct-=nextSizePct;
          // Clamped so that once the shares pass 100, later graphs get 0 rather than a negative
          // share.
          if (yPosPct<0) {
            yPosPct=0;
          }
        }
        Rectangle2D.Double rFrameRect = graph.getFrameRect();
        graph.getLocalRect();
        float graphXScale = avgXScale /
            (float) (rFrameRect.width / graph.getLocalRect().width);
        float graphYScale = avgYScale /
            (float) (rFrameRect.height / graph.getLocalRect().height);
        int marginA = 0;
        int marginB = 0;
        int w;
        int h;
        if (graphIter.hasNext()) { // not the last graph, its easy:
          w = (int) (graphWidth * graphXScale);
          // For example, 25 percent of 600 is 150, which is then scaled so the frames line up.
          h = (int) (((nextSizePct / 100.f) * (float)totalHeight) * graphYScale);
        } // - - -- - last graph:
        else { // last graph, so make it so it fills the page
          w = m_page.getContentRect().width - x;
          // The last graph takes what is left. If earlier shares pass 100 percent, this goes below
          // zero.
          h = (int) (totalHeight - y);
        }//- end of test - last or not last graph
        if (graph != m_page.getMovingGraph()) {
          graph.setSize(w, h);
          graph.setXPosition(x);
          graph.setYPosition(y);
        }
        // y advances even for a moving graph, so the graphs below keep their slots.
        y += h;
        float xTickScale = 1.0f;
        if (h != 0) {
          xTickScale = (float) m_page.getHeight() / (float) h;
        }
        graph.setXTickScale(xTickScale);
        float yTickScale = 1.0f;
        if (w != 0) {
          yTickScale = (float) m_page.getHeight() / (float) w;
        }
        graph.setYTickScale(yTickScale);

        // The graph is laid out again for its new size, as PageFormatter does.
        graph.layoutFrame();
        rFrameRect = graph.getFrameRect();
        // Screen frames are fractions of the graph; PostScript frames are points.
        double fullWidth = m_page instanceof PageOfPsGraphs ? graph.getLocalRect().width : 1.0;
        double fullHeight = m_page instanceof PageOfPsGraphs ? graph.getLocalRect().height : 1.0;
        // With no y-axis title or text, the frame is widened to run from 0.01 to 0.995.
        if (graph.getYAxis().getShowTitle()==false &&
            graph.getYAxis().getShowText()==false) {
          rFrameRect.x = .01*fullWidth;
          rFrameRect.width = fullWidth-rFrameRect.x-.005*fullWidth;
        }
        // Without a main title, the frame height is stretched so y plus height reaches 0.995.
        if (graph.getShowMainTitle()==false) {
          rFrameRect.height = fullHeight-rFrameRect.y-.005*fullHeight;
        }
        graph.setFrameRect(rFrameRect);

        graphNum++;
      }
    }
  }



  //-------------------------------------------------------
  protected void layoutPsGraphs() {
    // easy at first:
    layoutScreenGraphs();
  }

    
  //*******************************************************
  
  
  
} // end of class
