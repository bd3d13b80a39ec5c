package mobileclient.talviro.com.model.queue;

/**
 * Object holding an unavailability reason code and its name
 */
public class UnavailableReason
{
	/**
	 * The code and its name are set separately; nothing keeps the two in step.
	 */
	protected short reason;
	protected String reasonName;
	
	//getters
	public short getReason()
	{
		return reason;
	}
	public String getReasonName()
	{
		return reasonName;
	}
	
	//setters
	public void setReason(short localReason)
	{
		reason = localReason;
	}
	public void setReasonName(String localReasonName)
	{
		reasonName = localReasonName;
	}
}
