/*
 * Holds one end user's access record as a mutable bean, where each protected field has a plain
 * getter and setter that store and return values unchanged, with no checks. Only the implicit
 * no-argument constructor exists, so every String starts null, every short 0 and every boolean
 * false until a setter runs.
 */
package mobileclient.talviro.com.model.directory;

public class EndUserAccess
{
	//protected attributes
	protected short numberplanId;
	protected String oname;
	protected boolean range;
	protected String number;
	protected String shortNumber;
	/**
	 * The short fields take ints only by cast, and a narrowing cast wraps out-of-range values; for
	 * example (short) 40000 gives -25536, while Terminal keeps additionalDigits, category and
	 * numberPlanId as int.
	 */
	protected short additionalDigits;
	protected String trunkId;
	protected String trunkProvider;
	/**
	 * The trigger flags are spelled Trigging here, so mapping to or from Terminal's
	 * isInboundTriggering and isOutboundTriggering has to go by accessor, not by matching names.
	 */
	protected boolean inboundTrigging;
	protected boolean outboundTrigging;
	protected short category;
	protected String login;
	
	//getters
	public short getAdditionalDigits()
	{
		return additionalDigits;
	}
	public short getCategory()
	{
		return category;
	}
	public String getLogin()
	{
		return login;
	}
	public String getNumber()
	{
		return number;
	}
	public short getNumberplanId()
	{
		return numberplanId;
	}
	public String getOname()
	{
		return oname;
	}
	public String getShortNumber()
	{
		return shortNumber;
	}
	public String getTrunkId()
	{
		return trunkId;
	}
	public String getTrunkProvider()
	{
		return trunkProvider;
	}
	
	public boolean isInboundTrigging()
	{
		return inboundTrigging;
	}
	public boolean isOutboundTrigging()
	{
		return outboundTrigging;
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
	public void setCategory(short localCategory)
	{
		category = localCategory;
	}
	public void setInboundTrigging(boolean localInboundTrigging)
	{
		inboundTrigging = localInboundTrigging;
	}
	public void setLogin(String localLogin)
	{
		login = localLogin;
	}
	public void setNumber(String localNumber)
	{
		number = localNumber;
	}
	public void setNumberplanId(short localNumberplanId)
	{
		numberplanId = localNumberplanId;
	}
	public void setOname(String localOname)
	{
		oname = localOname;
	}
	public void setOutboundTrigging(boolean localOutboundTrigging)
	{
		outboundTrigging = localOutboundTrigging;
	}
	public void setRange(boolean localRange)
	{
		range = localRange;
	}
	public void setShortNumber(String localShortNumber)
	{
		shortNumber = localShortNumber;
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
