package gov.pelvovio.gr;

import javax.swing.JComponent;

/**
 *  A single property for a Gruntspud object.
 *
 *
 */
public class GrProperty implements Cloneable
{

	/**
	 *  Actual object value for this property
	 */
	public Object value;

	/**
	 *  Description of this property (often shown if property requires UI)
	 */
	public String description;

	/**
	 *  true if the user can edit this property
	 */
	public boolean edit = true;

	/**
	 *  Whether this property will be saved in text file
	 */
	public boolean save = true;

	/**
	 *  Whether the property is shown when editing
	 */
	public boolean display = true;

	/**
	 *  Any special component needed for adjusting the value of this property in the UI
	 */
	public JComponent component = null;


	/**
	 *  Create a single property.
	 */
	public GrProperty()
	{
		// Null value and empty description; editable, saved and displayed.
		this( null, "", true, true, true );
	}


	/**
	 *  Insert an object, representing the value
	 *
	 *@param  objIn  the objectto store
	 */
	public GrProperty( Object objIn )
	{
		this( objIn, "", true, true, true );
	}


	/**
	 *  Initialize the objects name, description, and
	 *  whether it allows for editing and adding save. Booleans if unspecified are true.
	 *
	 *@param  objIn   the objectto store
	 *@param  sDesc  description of the objectto be shown
	 */
	public GrProperty( Object objIn, String sDesc )
	{
		this( objIn, sDesc, true, true, true );
	}


	/**
	 *  Initialize the objects name, description, and
	 *  whether it allows for editing. Booleans if unspecified are true.
	 *
	 *@param  objIn   the objectto store
	 *@param  sDesc  description of the objectto be shown
	 *@param  bEdit  whether the value of this property can be edited
	 */
	public GrProperty( Object objIn, String sDesc, boolean bEdit )
	{
		// Only editability is chosen here; the property is still saved and displayed.
		this( objIn, sDesc, bEdit, true, true );
	}


	/**
	 *  Initialize the the objects name, description, and
	 *  whether edit and save, both of which are booleans.
	 *
	 *@param  objIn   the objectto store
	 *@param  sDesc  description of the objectto be shown
	 *@param  bEdit  whether the value of this property can be edited by the user
	 *@param  bSave  whether the value of this property should be saved in a persistent
	 *      file
	 */
	public GrProperty( Object objIn, String sDesc, boolean bEdit, boolean bSave )
	{
		// display stays true.
		this( objIn, sDesc, bEdit, bSave, true );
	}


	/**
	 *  Initialize the the objects name, description, and
	 *  whether edit and save, both of which are booleans.
	 *
	 *@param  objIn   the object to store
	 *@param  sDesc  description of the objectto be shown
	 *@param  bEdit  whether the value of this property can be edited by the user
	 *@param  bSave  whether the value of this property should be saved in a persistent
	 *      file
	 *@param  bDisp  whether the value of this property should be displayed to the user
	 */
	public GrProperty( Object objIn, String sDesc, boolean bEdit, boolean bSave, boolean bDisp )
	{
		// Every other constructor ends here, so these five fields are always set together.
		value = objIn;
		description = sDesc;
		edit = bEdit;
		save = bSave;
		display = bDisp;
	}


	/**
	 *  Compare the two GrProperties, returning true only if both are the same object.
	 *
	 *@param  obj  object to be compared for equality against this object
	 *@return      true if both objects are the same
	 */
	public boolean equals( Object obj )
	{
		if ( obj instanceof GrProperty )
		{
			// Identity, which matches the inherited hashCode. Two properties holding equal values
			// are still different.
			return ( obj == this );
		}
		return false;
	}

}
