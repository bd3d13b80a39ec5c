package mobileclient.talviro.com.model.directory;

import java.io.Serializable;

//Class acting as an adapter between the list View object and the data that has to be presented in rows
public class ContactItem implements Serializable
{

	//item type in the list view
	public static final int END_USER = 0; 
	public static final int SERVICE_NUMBER = 1;
	public static final int SEARCH_RESULT = 2;
	public static final int SECTION_ITEM = 3;

	//private attributes
	private int contactType;
	/**
	 * Any object can be bound here, and its class is not checked against contactType; serializing
	 * this item also requires this object to be Serializable.
	 */
	private Object contactObject;
	
	//public constructor
	public ContactItem(int contactType, Object contactObject)
	{
		super();
		// Any int is accepted here, not only the four constants above, so callers cast
		// contactObject according to getContactType().
		this.contactType = contactType;
		this.contactObject = contactObject;
	}
	
	//return the contacted object - object bound to the list view item 
	public Object getContactObject()
	{
		return contactObject;
	}

	//return item type
	public int getContactType()
	{
		return contactType;
	}
}
