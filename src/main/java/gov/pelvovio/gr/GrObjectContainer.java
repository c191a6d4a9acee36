package gov.pelvovio.gr;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Container for Gruntspud objects. Has graph and any other elements as
 * children.
 */
public class GrObjectContainer extends GrObject {
	/**  The name of the container */
	String m_name = "Object Container";

	/**  The list of properties in the container */
	GrHashList m_props = new GrHashList();

	/**  The container icon, shown in tree to represent the object */
	public static ImageIcon TREE_ICON = new ImageIcon( 
		System.getProperty( "gov.pelvovio.gr.grhome" ) + 
		"/res/GrObject/GrObjectContainer.gif" );
	

	/**
	 *  Get the container properties. Should be overridden by inheritors
	 *  but always called to get the stored properties
	 * 
	 * @return    properties for the container
	 */
	public GrHashList getProperties()
	{
		// Starts from class and id, then adds the stored properties in m_props order.
		GrHashList props = super.getProperties();// class, id

		Iterator iter = m_props.listIterator();
		while ( iter.hasNext() )
		{
			String sName = ( String ) ( iter.next() );
			props.put( sName, (GrProperty) m_props.get( sName ) );
		}
		return props;
	}


	/**
	 *  Set the properties for the container
	 * 
	 * @param props  the properties to be set
	 */
	public void setProperties( HashMap props )
	{
		super.setProperties( props );
		Iterator iterEntry = props.keySet().iterator();
		// A GrHashList is walked through its list iterator to keep its order; a plain HashMap has
		// no defined order.
		if ( props instanceof GrHashList )
		{
			iterEntry = ((GrHashList)props).listIterator();
		}
		while ( iterEntry.hasNext() )
		{
			String sName = ( String ) iterEntry.next();
			// class and id come from the superclass and are never stored here, so incoming values
			// for them are ignored.
			if ( sName.equals( "class" ) || sName.equals( "id" ) ) 				
			{
				continue;// provided by superclass
			}
			Object oProp = props.get( sName );
			if ( oProp instanceof GrProperty )
			{
				m_props.put( sName, oProp );
			}
			else
			{
				// Raw values, such as Strings read from XML, are wrapped with the key as
				// description: not editable, but saved and displayed. Keys absent from props keep
				// their current value.
				m_props.put( sName, new GrProperty( oProp, sName, false ) );				
			}
		}

	}


	/**
	 *  Set a value for a single property.
	 * 
	 * @param sKey    the key referencing the property
	 * @param sValue  the value of the property in string format
	 */
	public void setProperty( String sKey, String sValue )
	{
		super.setProperty( sKey, sValue );
		if ( sKey.equals( "class" ) || sKey.equals( "id" ) )
		{
			return;// provided by superclass
		}
		// Always stored as a String, whatever type the previous value had.
		m_props.put( sKey, ( new GrProperty( sValue, sKey, false ) ) );
	}


	/**
	 *  Returned the icon that is to be shown to represent the container in the
	 *  Gruntspud tree
	 * 
	 * @return    the icon for the tree
	 */
	public ImageIcon getTreeIcon()
	{
		return TREE_ICON;
	}


	/**
	 *  Defines the name of the container that appears on the tree.
	 * 
	 * @param sName  the new name of the container
	 */
	public void setName( String sName )
	{
		m_name = sName;
	}


	/**
	 *  Provides a short description of the container showing its name and
	 *  title.
	 * 
	 * @return    the name and title of the container
	 */
	public String toString()
	{
		String sTitle = "";
		GrProperty propTitle = ( (GrProperty)m_props.get( "title" ));
		if (propTitle != null)
		{
			sTitle += propTitle.value;
		}
		// Without a title the result ends in a space, as in "Object Container ".
		return new StringBuffer( m_name ).append( " " ).append( sTitle ).toString();
	}

}
