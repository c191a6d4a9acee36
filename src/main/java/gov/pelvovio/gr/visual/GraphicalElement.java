package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.visual.gl.GlCurve;
import gov.pelvovio.gr.visual.gl.GlElement;
import gov.pelvovio.gr.visual.gl.GlGraph;
import gov.pelvovio.gr.visual.gl.GlXAxis;
import gov.pelvovio.gr.visual.gl.GlYAxis;
import gov.pelvovio.gr.visual.gl.PageOfGlGraphs;
import gov.pelvovio.gr.visual.j2d.J2dCurve;
import gov.pelvovio.gr.visual.j2d.J2dElement;
import gov.pelvovio.gr.visual.j2d.J2dGraph;
import gov.pelvovio.gr.visual.j2d.J2dXAxis;
import gov.pelvovio.gr.visual.j2d.J2dYAxis;
import gov.pelvovio.gr.visual.j2d.PageOfJ2dGraphs;
import gov.pelvovio.gr.visual.ps.PageOfPsGraphs;
import gov.pelvovio.gr.visual.ps.PsCurve;
import gov.pelvovio.gr.visual.ps.PsElement;
import gov.pelvovio.gr.visual.ps.PsGraph;
import gov.pelvovio.gr.visual.ps.PsXAxis;
import gov.pelvovio.gr.visual.ps.PsYAxis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.ImageIcon;

/*
 * Class: GraphicalElement
 * 
 * Information:
 * 
 * Base class for the drawable objects in the object tree. There are three
 * types of GraphicalElements: GlElement, PsElement and J2dElement. Children
 * added to an element are converted to the version matching the element's
 * own type.
 * 
 * GraphicalElement objects hold three rectangles representing the root,
 * parent and content transforms, and a flag telling whether the element
 * needs to be redrawn.
 * 
 * The GraphicalElement class can do the following things:
 * 
 * 1. Set/Get GrObject properties.
 *
 * 2. Perform basic tasks such as adding to the tree, updating the observer and
 * getting the tree icon.
 * 
 * 3. Copy information from one GraphicalElement, or GraphicalElement hierarchy,
 * into another GraphicalElement, or GraphicalElement hierarchy.
 * 
 */

public abstract class GraphicalElement extends GrObject {

/*
 * Defining the variables of the GraphicalElement and initializing variables.
 * The rectangles are set by the "setRects" method.
 */
	
	protected String m_title = "";
	protected boolean m_bShowTitle = false;
	protected boolean m_bShow = true;
	protected boolean m_bNeedsRedraw = true;
	/**
	 * Every transform starts as the unit square until setRects replaces it.
	 */
	protected Rectangle2D m_rootTrans = new Rectangle2D.Double(0, 0, 1, 1);
	protected Rectangle2D m_parentTrans = new Rectangle2D.Double(0, 0, 1, 1);
	protected Rectangle2D m_contentTrans = new Rectangle2D.Double(0,0,1,1);
	//icon of a GraphicalElement
	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
			"/res/GrObject/GraphicalElement.gif");
	
	
	/**
	* Check if o is of the same Class as the this object. This method checks
	* whether o's "show" property is identical to the current "show" property.
	*
	* @param  o  	The object to be compared.
	* @return	boolean Whether or not the objects match.
	*/

	
	public boolean isSameTypeAs(GrObject o){
		// isInstance also accepts subclasses of this element's class, and beyond the type only the
		// "show" flag is compared; an object without a "show" property never matches.
		if(this.getClass().isInstance(o)){
			GrProperty prop = (GrProperty) o.getProperties().get("show");
			if(prop==null){
				return false;
			}
			if(((Boolean) prop.value).booleanValue()==m_bShow){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	
	/**
	* Collect the object's properties in a GrHashList, adding the title,
	* showTitle and show properties to those of the superclass.
	*
	* @return	GrHashList  The properties in a GrHashList of GrProperty objects.
	*/

	
	public GrHashList getProperties() {
		GrHashList grhl = super.getProperties();
		// Newlines in the title are stored in escaped form so the value stays on one line;
		// setProperty and setProperties convert it back.
		grhl.put("title", new GrProperty(convertNewlineToBackslashN(m_title), "Title") );
		grhl.put("showTitle", new GrProperty(new Boolean(m_bShowTitle), "Show Title") );
		grhl.put("show", new GrProperty(new Boolean(m_bShow), "Showing") );
		return grhl;
	}
	
	/**
	* Set properties based on the values stored in the hashMap put into the
	* function. This method calls the super class's setProperties, and sets
	* the GraphicalElement based variables (m_title, m_bShowTitle, and m_bShow).
	*
	* @param  hashMap The properties, keyed by name; values are GrProperty
	*	   objects or Strings.
	*/

	
		
	public void setProperties(HashMap hashMap) {
		// The superclass runs first, so the three fields below are set last.
		super.setProperties(hashMap);
		Iterator i = hashMap.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				Object value = hashMap.get(key);
				// GrProperty values already hold a Boolean or String; plain String values are
				// parsed by setProperty instead.
				if(value instanceof GrProperty){
					GrProperty gProp = (GrProperty) value;
					if (key.equals("title")) {
						m_title = convertBackslashNToNewline((String)gProp.value);
					}
					if(key.equals("showTitle")){
						m_bShowTitle = ((Boolean) gProp.value).booleanValue();
					}
					if(key.equals("show")){
						m_bShow = ((Boolean) gProp.value).booleanValue();
					}
				}
				if(value instanceof String){
					setProperty( key , (String )value);
				}
			}
	}
	
	/**
	* Method to set a single property, whose key and value
	* are parameters. This function only sets "title", "showTitle" and "show",
	* other variables are set using the superclass's setProperty method.
	*
	* @param  key  The name of the property.
	*
	* @param  value The new value of the property.
	*/

	
	public void setProperty(String key, String value) {
		super.setProperty( key, value);
		if (key.equals("title")) {
			m_title = convertBackslashNToNewline(value);
		}
		if(key.equals("showTitle")){
			// Boolean parsing yields true only for "true", in any case; any other text, including
			// an empty string, turns the flag off.
			m_bShowTitle = (new Boolean(value)).booleanValue();
		}
		if(key.equals("show")){
			m_bShow = (new Boolean(value)).booleanValue();
		}
	}
	
	
	/**
	* Get the graphicalElement's tree icon.
	*
	* @return	The graphicalElement's tree icon.
	*/

	
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}
	
	
	/**
	* Adds the version of grObject appropriate to this element as a child.
	*
	* @param  grObject The object to add.
	* @return	false if there is no appropriate version.
	*/

	
	public boolean add(GrObject grObject) {
		// The child is first converted to this element's rendering type. A null result, and so
		// false, occurs only when a graphical child is added to an element that is not a Gl, Ps or
		// J2d element.
		grObject = this.appropriateVersionOf(grObject);
		if (grObject!=null) {
			return super.add(grObject);
		} else {
			return false;
		}
	}
	
	
	// Copies the properties and children into grObject; with copyReference set,
	// the children are copied or converted instead of shared.
	public void copyInto(GrObject grObject, boolean copyReference) {
		grObject.setProperties(this.getProperties());
		// With copyReference false the children are shared by reference. Otherwise each child is
		// converted to the target's type; a child that needed no conversion is duplicated so the
		// two trees never share it. Children with no valid version are dropped.
		for(Iterator i = m_children.iterator(); i.hasNext() ; ){
			GrObject item = (GrObject) i.next();
			if(copyReference){
				if(grObject instanceof GraphicalElement){
					GrObject gO = ((GraphicalElement) grObject).appropriateVersionOf(item);
					if (gO!=null) {
						if (gO==item) {
							grObject.add(item.createCopy(false));
						} else {
							grObject.add(gO);
						}
					}
				}else{
					grObject.add( item.createCopy(false) );
				}
			}else{
				grObject.add(item);
			}
		}
	}

	public Point2D.Float getBounds(int CoordinateLevel) {
		// This base version has no bounds and always returns null.
		return null;
	}
	
	public GrObject appropriateVersionOf(GrObject grObject) {
		return appropriateVersionOf(this, grObject);
	}
	
	
	public static GrObject appropriateVersionOf(GrObject isThis, GrObject grObject) {
		// Non-graphical objects pass through unchanged for any element type.
		if (grObject instanceof GraphicalElement) {
			if (isThis instanceof GlElement) {
				if (grObject instanceof GlElement) {
					return grObject;
				} else {
					// The tests run in this order and the first match wins, so a class passing
					// several tests gets the earliest converter. Unlisted graphical types are
					// returned as they are.
					if (grObject instanceof PageOfGraphs) {
						return new PageOfGlGraphs((PageOfGraphs)grObject);
					} else if (grObject instanceof Axis) {
						Axis axis = (Axis)grObject;
						// Dimension 0 gives an X axis; any other value gives a Y axis.
						if (axis.getDimension()==0) {
							return new GlXAxis(axis);
						} else {
							return new GlYAxis(axis);
						}
					} else if (grObject instanceof Graph) {
						return new GlGraph((Graph)grObject);
					} else if (grObject instanceof Curve) {
						return new GlCurve((Curve)grObject);
					} else {
						return grObject;
					}
				}
			} else if(isThis instanceof PsElement) {
				if (grObject instanceof PsElement) {
					return grObject;
				} else {
					if (grObject instanceof PageOfGraphs) {
						return new PageOfPsGraphs((PageOfGraphs)grObject);
					} else if (grObject instanceof Axis) {
						Axis axis = (Axis)grObject;
						if (axis.getDimension()==0) {
							return new PsXAxis(axis);
						} else {
							return new PsYAxis(axis);
						}
					} else if (grObject instanceof Graph) {
						return new PsGraph((Graph)grObject);
					} else if (grObject instanceof Curve) {
						return new PsCurve((Curve)grObject);
					} else {
						return grObject;
					}
				}
			}else if(isThis instanceof J2dElement){
				if (grObject instanceof J2dElement) {
					return grObject;
				} else {
					if (grObject instanceof PageOfGraphs) {
						return new PageOfJ2dGraphs((PageOfGraphs)grObject);
					} else if (grObject instanceof Axis) {
						Axis axis = (Axis)grObject;
						if (axis.getDimension()==0) {
							return new J2dXAxis(axis);
						} else {
							return new J2dYAxis(axis);
						}
					} else if (grObject instanceof Graph) {
						return new J2dGraph((Graph)grObject);
					} else if (grObject instanceof Curve) {
						return new J2dCurve((Curve)grObject);
					} else {
						return grObject;
					}
				}
			}else {
				return null;
			}
		} else {
			return grObject;
		}
	}
	
	/*
	 * Draws each child element.
	 */
	
	public void draw(){
		ListIterator li;
		
		// Every child must be a GraphicalElement, or the cast throws.
		li = m_children.listIterator(0);
		while(li.hasNext())
			((GraphicalElement)li.next()).draw();
	}

	
	public void setRects( Rectangle2D.Double r, Rectangle2D.Double p, Rectangle2D.Double c){
		// The references are stored, not copied, so later changes to the passed rectangles show up
		// here.
		m_rootTrans = r;
		m_parentTrans = p;
		m_contentTrans = c;
	}
	
	public boolean getNeedsRedraw(){
		return m_bNeedsRedraw;
	}
	
	public void update(GrObject grObject, Object objPassedFront) {
		// Marks this element for redraw and passes the change on to its own observers.
		m_bNeedsRedraw = true;
		m_bHasChanged = true;
		notifyObservers();
	}
}
