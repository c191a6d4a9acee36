package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.ps.PsOptions;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import org.w3c.dom.Node;

/**
 * This base class represents a page of graphs. PageOfGraphs are customized in
 * how graphs are sized, drawn, and selected.
 */
public abstract class PageOfGraphs extends GraphicalElement implements Runnable {

	/**
	 * The same name is returned by getXmlElementName().
	 */
	static String XML_ELEMENT_NAME = "page";

	protected PageFormatter m_formatter = null;
	//List of series, all of which have one or more selected elements:
	protected List m_selectedSeriesList = Collections.synchronizedList(new ArrayList());
	//List of all graphs:
	protected List<Graph> m_graphList = Collections.synchronizedList(new ArrayList<Graph>());
	//List of displayed (show attribute=true) graphs:
	protected List<Graph> m_showList = Collections.synchronizedList(new ArrayList<Graph>());
	//List of selected displayed graphs:
	protected List<Graph> m_selectedGraphList = Collections.synchronizedList(new ArrayList<Graph>());
	//List of markup elements on this page:
	protected List<Markup> m_markupList = Collections.synchronizedList(new ArrayList<Markup>());

	//Used for saving file:
	protected List m_commandList = Collections.synchronizedList(new ArrayList());

	protected float[] m_bgColor = { 0f, 0f, 0f };

	//Represents the location and width/height of the page:
	protected Rectangle m_display = new Rectangle(0, 0, 200, 200);
	//Represents the location and width/height of the content area of the page:
	protected Rectangle m_content = new Rectangle(0, 0, 200, 200);
	//Represents the currently selected zoom window (in screen coordinates):
	protected Rectangle m_zoomRect = new Rectangle(0, 0, 0, 0);

	//Thread for drawing this page:
	protected Thread m_thread = new Thread(this);
	protected boolean m_bDrawing = false;

	//Graph currently being moved:
	protected Graph m_movingGraph = null;
	public PsOptions m_psOptions = null;

	protected boolean m_bDebugPointReduction = false; //When true draws show point reduction

	public boolean m_bNeedsReformat = false; //Indicates if the page needs to be reformatted

	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")
	        + "/res/GrObject/PageOfGraphs.gif");

	/**
	 * Constructs an empty PageOfGraphs.
	 */
	public PageOfGraphs() {
		super();

		// PsOptions is added before the formatter, and add() still leaves the formatter first and
		// PsOptions second.
		add(new PsOptions());
		add(new PageFormatter());
		setDefaults("gov.pelvovio.gr.visual.PageOfGraphs");
	}

	/**
	 * Constructs a new PageOfGraphs and copies the information from the
	 * supplied page into it.
	 *
	 * @param p
	 *          PageOfGraphs to copy
	 */
	public PageOfGraphs(PageOfGraphs p) {
		super();

		p.copyInto(this, true);

		// Only the size is copied; the page position stays at 0,0.
		m_display.width = p.getWidth();
		m_display.height = p.getHeight();
		Rectangle r = p.getContentRect();
		m_content.x = r.x;
		m_content.y = r.y;
		m_content.width = r.width;
		m_content.height = r.height;

		List l = p.getCommandList();

		// The source list is locked while it is copied, since it is a synchronized list that other
		// threads may change. Each command string is copied into this page's own list.
		synchronized (l) {
			for (Iterator it = l.iterator(); it.hasNext();) {
				m_commandList.add(new String((String) it.next()));
			}
		}

		// The page lists are rebuilt from the children copied above.
		updateLists();
	}

	/**
	 * Get the properties associated with this page.
	 *
	 * @return GrHashList containing the properties.
	 */
	public GrHashList getProperties() {
		GrHashList props = super.getProperties();

		//Remove this property when displaying in the GUI:
		props.remove("show");

		//Create a drop-down list of classes to choose from:
		String pageFormatterClass = m_formatter.getClass().getName();
		GrProperty prop = new GrProperty(pageFormatterClass, "Formatter");

		JComboBox combo = new JComboBox();
		combo.setEditable(true);

		boolean bFound = false;
		String formatClasses[] = { "gov.pelvovio.gr.visual.PageFormatter",
		        "gov.pelvovio.sfhydro.gr.formats.WorkingFormatter", "gov.pelvovio.sfhydro.gr.formats.ReportFormatter",
		        "gov.pelvovio.sfhydro.gr.formats.VariableSizeFormatter" };

		for (int i = 0; i < formatClasses.length; i++) {
			String formatClass = formatClasses[i];
			combo.addItem(formatClass);

			if (formatClass.equals(pageFormatterClass)) {
				combo.setSelectedIndex(i);
				bFound = true;
			}
		}

		//If the current format class was not on the list, add the class name so
		//that it is the current/selected item in the drop-down list:
		if (!bFound) {
			combo.addItem(pageFormatterClass);
			combo.setSelectedIndex(formatClasses.length);
		}

		prop.component = combo;
		// The formatter choice is not saved with the other properties; the formatter is written as
		// a child of the page.
		prop.save = false;
		props.put("formatter", prop);

		ColorProperty prop2 = new ColorProperty();
		prop2.description = "Background Color";
		prop2.setColor(m_bgColor);
		// The background colour is hidden in the dialog and not saved as a property.
		prop2.display = false; //Don't show in interface
		prop2.save = false;
		props.put("bgColor", prop2);

		return props;
	}

	/**
	 * Load the supplied properties (e.g. from a dialog) into this object.
	 */
	public void setProperties(HashMap map) {
		super.setProperties(map);

		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			Object o = map.get(name);

			if (o instanceof GrProperty) {
				GrProperty prop = (GrProperty) o;

				if (name.equals("formatter")) {
					// The class name is checked against the PageFormatter base class. When no
					// object results, the current formatter stays.
					o = GrController.createObject((String) prop.value, "gov.pelvovio.gr.visual.PageFormatter", null);

					if (o != null) {
						add((PageFormatter) o);
					}
					m_bNeedsRedraw = true;
				}

				if (name.equals("bgColor")) {
					m_bgColor = ((ColorProperty) prop).getColorArray();
				}
			}

			// A "formatter" entry has o replaced by the created object, so it never reaches
			// setProperty().
			if (o instanceof String) {
				setProperty(name, (String) o);
			}
		}

		m_bHasChanged = true;
		notifyObservers();
	}

	/**
	 * Sets a property with the given name and value. This is used for loading
	 * property information from a non-GUI source like a saved file.
	 *
	 * @param name
	 *          Name of the property.
	 * @param value
	 *          Value of the property.
	 */
	public void setProperty(String name, String value) {
		// The parent class handles the shared properties first, then the page-specific names are
		// handled here.
		super.setProperty(name, value);

		if (name.equals("formatter")) {
			Object o = GrController.createObject(value, "gov.pelvovio.gr.visual.PageFormatter", null);

			if (o != null) {
				add((PageFormatter) o);
			}

			m_bNeedsRedraw = true;
		}

		if (name.equals("bgColor")) {
			m_bgColor = ColorProperty.getColorArray(value);
			m_bNeedsRedraw = true;
		}
	}

	/**
	 * Gets the XML element name for this class. This is used for XML
	 * input/output.
	 *
	 * @return The XML element name for this class.
	 */
	public String getXmlElementName() {
		return "page";
	}

	/**
	 * Gets the icon for this object.
	 *
	 * @return ImageIcon to represent this object.
	 */
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	/**
	 * Sets the PageFormatter for this page.
	 *
	 * @param formatter
	 *          PageFormatter used to format the contents of the page.
	 */
	public void setFormatter(PageFormatter formatter) {
		add(formatter);
	}

	/**
	 * Gets the PageFormatter for this page.
	 *
	 * @return PageFormatter used by this page.
	 */
	public PageFormatter getFormatter() {
		return m_formatter;
	}

	/**
	 * Reshape this page. This should be called when the display area changed
	 * sizes.
	 *
	 * @param width
	 *          New width
	 * @param height
	 *          New height
	 */
	public synchronized void reshape(int width, int height) {
		// An unchanged size returns early so the graphs are not laid out again.
		if ((width == m_display.width) && (height == m_display.height)) {
			return;
		}

		m_display.width = width;
		m_display.height = height;
		// The content rectangle is reset to the full display size; any offset of the content is
		// kept.
		m_content.width = width;
		m_content.height = height;

		m_formatter.layoutGraphs();
	}

	/**
	 * Clears all graphs and series from the page.
	 */
	public synchronized void clear() {
		//Remove all children from the page, except the formatter(s):
		ArrayList remove = new ArrayList();
		Iterator it = m_children.iterator();

		while (it.hasNext()) {
			Object o = it.next();

			if (!(o instanceof PageFormatter)) {
				remove.add(o);
			}
		}

		for (it = remove.iterator(); it.hasNext();) {
			remove((GrObject) it.next());
		}

		m_title = "";
		updateLists();
	}

	/**
	 * Removes the object at the given index. Update the lists when complete.
	 *
	 * @param index
	 *          Index of item
	 */
	public synchronized GrObject remove(int index) {
		// The formatter is checked before anything is removed, so its index stays valid and
		// remove() returns null for it.
		if (m_children.get(index) == m_formatter) { //Don't allow formatter to be removed
			return null;
		}

		GrObject g = super.remove(index);
		m_graphList.remove(g);
		updateLists();
		updateSelectedSeriesList();
		m_bNeedsReformat = true;
		return g;
	}

	/**
	 * Remove the specified object from this page and update the lists.
	 *
	 * @param o
	 *          GrObject to remove
	 */
	public synchronized boolean remove(GrObject o) {
		//Don't allow formatter to be removed
		if (o == m_formatter) {
			return false;
		}

		boolean b = super.remove(o);
		m_graphList.remove(o);
		updateLists();
		updateSelectedSeriesList();
		m_bNeedsReformat = true;

		return b;
	}

	/**
	 * Draws this page.
	 */
	public synchronized void draw() {
		// A draw request made while the page is already flagged as drawing is ignored.
		if (m_bDrawing) {
			return;
		}

		start();

		return;
	}

	/**
	 * Gives every curve on this page its own copy of its data series.
	 */
	public synchronized void unshareData() {
		// Every curve receives a full copy of its series, so later edits to one curve's data no
		// longer reach other curves that shared the same series.
		synchronized (m_graphList) {
			Iterator it = m_graphList.iterator();

			while (it.hasNext()) {
				Graph g = (Graph) it.next();
				List l = g.getCurves();

				synchronized (l) {
					Iterator it2 = l.iterator();

					while (it2.hasNext()) {
						Curve c = (Curve) it2.next();
						c.setSeries((XyDataSeries) (c.getSeries().createCopy(true)));
					}
				}
			}
		}
	}

	/**
	 * Draws this page from a separate thread.
	 */
	public abstract void drawFromThread();

	/**
	 * Pan the selected graphs.
	 *
	 * @param x
	 *          X pan amount
	 * @param y
	 *          Y pan amount
	 */
	public synchronized void pan(float x, float y) {
		synchronized (m_selectedGraphList) {
			for (Iterator it = m_selectedGraphList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				g.pan(x, y);
			}
		}
	}

	/**
	 * Zooms into a selected window on the page. Searches through each shown
	 * graph for the first graph that accepts the window and zooms into that
	 * graph.
	 */
	public synchronized void zoomWindow() {
		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				// Only the first shown graph that accepts the window is zoomed.
				if (g.zoomWindow(m_zoomRect)) { //Returns true if included in g
					break;
				}
			}
		}

		// A zero-size window marks the request as used, so a second call finds no window.
		m_zoomRect.width = 0; //Prevents zoomWindow() from getting called twice
		m_zoomRect.height = 0;
	}

	/**
	 * Selects all graphical elements inside the zoom window. If topLink is
	 * true, selection stops after the first graph that yields selected series.
	 *
	 * @param shift
	 *          true for shift-select (adds to the selection)
	 * @param topLink
	 *          true if the page contains tied/linked graphs that only allow
	 *          selection in the top graph
	 * @param selectAllCurves
	 *          passed on to each graph's selectWindow()
	 */
	public synchronized void selectWindow(boolean shift, boolean topLink, boolean selectAllCurves) {
		m_selectedSeriesList.clear();

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				// With topLink set, selection stops at the first shown graph that yields selected
				// series. Later graphs are not visited.
				if ((m_selectedSeriesList.size() != 0) && topLink) {
					break;
				}

				// Each graph gets its own copy of the window, so every graph starts from the same
				// rectangle.
				Rectangle r = new Rectangle(m_zoomRect);
				List l = g.selectWindow(r, shift, topLink, selectAllCurves);

				for (Iterator it2 = l.iterator(); it2.hasNext();) {
					m_selectedSeriesList.add(it2.next());
				}
			}
		} //end synchronize m_showList

		m_zoomRect.width = 0; //Prevents selectWindow() from getting called twice
		m_zoomRect.height = 0;
	}

	/**
	 * Selects the graph at the specified index in m_showList.
	 *
	 * @param index
	 *          Index of graph to be selected.
	 * @param bReset
	 *          If true, deselect other graphs.
	 * @param bSelect
	 *          If bReset is false, or when multiple graphs selected, use this to
	 *          select or deselect the specified graph.
	 */
	public synchronized void selectShowingGraph(int index, boolean bReset, boolean bSelect) {
		if ((index < 0) || (index > m_showList.size())) {
			return;
		}

		synchronized (m_showList) {
			int count = 0;

			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				if (count == index) {
					g.setSelected(bSelect);
				} else {
					if (bReset) {
						g.setSelected(!bSelect);
					}
				}

				count++;
			}
		}

		updateLists();
	}

	/**
	 * Selects the graph at the specified screen position x/y. The graph is
	 * selected only if the user-click was over the graphical 'display' area
	 * (which excludes all axes, text, etc).
	 *
	 * @param x
	 *          X Position of the click.
	 * @param y
	 *          Y Position of the click.
	 * @param bReset
	 *          If true, deselect other graphs.
	 * @param bSelect
	 *          If bReset is false, or when multiple graphs selected, use this to
	 *          select or deselect the specified graph.
	 */
	public synchronized void selectGraph(int x, int y, boolean bReset, boolean bSelect) {
		synchronized (m_graphList) {
			for (Iterator it = m_graphList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				// The click's y is flipped to the bottom-left origin that graphs use. With a
				// height of 200, a click at y=50 is tested at 150.
				if (g.isMouseOver(x, m_display.height - y)) {
					g.setSelected(bSelect);
				} else {
					if (bReset) {
						g.setSelected(!bSelect);
					}
				}
			}
		}

		updateLists();
	}

	/**
	 * Select all graphs.
	 */
	public synchronized void selectAllGraphs() {
		synchronized (m_graphList) {
			for (Iterator it = m_graphList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				g.setSelected(true);
			}
		}

		updateLists();
	}

	/**
	 * Select all graphs currently showing.
	 */
	public synchronized void selectAllShowingGraphs() {
		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				g.setSelected(true);
			}
		}

		updateLists();
	}

	// ***** Graphs ************************************************************

	/**
	 * Moves the graph that is currently being moved using the sidebar.
	 * 
	 * @param dx
	 *          Change in X position.
	 * @param dy
	 *          Change in Y position.
	 */
	public synchronized void moveGraph(int dx, int dy) {
		if (m_movingGraph == null) {
			return;
		}

		m_movingGraph.setXPosition(m_movingGraph.getXPosition() + dx);
		m_movingGraph.setYPosition(m_movingGraph.getYPosition() + dy);

		// A change of y position can break the y ordering of the children, so the graphs are put
		// back in order.
		orderGraphs();
	}

	/**
	 * Sets the opening/closing bracket state for the graph currently moused-over
	 * on the sidebar, if any.
	 * 
	 * @param mx
	 *          Mouse X position.
	 * @param my
	 *          Mouse Y position.
	 * @param bDown
	 *          Bracket direction.
	 * @return true if the sidebar state was just changed.
	 */
	public synchronized boolean setSideBar(int mx, int my, boolean bDown) {
		//Turn off the sidebar for all but the currently moused over graph:
		boolean bChanged = false;
		m_movingGraph = null;

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				Rectangle r = g.getDisplayRect();

				// The sidebar hot zone is the strip of 10 pixels just inside the left edge of the
				// graph's display rectangle. Both edges are excluded.
				if (g.isMouseOver(mx, m_display.height - my) && (mx > r.x) && (mx < r.x + 10)) {
					boolean bUp = g.getShowSideBar();
					boolean bCurrentDown = g.getSideBarDown();

					if (!bUp || (bCurrentDown != bDown)) {
						g.setShowSideBar(true);
						g.setSideBarDown(bDown);

						// The page is laid out again when the bracket was previously down.
						if (bCurrentDown) {
							m_formatter.layoutGraphs();
						}

						bChanged = true;
					}

					// Only a downward bracket makes this graph the one moveGraph() moves. Every
					// call first clears m_movingGraph.
					if (bDown) {
						m_movingGraph = g;
					}
				} else {
					boolean bUp = g.getShowSideBar();
					boolean bCurrentDown = g.getSideBarDown();

					// Graphs outside the hot zone lose their sidebar, and their direction follows
					// bDown.
					if (bUp || (bCurrentDown != bDown)) {
						g.setShowSideBar(false);
						g.setSideBarDown(bDown);
						bChanged = true;
					}
				}
			}
		}

		return bChanged;
	}

	/**
	 * Creates a new graph. This is an abstract function to be implemented in the
	 * used-specific subclass.
	 *
	 * @return New graph
	 */
	protected abstract Graph newGraph();

	protected abstract Graph newGraph(Graph g);

	/**
	 * Delete all markups on this page.
	 */
	public synchronized void deleteAllMarkups() {
		m_markupList.clear();

		// Markups are removed straight from m_children rather than through remove(). This skips
		// the list refresh and reformat flag that remove() sets.
		synchronized (m_children) {
			for (Iterator it = m_children.iterator(); it.hasNext();) {
				GrObject o = (GrObject) it.next();

				if (o instanceof Markup) {
					it.remove();
				}
			}
		}
	}

	// ***** Data ************************************************

	/**
	 * Add data (only if an XyDataSeries) to a graph. The series is added to the
	 * first empty graph or the first graph whose first series has the same
	 * type; otherwise a new graph is added to the page. Lastly the zoom
	 * contents are updated and the graphs are laid out.
	 *
	 * @param al
	 *          List of series to be added
	 */
	public synchronized void addData(List al) {
		ArrayList list = new ArrayList();

		for (Iterator it = al.iterator(); it.hasNext();) {
			Object o = it.next();

			if (!(o instanceof XyDataSeries)) {
				continue;
			}

			XyDataSeries series = (XyDataSeries) o;

			Graph g = null;

			int seriesType = series.getType();

			for (Iterator it2 = m_graphList.iterator(); it2.hasNext();) {
				Graph graph = (Graph) it2.next();
				List k = graph.getCurves();

				synchronized (k) {
					// Emptiness is checked first, so k.get(0) is only reached for graphs that are
					// not empty.
					if (graph.isEmpty()) {
						g = graph;
						break;
					}

					Curve curve = (Curve) k.get(0);
					DataSeries ser = curve.getSeries();

					if (seriesType == ser.getType()) {
						g = graph;
						break;
					}
				}
			}

			if (g == null) {
				g = addNewGraph();
			}

			g.add(series);
		}

		// updateLists() must run before updateZoomContents(), which only looks at m_showList, so
		// any new graph has to be in that list.
		updateLists();
		updateZoomContents();
		m_formatter.layoutGraphs();
	}

	/**
	 * This method inserts the supplied object into the page. Only one
	 * PageFormatter and one PsOptions object are kept.
	 *
	 * @param o
	 *          Object to insert
	 * @return false if the object is already on the page, true otherwise
	 */
	public synchronized boolean add(GrObject o) {
		// A child is never added twice. Identity or equals is decided by the list's contains().
		if (m_children.contains(o)) {
			return false;
		}

		// Graphs and markups are also tracked in their own lists. m_showList and the selection are
		// only rebuilt by updateLists().
		if ((o instanceof GraphicalElement) && !(o instanceof PageOfGraphs)) {
			super.add(o);

			if (o instanceof Graph) {
				m_graphList.add((Graph) o);
			} else if (o instanceof Markup) {
				m_markupList.add((Markup) o);
			}

			m_bNeedsReformat = true;
			return true;
		}

		if (o instanceof DataSeries) {
			ArrayList list = new ArrayList();
			list.add(o);
			addData(list);
			return true;
		}

		if (o instanceof PageFormatter) {
			PageFormatter p = (PageFormatter) o;

			//Remove previous page formatter (if any). Only one should be allowed:
			for (Iterator it = m_children.iterator(); it.hasNext();) {
				Object child = it.next();

				if (child instanceof PageFormatter) {
					it.remove();
				}
			}

			//Add formatter to the top of the list of children:
			super.add(p);
			m_children.remove(p); //Remove from original position
			m_children.add(0, p); //Add at front of list

			// initialize() runs only when the formatter really changes. Re-adding the current
			// formatter just moves it to the front.
			if (m_formatter != p) {
				m_formatter = p;
				p.setPage(this);
				m_formatter.initialize();
			}

			return true;
		}

		if (o instanceof PsOptions) {
			PsOptions psOptions = (PsOptions) o;

			//Remove any previous PsOptions object. Only one should be allowed:
			for (Iterator it = m_children.iterator(); it.hasNext();) {
				Object child = it.next();

				if (child instanceof PsOptions) {
					it.remove();
				}
			}

			super.add(psOptions);
			m_children.remove(psOptions); //Remove from first position

			// The formatter is kept at index 0, so PsOptions lands right after it. In the
			// constructor PsOptions is added before any formatter exists. It goes to index 0, then
			// moves to index 1 when the formatter is put in front of it.
			int index = m_children.indexOf(m_formatter);

			if (index < -1) {
				index = -1;
			}

			m_children.add(index + 1, psOptions);

			m_psOptions = psOptions;

			return true;
		}

		super.add(o);
		return true;
	}

	/**
	 * Reads the page information from a DOM document.
	 *
	 * @param e
	 *          Document to load graph information from.
	 * @param l
	 *          The list of GrObjects
	 * @param m
	 *          Map of ids and GrObjects
	 */
	public synchronized void readFromDOM(Node e, Map m, List l) {
		super.readFromDOM(e, m, l);

		updateLists();
		updateZoomContents();
		m_formatter.layoutGraphs();
	}

	/**
	 * This is used when SAXLoad is being used to read an XML file. After SAX has
	 * finished loading the file this routine has to be called to perform the
	 * final setups.
	 *
	 * @param m
	 *          Map of objects in the file
	 */
	public synchronized void finishSAXInput(Map m) {
		finishSAXForChildren(m);

		//Must be called after reading a new page
		updateLists();

		//Make sure that data is in bounds:
		updateZoomContents();
		m_formatter.layoutGraphs();
	}

	/**
	 * This routine creates and adds a new graph. This method is used when the
	 * user is adding a new graph to the page beyond what the formatter sets up.
	 *
	 * @return the new graph that was created and added.
	 */
	public synchronized Graph addNewGraph() {
		Graph g = newGraph();
		Graph main = null;

		// The first graph on the page shows the X text. Each later graph is given the first
		// graph's X zoom.
		if (m_graphList.size() == 0) {
			g.setShowXtext(true);
		} else {
			//By default set the new graph's zoom to the first graph's zoom:
			main = (Graph) m_graphList.get(0);
			Zoom zoom = main.getXZoom();
			g.setXZoom(zoom);
		}

		add(g);
		return g;
	}

	/**
	 * Hides the selected graphs.
	 */
	public synchronized void hideGraph() {
		synchronized (m_selectedGraphList) {
			for (Iterator it = m_selectedGraphList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				// A window of negative size with shift off is passed before hiding the graph.
				g.selectWindow(new Rectangle(-1, -1, -1, -1), false, false, true);
				// Series of a graph being hidden are dropped from the page-wide selection.
				// updateLists() will also deselect the graph itself.
				m_selectedSeriesList.clear();
				g.setShow(false);
			}
		}

		updateLists();
		m_bNeedsReformat = true;
	}

	/**
	 * Delete the selected graphs.
	 */
	public synchronized void deleteSelectedGraphs() {
		// remove() calls updateLists(), which rebuilds m_selectedGraphList. Iterating a snapshot
		// avoids changing the list while looping over it.
		List al = new ArrayList(m_selectedGraphList);

		for (Iterator it = al.iterator(); it.hasNext();) {
			Graph g = (Graph) it.next();
			remove(g);
		}

		m_bNeedsReformat = true;
	}

	/**
	 * Show an additional graph.
	 */
	public synchronized void showMoreGraphs() {
		// Only one hidden graph is shown per call, the first one in child order.
		synchronized (m_graphList) {
			for (Iterator it = m_graphList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				if (!g.getShow()) {
					g.setShow(true);
					break;
				}
			}
		}

		updateLists();
		m_bNeedsReformat = true;
	}

	/**
	 * Put graphs for this page into correct order by Y position. This needs to
	 * be called when a graph's y position changes.
	 */
	public synchronized void orderGraphs() {
		int lastY = Integer.MIN_VALUE;
		int lastIndex = 0;

		// The index is advanced by hand so a graph can be moved while scanning. Only shown graphs
		// take part; hidden graphs and other children keep their slots.
		for (int i = 0; i < m_children.size();) {
			GrObject o = (GrObject) m_children.get(i);

			if (o instanceof Graph) {
				Graph g = (Graph) o;
				int y = g.getYPosition();

				if (g.getShow()) {
					// An out-of-order graph is inserted at the slot of the previous shown graph,
					// which puts it just ahead of that graph. Scanning resumes right after it, so
					// the displaced graph is compared again. For example, shown y positions 10,
					// 30, 20 become 10, 20, 30.
					if (y < lastY) { //Out of order, reorder:
						m_children.remove(i);
						m_children.add(lastIndex, g);
						lastY = y;
						i = lastIndex + 1;
					} else {
						lastY = y;
						lastIndex = i;
						i++;
					}
				} else {
					i++;
				}
			} else {
				i++;
			}
		}

		updateLists();
		m_bNeedsReformat = true;
	}

	/**
	 * Returns the string designated for this page.
	 */
	public String toString() {
		return "Page of Graphs: " + m_title;
	}

	/**
	 * Starts this page drawing.
	 */
	public void start() {
		//Only flags the page as drawing; the thread is not started here:
		m_bDrawing = true;
	}

	/**
	 * Run the page drawing.
	 */
	public synchronized void run() {
		drawFromThread();
		m_bDrawing = false;
	}

	/**
	 * Stop the currently drawing page.
	 */
	public void stopDrawing() {
		m_bDrawing = false;
	}

	/**
	 * Updates the m_graphList, m_showList, and m_selectedGraphList objects.
	 * Should be called whenever any graph adds or removes elements, or whenever
	 * the whole page is replaced. Graphs that are not showing are deselected. If
	 * no showing graph is selected, the first showing graph is selected.
	 */
	public synchronized void updateLists() {
		// The three lists are always locked in this order: graphs, then shown, then selected.
		// Other code that holds more than one of them must take them in the same order, or two
		// threads can deadlock.
		synchronized (m_graphList) {
			synchronized (m_showList) {
				synchronized (m_selectedGraphList) {
					m_graphList.clear();

					// m_graphList is rebuilt from the children, so graph order follows child
					// order, which orderGraphs() controls.
					for (Enumeration en = children(); en.hasMoreElements();) {
						GrObject o = (GrObject) en.nextElement();

						if (o instanceof Graph) {
							m_graphList.add((Graph) o);
						}
					}

					m_showList.clear();
					m_selectedGraphList.clear();

					for (Iterator it = m_graphList.iterator(); it.hasNext();) {
						Graph g = (Graph) it.next();

						if (g.getShow()) {
							m_showList.add(g);

							if (g.getSelected()) {
								m_selectedGraphList.add(g);
							}
						} else {
							g.setSelected(false);
						}
					}

					//Select a graph if none are currently selected:
					if (m_selectedGraphList.size() == 0) {
						Graph g = null;

						if (m_showList.size() != 0) {
							g = (Graph) m_showList.get(0);
						}

						if (g != null) {
							g.setSelected(true);
							m_selectedGraphList.add(g);
						}
					}
				} //end synchronized (m_selectedGraphList)
			} //end synchronized (m_showList)
		} //end synchronized (m_graphList)
	}

	/**
	 * Fill the m_selectedSeriesList object with all selected curves. This list is
	 * a list of all series selected page-wide.
	 */
	public synchronized void updateSelectedSeriesList() {
		// Only shown curves of shown graphs count, and only when their series has at least one
		// selected element.
		m_selectedSeriesList.clear();

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) { //iterate over graphs
				Graph g = (Graph) it.next();
				List l = g.getCurves();

				synchronized (l) {
					for (Iterator it2 = l.iterator(); it2.hasNext();) { //iterate over curves
						Curve c = (Curve) it2.next();

						if (c.getShow()) { //if series is showing,
							DataSeries s = c.getSeries();

							if (s.getNumSelected() > 0) { //if series has any selected elements,
								m_selectedSeriesList.add(s); //add series to list
							}
						}
					}
				} //end synchronized (l)
			}
		} //end synchronized (m_showList)
	}

	/**
	 * Get the minimum value in the dataseries of the selected axis (X or Y).
	 *
	 * @param axis
	 *          Selected axis (0=X, 1=Y)
	 */
	public synchronized float getMin(int axis) {
		// With no shown graphs this returns positive infinity.
		float min = Float.POSITIVE_INFINITY;

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				float gmin = g.getMin(axis);

				if (gmin < min) {
					min = gmin;
				}
			}
		}

		return min;
	}

	/**
	 * Get the maximum value in the dataseries of the selected axis (X or Y).
	 *
	 * @param axis
	 *          Selected axis (0=X, 1=Y)
	 */
	public synchronized float getMax(int axis) {
		// With no shown graphs this returns negative infinity.
		float max = Float.NEGATIVE_INFINITY;

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				float gmax = g.getMax(axis);

				if (gmax > max) {
					max = gmax;
				}
			}
		}

		return max;
	}

	/**
	 * This routine computes the maximum amount of content that can be in each of
	 * the zooms of the graphs on the page. This limit will be set as the
	 * contentMin and Max of the zoom. Note: The content limits are the maximum
	 * possible content of the zoom - in reality the content max and min will be
	 * set by the user.
	 */
	public synchronized void updateZoomContents() {
		ArrayList checkedZooms = new ArrayList(); //list of checked zooms
		Graph g = null;
		int axis = 0;

		synchronized (m_showList) {
			// Each pass through the loop handles one axis. On axis 0 it takes the next graph and
			// checks its X zoom. On axis 1 it checks the same graph's Y zoom. The "|| axis == 1"
			// keeps the loop alive for the last graph's Y zoom after the iterator runs out. An
			// empty show list skips the loop, so no content limits are touched.
			for (Iterator it = m_showList.iterator(); (it.hasNext()) || (axis == 1);) {
				Zoom zoom = null;

				if (axis == 0) {
					g = (Graph) it.next();
					zoom = g.getXZoom();
				} else {
					zoom = g.getYZoom();
				}

				boolean checked = false;

				// Zooms are compared by identity. Tied graphs share one Zoom object, so its limits
				// are computed once from every shown graph that uses it.
				for (Iterator itt = checkedZooms.iterator(); itt.hasNext();) {
					Zoom z = (Zoom) itt.next();

					if (zoom == z) {
						checked = true; //selected zoom present in list
					}
				}

				if (!checked) { //if current zoom not in list
					float min = Float.POSITIVE_INFINITY;
					float max = Float.NEGATIVE_INFINITY;

					for (Iterator it2 = m_showList.iterator(); it2.hasNext();) { //for each graph on page
						Graph gr = (Graph) it2.next();
						Zoom z = null;

						if (axis == 0) {
							z = gr.getXZoom();
						} else {
							z = gr.getYZoom();
						}

						if (zoom == z) { //if zoom matches current zoom
							Point2D.Float bounds = gr.getBounds(axis);
							min = Math.min(min, bounds.x);
							max = Math.max(max, bounds.y);
						}
					} //end graph iteration

					//Pad the limits by 2% of the range on each side:
					float scale = (max - min) * 0.02f;
					zoom.setContentLimits(min - scale, max + scale);
					checkedZooms.add(zoom); //add current zoom to list of checked zooms
				}

				if (axis == 0) {
					axis = 1;
				} else {
					axis = 0;
				}
			} //end graph iteration
		} //end synchronized (m_showList)
	}

	/**
	 * Returns the displayed graph nearest to the mouse position (x, y). x and y
	 * are in pixels and 0,0 is the top left of this window.
	 *
	 * @param x
	 *          X mouse position.
	 * @param y
	 *          Y mouse position.
	 * @return Displayed graph nearest to mouse position.
	 */
	public Graph getNearestChild(int x, int y) {
		Point2D.Float p = new Point2D.Float(0f, 0f);
		Graph g = null;

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				g = (Graph) it.next();

				if (g.isMouseOver(x, m_display.height - y)) {
					return g;
				}
			}
		}

		return null;
	}

	/**
	 * Calculates the point in the dataseries nearest to the mouse position. x
	 * and y are in pixels and 0,0 is the top left of this window.
	 *
	 * @param x
	 *          X mouse position.
	 * @param y
	 *          Y mouse position.
	 * @return Nearest point on page.
	 */
	public Point2D.Float getNearestPoint(int x, int y) {
		Point2D.Float p = new Point2D.Float(0f, 0f);

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				// The first shown graph under the mouse decides the result. If none is under it,
				// (0, 0) is returned.
				if (g.isMouseOver(x, m_display.height - y)) {
					p = g.getNearestPoint(x, m_display.height - y);
					break;
				}
			}
		}

		return p;
	}

	/**
	 * Calculates the curve nearest to the mouse position. x and y are in pixels
	 * and 0,0 is the top left of this window.
	 *
	 * @param x
	 *          X mouse position.
	 * @param y
	 *          Y mouse position.
	 * @return Nearest curve on page.
	 */
	public Curve getNearestCurve(int x, int y) {
		Curve curve = null;

		synchronized (m_showList) {
			for (Iterator it = m_showList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				// Returns null when no shown graph is under the mouse.
				if (g.isMouseOver(x, m_display.height - y)) {
					curve = g.getNearestCurve();
					break;
				}
			}
		}

		return curve;
	}

	/**
	 * Converts the screen rectangle supplied (assumed to lie within the
	 * coordinates of a graph) to user (data) coordinates.
	 *
	 * @param r
	 *          Rectangle to convert
	 * @param g
	 *          Graph to which the screen rectangle belongs
	 * @return Converted Rectangle2D.Float containing user coordinates.
	 */
	public Rectangle2D.Float screenToUser(Rectangle r, Graph g) {
		if (g == null) {
			return null;
		}

		if (!m_children.contains(g)) {
			return null;
		}

		if (!g.getShow()) {
			return null;
		}

		// The caller's rectangle is changed in place. Its y is flipped from a top-left screen
		// origin to a bottom-left origin. For example, with a display height of 200, y=50 and
		// height=20 become y=130.
		r.y = m_display.height - (r.y + r.height);

		Rectangle2D.Float f = null;
		f = g.screenToUser(r);

		return f;
	}

	/**
	 * Is the specified user space rectangle inside or partially inside the range
	 * of the selected series?
	 *
	 * @param r
	 *          Selected region in screen coordinates
	 * @param bWithinRect
	 *          true if selected point within the rectangle, false if selected
	 *          point overlaps the rectangle
	 * @return True if rectangle r in user coordinates is contained or overlaps
	 *         selected points.
	 */
	public boolean containsSelectedPoint(Rectangle r, boolean bWithinRect) {
		if (m_selectedSeriesList.size() == 0) {
			return false;
		}

		//Find user rectangle:
		Rectangle2D.Float rf = screenToUser(r, (Graph) m_selectedGraphList.get(0));
		// Index 0 holds x and index 1 holds y, matching the axis numbering in getMin() and
		// getMax().
		float[] low = new float[2];
		float[] high = new float[2];
		low[0] = rf.x;
		low[1] = rf.y;
		high[0] = rf.x + rf.width;
		high[1] = rf.y + rf.height;

		synchronized (m_selectedSeriesList) {
			for (Iterator it = m_selectedSeriesList.iterator(); it.hasNext();) {
				DataSeries s = (DataSeries) it.next();

				if (s.containsSelectedPoint(low, high, bWithinRect)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns a new list with the x zooms of the supplied graphs (only one
	 * zoom per set of tied graphs).
	 * 
	 * @param al
	 *          List of graphs
	 * @return List of distinct x zooms.
	 */
	public List getXZooms(List al) {
		List tied = new ArrayList();

		synchronized (al) {
			for (Iterator it = al.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				boolean bExists = false;

				// Zooms are compared by identity, so tied graphs that share a Zoom yield one
				// entry. The order follows the first graph that uses each zoom.
				for (Iterator it2 = tied.iterator(); it2.hasNext();) {
					Zoom zoom = (Zoom) it2.next();

					if (zoom == g.getXZoom()) {
						bExists = true;
					}
				}

				if (!bExists) {
					tied.add(g.getXZoom());
				}
			}
		}

		return tied;
	}

	/**
	 * Get the x zooms currently associated with a selected graph (only returns
	 * one zoom per set).
	 * 
	 * @return List of selected x zooms.
	 */
	public List getSelectedXZooms() {
		// The list is locked while it is read, since it is a synchronized list that other threads
		// change.
		return getXZooms(m_selectedGraphList);
	}

	/**
	 * Returns a new list with the x zooms of all graphs on this page (only one
	 * zoom per set).
	 * 
	 * @return List of zooms.
	 */
	public List getAllXZooms() {
		return getXZooms(m_graphList);
	}

	/**
	 * Returns a new list with the y zooms of the supplied graphs (only one
	 * zoom per set of tied graphs).
	 * 
	 * @param al
	 *          List of graphs
	 * @return List of distinct y zooms.
	 */
	public List getYZooms(List al) {
		List tied = new ArrayList();

		synchronized (al) {
			for (Iterator it = al.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();

				boolean bExists = false;

				for (Iterator it2 = tied.iterator(); it2.hasNext();) {
					Zoom zoom = (Zoom) it2.next();

					if (zoom == g.getYZoom()) {
						bExists = true;
					}
				}

				if (!bExists) {
					tied.add(g.getYZoom());
				}
			}
		}

		return tied;
	}

	/**
	 * Get the y zooms currently associated with a selected graph (only returns
	 * one zoom per set).
	 * 
	 * @return List of selected y zooms.
	 */
	public List getSelectedYZooms() {
		return getYZooms(m_selectedGraphList);
	}

	/**
	 * Get the list of data series that have selected points on this page.
	 * 
	 * @return List of selected data series.
	 */
	public List getSelectedSeriesList() {
		// These getters return the live synchronized lists, not copies. Callers that iterate them
		// must lock the list, and updateLists() may rebuild them at any time.
		return m_selectedSeriesList;
	}

	/**
	 * Returns a new list with the y zooms of all graphs on this page (only one
	 * zoom per set).
	 * 
	 * @return List of zooms.
	 */
	public List getAllYZooms() {
		return getYZooms(m_graphList);
	}

	/**
	 * Get the list of selected graphs on this page.
	 * 
	 * @return List of selected graphs.
	 */
	public List getSelectedGraphs() {
		return m_selectedGraphList;
	}

	/**
	 * Get the list of displayed graphs on this page.
	 * 
	 * @return List of showing graphs.
	 */
	public List getShowList() {
		return m_showList;
	}

	/**
	 * Get the list of graphs on this page.
	 * 
	 * @return List of graphs on this page.
	 */
	public List getGraphList() {
		return m_graphList;
	}

	/**
	 * Get the width of the current page.
	 * 
	 * @return Width of page in pixels.
	 */
	public int getWidth() {
		return m_display.width;
	}

	/**
	 * Get the height of the current page.
	 * 
	 * @return Height of page in pixels.
	 */
	public int getHeight() {
		return m_display.height;
	}

	/**
	 * Get the rectangle containing the contents (excluding margins, etc) of this
	 * page.
	 * 
	 * @return Rectangle bounding the contents of this page.
	 */
	public Rectangle getContentRect() {
		return m_content;
	}

	/**
	 * Set the mouse coordinates for the selected/zoom window.
	 *
	 * @param x1
	 *          X start position of window.
	 * @param y1
	 *          Y start position of window.
	 * @param x2
	 *          X end position of window.
	 * @param y2
	 *          Y end position of window.
	 */
	public synchronized void setZoomWindow(int x1, int y1, int x2, int y2) {
		//Set X rectangle bounds:
		if (x2 > x1) {
			m_zoomRect.x = x1;
			m_zoomRect.width = x2 - x1;
		} else {
			m_zoomRect.x = x2;
			m_zoomRect.width = x1 - x2;
		}

		//Set Y rectangle bounds (0,0 is in bottom-left of window):
		y1 = m_display.height - y1;
		y2 = m_display.height - y2;

		if (y2 > y1) {
			m_zoomRect.y = y1;
			m_zoomRect.height = y2 - y1;
		} else {
			m_zoomRect.y = y2;
			m_zoomRect.height = y1 - y2;
		}
	}

	/**
	 * If true, each shown Curve draws the result of its point reduction
	 * algorithm; useful for debugging point reduction behavior.
	 *
	 * @return If true, draw the point reduction algorithm results.
	 */
	public boolean getDebugPointReduction() {
		return m_bDebugPointReduction;
	}

	/**
	 * If true, each shown Curve draws the result of its point reduction
	 * algorithm; useful for debugging point reduction behavior.
	 *
	 * @param bShow
	 *          If true, draw the point reduction algorithm results.
	 */
	public void setDebugPointReduction(boolean bShow) {
		// An unchanged setting returns at once, so the curves are not visited.
		if (bShow == m_bDebugPointReduction) {
			return;
		}

		m_bDebugPointReduction = bShow;

		synchronized (m_graphList) {
			for (Iterator it = m_graphList.iterator(); it.hasNext();) {
				Graph g = (Graph) it.next();
				List list = g.getCurves();

				synchronized (list) {
					for (Iterator it2 = list.iterator(); it2.hasNext();) {
						Curve c = (Curve) it2.next();
						c.setDebugPointReduction(m_bDebugPointReduction);
					}
				}
			}
		}

		return;
	}

	/**
	 * Called when a GraphicalElement wants to inform the GUI of a change.
	 *
	 * @param o
	 *          GraphicalElement that has changed
	 * @param ossArg
	 *          Optional argument. Unused
	 */
	public synchronized void update(GrObject o, Object ossArg) {
		// A change in PsOptions is passed down to every curve through the page setting.
		if (o instanceof PsOptions) {
			setDebugPointReduction(((PsOptions) o).m_bDebugPointReduction);
		}

		if (o instanceof GraphicalElement) {
			GraphicalElement e = (GraphicalElement) o;

			if (e.getNeedsRedraw()) {
				m_bNeedsRedraw = true;
			}
		}

		m_bHasChanged = true;
		notifyObservers();
	}

	/**
	 * Get the graph currently being moved using the sidebar, if any.
	 * 
	 * @return Graph currently being moved using the sidebar
	 */
	public Graph getMovingGraph() {
		return m_movingGraph;
	}

	/**
	 * Get the command list for this page. Used when saving a file.
	 * 
	 * @return The list of commands.
	 */
	public List getCommandList() {
		return m_commandList;
	}

	/**
	 * Sets the command list for this page.
	 * 
	 * @param commandList
	 *          The list of commands.
	 */
	public void setCommandList(List commandList) {
		m_commandList = commandList;
	}

	/**
	 * Get the title of this page.
	 * 
	 * @return The title of this page.
	 */
	public String getTitle() {
		return m_title;
	}

	/**
	 * Set the title of this page.
	 * 
	 * @param title
	 *          The title of this page.
	 */
	public void setTitle(String title) {
		m_title = title;
	}

	/**
	 * Returns true if this page is being drawn.
	 * 
	 * @return If true, the page is being drawn.
	 */
	public boolean getDrawing() {
		return m_bDrawing;
	}

	/**
	 * Sets if the page is currently drawing.
	 * 
	 * @param bDrawing
	 *          If true, page is being drawn.
	 */
	public void setDrawing(boolean bDrawing) {
		m_bDrawing = bDrawing;
	}

}
