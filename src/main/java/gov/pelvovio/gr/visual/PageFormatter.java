package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.visual.ps.PageOfPsGraphs;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

/** 
 *  Class to supply page formatting for PageOfGraphs/PageOfScreenGraphs/PageOfPsGraphs.  
 *  Rather than another inheritance chain, this type of class can be used to give
 *  OOP page formatting without higher page classes knowing about page formatter
 *  subclasses.
 * 
 *  When needed, the page only has to call layoutGraphs() to do its page 
 *  formatting, and the page formatting is done by the concrete class.
 *  If someone wanted another type of page formatting, build a
 *  separate class!
 */
public class PageFormatter extends GrObject {
	/** The page whose graphs are formatted. */
	protected PageOfGraphs m_page;

	/** tree icon */
	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")+"/res/GrObject/PageFormatter.gif");

	/** Default constructor **/
	public PageFormatter() {}
	
	/** Constructor with the page to format **/
	public PageFormatter(PageOfGraphs page) {
		m_page = page;	
	}
	
	/** 
	 * Return the tree icon. 
	 * @return tree icon.
	 */
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}
		
	/** set a link to the page we are working for. */
	public void setPage(PageOfGraphs page) {
		m_page = page;	
	}
	
	public String toString() {
		return "Page Formatter";
	}

	/** Get a new formatter, so a page can have its own copy. */
	public PageFormatter getCopy() {
		// The copy has no page, so setPage must be called before initialize or reformat, which
		// lock m_page and throw NullPointerException on null. A subclass that does not override
		// this copies as a plain PageFormatter.
		return new PageFormatter();
	}

	/** Reset markups and axis settings of all graphs, then reformat. */
	public void initialize() {
		// The page is locked before the graph list, the same order layoutGraphs uses with the show
		// list.
		synchronized (m_page) {
			m_page.deleteAllMarkups();
			List graphs = m_page.getGraphList();
			synchronized (graphs) {
				Iterator it = graphs.iterator();
				while (it.hasNext()) {
					Graph graph = (Graph)it.next();
					graph.deleteAllMarkups();
					graph.getXAxis().setShowGridLines(true);
					graph.getYAxis().setShowGridLines(true);
					graph.getXAxis().setShowMinorTicks(true);
					graph.getYAxis().setShowMinorTicks(true);
					graph.setShowMainTitle(true);
				}
			}
		}
		
		// This runs after the locks are released; layoutGraphs takes the page lock again.
		reformat();
	}
	
	/** 
	 * Reformat the graphs in the desired style before drawing.
	 * Simple concrete subclasses may put all the code here.
	 * More complicated ones will call other methods in the subclass
	 * to do the work of fitting the page contents and graphs.
	 */
	public void reformat() {
		layoutGraphs();
		// The flag is cleared only after layout returns, so if layout throws the page still needs
		// a reformat.
		m_page.m_bNeedsReformat = false;
	}
	
	/** 
	 *  Lay out all the graphs on a page. 
	 *  This makes every graph fill out the space allocated to it while
	 *  preserving relative grid line spacing.
	 *  Puts x axis text only on the first graph.
	 *  A graph that is being moved keeps its position and size.
	 */
	public void layoutGraphs() {
		synchronized (m_page) {
			if (m_page instanceof PageOfPsGraphs) {
				layoutPsGraphs();
			} else {
				layoutScreenGraphs();
			}
		}
	}

	/** Lay out the graphs on a screen page. */
	protected void layoutScreenGraphs() {
		float sumXTickScale = 0;
		float sumYTickScale = 0;
		int xPosition = 0;
		int yPosition = 0;
		List graphs = m_page.getShowList();
		synchronized (graphs) {
			// Graphs are stacked vertically: each gets an equal share of the height and the full
			// width. An empty show list gives an infinite share, but no loop runs, so nothing is
			// laid out.
			float averageYSize = (float)m_page.getContentRect().height / m_page.getShowList().size();
			float averageXSize = m_page.getContentRect().width;
			Iterator it = graphs.iterator();
			Graph graph;
			
			Rectangle2D.Double rect;
			// sum the frame to graph size ratios
			int count = 0;
			while (it.hasNext()) {
				graph = (Graph)it.next();
				// The x text setting is made before layoutFrame so that the frame ratio below
				// accounts for it.
				if (count == 0) {
					graph.setShowXtext(true);
				} else {
					graph.setShowXtext(false);
				}
				graph.layoutFrame();
				rect = graph.getFrameRect();
				// This is the ratio of frame size to whole graph size; a graph of zero size makes
				// it infinite or NaN and spoils the average.
				sumXTickScale += rect.width / (float)graph.getLocalRect().width;
				sumYTickScale += rect.height / (float)graph.getLocalRect().height;
		    	count++;
			}	
			
			float averageXTickScale = sumXTickScale / graphs.size();
			float averageYTickScale = sumYTickScale / graphs.size();

			// try to change all graphs to look alike and fit in the space allocated
			it = graphs.iterator();
			while (it.hasNext()) {
				graph = (Graph)it.next();
				rect = graph.getFrameRect();
				graph.getLocalRect();

				// A graph whose frame fills less of it than average gets more room. Example:
				// ratios 0.8 and 0.9 average 0.85, so the first graph scales by 0.85/0.8=1.0625,
				// turning 200 pixels into 212.
				float xTickScale = averageXTickScale / (float)(rect.width / graph.getLocalRect().width);
				float yTickScale = averageYTickScale / (float)(rect.height / graph.getLocalRect().height);
			
				int width;
				int height;
				// The last graph takes whatever height is left, so integer truncation never leaves
				// a gap; xPosition stays 0, so it gets the full width.
				if (it.hasNext()) {
					width = (int)(averageXSize * xTickScale);
					height = (int)(averageYSize * yTickScale);
				} else {
					// the last graph fills out the remaining space
					width = m_page.getContentRect().width - xPosition;
					height = m_page.getContentRect().height - yPosition;
				}
				// A graph being moved keeps its size and place, but yPosition still advances so
				// the graphs after it keep their slots.
				if (graph != m_page.getMovingGraph()) {
				    graph.setSize(width, height);
		 		    graph.setXPosition(xPosition);
					graph.setYPosition(yPosition);
				}
				yPosition += height;
				   
				float xTicks = 1.0F;
				// The guard keeps a scale of 1 for a zero size instead of an infinite one.
				// Example: page height 600 and graph height 200 give 3.
				if (height != 0) {
					xTicks = (float)m_page.getHeight()/height;
				}
				graph.setXTickScale(xTicks);
					
				float yTicks = 1.0F;
				if (width != 0) {
					yTicks = (float)m_page.getHeight()/width;
				}
				graph.setYTickScale(yTicks);
		
				// The graph is laid out again so the frame uses the new size and tick scales.
				graph.layoutFrame();
		 	}
		}
	}

	/** Lay out the graphs on a PostScript page.  
	 *  This version is the same as the screen version.
	 */
	protected void layoutPsGraphs() {
		layoutScreenGraphs();
	}
}
