/*
 * Stores the settings of one group membership as plain mutable values, where each setter keeps its
 * argument unchanged and each getter returns it, with no validation or range checks.
 */
package mobileclient.talviro.com.model.queue;

//======================================================================================
//Class presenting group membership
//======================================================================================
public class GroupMembership
{
	//List of attributes
	protected String groupName;
	/**
	 * No unit is given for noReplyTime and wrapupTime, and both start at 0, with the flags at
	 * false, until a setter runs; Skill carries fields of the same names for a queue.
	 */
	protected int noReplyTime;
	protected int wrapupTime;
	protected boolean blocked;
	protected boolean deactivated;
	
	
	//Standard getters/setters------------------------------------------
	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public int getNoReplyTime()
	{
		return noReplyTime;
	}

	public void setNoReplyTime(int noReplyTime)
	{
		this.noReplyTime = noReplyTime;
	}

	public int getWrapupTime()
	{
		return wrapupTime;
	}

	public void setWrapupTime(int wrapupTime)
	{
		this.wrapupTime = wrapupTime;
	}

	public boolean isBlocked()
	{
		return blocked;
	}

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public boolean isDeactivated()
	{
		return deactivated;
	}

	public void setDeactivated(boolean deactivated)
	{
		this.deactivated = deactivated;
	}
	//-------------------------------------------------------------------
}
