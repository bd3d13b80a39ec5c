/*
 * Mutable bean for one number entry of an end user, read and written only through plain getters
 * and setters that neither validate nor copy. With just the implicit no-argument constructor,
 * strings start null, shorts 0 and booleans false, so an unset value can't be told apart from a
 * real 0 or false.
 */
package mobileclient.talviro.com.model.directory;

public class EndUserNumber
{
	//protected attributes
	protected short idx; 
	protected String organization; 
	protected String login;
	protected String fullNumber;
	protected boolean range;
	protected short additionalDigits;
	protected short state;
	/**
	 * stateChanged is kept as a String here, whereas Terminal stores its stateChanged as a long,
	 * so moving the value between the two classes needs an explicit conversion.
	 */
	protected String stateChanged;
	protected boolean prePaid; 
	protected String trunkId;
	protected String trunkProvider;
	/**
	 * trigging is one short here, whereas EndUserAccess and Terminal keep separate inbound and
	 * outbound booleans, and this class defines no mapping between the two forms.
	 */
	protected short trigging; 
	protected short terminalType;
	protected boolean enabled;
	
	//getters
	public short getAdditionalDigits()
	{
		return additionalDigits;
	}
	public String getFullNumber()
	{
		return fullNumber;
	}
	public short getIdx()
	{
		return idx;
	}
	public String getLogin()
	{
		return login;
	}
	public String getOrganization()
	{
		return organization;
	}
	public short getState()
	{
		return state;
	}
	public String getStateChanged()
	{
		return stateChanged;
	}
	public short getTerminalType()
	{
		return terminalType;
	}
	public short getTrigging()
	{
		return trigging;
	}
	public String getTrunkId()
	{
		return trunkId;
	}
	public String getTrunkProvider()
	{
		return trunkProvider;
	}				

	public boolean isEnabled()
	{
		return enabled;
	}
	
	public boolean isPrePaid()
	{
		return prePaid;
	}
	public boolean isRange()
	{
		return range;
	}
	
	//setters 
	public void setAdditionalDigits(short localAdditionalDigits)
	{
		additionalDigits = localAdditionalDigits;
	}
	
	public void setEnabled(boolean localEnabled)
	{
		enabled = localEnabled;
	}
	
	public void setFullNumber(String localFullNumber)
	{
		fullNumber = localFullNumber;
	}
	public void setIdx(short localIdx)
	{
		idx = localIdx;
	}
	public void setLogin(String localLogin)
	{
		login = localLogin;
	}
	public void setOrganization(String localOrganization)
	{
		organization = localOrganization;
	}
	public void setPrePaid(boolean localPrePaid)
	{
		prePaid = localPrePaid;
	}
	public void setRange(boolean localRange)
	{
		range = localRange;
	}
	public void setState(short localState)
	{
		state = localState;
	}
	public void setStateChanged(String localStateChanged)
	{
		stateChanged = localStateChanged;
	}
	public void setTerminalType(short localTerminalType)
	{
		terminalType = localTerminalType;
	}
	public void setTrigging(short localTrigging)
	{
		trigging = localTrigging;
	}
	public void setTrunkId(String localTrunkId)
	{
		trunkId = localTrunkId;
	}
	public void setTrunkProvider(String localTrunkProvider)
	{
		trunkProvider = localTrunkProvider;
	}
}
