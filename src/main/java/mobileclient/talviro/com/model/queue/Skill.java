/*
 * Holds one skill's queue reference, level and timing settings as a mutable bean that can be
 * cloned, so a caller can change a copy without affecting the original.
 */
package mobileclient.talviro.com.model.queue;

//=============================================================================================
//Class presenting a skill
//=============================================================================================
public class Skill implements Cloneable
{
	//List of attributes
	protected String queueName;
	/**
	 * A short, so a queue cid taken from Queue's int must be cast and wraps above 32767; for
	 * example 40000 becomes -25536.
	 */
	protected short queueCid;
	protected String serviceNumber;
	protected short skillLevel;
	protected int noReplyTime;
	protected boolean deactivated;
	protected int wrapupTime;
	
	//Override clone
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies each field by value, and since the fields are primitives and
		// immutable Strings, the copy shares no mutable state. Because the class implements
		// Cloneable this call does not throw, yet callers must still handle the declared exception
		// and cast the returned Object to Skill.
		return super.clone();		
	}	
	
	//Standard getters/setters------------------------------------------
	public int getNoReplyTime()
	{
		return noReplyTime;
	}
	
	public short getQueueCid()
	{
		return queueCid;
	}
	
	public String getQueueName()
	{
		return queueName;
	}
	
	public String getServiceNumber()
	{
		return serviceNumber;
	}
	
	public short getSkillLevel()
	{
		return skillLevel;
	}
	
	public int getWrapupTime()
	{
		return wrapupTime;
	}
	
	public boolean isDeactivated()
	{
		return deactivated;
	}
	
	public void setDeactivated(boolean deactivated)
	{
		this.deactivated = deactivated;
	}
	
	public void setNoReplyTime(int noReplyTime)
	{
		this.noReplyTime = noReplyTime;
	}
	
	public void setQueueCid(short queueCid)
	{
		this.queueCid = queueCid;
	}
	
	public void setQueueName(String queueName)
	{
		this.queueName = queueName;
	}
	
	public void setServiceNumber(String serviceNumber)
	{
		this.serviceNumber = serviceNumber;
	}
	
	public void setSkillLevel(short skillLevel)
	{
		this.skillLevel = skillLevel;
	}
	
	public void setWrapupTime(int wrapupTime)
	{
		this.wrapupTime = wrapupTime;
	}
	//-------------------------------------------------------------------
}
