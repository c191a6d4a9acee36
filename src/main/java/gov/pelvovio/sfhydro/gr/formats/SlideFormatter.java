package gov.pelvovio.sfhydro.gr.formats;

import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.ps.PageOfPsGraphs;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * SlideFormatter is used in creating full page slides and prints:
 * light colored frames and text on a black background, wide curve
 * lines, and landscape color PostScript output.
 */
public class SlideFormatter extends PageFormatter {

  public static ImageIcon TREE_ICON =
    new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
                  "/res/GrObject/SlideFormatter.gif");
  
  /**
   * This hides the m_page inherited from PageFormatter. Every method here, including setPage, uses
   * this field.
   */
  protected PageOfGraphs m_page;

  //-------------------------------------------------------
  public SlideFormatter() {
    super();
    setDefaults("gov.pelvovio.sfhydro.gr.formats.WorkingFormatter"); 
  }

  /**
   * Constructor for this formatter
   * @param page = The page to apply this formatter to
   */
  public SlideFormatter(PageOfGraphs page) {
    super();
    setDefaults("gov.pelvovio.sfhydro.gr.formats.WorkingFormatter");
    this.m_page = page;
  }
  
  //-------------------------------------------------------
  public ImageIcon getTreeIcon() {
    return TREE_ICON;
  } // end of public ImageIcon getTreeIcon() {

  //-------------------------------------------------------
  public void setPage(PageOfGraphs page) { this.m_page = page; }
  //-------------------------------------------------------
  public String toString() { return "Slide Formatter";}
  //-------------------------------------------------------
  public PageFormatter getCopy() { return new SlideFormatter(); }
  
  //-------------------------------------------------------
  public void initialize() {
    synchronized (m_page) {
      synchronized (m_page.getGraphList()) {
        // Locks are taken page first, then graph list, then curve lists, the same order as in the
        // other formatters.
        for (Graph graph : (List<Graph>) m_page.getGraphList()) {
          // Markups are removed before the slide style is applied.
          graph.deleteAllMarkups();
          graph.getXAxis().setShowGridLines(true);
          graph.getYAxis().setShowGridLines(true);
          graph.getXAxis().setShowMinorTicks(true);
          graph.getYAxis().setShowMinorTicks(true);
          graph.setShowMainTitle(true);
          //-----
          graph.setProperty("frameColor", "(255,255,200)");
          graph.setProperty("textColor", "(255,255,200)");
          graph.setProperty("topBgColor", "(0,0,0)");
          graph.setProperty("bottomBgColor", "(0,0,0)");
          graph.getXAxis().setProperty("tickColor", "(255,255,200)");
          graph.getYAxis().setProperty("tickColor", "(255,255,200)");
          // These override the calls above, so the slide ends with no grid lines and no minor
          // ticks.
          graph.getXAxis().setShowGridLines(false);
          graph.getYAxis().setShowGridLines(false);
          graph.getXAxis().setShowMinorTicks(false);
          graph.getYAxis().setShowMinorTicks(false);
          List<Curve> curves = graph.getCurves();
          synchronized (curves) {
            for (Curve curve : curves) {
              // Wide curve lines stay readable at slide size.
              curve.setLineWidth(4.0f);
              curve.setProperty("bleach", "0.5");
            }
          }
        }
      }
       // Page-level markups are cleared as well as the graph ones.
       m_page.deleteAllMarkups();
           //----- ps fudging below
           if (m_page.m_psOptions != null) {
             // The output is landscape color with a colored background.
             m_page.m_psOptions.setPsLandscape(true);
             m_page.m_psOptions.setPsFont("Times-BoldItalic");
             m_page.m_psOptions.setPsFontSize(16.0f);
             m_page.m_psOptions.setPsColor(true);
             // new ones
             m_page.m_psOptions.setProperty("psColorBg",  "true");
             m_page.m_psOptions.setProperty("colorBg",  "true");
             m_page.m_psOptions.setPsLineWidth(2.0f);
             m_page.m_psOptions.setPsUniformWidth(true);
             m_page.m_psOptions.setPsSymbolSize(2);
             m_page.setProperty("bgColor", "(0, 0, 0)");
           }
      
         // Runs while the page lock is still held, after every graph has been restyled.
         reformat();
    }
  }

  /**
   * Lays out the graphs again after changes are made
   */
  public void reformat() {
    layoutGraphs();
    // The flag is cleared only after layout finishes.
    m_page.m_bNeedsReformat = false;
  }

  //-------------------------------------------------------
  /**
   * Lays out the graphs, and measues/sizes them, this allows
   *  1-line graphs to fit nicely with x-axis-stuff graphs
   */
  public void layoutGraphs() {
    // PostScript pages go through layoutPsGraphs, which here uses the screen layout.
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
      // Each graph starts with an equal share. An empty show list makes this non-finite, but then
      // neither loop runs.
      float graphHeight = totalHeight / m_page.getShowList().size();
      float graphWidth = m_page.getContentRect().width;
      int i = 0;
      //--- first, we layout each Graph, so that they know
      // their approximate size (based on text sizes), so that the main
      // portion of the Graph is sized to be the same in all Graphs.
      for (Graph graph : showList) {
        // Only the first graph shows x-axis text.
        if (i == 0) {
          graph.setShowXtext(true);
        }
        else {
          graph.setShowXtext(false);
        }
        // This must run before the frame rect is read so the ratios reflect text sizes.
        graph.layoutFrame(); // now the graph knows its size
        Rectangle2D.Double rFrameRect = graph.getFrameRect();
        // Mean frame-to-local ratio, e.g. 0.8 and 0.6 average to 0.7.
        avgXScale += rFrameRect.width /
            (float) graph.getLocalRect().width;
        avgYScale += rFrameRect.height /
            (float) graph.getLocalRect().height;
        i++;
      }
      avgXScale /= showList.size();
      avgYScale /= showList.size();
      //--- second, we go through the list in order again
      // and set the real Graph size
      Iterator<Graph> graphIter = showList.iterator();
      int graphNum = 0;
      while (graphIter.hasNext()) {
        Graph graph = (Graph) graphIter.next();
        Rectangle2D.Double rFrameRect = graph.getFrameRect();
        graph.getLocalRect();
        // A graph whose frame takes less room than average is enlarged, e.g. 0.7/0.6 ≈ 1.17.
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
          h = (int) (graphHeight * graphYScale);
        } // - - -- - last graph:
        else { // last graph, so make it so it fills the page
          // The last graph fills the remaining content area, absorbing earlier truncation.
          w = m_page.getContentRect().width - x;
          h = m_page.getContentRect().height - y;
        }//- end of test - last or not last graph
        // A moving graph keeps its place, but y still advances past it.
        if (graph != m_page.getMovingGraph()) {
          graph.setSize(w, h);
          graph.setXPosition(x);
          graph.setYPosition(y);
        }
        y += h;
        float xTickScale = 1.0f;
        if (h != 0) {
          // Page height over graph height, e.g. 800/200 = 4. A zero size keeps 1.
          xTickScale = (float) m_page.getHeight() / (float) h;
        }
        graph.setXTickScale(xTickScale);
        float yTickScale = 1.0f;
        if (w != 0) {
          yTickScale = (float) m_page.getHeight() / (float) w;
        }
        graph.setYTickScale(yTickScale);
        //------ the following finalizes the relative sizes
        graph.layoutFrame(); // now the graph knows its size
        graphNum++;
      }
    }
  }



  //-------------------------------------------------------
  protected void layoutPsGraphs() {
    // easy at first:
    layoutScreenGraphs();
  }

  
} // end of class
