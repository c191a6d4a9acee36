package gov.pelvovio.gr;

import gov.pelvovio.gr.data.DataSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that indicates that the object can be included in the
 * Gruntspud hierarchy.<p>
 *
 * Also provides typical update routines. Objects can also
 * add observers (just other generic GrObjects) so that the
 * object with Observers can update the observers whenever the
 * state of the object changes. Not all of the Observables
 * features of objects is included currently.<p>
 *
 * Use instanceof operator to determine if GrObjects are
 * explicitly included as observers.<p>
 *
 * When implementing a new GrObject consider the following items:
 * 
 * <li>Methods that are implemented so far:
 *     <ul>
 *     <li>
 *     getTreeIcon(),
 *     getMenuCommands(),
 *     setDefaults(),
 *     getProperties(),
 *     setProperties(),
 *     setProperty(),
 *     copyInto(),
 *     applyProperties(),
 *     equals(),
 *     isSameTypeAs(),
 *     getDOMRepresentation(),
 *     readFromDOM(),
 *     receiveCharsFromSAX(),
 *     endSAXElement(),
 *     finishSAXInput(),
 *     add(),
 *     clear(),
 *     remove(i),
 *     remove(o),
 *     findAndRemove(),
 *     findParentOf(),
 *     getObservers(),
 *     addObserver(),
 *     deleteObserver(),
 *     deleteObservers(),
 *     countObservers(),
 *     update(), and
 *     m_bSaveIdToXml.
 *     </ul>
 *
 * <li>Methods that MUST be called:
 *     <ul>
 *     <li>
 *     super.setDefaults().
 *     <li>
 *     super.getProperties and add own property list to result.
 *     <li>
 *     super.setProperties and apply known properties.
 *     <li>
 *     Call super class method in all overridden methods
 *      (except getTreeIcon).<p></ul>
 * <li>Methods that SHOULD be called:
 *     <ul>
 *     <li>
 *     Initialization within no-arg constructor if not
 *      done in property list.
 *     <li>
 *     setChanged() when the object state has changed and
 *      observers should be notified, unless the state is
 *      changed because of notifyObservers().</ul>
 * 
 * <li>Gruntspud conventions
 *     (must be followed to correctly save and read .grs files):
 *     <ul>
 *     <li>
 *     All variables in these properties should have the form
 *      "m_[type identifier][variable name]".<ul>
 *      <li>
 *      [type identifier] should be one of
 *          "b" (boolean),
 *          "s" (String),
 *          "ls" (List of Strings),
 *          "i" (integer),
 *          "d" (double),
 *          "gro" (GrObject),
 *          "lgro" (List of GrObjects) or
 *          "o" (if there is no correct field in the above list).
 *      <li>
 *      variable name should describe the usage of the variable
 *          (such as viewX, centerX, highestY, etc.), and
 *      <li>
 *      all variables in the set must have the exact same variable name.
 *      </ul>
 *     <li>
 *     For .grs backward compatibility, new fields can be added
 *      to a collection, but fields may not be changed or
 *      renamed.
 *     <li>
 *     Properties that have a graphic component should have the variable
 *      name [variable name]Component and have an "x" as the type identifier.
 *     </ul>
 *
 * <li>General tips:
 *     <ul>
 *     <li>
 *     Initialize a List if you wish to save it but not dynamically
 *      change it.
 *     <li>
 *     Add Gruntspud-specific items within calls to other methods, such as
 *      setDefaults (as opposed to the constructor) if the items need to
 *      be tied to the Gruntspud environment (such as adding a PropertyChangeListener),
 *      so that it is done in the correct order.
 *     </ul>
 *
 */
public abstract class GrObject implements TreeNode
{
	
	/**
	 *  The XML element name to use for this object. Should be overriden
	 */
	static String XML_ELEMENT_NAME = "obj";
	
	/**
	 *  The  GrObject who is our parent
	 */
	protected TreeNode m_parent = null;

	/**
 *  The collection of  GrObjects that are our children
 */
	protected List m_children = Collections.synchronizedList(new LinkedList());

	/**
 *  The list of  GrObjects that are our observers
 */
	protected ArrayList m_observers = new ArrayList();

	/**
	 *  Whether the object has changed or not
	 */
	protected boolean m_bHasChanged = false;

	/**
	 *  Whether updates are currently being deferred
	 */
	protected boolean m_bDeferUpdates = false;

	/**
	 *  Save the id property to xml. This will be used for the class ref node id
	 */
	public boolean m_bSaveIdToXml = false;

	/**
	 *  True if we only need to save the id to xml
	 */
	public boolean m_bSaveIdOnlyToXml = false;

	/**
	 *  The icon for this object appears in the tree
	 */
	public static ImageIcon TREE_ICON = new ImageIcon( System.getProperty( "gov.pelvovio.gr.grhome" ) + "/res/GrObject/GrObject.gif" );


	/**
	 *  Create the Gruntspud object
	 */
	public GrObject()
	{
	}


	/**
	 *  Initialize an object to the properties and children of another.<p>
	 *
	 *  The new object is not added to the tree.<p>
	 *
	 *@param  o  the object to copy children and properties from
	 */
	public GrObject( GrObject o )
	{
		// copyInto calls the overridable setProperties and add while a subclass constructor is
		// still inside super(o), before that subclass's field initializers have run. Those
		// initializers run afterwards and overwrite anything the overrides stored in them.
		o.copyInto( this, true );
	}


	/**
	 *  Sets the initial values of this object.<p>
	 *
	 *  For child objects, call before or after adding the child.
	 *
	 *@param  sClass  name of object class to set defaults for.
	 */
	public void setDefaults( String sClass )
	{
		// Only the call naming the runtime class does anything. A subclass can therefore pass
		// sClass on to super.setDefaults and the defaults are still applied only once.
		if ( !sClass.equals( getClass().getName() ) )
		{
			return;
		}
		Class cObject;
		try
		{
			cObject = Class.forName( "gov.pelvovio.gr.GrObject" );
		}
		catch ( ClassNotFoundException e )
		{
			return;
		}
		Class c = getClass();
		List listClasses = new ArrayList();
		// Collects class names from the runtime class up to, but not including, GrObject. Each
		// name is inserted at the front, so the most general class comes first. For C extends B
		// extends GrObject the list is [B, C], so C's defaults are applied last and win over B's.
		do
		{
			listClasses.add( 0, c.getName() );
			c = c.getSuperclass();
		} while ( !c.isAssignableFrom( cObject ) );
		Iterator iter = listClasses.iterator();
		while ( iter.hasNext() )
		{
			String sName = (String)iter.next();
			HashMap mapDefaults = (HashMap)Gr.DEFAULT_OBJ_PROPS.get( sName );
			// A class without an entry in Gr.DEFAULT_OBJ_PROPS contributes nothing.
			if ( mapDefaults == null )
			{
				continue;
			}
			setProperties( mapDefaults );
		}
	}


	/**
	 *  Create a new object and copy this one into it.
	 *
	 *@param  bIncludeChildren  include child objects in the copy
	 *@return                   the new copy of the object
	 */
	public GrObject createCopy( boolean bIncludeChildren )
	{
		// Needs an accessible no-arg constructor. Without one, or for an abstract class, the
		// result is null.
		try
		{
			GrObject result = (GrObject)( this.getClass().newInstance() );
			this.copyInto( result, bIncludeChildren );
			return result;
		}
		catch ( IllegalAccessException e )
		{}
		catch ( InstantiationException e )
		{}

		return null;
	}


	/**
	 *  Copy this object into another (intended for empty objects).<p>
	 *
	 *  The observers are not copied.
	 *
	 *@param  result            the preexisting object to copy this into
	 *@param  bIncludeChildren  include children in the copy
	 */
	public void copyInto( GrObject result, boolean bIncludeChildren )
	{
		// Observers are not copied, but add makes result an observer of every child it receives.
		result.setProperties( this.getProperties() );
		Iterator iter = m_children.iterator();
		while ( iter.hasNext() )
		{
			GrObject child = (GrObject)iter.next();
			// With children included, each child is copied with createCopy(false), so
			// grandchildren are shared with the source rather than copied. Otherwise the same
			// child objects are added to result.
			if ( bIncludeChildren )
			{
				result.add( child.createCopy( false ) );
			}
			else
			{
				result.add( child );
			}
		}
	}


	/**
	 *  Read the properties of the passed object into this object, and
	 *  apply the properties of its children to the children of this
	 *  object that are of the same type.
	 *
	 *@param  go  the object to take the properties from
	 */
	public void applyProperties( GrObject go )
	{
		// Unwraps effigies, however deeply nested, so the properties come from the object they
		// stand for.
		while ( go instanceof ObjectEffigy )
		{
			go = ( (ObjectEffigy)go ).getSubject();
		}
		GrHashList properties = go.getProperties();

		// Drop an empty title
		GrProperty titleProp = (GrProperty)properties.get( "title" );
		// An empty source title would otherwise overwrite this object's title.
		if ( titleProp != null && "".equals( titleProp.value ) )
		{
			properties.remove( "title" );
		}

		this.setProperties( properties );
		Enumeration e = go.children();
		// The early return is required. The loop below calls nextElement after restarting the
		// enumeration, which throws NoSuchElementException when the source has no children.
		if ( !e.hasMoreElements() )
		{
			return;
		}
		// The enumeration is not restarted for each child, so each search resumes after the
		// previous match. With own children [A1, A2] and source children [A', A''] of the same
		// type, A1 takes A' and A2 takes A''.
		Iterator iter = m_children.iterator();
		children_loop :
		while ( iter.hasNext() )
		{
			GrObject child = (GrObject)iter.next();
			// Cycle through the other object's children, restarting the
			// enumeration when it runs out; stop after one full pass
			// without a match.
			GrObject goFirstEnumerated = null;
			GrObject go2;

			do
			{
				if ( e.hasMoreElements() )
				{
					go2 = (GrObject)e.nextElement();
				}
				else
				{
					e = go.children();
					go2 = (GrObject)e.nextElement();
				}
				// Meeting the first candidate again means a full pass found no match, so this
				// child keeps its properties.
				if ( goFirstEnumerated == go2 )
				{
					continue children_loop;
				}
				if ( goFirstEnumerated == null )
				{
					goFirstEnumerated = go2;
				}
			} while ( !child.isSameTypeAs( go2 ) );
			child.applyProperties( go2 );
		}
	}


	/**
	 *  Returns true if the passed <code>GrObject</code> is of the same class as
	 *  this <code>GrObject</code>.
	 *
	 *@param  go  GrObject that we are checking of the same type as this
	 *@return     true if of similar type
	 */
	public boolean isSameTypeAs( GrObject go )
	{
		// isInstance also accepts subclasses, so the test is not symmetric. A base-class object
		// matches a subclass instance, but a subclass object does not match a base-class instance.
		if ( this.getClass().isInstance( go ) )
		{
			return true;
		}
		return false;
	}


	/**
	 *  Return any parameters to be set to edit objects in the GUI.
	 *  Should be added to the result of super.getProperties.
	 *
	 *@return    Keys for any parameters (values encased in objects which can be edited) to be
	 *      set to edit objects in the GUI, and additional properties (noneditable)
	 */
	public GrHashList getProperties()
	{
		GrHashList props = new GrHashList();
		// class is not editable, is saved and is hidden. id is hashCode(); it is hidden and saved
		// only when m_bSaveIdToXml is set.
		props.put( "class", new GrProperty( getClass().getName(), "Class Name", false, true, false ) );
		props.put( "id", new GrProperty( new Integer( hashCode() ), "ID", false, m_bSaveIdToXml, false ) );
		return props;
	}


	/**
	 *  Takes an already filled HashMap and adjusts accordingly.
	 *  Remember to call super.setProperties if using bottom-up method!
	 *
	 *@param  props  A Hashmap to be set in this object
	 */
	public void setProperties( HashMap props )
	{
		// The base class only records the change; overriding methods call this and then apply the
		// keys they know.
		m_bHasChanged = true;
	}


	/**
	 *  Updates the list of properties in this object
	 *
	 *  Remember to call super.setProperty if using bottom-up method!
	 *
	 *@param  sKey    Key for this property
	 *@param  sValue  New value for this property
	 */
	public void setProperty( String sKey, String sValue )
	{
		m_bHasChanged = true;
	}


	/**
	 *  AWT menu commands specific for this class, null if none
	 *
	 *@return    returns a <code>JMenuItem</code> that specifies commands that this GrObject
	 *      can take if in run mode
	 */
	public JMenuItem getMenuCommands()
	{
		return null;
	}


	/**
	 *  Whether another object is equivalent to this one. Does not check observers and m_parent items.<p>
	 *
	 *  Two objects are equal when they are the same object. This does not mean
	 *  that their names are equivalent or anything else.
	 *
	 *@param  o  the object to compare this against
	 *@return    true if equivalent
	 */
	public boolean equals( Object o )
	{
		// Identity only. Child and observer lookups rely on it, so two objects with identical
		// properties are still distinct children.
		return ( o == this );
	}


	/**
	 *  Return a DOM representation of the object and optionally its subobjects
	 *
	 *@param  d                 the Document doc the element will be associated with
	 *@param  bIncludeChildren  include children in the result
	 *@return                   the DOM element for this element
	 */
	public Element getDOMRepresentation( Document d, boolean bIncludeChildren )
	{
		Element eThis = d.createElement( getXmlElementName() );
		GrHashList props = getProperties();
		// Once an object with m_bSaveIdToXml has been written in full, every later call writes
		// only its id and class, with no children. Repeated occurrences therefore become
		// references.
		if ( m_bSaveIdOnlyToXml )
		{
			eThis.setAttribute( "id", ( (GrProperty)props.get( "id" ) ).value.toString() );
			eThis.setAttribute( "class", ( (GrProperty)props.get( "class" ) ).value.toString() );
			return eThis;
		}
		ListIterator liProps = props.listIterator();
		while ( liProps.hasNext() )
		{
			String sName = (String)liProps.next();
			GrProperty propValue = (GrProperty)props.get( sName );
			// Properties with save false are left out of the element.
			if ( !propValue.save )
			{
				continue;
			}
			eThis.setAttribute( sName, propValue.value.toString() );
		}

		if ( bIncludeChildren )
		{
			ListIterator liMembers = m_children.listIterator( 0 );
			while ( liMembers.hasNext() )
			{
				eThis.appendChild( ( (GrObject)liMembers.next() ).getDOMRepresentation( d, true ) );
			}
		}

		// Set only after the full write, so just the first occurrence carries properties and
		// children.
		if ( m_bSaveIdToXml )
		{
			m_bSaveIdOnlyToXml = true;
		}

		return eThis;
	}


	/**
	 *  Populate this element from DOM
	 *
	 *@param  n                   the DOM node to read the object from
	 *@param  haClassRefIdsToGr   gro references referred to by class refs
	 *@param  listBaseObjectsXml  the base objects, including their DOM children, that we might need to get
	 *      properties from
	 */
	public void readFromDOM( Node n, Map haClassRefIdsToGr, List listBaseObjectsXml )
	{
		// Every attribute, class and id included, reaches setProperties as a String value.
		NamedNodeMap attrs = n.getAttributes();
		int iLen = attrs.getLength();
		HashMap props = new HashMap();
		for ( int i = 0; i < iLen; i++ )
		{
			Node nAttr = attrs.item( i );
			props.put( nAttr.getNodeName(), nAttr.getNodeValue() );
		}
		setProperties( props );
		NodeList children = n.getChildNodes();
		iLen = children.getLength();
		for ( int i = 0; i < iLen; i++ )
		{
			Node nChild = children.item( i );
			NamedNodeMap attrsChild = nChild.getAttributes();
			// Text and comment nodes have no attributes and are skipped.
			if ( attrsChild == null )
			{
				continue;
			}
			Node nNumDimens = attrsChild.getNamedItem( "numDimensions" );
			int iNumDimens = 0;
			if ( nNumDimens != null )
			{
				// A non-numeric numDimensions throws NumberFormatException. A missing one counts
				// as 0.
				iNumDimens = Integer.parseInt( nNumDimens.getNodeValue() );
			}
			Node nClass = attrsChild.getNamedItem( "class" );
			String sClass = "";
			if ( nClass != null )
			{
				sClass = nClass.getNodeValue();
			}
			GrObject goNew = null;
			// The class attribute of a "dataseries" element is replaced. Two dimensions gives an
			// XyDataSeries from its no-arg constructor; any other count gives a DataSeries built
			// with that count.
			if ( nChild.getNodeName().equals( "dataseries" ) )
			{
				if ( iNumDimens == 2 )
				{
					sClass = "gov.pelvovio.gr.data.XyDataSeries";
				}
				else
				{
					sClass = "gov.pelvovio.gr.data.DataSeries";
					goNew = new DataSeries( iNumDimens );
				}
			}
			if ( goNew == null )
			{
				goNew = (GrObject)getObjectInstance( sClass );
			}
			if ( goNew == null )
			{
				continue;
			}
			// The child is registered under its id before its own subtree is read.
			Node nId = attrsChild.getNamedItem( "id" );
			if ( nId != null )
			{
				haClassRefIdsToGr.put( nId.getNodeValue(), goNew );
			}
			goNew.readFromDOM( nChild, haClassRefIdsToGr, listBaseObjectsXml );
			// add ignores a child that is already present.
			this.add( goNew );
		}
		m_bHasChanged = true;
	}


	/**
	 *  Receive text that is currently being read in from a SAX XML input.
	 *  Do nothing by default; override if necessary.
	 *
	 *@param  ac      character array to be read in
	 *@param  iOff    the offset at which to start reading
	 *@param  iLen    the number of characters to read
	 */
	public void receiveCharsFromSAX( char[] ac, int iOff, int iLen )
	{
		// Do nothing
	}


	/**
	 *  Done reading this SAX element.
	 *  Do nothing by default; override if necessary.
	 */
	public void endSAXElement()
	{
	// Do nothing
	}


	/**
	 *  Finished reading in SAX xml.
	 *  Only passes on to the children by default; override if necessary.
	 *
	 *@param  haClassRefIdsToGr  hash table of ids to objects
	 */
	public void finishSAXInput( Map haClassRefIdsToGr )
	{
		finishSAXForChildren( haClassRefIdsToGr );
	}


	/**
	 *  Finished reading in SAX xml for children of this object.<p>
	 *
	 *  Not necessarily for every inheriting class.
	 *  Usually called within a finishSAXInput method when children
	 *  do similar operations to children.
	 *
	 *@param  haClassRefIdsToGr  hash table of ids to objects
	 */
	public void finishSAXForChildren( Map haClassRefIdsToGr )
	{
		Iterator iter = m_children.iterator();
		while ( iter.hasNext() )
		{
			GrObject child = (GrObject)iter.next();
			child.finishSAXInput( haClassRefIdsToGr );
		}
	}


	/**
	 *  Get an instance of the object with the string class name.<br>  Call contructor passing no objects.
	 *
	 *@param  sClassname  the classname of the object to create
	 *@return             an object of that class
	 */
	public Object getObjectInstance( String sClassname )
	{
		Class classInput = null;
		try
		{
			// With initialize false, static initializers do not run for a class that fails the
			// GrObject check below. Each failure returns null; all except the type check also
			// print the stack trace.
			classInput = Class.forName( sClassname, false, GrObject.class.getClassLoader() );
		}
		catch ( java.lang.ClassNotFoundException e )
		{
			e.printStackTrace();
			return null;
		}
		if ( !GrObject.class.isAssignableFrom( classInput ) )
		{
			return null;
		}
		try
		{
			return classInput.newInstance();
		}
		catch ( java.lang.InstantiationException e )
		{
			e.printStackTrace();
			return null;
		}
		catch ( java.lang.IllegalAccessException e )
		{
			e.printStackTrace();
			return null;
		}
	}


	/**
	 *  Return the and element name that we use in an XML file
	 *
	 *@return    the XML element name that we should use for the element for this GrObject
	 */
	public String getXmlElementName()
	{
		// Returns the literal, not XML_ELEMENT_NAME, so a subclass changes its element name by
		// overriding this method.
		return "obj";
	}


	/**
	 *  Gets the treeIcon attribute of the GrObject object
	 *
	 *@return    The treeIcon value
	 */
	public ImageIcon getTreeIcon()
	{
		return TREE_ICON;
	}


	/**
	 *  Convert a string with newline to a string with "\n".
	 *  Can be used with sets and gets in place of regular
	 *  string properties that use newline when newline
	 *  is not allowed, such as properties in a <code>GrHashList</code>
	 *  if bSaveSpecial is not true.
	 *
	 *@param  sInput  string to escape newlines
	 *@return         string with "\\n" inserted instead of newline
	 */
	public String convertNewlineToBackslashN( String sInput )
	{
		String sResult = "";
		int iStart = 0;
		// Each newline becomes the two characters backslash and n, so "a\nb" becomes "a\\nb".
		while ( iStart < sInput.length() )
		{
			int iNewlineFound = sInput.indexOf( "\n", iStart );
			if ( iNewlineFound < 0 )
			{
				iNewlineFound = sInput.length();
			}
			sResult = sResult
					 + sInput.substring( iStart, iNewlineFound );

			iStart = iNewlineFound + 1;
			if ( iNewlineFound < sInput.length() )
			{
				sResult = sResult
						 + "\\n";
			}
		}
		return sResult;
	}


	/**
	 *  Convert a string with "\n" to a string with newline.
	 *  Can be used with sets and gets in place of regular
	 *  string properties that use newline when newline
	 *  is not allowed, such as a <code>GrHashList</code>
	 *  property if bSaveSpecial is not true.
	 *
	 *@param  sInput  string to escape newlines
	 *@return         string with "\\n" converted to newline
	 */
	public String convertBackslashNToNewline( String sInput )
	{
		String sResult = "";
		int iStart = 0;
		while ( iStart < sInput.length() )
		{
			// Searches for the two-character sequence backslash, n and skips both characters, so
			// "a\\nb" becomes "a\nb". A backslash not followed by n is kept.
			int iBackslashNFound = sInput.indexOf( "\\n", iStart );
			if ( iBackslashNFound < 0 )
			{
				iBackslashNFound = sInput.length();
			}
			sResult = sResult
					 + sInput.substring( iStart, iBackslashNFound );

			iStart = iBackslashNFound + 2;
			if ( iBackslashNFound < sInput.length() )
			{
				sResult = sResult
						 + '\n';
			}
		}
		return sResult;
	}


	/**
	 *  Adds an GrObject to the list of children.
	 *
	 *@param  go  the object to add as a child
	 *@return     true if the object was added
	 */
	public boolean add( GrObject go )
	{
		// Duplicates are rejected by identity. The parent becomes the child's observer, so the
		// child's notifyObservers reaches the parent's update, which notifies the parent's own
		// observers; changes travel up the tree this way.
		if ( m_children.contains( go ) )
		{
			return false;
		}
		m_children.add( go );
		go.addObserver( this );
		m_bHasChanged = true;
		return true;
	}


	/**
	 *  Removes all children objects
	 */
	public void clear()
	{
		Iterator iter = m_children.listIterator();
		GrObject go = null;
		while ( iter.hasNext() )
		{
			go = (GrObject)iter.next();
			// Each child is detached before the list is emptied, so removed children stop
			// notifying this object.
			go.deleteObserver( this );
		}
		m_children.clear();

		m_bHasChanged = true;
	}


	/**
	 *  Removes a child given a position. Does not call
	 *  notifyObservers (observers won't be updated).
	 *
	 *@param  i  index of the child we are deleting
	 *@return    the child removed
	 */
	public GrObject remove( int i )
	{
		( (GrObject)m_children.get( i ) ).deleteObserver( this );
		// An invalid index makes the get above throw IndexOutOfBoundsException before anything
		// changes.
		m_bHasChanged = true;
		return (GrObject)m_children.remove( i );
	}


	/**
	 *  Removes an GrObject from the list of children.
	 *
	 * Does not call
	 *  notifyObservers (observers won't be updated).
	 *
	 *@param  go  the object to remove as a child
	 *@return     true if the object was removed
	 */
	public boolean remove( GrObject go )
	{
		boolean bResult = m_children.remove( go );
		if ( bResult )
		{
			go.deleteObserver( this );
		}
		// The object is marked changed even when go was not a child.
		m_bHasChanged = true;
		return bResult;
	}


	/**
	 *  Search through all children and any children's children and remove
	 *  it if found.<p>
	 *
	 *  This method can be used to search through GrObjects to delete a
	 *  desired object whose parent reference is unknown.
	 *
	 *@param  grToBeRemoved           the object to remove if present as a child
	 *@return                         true if the object was found and removed
	 */
	public boolean findAndRemove( GrObject grToBeRemoved )
	{
		// Depth-first: direct children first, then each subtree in order, stopping after the first
		// removal. Because remove sets the changed flag even on a miss, every node searched is
		// left marked changed.
		if ( remove( grToBeRemoved ) )
		{
			return true;
		}
		Iterator iterChildren = m_children.listIterator();
		while ( iterChildren.hasNext() )
		{
			Object oItem = iterChildren.next();
			if ( ( (GrObject)oItem ).findAndRemove( grToBeRemoved ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 *  Returns the first parent of the specified node if found in child
	 *  objects anywhere of the node this function is being called on.
	 *
	 *@param  grChild  the object whose parent is searched for
	 *@return          the parent found, null if none
	 */
	public GrObject findParentOf( GrObject grChild )
	{
		Iterator iterChildren;
		int iFound;
		iFound = 0;
		// All direct children are compared, by identity, before any subtree is searched.
		iterChildren = m_children.listIterator();
		while ( iterChildren.hasNext() )
		{
			if ( (GrObject)iterChildren.next() == grChild )
			{
				return this;
			}
		}
		iterChildren = m_children.listIterator();
		while ( iterChildren.hasNext() )
		{
			GrObject grReturn = ( (GrObject)iterChildren.next() ).findParentOf( grChild );
			if ( grReturn != null )
			{
				return grReturn;
			}
		}
	
		return null;
	}
	/**
	 *  Returns an Enumeration of the children.
	 *
	 *@return    Enumeration of children
	 */
	public Enumeration children()
	{
		return Collections.enumeration( m_children );
	}


	/**
	 *  Returns true, meaning the Gruntspud object can have children
	 *
	 *@return    true value
	 */
	public boolean getAllowsChildren()
	{
		return true;
	}


	/**
	 *  Retrieve the child at an index in the children
	 *
	 *@param  childIndex  index to retrieve
	 *@return             child at the index
	 */
	public TreeNode getChildAt( int childIndex )
	{
		return (TreeNode)m_children.get( childIndex );
	}


	/**
	 *  Returns the number of children
	 *
	 *@return    number of children
	 */
	public int getChildCount()
	{
		return m_children.size();
	}


	/**
	 *  The position of a child in children
	 *
	 *@param  node  the child to find the index of (should be in the list of children)
	 *@return       the index of the child
	 */
	public int getIndex( TreeNode node )
	{
		// Returns -1 when node is not a child.
		return m_children.indexOf( node );
	}


	/**
	 *  Returns the parent of the object
	 *
	 *@return    the parent object
	 */
	public TreeNode getParent()
	{
		return m_parent;
	}


	/**
	 *  Returns true if there are no children
	 *
	 *@return    true if there are no children
	 */
	public boolean isLeaf()
	{
		return m_children.size() == 0;
	}


	/**
	 *  Let the observers know that this object has been changed.<p>
	 *
	 *  Typically does not handle passing of input data but handles
	 *  processing and notifying other observers.<p>
	 *
	 *  Note: marks the object changed and calls notifyObservers by default.
	 *
	 *@param  goSource  GrObject that is being observed to be updated.
	 *@param  oData     data to pass, if any
	 */
	public void update( GrObject goSource, Object oData )
	{
		// Setting the flag first keeps notifyObservers from returning early. This passes a child's
		// change on to its observers, normally the parent.
		m_bHasChanged = true;
		notifyObservers();
	}


	/**
	 *  Adds an GrObject as an observer if it isn't one already
	 *
	 *@param  go  the object to add as an observer
	 */
	public void addObserver( GrObject go )
	{
		// Compared with equals, which is identity.
		if ( m_observers.indexOf( go ) < 0 )
		{
			m_observers.add( go );
		}
	}


	/**
	 *  Returns the number of observers
	 *
	 *@return    the number of observers
	 */
	public int countObservers()
	{
		return m_observers.size();
	}


	/**
	 *  Returns a copy of the observers list
	 *
	 *@return    the list of observers
	 */
	public List getObservers()
	{
		// Shallow copy: the caller may change the returned list, but the observers in it are the
		// same objects.
		return (List)m_observers.clone();
	}


	/**
	 *  Removes an GrObject from the observers
	 *
	 *@param  go  the object to remove as an observer
	 */
	public void deleteObserver( GrObject go )
	{
		int i = m_observers.indexOf( go );
		if ( i >= 0 )
		{
			m_observers.remove( i );
		}
	}


	/**
	 *  Clears the observers and children list
	 */
	public void deleteObservers()
	{
		m_observers.clear();
		// Besides dropping observers, this also removes every child.
		this.clear();
	}


	/**
	 *  Returns true if the object has so far changed
	 *
	 *@return    true if the object has so far changed
	 */
	public boolean hasChanged()
	{
		return m_bHasChanged;
	}


	/**
	 *  Notifies the observers if the object has changed with just the observable object
	 *
	 */
	public void notifyObservers()
	{
		// Does nothing unless changed. The flag is cleared only after every observer has been
		// called.
		if ( !m_bHasChanged )
		{
			return;
		}

		// Observers must not add or remove observers of this object from inside update, or the
		// iterator throws ConcurrentModificationException.
		synchronized ( m_observers )
		{
			Iterator iter = m_observers.listIterator();
			while ( iter.hasNext() )
			{
				( (GrObject)iter.next() ).update( this, null );
			}
		}
		clearChanged();
	}


	/**
	 *  Notifies the observers if the object has changed
	 *
	 *@param  arg  object passed to observers
	 */
	public synchronized void notifyObservers( Object arg )
	{
		// Same as notifyObservers(), but also holds this object's monitor and passes arg to each
		// update.
		if ( !m_bHasChanged )
		{
			return;
		}

		synchronized ( m_observers )
		{
			Iterator iter = m_observers.listIterator();
			while ( iter.hasNext() )
			{
				( (GrObject)iter.next() ).update( this, arg );
			}
		}
		clearChanged();
	}


	/**
	 *  Sets the state of the object so that notifyObservers will have no effect
	 */
	protected void clearChanged()
	{
		m_bHasChanged = false;
	}


	/**
	 *  Sets the state of the object so that notifyObservers will now work
	 */
	protected void setChanged()
	{
		m_bHasChanged = true;
	}


	/**
	 * Marks the object as deferring updates until processDeferredUpdates is called.
	 */
	public void deferUpdates()
	{
		// Only sets the flag; notifyObservers does not check it.
		this.m_bDeferUpdates = true;
	}


	/**
	 * Notifies object to quit deferring updates. Note that this does not call notifyObservers. That
	 * is left up to the caller method to handle.
	 */
	public void processDeferredUpdates()
	{
		this.m_bDeferUpdates = false;
	}

}
