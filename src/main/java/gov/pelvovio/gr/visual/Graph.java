package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

/**
 * Graph class that manipulates the contents of the graphs that appear on the
 * screen.
 */
public abstract class Graph extends GraphicalElement {

	// relevant for the graphs

	/**
	 * All the curves for this graph.
	 */
	protected List m_curves = Collections.synchronizedList(new ArrayList());

	/**
	 * All the selected series for this graph.
	 */
	protected List m_selectedSeriesList = Collections.synchronizedList(new ArrayList());

	/**
	 * All the markups, which are also in m_children.
	 */
	protected List m_markupList = Collections.synchronizedList(new ArrayList());

	protected boolean m_bShowXtext = false;

	/**
	 * should we display the side bar information
	 */
	protected boolean m_bShowSideBar = false;

	/**
	 * if m_bShowSideBar is true, then should we draw it at the bottom?
	 */
	protected boolean m_bSideBarDown = false;

	/**
	 * Scaling factor for the tick lengths
	 */
	protected float m_xTickScale = 1.0f;

	/**
	 * Scaling factor for the tick lengths
	 */
	protected float m_yTickScale = 1.0f;

	protected Axis m_yAxis;

	protected Axis m_xAxis;

	public Zoom m_xZoom;

	protected Zoom m_yZoom = new Zoom();

	// colors

	protected float[] m_frameColor = { 1, 1, 0 };

	protected float[] m_textColor = { 1, 0.5f, 1 };

	protected float[] m_topBgColor = { 0, 0, 0 };

	protected float[] m_bottomBgColor = { 0, 0, .4f };

	// 
	// transient data values
	// 

	/**
	 * will be appropriately drawn at drawing time.
	 */
	protected boolean m_bSelected = false;

	/**
	 * When cutting or copying, whether you want items outside the display area
	 * as well. Default is true. Best set individually for each XyGraph. You
	 * should initialize this if you want it to be false by default.
	 */
	protected boolean m_bDrawDeletedOutside = true;

	/**
	 * use rapid drawing, even if it is ugly
	 */
	protected boolean m_bQuickDraw = false;

	/**
	 * This is the rectangle, relative to the parent component (PlotWindow).
	 */
	protected Rectangle m_local = new Rectangle(0, 0, 1, 1);

	/**
	 * This is the display of the first page, relative to the display rectangle.
	 * The graph might actually be on a page that is further down, but it should
	 * be easier to deal with pixels. This rectangle needs to be updated whenever
	 * something is changed on the graph, the bigger the graph, the more work
	 * this is.
	 */
	protected Rectangle m_display = new Rectangle(0, 0, 1, 1);

	/**
	 * This is the actual viewable area on the graph, relative to the display
	 * rectangle (0-1).
	 */
	protected Rectangle2D.Double m_frame = new Rectangle2D.Double(.08f, .10f, .9f, .8f);

	/**
	 * reference of the last curve found nearest by getNearestPoint
	 */
	protected Curve m_nearestCurve = null;

	/**
	 * Built from a system property when the class loads. If the property is unset, the path begins
	 * with "null".
	 */
	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/Graph.gif");

	// constructors

	/**
	 * Create Empty graph (no series)
	 */
	public Graph() {
		// setDefaults runs only for the no-argument constructor.
		this(new Zoom());
		setDefaults("gov.pelvovio.gr.visual.Graph");
	}

	/**
	 * create graph with the given x zoom
	 */
	public Graph(Zoom xZoom) {
		// newXAxis and newYAxis run during construction, before any subclass field initializers
		// have run.
		m_xAxis = newXAxis();
		m_yAxis = newYAxis();
		// super.add bypasses this class's add, which would look for an axis to replace.
		super.add(m_xAxis);
		super.add(m_yAxis);

		// Needs the axes created above. m_yZoom already holds its field initializer. The "Empty"
		// title lets the first curve added replace it.
		setXZoom(xZoom);

		// temporarily set the title to empty
		m_title = "Empty";

	}

	/**
	 * Copy constructor: copies the given graph into this one, including its
	 * axes and display settings.
	 */
	public Graph(Graph original) {
		// copyInto runs first; the fields set after it override whatever it copied. The getters
		// return new rectangles, so the copy does not share them with the original.
		original.copyInto(this, true);
		m_xTickScale = original.getXTickScale();
		m_yTickScale = original.getYTickScale();
		m_bQuickDraw = original.getQuickDraw();
		copyAxes(original);
		m_bSelected = original.getSelected();
		m_bShow = original.getShow();
		m_display = original.getDisplayRect();
		m_local = original.getLocalRect();
		m_frame = original.getFrameRect();
	}

	// / start by handling the Container methods for the graph

	/**
	 * Overwrite the usual Container add so we can handle the axes and
	 * auto-scaling.
	 */
	@Override
	public boolean add(GrObject curve) {
		boolean bAdded = false;
		// remove effigy wrappers
		while (curve instanceof ObjectEffigy) {
			// Effigies may be nested, so unwrapping repeats until the real object is reached.
			curve = ((ObjectEffigy) curve).getSubject();
		}
		if (curve instanceof PageOfGraphs) {
			return false;
		}
		int i;
		// An axis is never added twice for the same dimension. An existing one is replaced in
		// place, so m_children keeps its order. An axis whose dimension is neither 0 nor 1 is
		// added but not stored in m_xAxis or m_yAxis.
		if (curve instanceof Axis) {
			// add the magic effigy code again
			curve = GraphicalElement.appropriateVersionOf(this, curve);
			// see if we've not already added this axis
			i = ((Axis) curve).getDimension();
			// dimension 0 is the x axis, dimension 1 the y axis
			if (i == 0) {
				m_xAxis = (Axis) curve;
			} else if (i == 1) {
				m_yAxis = (Axis) curve;
			}
			boolean bReplaced = false;
			String s = curve.getClass().getName();
			ListIterator li = m_children.listIterator();
			while (li.hasNext()) {
				GrObject o = (GrObject) li.next();
				if ((o instanceof Axis) && ((Axis) o).getDimension() == i) {
					// don't add a new one, replace the old one instead
					bReplaced = true;

					li.set(curve); // put it into the list at the right SAX spot
					// now set up the opposing zoom stuff
					m_xAxis.setOpposingZoom(m_yAxis.getZoom());
					// After a replacement the axes must be relinked to each other's zooms, and
					// m_xZoom and m_yZoom must follow the new axes. Otherwise panning and
					// getCoords would act on the old zooms.
					m_yAxis.setOpposingZoom(m_xAxis.getZoom());
					m_xAxis.update();
					m_yAxis.update();
					m_xZoom = m_xAxis.getZoom();
					m_yZoom = m_yAxis.getZoom();

					// A replaced axis gets its observer here. bAdded stays false, so the method
					// returns false for a replacement.
					curve.addObserver(this);
					break;
				}
			} // end loop through m_children

			// might have been an axis that was not already there
			if (!bReplaced) {
				// might be a while before we draw any axes, we need to
				// readjust the scale when we do
				super.add(curve);
				bAdded = true;
			}
		} else {
			// add a curve or markup, etc. -
			// check if should set title
			if (curve instanceof Curve || curve instanceof XyDataSeries) {
				// only the first curve sets the title
				boolean bFirst = true;
				// Only Curve children count. A graph whose title is still "" or "Empty" takes the
				// title of the first curve or series added.
				for (ListIterator li = m_children.listIterator(); li.hasNext();) {
					GrObject o = (GrObject) li.next();
					if (o instanceof Curve) {
						// already added a curve
						bFirst = false;
						break;
					}
				}
				if (bFirst) {
					if (m_title.equals("") || m_title.equals("Empty")) {
						if (curve instanceof Curve) {
							m_title = ((Curve) curve).getTitle();
						}
						if (curve instanceof XyDataSeries) {
							m_title = ((XyDataSeries) curve).getTitle();
						}
					}
				}
			}
			if (curve instanceof GraphicalElement) {
				super.add(curve);
				bAdded = true;
				if (curve instanceof Curve) {
					m_curves.add((Curve) curve);
				}
				if (curve instanceof Markup) {
					m_markupList.add((Markup) curve);
				}
			} else if (curve instanceof XyDataSeries) {
				// but make a new curve to add it to
				Curve newCurve = newCurve((XyDataSeries) curve);
				// set the color and line style for this, based on its order in
				// the List.
				newCurve.setColor(m_curves.size());
				// The style index is the number of curves before this one, so the third series
				// added gets color and pattern 2.
				newCurve.setLinePattern(m_curves.size());
				super.add(newCurve);
				bAdded = true;
				m_curves.add(newCurve);
				// in this case need to autoscale the axes
				m_xZoom.autoScale(10);
				m_yZoom.autoScale(6);
				m_xAxis.update();
				m_yAxis.update();
			}
		}
		if (bAdded) {
			// For an XyDataSeries the observer goes on the series passed in, not on the wrapping
			// curve.
			curve.addObserver(this);
		}
		return bAdded;
	}

	/**
	 * Remove all of the graphical elements from this graph (does not remove
	 * axes).
	 */
	public void clear() {
		// collect the non-axis elements first, so m_children is not modified
		// while iterating over it
		ArrayList al = new ArrayList();
		// Children are gathered first so that remove can change m_children without breaking this
		// iteration.
		for (Iterator i = m_children.iterator(); i.hasNext();) {
			Object ob = i.next();
			if (!(ob instanceof Axis)) {
				al.add(ob);
			}
		}
		for (Iterator i = al.iterator(); i.hasNext();) {
			GrObject ob = (GrObject) i.next();
			remove(ob);
		}
	}

	/**
	 * Overwrite the usual Container remove so that axes are never removed.
	 */
	@Override
	public GrObject remove(int i) {
		// The axis test must come before super.remove; once removed, an axis could not be put
		// back.
		if (!(m_children.get(i) instanceof Axis)) {
			GrObject o = super.remove(i);
			if (o instanceof Curve) {
				m_curves.remove((Curve) o);
			}
			if (o instanceof Markup) {
				m_markupList.remove((Markup) o);
			}
			return o;
		} else {
			// don't remove axes
			return null;
		}
	}

	/**
	 * Overwrite the usual Container remove so we can handle the deleting of
	 * axes. Axes are un-deletable.
	 */
	@Override
	public boolean remove(GrObject o) {
		if (!(o instanceof Axis)) {
			if (o instanceof Curve) {
				m_curves.remove((Curve) o);
			}
			if (o instanceof Markup) {
				m_markupList.remove((Markup) o);
			}
			return super.remove(o);
		} else {
			// don't remove axes
			return false;
		}
	}

	@Override
	public void readFromDOM(Node node, Map properties, List objectHeirarchy) {
		// Reading the DOM may have replaced the axes, so the zoom fields and opposing zooms are
		// resynchronised afterwards.
		super.readFromDOM(node, properties, objectHeirarchy);

		// Initialize opposing zooms
		m_xAxis.setOpposingZoom(m_yAxis.getZoom());
		m_yAxis.setOpposingZoom(m_xAxis.getZoom());
		m_xAxis.update();
		m_yAxis.update();
		m_xZoom = m_xAxis.getZoom();
		m_yZoom = m_yAxis.getZoom();
	}

	@Override
	public void finishSAXInput(Map properties) {
		// Same resynchronisation as readFromDOM, for input read through SAX.
		finishSAXForChildren(properties);

		// run finishSAX hack to initialize zooms
		m_xAxis.setOpposingZoom(m_yAxis.getZoom());
		m_yAxis.setOpposingZoom(m_xAxis.getZoom());
		m_xAxis.update();
		m_yAxis.update();
		m_xZoom = m_xAxis.getZoom();
		m_yZoom = m_yAxis.getZoom();
	}

	@Override
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	/**
	 * If the X or Y axis has changed, take over its zoom and update the axes.
	 * Propagates the redraw and change flags to the observers.
	 */
	@Override
	public void update(GrObject o, Object arg) {
		// The order matters here. Take the changed axis's zoom first, then pass it to the other
		// axis as its opposing zoom.
		if (o == m_xAxis) {
			//update to zoom
			m_xZoom = m_xAxis.getZoom();
			// update axis
			m_yAxis.setOpposingZoom(m_xZoom);
			m_xAxis.update();
		}
		if (o == m_yAxis) {
			//update to zoom
			m_yZoom = m_yAxis.getZoom();
			// update axis
			m_xAxis.setOpposingZoom(m_yZoom);
			m_yAxis.update();
		}
		//propagate need to redraw
		if (o instanceof GraphicalElement) {
			// A redraw is propagated only when this graph is shown. The changed flag and the
			// notification are always sent.
			if (((GraphicalElement) o).getNeedsRedraw() && m_bShow) {
				m_bNeedsRedraw = true;
			}
		}
		//propagate that we have changed
		m_bHasChanged = true;
		notifyObservers();
	}

	/**
	 * Creates a new uninitialized X axis GrObject.
	 */
	protected abstract Axis newXAxis();

	/**
	 * Creates a new uninitialized Y axis GrObject.
	 */
	protected abstract Axis newYAxis();

	/**
	 * Creates and initializes a new blank curve GrObject.
	 */
	protected abstract Curve newCurve();

	/**
	 * Given a data series, insert it into a curve, linked to this graph.
	 */
	protected abstract Curve newCurve(XyDataSeries seriesToGraph);

	/**
	 * Used by copy constructor, for creating a copy of a curve.
	 */
	protected abstract Curve newCurve(Curve source);

	/**
	 * Copy the properties into new axes for a new graph (does not add them as
	 * children).
	 */
	protected abstract void copyAxes(Graph source);

	/**
	 * Draws the background of the graph; does nothing by default.
	 */
	protected void drawBackground() {
	}

	/**
	 * Override this method in your application, to do the actual frame-drawing.
	 */
	protected abstract void drawFrame();

	/**
	 * gets called only when one of the XyGraph components is drawn, should be
	 * applying the clipping to the graph
	 */
	protected void setupClipping() {
	}

	/**
	 * set the clipping back to null
	 */
	protected void disableClipping() {
	}

	/**
	 * draw the selection rectangle for the graph if this is selected.
	 */
	private void drawAsSelected() {
	}

	/**
	 * Get the properties of the graph - add on anything new.
	 */
	@Override
	public GrHashList getProperties() {

		GrHashList gph = super.getProperties();

		gph.put("showXtext", new GrProperty(new Boolean(m_bShowXtext), "Show X Labels"));

		//color properties
		ColorProperty pFrame = new ColorProperty();
		pFrame.description = "Frame Color";
		pFrame.setColor(m_frameColor);
		pFrame.display = false;
		pFrame.save = false;
		gph.put("frameColor", pFrame);

		ColorProperty pText = new ColorProperty();
		pText.description = "Text Color";
		pText.setColor(m_textColor);
		pText.display = false;
		pText.save = false;
		gph.put("textColor", pText);

		ColorProperty pTopBg = new ColorProperty();
		pTopBg.description = "Top Background Color";
		pTopBg.setColor(m_topBgColor);
		pTopBg.display = false;
		pTopBg.save = false;
		gph.put("topBgColor", pTopBg);

		ColorProperty pBottomBg = new ColorProperty();
		pBottomBg.description = "Bottom Background Color";
		pBottomBg.setColor(m_bottomBgColor);
		pBottomBg.display = false;
		pBottomBg.save = false;
		gph.put("bottomBgColor", pBottomBg);

		return gph;
	}

	/**
	 * Set the properties of the graph - add on anything new.
	 */
	@Override
	public void setProperties(HashMap hProperties) {
		String sKey;
		Object oValue;

		super.setProperties(hProperties);

		// set generic parameters
		for (Iterator hi = hProperties.keySet().iterator(); hi.hasNext();) {
			// get the property from the list
			sKey = (String) hi.next();
			// The value under these color keys must be a ColorProperty, or the casts below throw
			// ClassCastException.
			Object obj = hProperties.get(sKey);
			//
			// Interpret different formats of properties
			//
			if (obj instanceof GrProperty) {
				// property contains name, defaultValue, value, etc.
				GrProperty property = (GrProperty) obj;
				oValue = property.value;
				if (sKey.equals("showXtext")) {
					m_bShowXtext = ((Boolean) oValue).booleanValue();
				}

				// ColorProperty has a getColorArray() method
				if (sKey.equals("frameColor"))
					m_frameColor = ((ColorProperty) property).getColorArray();
				if (sKey.equals("textColor"))
					m_textColor = ((ColorProperty) property).getColorArray();
				if (sKey.equals("topBgColor"))
					m_topBgColor = ((ColorProperty) property).getColorArray();
				if (sKey.equals("bottomBgColor"))
					m_bottomBgColor = ((ColorProperty) property).getColorArray();
			}
			// String values go through setProperty, which also sets m_bNeedsRedraw even when the
			// graph is hidden.
			if (obj instanceof String) {
				// for simple string values, we must convert them to their values
				setProperty(sKey, (String) obj);
			}
		}
		//propagate needs to redraw
		if (m_bShow)
			m_bNeedsRedraw = true;
		//propagate that we have changed
		m_bHasChanged = true;
		notifyObservers();

	} // end setProperties

	/**
	 * Sets a single property, instead of using setProperties().
	 * <p>
	 * It converts a String to the correct object type for this property, and
	 * stores it in the corresponding field.
	 */
	@Override
	public void setProperty(String sPropertyName, String sProperty) {
		super.setProperty(sPropertyName, sProperty);

		// new Boolean(String) is true only for "true" in any case; every other string, including
		// null, gives false.
		if (sPropertyName.equals("showXtext"))
			m_bShowXtext = (new Boolean(sProperty)).booleanValue();

		if (sPropertyName.equals("frameColor"))
			m_frameColor = ColorProperty.getColorArray(sProperty);
		if (sPropertyName.equals("textColor"))
			m_textColor = ColorProperty.getColorArray(sProperty);
		if (sPropertyName.equals("topBgColor"))
			m_topBgColor = ColorProperty.getColorArray(sProperty);
		if (sPropertyName.equals("bottomBgColor"))
			m_bottomBgColor = ColorProperty.getColorArray(sProperty);
		m_bNeedsRedraw = true;
	}

	/**
	 * Tell the graph how big we want it to be on the screen.
	 */
	public void setSize(int nWidth, int nHeight) {
		setWidth(nWidth);
		setHeight(nHeight);
	}

	/**
	 * Returns true if this component covers the point given.
	 * @param nScreenX  x coordinate of point
	 * @param nScreenY  y coordinate of point
	 */
	public boolean isMouseOver(int nScreenX, int nScreenY) {
		// The comparisons are strict, so points on the display border are not counted as over the
		// graph.
		boolean bContains = false;
		//check if event is inside of drawing area
		if (nScreenY > m_display.y && nScreenY < m_display.y + m_display.height && nScreenX > m_display.x && nScreenX < m_display.x + m_display.width) {
			bContains = true;
		}
		return bContains;
	}

	/**
	 * Check to see if this graph has any curves on it.
	 */
	public boolean isEmpty() {
		return (m_curves.size() == 0);
	}

	/**
	 * Gets the nearest point on any of the curves to the given mouse position.
	 * The returned point will be in merged user coordinates.
	 */
	public Point2D.Float getNearestPoint(int nScreenX, int nScreenY) {
		// true until a curve spanning the x position has been found
		boolean bFirst = true;
		boolean bFound = false;
		float x_1, y_1;
		x_1 = Float.MAX_VALUE;
		y_1 = Float.MAX_VALUE;

		Point2D.Float pTest = getCoords(nScreenX, nScreenY);

		// check that we are clicking somewhere on a curve - find the nearest point
		synchronized (m_curves) {
			for (Iterator ci = m_curves.iterator(); ci.hasNext();) {
				Curve c = (Curve) ci.next();

				if (c.getShow() == false)
					continue;
				XyDataSeries ds = c.getSeries();
				if (ds.getSorted(0) == false) {
					// not sorted on the independent axis
					continue;
				}
				float[] fArray = ds.getArray();
				// binary search returns the lower index, get x value and x+1 to interpolate
				int i = ds.search(pTest.x) * ds.getNumDimensions();
				if (i < 0) {
					continue; //didn't find it in this series' array, so move on to the next one
				}
				bFound = true;
				float xlow, xhigh;
				xlow = fArray[i];
				// Within the last four floats there is no later point to compare with, so xhigh
				// falls back to xlow.
				if (i > fArray.length - 4)
					xhigh = xlow;
				else
					xhigh = fArray[i + 2];
				// is next point closer?
				if (Math.abs(xhigh - pTest.x) < Math.abs(xlow - pTest.x)) {
					if (i < fArray.length - 3)
						i += 2;
				}
				// closest point on screen
				float smallest = 0;
				// Ranks this curve's candidate: test is its distance and smallest is the distance
				// of the best point so far. The y distance is used when the cursor x lies between
				// the two bracketing points. The x distance is used when it lies outside them,
				// unless the candidate shares the best point's x.
				float test = 1;

				boolean bOutside = false;
				if (pTest.x < xlow || pTest.x > xhigh) {
					bOutside = true;
				}

				if (bOutside) {
					smallest = Math.abs(x_1 - pTest.x);
					test = Math.abs(fArray[i] - pTest.x);
				}
				if (bOutside == false || x_1 == fArray[i]) {
					smallest = Math.abs(y_1 - pTest.y);
					test = Math.abs(fArray[i + 1] - pTest.y);
				}
				// the first spanning curve always wins over non-spanning ones;
				// after that only spanning curves that are closer are taken
				if ((bFirst || bOutside == false) && (test < smallest || (bFirst && bOutside == false))) {
					// The first curve that spans the cursor x takes the result even if it is
					// farther away. Once bFirst is false, only spanning curves with a smaller
					// distance replace it. m_nearestCurve is set together with the point, so
					// getNearestCurve matches the last call.
					x_1 = fArray[i];
					y_1 = fArray[i + 1];
					m_nearestCurve = c;
					if (bOutside == false)
						bFirst = false;
				}

			} // end checking curves loop
		} // end synchronize
		if (bFound) {
			return new Point2D.Float(x_1, y_1);
		} else {
			return new Point2D.Float(pTest.x, pTest.y);
		}
	}

	/**
	 * After calling getNearestPoint, get the nearest curve, a reference to the
	 * curve with that point on it.
	 */
	public Curve getNearestCurve() {
		return m_nearestCurve;
	}

	/**
	 * Convert from the selection screen coordinates to merged user coordinates.
	 * @see getCoords
	 */
	public Rectangle2D.Float screenToUser(Rectangle rect) {
		Point2D.Float p1 = getCoords(rect.x, rect.y);
		Point2D.Float p2 = getCoords(rect.x + rect.width, rect.y + rect.height);
		return new Rectangle2D.Float(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
	}

	/**
	 * Takes mouse coordinates on the screen and converts them to merged user
	 * coordinates.
	 */
	public Point2D.Float getCoords(int nScreenX, int nScreenY) {
		//convert to graph coordinates that are independent of the screen size
		Point2D.Float pTest = new Point2D.Float(nScreenX, nScreenY);
		// Screen to user space in four steps: make x relative to the display, scale it to 0-1 of
		// the display, shift and scale by the frame, then divide by the zoom scale and add
		// viewMin. With display x 100 and width 500 and frame x .08 and width .9, screen x 140
		// gives (40/500 - .08)/.9 = 0, i.e. viewMin. Screen x 590 gives 1/scale + viewMin. The
		// arithmetic is float, so a zero width gives Infinity or NaN rather than an exception.
		pTest.x -= m_display.x;
		pTest.x /= m_display.width;
		pTest.x -= m_frame.x;
		pTest.x /= m_frame.width;

		//strip scaling from the screen coordinates
		pTest.x /= m_xZoom.getScale();
		pTest.x += m_xZoom.getViewMin();
		//convert y
		pTest.y -= m_display.y;
		pTest.y /= m_display.height;
		pTest.y -= m_frame.y;
		pTest.y /= m_frame.height;

		//strip scaling from the screen coordinates
		pTest.y /= m_yZoom.getScale();
		pTest.y += m_yZoom.getViewMin();
		return pTest;
	}

	/**
	 * Pan the x and y zooms by the given numbers of pixels.
	 */
	public void pan(float fAutoScaleX, float fAutoScaleY) {
		// Both zooms are locked x first, then y. Other code that locks both should use the same
		// order, or the two can deadlock.
		synchronized (m_xZoom) {
			synchronized (m_yZoom) {
				//drag in the x direction
				float fPanPercent = fAutoScaleX / m_display.width;
				// Pixels become a fraction of the frame. A 50 pixel drag on a 500 pixel display
				// with frame width .9 pans by .1/.9, about 0.111.
				fPanPercent /= (float) m_frame.width;
				m_xZoom.panPercent(fPanPercent);

				//drag in the y direction
				fPanPercent = fAutoScaleY / m_display.height;
				fPanPercent /= (float) m_frame.height;
				m_yZoom.panPercent(fPanPercent);
			} // end synchronized m_yZoom
		}
	}

	/**
	 * Change the zoom to the given window (in display coordinates), rather than
	 * doing an autoscale on either axis.
	 */
	public boolean zoomWindow(Rectangle r) {
		// only zoom if the window lies inside the display rectangle
		if (!m_display.contains(r))
			return false;

		//convert from the 0 based panel coordinates to merged user coordinates
		//set the origin of the display to top left of display
		r.translate(-m_display.x, -m_display.y);

		//zoom in the x direction
		double xmin = ((float) r.x / (float) (m_display.width) - m_frame.x) / m_frame.width * m_xZoom.getViewLength()
				+ m_xZoom.getViewMin();
		// The caller's rectangle is translated in place, after the containment check. The y limits
		// come from r.y and r.y + r.height without flipping, the same as getCoords.
		double xmax = ((float) (r.x + r.width) / (float) (m_display.width) - m_frame.x) / m_frame.width * m_xZoom.getViewLength()
				+ m_xZoom.getViewMin();
		m_xZoom.setViewLimits(xmin, xmax);
		m_xZoom.autoScale(-1);

		//zoom in the y direction
		double ymin = ((float) r.y / (float) (m_display.height) - m_frame.y) / m_frame.height * m_yZoom.getViewLength()
				+ m_yZoom.getViewMin();
		double ymax = ((float) (r.y + r.height) / (float) (m_display.height) - m_frame.y) / m_frame.height * m_yZoom.getViewLength()
				+ m_yZoom.getViewMin();
		m_yZoom.setViewLimits(ymin, ymax, true);
		m_yZoom.autoScale(-1);
		return true;
	}

	/**
	 * Selection window defined by a rectangle which is in screen coordinates.
	 * <br>
	 * Being given the m_selectedSeriesList, I should probably make this function
	 * return the list based only on what was selected in this rectangle and then
	 * compare with what was already there and add it to the
	 * m_selectedSeriesList if it does not already appear.
	 */
	public List selectWindow(Rectangle r, boolean bShift, boolean bDoNotUseUnselected, boolean bDeleteUnselected) {

		// The size is captured before the list is cleared, so bDoNotUseUnselected can tell whether
		// anything was selected before this call.
		int nSize = m_selectedSeriesList.size();
		//convert from the 0 based panel coordinates to merged user coordinates
		//set the origin of the display to top left of display
		r.translate(-m_display.x, -m_display.y);
		// positions relative to the frame, then in user coordinates
		double xminFrame, xmaxFrame, yminFrame, ymaxFrame;
		double xmin, xmax, ymin, ymax;
		// The *Frame values are 0-1 positions within the frame. They are kept apart from the user
		// coordinates for the outside-the-frame test below.
		xminFrame = ((float) r.x / (float) m_display.width) - m_frame.x;
		xmin = (double) (xminFrame / m_frame.width * m_xZoom.getViewLength()) + m_xZoom.getViewMin();
		xmaxFrame = (float) (r.x + r.width) / (float) m_display.width - m_frame.x;
		xmax = (double) (xmaxFrame / m_frame.width * m_xZoom.getViewLength()) + m_xZoom.getViewMin();
		yminFrame = (float) r.y / (float) m_display.height - m_frame.y;
		ymin = (double) (yminFrame / m_frame.height * m_yZoom.getViewLength()) + m_yZoom.getViewMin();
		ymaxFrame = (float) (r.y + r.height) / (float) m_display.height - m_frame.y;
		ymax = (double) (ymaxFrame / m_frame.height * m_yZoom.getViewLength()) + m_yZoom.getViewMin();
		if ((xminFrame < 0 && xmaxFrame < 0)
				|| (xminFrame > m_frame.width && xmaxFrame > m_frame.width)
				|| (yminFrame < 0 && ymaxFrame < 0)
				|| (yminFrame > m_frame.height && ymaxFrame > m_frame.height)) {
			// selection area lies completely outside of the frame
			m_selectedSeriesList.clear();
		}
		// The list is always rebuilt from scratch, so it only holds series that have selected
		// points after this call.
		m_selectedSeriesList.clear();
		//select points in selection rectangle
		synchronized (m_curves) {
		for (Iterator ci = m_curves.iterator(); ci.hasNext();) {
			Curve c = (Curve) ci.next();
			XyDataSeries ds = c.getSeries();
			// A series with nothing selected is skipped only while some selection exists. nSize
			// becomes 1 once a series is added, so later series are filtered too.
			if (bDoNotUseUnselected) {
				if (ds.getNumSelected() <= 0 && nSize != 0)
					continue;
			}
			// Deselection happens before the visibility test, so hidden curves also lose their
			// selection.
			if (bDeleteUnselected)
				ds.deselectAll();
			if (c.getShow() == false)
				continue;
			ds.selectArea((float) xmin, (float) xmax, (float) ymin, (float) ymax, bShift);
			if (ds.getNumSelected() > 0) {
				m_selectedSeriesList.add(ds);
				nSize = 1;
			}
		}
		} // end synchronize

		// all curves were checked
		// return unmodifiable list, so m_selectedSeriesList cannot be changed
		// by the caller
		return Collections.unmodifiableList(m_selectedSeriesList);
	}

	/**
	 * All the XY of the points on the single Curve given by index are selected.
	 * <br>
	 * Can also use this to clear the selections.
	 * 
	 * @param nCurve
	 *            Index of the curve on which to select the points
	 * @param bDeselectOthers
	 *            Clear all of the previous selections if true.
	 * @return The list of selected series.
	 */
	public List selectCurve(int nCurve, boolean bDeselectOthers) {
		// Unlike selectWindow, the internal list itself is returned, so callers can modify it.
		m_selectedSeriesList.clear();
		if (nCurve < 0 || nCurve > m_curves.size()) {
			return m_selectedSeriesList;
		}
		int nIndex = 0;
		synchronized (m_curves) {
			for (Iterator ci = m_curves.iterator(); ci.hasNext();) {
				Curve c = (Curve) ci.next();
				DataSeries ds = c.getSeries();
				if (nIndex == nCurve) {
					ds.selectAll();
					m_selectedSeriesList.add(ds);
				} else if (bDeselectOthers) {
					ds.deselectAll();
				}
				nIndex++;
			} // end selecting loop
		} // end synchronize
		return m_selectedSeriesList;
	}

	/**
	 * Delete all markups from this graph.
	 */
	public void deleteAllMarkups() {
		// Markups are removed from m_children directly through the iterator, bypassing remove(),
		// so m_markupList is cleared separately.
		m_markupList.clear();
		synchronized (m_children) {
			for (Iterator gi = m_children.iterator(); gi.hasNext();) {
				GraphicalElement ge = (GraphicalElement) gi.next();
				if (ge instanceof Markup) {
					gi.remove();
				}
			}
		} // end synchronize
	}

	/**
	 * Return the title of the graph when asked for it by internal methods as a
	 * string.
	 */
	@Override
	public String toString() {
		return "Graph: " + m_title;
	}

	/**
	 * <b>Returns</b> the minimum value of this dimension for all of the curves,
	 * or 0 if there are no curves.
	 */
	public float getMin(int nDimension) {
		// With no curves the result is 0, not infinity. getMax uses 100, so an empty graph spans 0
		// to 100.
		float fXmin = Float.POSITIVE_INFINITY;
		float f;
		synchronized (m_curves) {
			Iterator i = m_curves.iterator();
			if (i.hasNext()) {
				while (i.hasNext()) {
					Curve c = (Curve) i.next();
					f = c.getMin(nDimension);
					if (f < fXmin)
						fXmin = f;
				}
			} else {
				fXmin = 0;
			}
		}
		return fXmin;
	}

	/**
	 * <b>Returns</b> the maximum value of this dimension for all of the curves,
	 * or 100 if there are no curves.
	 */
	public float getMax(int nDimension) {
		float fXmax = Float.NEGATIVE_INFINITY;
		float f;
		synchronized (m_curves) {
			Iterator i = m_curves.iterator();
			if (i.hasNext()) {
				while (i.hasNext()) {
					Curve c = (Curve) i.next();
					f = c.getMax(nDimension);
					if (f > fXmax)
						fXmax = f;
				}
			} else {
				fXmax = 100;
			}
		}
		return fXmax;
	}

	/**
	 * Get the bounds of the whole graph, over all of its GraphicalElements.
	 * <p>
	 * <b>Returns</b> x = the minimum value and y = the maximum value of this
	 * dimension for all of the GraphicalElements.
	 */
	public Point2D.Float getBounds(int nDimension) {
		// Elements that return null bounds are ignored. If none report bounds, the range 5 to 95
		// is returned.
		Point2D.Float pret = new Point2D.Float(Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY);
		Point2D.Float pf;
		synchronized (m_children) {
			Iterator ci = m_children.iterator();
			while (ci.hasNext()) {
				GrObject o = (GrObject) ci.next();
				if (o instanceof GraphicalElement) {
					pf = ((GraphicalElement) o).getBounds(nDimension);
					if (pf != null) {
						if (pf.x < pret.x) {
							pret.x = pf.x;
						}
						if (pf.y > pret.y) {
							pret.y = pf.y;
						}
					}
				}
			}
		} // end synchronize
		// if the list was empty, return some sort of center range of default
		//   size
		if (pret.x == Float.POSITIVE_INFINITY) {
			pret.x = 5;
			pret.y = 95;
		}
		return pret;
	}

	/**
	 * Move the frame so that we have space for axes.
	 */
	public void layoutFrame() {

		// y axis shows both title and tick labels
		if (m_yAxis.getShowTitle() && m_yAxis.getShowText()) {
			// Frame values are fractions of the display. .08 + .9 leaves .02 on the right; .05 +
			// .92 leaves .03.
			m_frame.x = .08f;
			m_frame.width = .9f;
		} else {
			m_frame.x = .05f;
			m_frame.width = .92f;
		}
		// With X labels and an axis title, and with a main title, the frame runs from .13 to .90
		// of the height.
		if (m_bShowXtext) {
			// both axes show tick labels, so most room at top and bottom
			if (m_xAxis.getShowTitle()) {
				// has axis name
				m_frame.y = .13f;
				// height depends on whether there is a title to the graph, TODO frame doesn't flag changes, or else it would be handled there
				if (m_bShowTitle)
					m_frame.height = .77f;
				else
					m_frame.height = .81f;
			} else {
				m_frame.y = .10f;
				// height depends on whether there is a title to the graph, TODO frame doesn't flag changes, or else it would be handled there
				if (m_bShowTitle)
					m_frame.height = .80f;
				else
					m_frame.height = .84f;
			}
		} else {
			// only Y axis shows tick labels, so most room at top and bottom
			m_frame.y = .01f;
			// height depends on whether there is a title to the graph, TODO frame doesn't flag changes, or else it would be handled there
			if (m_bShowTitle)
				m_frame.height = .89f;
			else
				m_frame.height = .93f;
		}
	}

	/**
	 * This is the live synchronized list; code iterating over it must synchronize on it as this
	 * class does.
	 */
	public List getCurves() {
		return m_curves;
	}

	public boolean getShowXtext() {
		return m_bShowXtext;
	}

	/**
	 * m_bShowXtext must be set before layoutFrame, which reads it.
	 */
	public void setShowXtext(boolean bShowXtext) {
		m_bShowXtext = bShowXtext;
		m_xAxis.setShowText(m_bShowXtext);
		layoutFrame();
	}

	public boolean getShowMainTitle() {
		return m_bShowTitle;
	}

	public void setShowMainTitle(boolean bShowTitle) {
		m_bShowTitle = bShowTitle;
		layoutFrame();
	}

	public boolean getShowSideBar() {
		return m_bShowSideBar;
	}

	public void setShowSideBar(boolean bShowSideBar) {
		m_bShowSideBar = bShowSideBar;
	}

	public boolean getSideBarDown() {
		return m_bSideBarDown;
	}

	public void setSideBarDown(boolean bSideBarDown) {
		m_bSideBarDown = bSideBarDown;
	}

	public float getXTickScale() {
		return m_xTickScale;
	}

	public void setXTickScale(float fXTickScale) {
		m_xTickScale = fXTickScale;
	}

	public float getYTickScale() {
		return m_yTickScale;
	}

	public void setYTickScale(float fYTickScale) {
		m_yTickScale = fYTickScale;
	}

	public Axis getYAxis() {
		return m_yAxis;
	}

	public Axis getXAxis() {
		return m_xAxis;
	}

	public Zoom getXZoom() {
		return m_xZoom;
	}

	public void setXZoom(Zoom pXZoom) {
		m_xZoom = pXZoom;
		// The x axis gets the new zoom with the y zoom as its opposite, and the y axis gets the
		// reverse. The axes must already exist.
		m_xAxis.setZoom(m_xZoom, m_yZoom);
		m_yAxis.setZoom(m_yZoom, m_xZoom);
	}

	public Zoom getYZoom() {
		return m_yZoom;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String pTitle) {
		m_title = pTitle;
	}

	public boolean getSelected() {
		return m_bSelected;
	}

	public void setSelected(boolean bSelect) {
		m_bSelected = bSelect;
	}

	public boolean getShow() {
		return m_bShow;
	}

	public void setShow(boolean bShow) {
		m_bShow = bShow;
	}

	public boolean getDrawDeletedOutside() {
		return m_bDrawDeletedOutside;
	}

	public void setDrawDeletedOutside(boolean bDrawO) {
		m_bDrawDeletedOutside = bDrawO;
	}

	public int getWidth() {
		return m_display.width;
	}
	public void setWidth(int nWidth) {
		m_display.width = nWidth;
	}

	public float getHeight() {
		return m_display.height;
	}
	public void setHeight(int nHeight) {
		m_display.height = nHeight;
	}

	public int getXPosition() {
		return m_display.x;
	}
	public void setXPosition(int left) {
		m_display.x = left;
	}

	public int getYPosition() {
		return m_display.y;
	}
	public void setYPosition(int top) {
		m_display.y = top;
	}
	/**
	 * This is the display of the graph, relative to the screen. Where to draw
	 * the frame. This rectangle needs to be updated whenever something is
	 * changed on the graph, the bigger the graph, the more work this is.
	 */
	public Rectangle getDisplayRect() {
		// A copy is returned so callers cannot move the graph through it. The setter below stores
		// the caller's rectangle itself.
		return new Rectangle(m_display);
	}
	public void setDisplayRect(Rectangle r) {
		m_display = r;
	}

	/**
	 * This is the drawable area of the graph, relative to the display
	 * rectangle.
	 */
	public Rectangle2D.Double getFrameRect() {
		return new Rectangle2D.Double(m_frame.x, m_frame.y, m_frame.width, m_frame.height);
	}

	public void setFrameRect(Rectangle2D.Double r) {
		m_frame = r;
	}

	public Rectangle getLocalRect() {
		return new Rectangle(m_local);
	}

	public void setLocalRect(Rectangle r) {
		m_local = r;
	}

	public boolean getQuickDraw() {
		return m_bQuickDraw;
	}

	/**
	 * use rapid drawing, even if it is ugly
	 * 
	 * @param pQuickDraw
	 *            true for rapid drawing of the axes and curves
	 */
	public void setQuickDraw(boolean pQuickDraw) {
		m_bQuickDraw = pQuickDraw;
		m_xAxis.setQuickDraw(m_bQuickDraw);
		m_yAxis.setQuickDraw(m_bQuickDraw);
		// The list is locked because a synchronized list's iterator is not thread-safe by itself.
		synchronized (m_curves) {
			for (Iterator si = m_curves.iterator(); si.hasNext();) {
				((Curve) si.next()).setQuickDraw(m_bQuickDraw);
			}
		} // end synchronize
	}

}
// end class Graph
