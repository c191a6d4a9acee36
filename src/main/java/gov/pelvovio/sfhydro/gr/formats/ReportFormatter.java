/*
 * Lays out a page of stacked graphs in a plain report style for screen or PostScript. initialize
 * strips grid lines, minor ticks and main titles, fills in empty axis titles, resets page markups
 * and PostScript options, and then calls reformat. reformat labels each shown graph with a letter
 * and calls layoutGraphs. The screen layout sizes graphs in two passes so that their plot frames
 * match. The PostScript layout stacks fixed-size graphs and then shrinks them to fit a 495 by 650
 * area. Locks are taken in the order page, then graph or show list, then curve list.
 */
package gov.pelvovio.sfhydro.gr.formats;

import gov.pelvovio.gr.data.TimeSeries;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.TextMarkup;
import gov.pelvovio.gr.visual.ps.PageOfPsGraphs;
import gov.pelvovio.gr.visual.ps.PsCurve;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

public class ReportFormatter extends PageFormatter {
  /**
   * The icon path is built from the grhome system property; if that property is unset, string
   * concatenation puts the text "null" in front of the path.
   */
  static public ImageIcon TREE_ICON =
      new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
                    "/res/GrObject/ReportFormatter.gif");

  //-------------------------------------------------------
  public ReportFormatter() {
    // The default constructor loads defaults but leaves the page unset, so a page must be supplied
    // before initialize or reformat; synchronizing on a null page throws NullPointerException.
    setDefaults("gov.pelvovio.sfhydro.gr.formats.ReportFormatter");
  }
  //-------------------------------------------------------

  public ReportFormatter(PageOfGraphs page) {
    // This constructor sets the page but does not call setDefaults.
    m_page = page;
  }
  
  //-------------------------------------------------------
  public String toString() { return "Report Formatter";}
  //-------------------------------------------------------
  public ImageIcon getTreeIcon() { return TREE_ICON;}
  //-------------------------------------------------------
  public PageFormatter getCopy() {
    // The copy is built with the default constructor, so it has defaults but no page.
    return new ReportFormatter();
  }
  //-------------------------------------------------------
  public void initialize() {
    // Holding the page lock keeps the graph edits, markup reset and reformat together as one step
    // for other code that also locks the page.
    synchronized (m_page) {
      char mark = (char) ('A' + m_page.getShowList().size() - 1);
      List<Graph> graphs = m_page.getGraphList();
      synchronized (graphs) {
        Iterator gi = graphs.iterator();
        Graph graph = null;
        int i = 0;
        while (gi.hasNext()) {
          graph = (Graph) gi.next();
          graph.getXAxis().setShowGridLines(false);
          graph.getYAxis().setShowGridLines(false);
          graph.getXAxis().setShowMinorTicks(false);
          graph.getYAxis().setShowMinorTicks(false);
          graph.setShowMainTitle(false);
          //----- special initialization for this formatter:
          if (graph.getYAxis().getTitle().trim().length() == 0) {
            graph.getYAxis().setTitle(graph.getTitle().toUpperCase());
          }
          graph.getXAxis().setShowTitle(true);
          String xTitle = "DAYS FROM JANUARY 1";
          // Only the graph at index 0 adds the reference year, and only when its first curve holds
          // a TimeSeries, for example "DAYS FROM JANUARY 1, 1998".
          if (i == 0) { // only the first graph gets the reference year
            List<Curve> curves = graph.getCurves();
            synchronized (curves) {
              if (curves.size() > 0) {
                XyDataSeries xys = ((Curve) curves.get(0)).getSeries();
                if (xys instanceof TimeSeries) {
                  TimeSeries ts = (TimeSeries) xys;
                  xTitle += ", " + ts.getReferenceYear();
                }
              }
            }
          } //-- end of test if this is the first graph
          // An X title the user has already set is kept; the default is used only when the title
          // is blank.
          if (graph.getXAxis().getTitle().trim().length() == 0) {
            graph.getXAxis().setTitle(xTitle);
          }
          //----- end special initialization
          i++;
        }
      }
      m_page.deleteAllMarkups();
      m_page.setTitle("");
      // PostScript defaults apply only to pages that carry PostScript options: portrait, 8 point
      // bold font, monochrome, thin uniform lines.
      if (m_page.m_psOptions != null) {
        //----- set default PostScript options
        m_page.m_psOptions.setPsLandscape(false);
        m_page.m_psOptions.setPsFont("Helvetica-Bold");
        m_page.m_psOptions.setPsFontSize(8.0f);
        m_page.m_psOptions.setPsColor(false);
        m_page.m_psOptions.setPsLineWidth(0.5f);
        m_page.m_psOptions.setPsUniformWidth(true);
      }
      // Observers are notified only after reformat, so they see the finished layout.
      reformat();
      m_page.notifyObservers();
    } //--- end of synch on page
  }

  //#######################################################
  //    initialization - so that properties
  //      can be set and provide default setup
  //    reformatting - after changes are made to plots
  
    //-------------------------------------------------------
  public void reformat() {
    synchronized (m_page) {
      // The letter starts at the count of shown graphs; with 3 graphs it starts at 'C' and goes C,
      // B, A down the list.
      char mark = (char) ('A' + m_page.getShowList().size() - 1);
      List<Graph> graphs = m_page.getShowList();
      synchronized (graphs) {
        Iterator<Graph> gi = graphs.iterator();
        Graph graph = null;
        while (gi.hasNext()) {
          graph = (Graph) gi.next();
          graph.getYAxis().setShowTitle(true);
          // On PostScript pages every curve is cast to PsCurve and given a 0.2 resolution.
          if (m_page instanceof PageOfPsGraphs) {
            //--- set higher resolution on curves:
            List<PsCurve> curves = graph.getCurves();
            synchronized (curves) {
              for (PsCurve curve : curves) {
                curve.setResolution(0.2f);
              }
            }
          } //----- end postscript setup
          // Each reformat adds a new letter markup, so old markups are deleted first or the
          // letters would pile up.
          graph.deleteAllMarkups();
          // label each graph with a letter, counting down to 'A'
          if (m_page.getShowList().size() > 1) {
            TextMarkup tm = new TextMarkup();
            tm.setText("" + mark);
            tm.setPsFont("Helvetica-BoldOblique");
            tm.setPsFontSize(8.0f);
            tm.x = 0;
            tm.y = 1.0f;
            tm.xPointOffset = 2;
            tm.yPointOffset = -8;
            tm.xScreenOffset = 4;
            tm.yScreenOffset = -12;
            tm.setCoordinateLevels(2, 2);
            tm.setUserChangeable(false);
            graph.add(tm);
            mark--;
          }
        } // end of loop on all graphs
      }
      layoutGraphs();
      // The flag is cleared only after layout finishes.
      m_page.m_bNeedsReformat = false;
    }
  }
  
  //-------------------------------------------------------

  protected void layoutScreenGraphs() {
    float avgXScale = 0;
    float avgYScale = 0;
    int x = 0;
    int y = 0;
    List<Graph> showList = m_page.getShowList();
    synchronized (showList) {
      float totalHeight = m_page.getContentRect().height;
      // Each graph first gets an equal share of the content height; with an empty show list the
      // float divisions give non-finite values, but neither loop runs.
      float graphHeight = totalHeight / m_page.getShowList().size();
      float graphWidth = m_page.getContentRect().width;
      int i = 0;
      //--- first, we layout each Graph, so that they know
      // their approximate size (based on text sizes), so that the main
      // portion of the Graph is sized to be the same in all Graphs.
      for (Graph graph : showList) {
        // Only the first graph shows X axis text, so the others measure smaller frames in the
        // first pass.
        if (i == 0) {
          graph.setShowXtext(true);
        }
        else {
          graph.setShowXtext(false);
        }
        graph.layoutFrame(); // now the graph knows its size
        Rectangle2D.Double rFrameRect = graph.getFrameRect();
        avgXScale += rFrameRect.width /
            (float) graph.getLocalRect().width;
        avgYScale += rFrameRect.height /
            (float) graph.getLocalRect().height;
        i++;
      }
      // The averages are the mean fraction of each graph's area taken by its plot frame.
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
        // A graph whose frame fills less than the average is enlarged: with an average of 0.7 and
        // a ratio of 0.8, the scale is 0.875, so a 200 pixel share becomes 175.
        float graphXScale = avgXScale /
            (float) (rFrameRect.width / graph.getLocalRect().width);
        float graphYScale = avgYScale /
            (float) (rFrameRect.height / graph.getLocalRect().height);
        int marginA = 0;
        int marginB = 0;
        int w;
        int h;
        // The last graph takes whatever width and height remain, which absorbs rounding and
        // scaling differences so the stack fills the content area.
        if (graphIter.hasNext()) { // not the last graph, its easy:
          w = (int) (graphWidth * graphXScale);
          h = (int) (graphHeight * graphYScale);
        } // - - -- - last graph:
        else { // last graph, so make it so it fills the page
          w = m_page.getContentRect().width - x;
          h = m_page.getContentRect().height - y;
        }//- end of test - last or not last graph
        // The graph being dragged keeps its size and position, but y still advances by h, so the
        // graphs below it are placed as though it had been sized.
        if (graph != m_page.getMovingGraph()) {
          graph.setSize(w, h);
          graph.setXPosition(x);
          graph.setYPosition(y);
        }
        y += h;
        float xTickScale = 1.0f;
        if (h != 0) {
          // Both tick scales divide the page height, the X one by the graph height and the Y one
          // by the graph width; a zero size leaves the scale at 1.
          xTickScale = (float) m_page.getHeight() / (float) h;
        }
        graph.setXTickScale(xTickScale);
        float yTickScale = 1.0f;
        if (w != 0) {
          yTickScale = (float) m_page.getHeight() / (float) w;
        }
        graph.setYTickScale(yTickScale);
        //---- the following finalizes the relative sizes
        graph.layoutFrame(); // now the graph knows its size
        graphNum++;
      }
    }
  }
  
   //-------------------------------------------------------
  protected void layoutPsGraphs() {
    int x = 0;
    int y = 0;
    List<Graph> showList = m_page.getShowList();
    Rectangle tempRect = m_page.getContentRect();
    //------ this forces it to new position/size
   tempRect.x = 60;
   tempRect.y = 72;
    tempRect.width = 0;
    tempRect.height = 0;
    float yScaleHeight= 430;
    float xScaleHeight= 115;
    synchronized (showList) {
      int i = 0;
      for (Graph graph : showList) {
        if (i == 0) {
          graph.setShowXtext(true);
        }
        else {
          graph.setShowXtext(false);
        }
        Rectangle2D.Double rFrameRect = graph.getFrameRect();
        int bottomMargin = 0;
        int topMargin = 0;
        // Every PostScript graph is 495 points wide with a 430 by 115 point frame.
        int w = 495;
        int labelHeight = 8; // space below the frame
        if (graph.getXAxis().getShowText()) {
          labelHeight += 10; // tick marks
          if (graph.getXAxis().getShowTitle()) {
            labelHeight += 25; // title
          }
        }
        // For a graph that shows X text and an X title, labelHeight is 8 + 10 + 25 = 43, so h =
        // 115 + 43 + 8 = 166; with the X text hidden it is 8, so h = 131.
        int h = (int) (xScaleHeight + labelHeight + 8);
        graph.setSize(w, h);
        graph.setXPosition(x);
        graph.setYPosition(y);
        rFrameRect.x = 50.f;
        // The frame's y offset follows the label space, so graphs with hidden X text have their
        // frames placed higher.
        rFrameRect.y = labelHeight - 10;
        rFrameRect.width = yScaleHeight;
        rFrameRect.height = xScaleHeight;
        graph.setFrameRect(rFrameRect);
        y += h;
        tempRect.height += h;
        tempRect.width = w;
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
        i++;
      } //------------ end of loop on all graphs
    }
    // shrinkToFit must run after the loop, because it reads the stacked height from the content
    // rectangle.
    shrinkToFit();
  }

 //-------------------------------------------------------
  public void shrinkToFit() {
    int pageWidth = 495;
    int pageHeight = 650;
    float y = 0;
    List<Graph> showList = m_page.getShowList();
    Rectangle tempRect = m_page.getContentRect();
    // Stacks shorter than 650 points are left unchanged, and so is the content rectangle.
    if (tempRect.height < pageHeight) { // no shrinking needed
      return;
    }
    synchronized (showList) {
      // The excess height is split evenly: an 800 point stack of 4 graphs gives fDiff = 200 -
      // 162.5 = 37.5, and each graph and frame loses that much, with truncation to int.
      float fDiff = (float) tempRect.height / showList.size() - (float)pageHeight /
          showList.size();
      int i = 1;
      for (Graph graph : showList) {
        Rectangle2D.Double rFrameRect = graph.getFrameRect();
        rFrameRect.height -= fDiff;
        graph.setHeight((int) (graph.getHeight() - fDiff));
        graph.setFrameRect(rFrameRect);
        graph.setYPosition((int) y);
        y += graph.getHeight();
        i++;
      }
    }
    // The content rectangle is set to the target size only when shrinking happened.
    tempRect.width = pageWidth;
    tempRect.height = pageHeight;

  }

  
} // end of class
