package mobileclient.talviro.com.model.configuration;

//==========================================================================================
// Class presenting the numbers that can be presented to the called party 
//==========================================================================================
public class DisplayNumber
{
	//list of attributes
	protected String displayNumber; 
	protected boolean enabled;
	
	//public constructor
	public DisplayNumber(String localDisplayNumber, boolean localEnabled)
	{
		// Both values are stored exactly as passed, with no check, so a null or empty number is
		// kept as is.
		displayNumber = localDisplayNumber;
		enabled = localEnabled;
	}
	
	//-------------------------------------------------------
	//standard getters/setters
	//-------------------------------------------------------
	/**
	 * @return the displayNumber
	 */
	public String getDisplayNumber()
	{
		return displayNumber;
	}
	/**
	 * @return the enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	/**
	 * @param displayNumber the displayNumber to set
	 */
	public void setDisplayNumber(String displayNumber)
	{
		this.displayNumber = displayNumber;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled)
	{
		// The flag and the number are independent; changing one never touches the other.
		this.enabled = enabled;
	}
}
