/*
 * Holds one terminal's number and routing settings as a Serializable bean whose private fields are
 * reached only through getters and setters that store values as given. Its numeric fields are int,
 * and stateChanged is a long, wider than the matching short fields of EndUserAccess and
 * EndUserNumber, so copying into those classes needs a narrowing cast. Every field defaults to
 * null, 0 or false until set.
 */
package mobileclient.talviro.com.model.directory;

import java.io.Serializable;

/**
 * Java serialization writes every field here, as all are primitives or Strings; the serialization
 * id is computed from the class shape, so adding, removing or retyping a field makes earlier
 * serialized Terminal objects fail to deserialize.
 */
public class Terminal implements Serializable
{
	//private attributes
	private int idx;
	private String organization;
	private String login;
	private String fullNumber;
	private String shortNumber;
	private boolean range;
	private int additionalDigits;
	private int state;
	/**
	 * Nothing here fixes a unit or epoch for this long, so it holds whatever value the caller
	 * passes to setStateChanged.
	 */
	private long stateChanged;
	private boolean prePaid;
	private String trunkId;
	private String trunkProvider;
	private boolean inboundTriggering;
	private boolean outboundTriggering;
	private int terminalType;
	private int category;
	private boolean enabled;
	private int numberPlanId;
	
	//getters
	public int getAdditionalDigits()
	{
		return additionalDigits;
	}
	public int getCategory()
	{
		return category;
	}
	public String getFullNumber()
	{
		return fullNumber;
	}
	public int getIdx()
	{
		return idx;
	}
	public String getLogin()
	{
		return login;
	}
	public int getNumberPlanId()
	{
		return numberPlanId;
	}
	public String getOrganization()
	{
		return organization;
	}
	public String getShortNumber()
	{
		return shortNumber;
	}
	public int getState()
	{
		return state;
	}
	public long getStateChanged()
	{
		return stateChanged;
	}
	public int getTerminalType()
	{
		return terminalType;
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
	public boolean isInboundTriggering()
	{
		return inboundTriggering;
	}
	public boolean isOutboundTriggering()
	{
		return outboundTriggering;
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
	public void setAdditionalDigits(int localAdditionalDigits)
	{
		additionalDigits = localAdditionalDigits;
	}
	public void setCategory(int localCategory)
	{
		category = localCategory;
	}
	public void setEnabled(boolean localEnabled)
	{
		enabled = localEnabled;
	}	
	public void setFullNumber(String localFullNumber)
	{
		fullNumber = localFullNumber;
	}
	/**
	 * idx is an int here but a short in EndUserNumber, so a value above 32767 wraps when cast for
	 * that class; for example 32768 becomes -32768.
	 */
	public void setIdx(int localIdx)
	{
		idx = localIdx;
	}
	public void setInboundTriggering(boolean localInboundTriggering)
	{
		inboundTriggering = localInboundTriggering;
	}	
	public void setLogin(String localLogin)
	{
		login = localLogin;
	}	
	public void setNumberPlanId(int localNumberPlanId)
	{
		numberPlanId = localNumberPlanId;
	}
	public void setOrganization(String localOrganization)
	{
		organization = localOrganization;
	}
	public void setOutboundTriggering(boolean localOutboundTriggering)
	{
		outboundTriggering = localOutboundTriggering;
	}	
	public void setPrePaid(boolean localPrePaid)
	{
		prePaid = localPrePaid;
	}
	public void setRange(boolean localRange)
	{
		range = localRange;
	}
	public void setShortNumber(String localShortNumber)
	{
		shortNumber = localShortNumber;
	}
	public void setState(int localState)
	{
		state = localState;
	}
	public void setStateChanged(long localStateChanged)
	{
		stateChanged = localStateChanged;
	}
	public void setTerminalType(int localTerminalType)
	{
		terminalType = localTerminalType;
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
