/*
 * Holds one queue's configuration as a bean whose private fields are reached only through getters
 * and setters that copy values in and out unchanged. Every int starts at 0 and both Strings at
 * null, so a queue read before its setters run reports zero limits and frequencies.
 */
package mobileclient.talviro.com.model.queue;

public class Queue
{
	//private attributes
	private int cid;
	private int type;
	private int displayUpdateFrequency;
	private int checkFrequency;
	private int kickoutNoAgents;
	private int kickoutTime;
	private int maxTime;
	private int maxPositions;
	private String serviceNumber;
	private String name;
	
	//getters
	public int getCheckFrequency()
	{
		return checkFrequency;
	}
	public int getCid()
	{
		return cid;
	}
	public int getDisplayUpdateFrequency()
	{
		return displayUpdateFrequency;
	}
	public int getKickoutNoAgents()
	{
		return kickoutNoAgents;
	}
	public int getKickoutTime()
	{
		return kickoutTime;
	}
	public int getMaxPositions()
	{
		return maxPositions;
	}
	public int getMaxTime()
	{
		return maxTime;
	}
	public String getName()
	{
		return name;
	}
	public String getServiceNumber()
	{
		return serviceNumber;
	}
	public int getType()
	{
		return type;
	}
	
	//setters
	public void setCheckFrequency(int localCheckFrequency)
	{
		checkFrequency = localCheckFrequency;
	}
	public void setCid(int localCid)
	{
		cid = localCid;
	}
	public void setDisplayUpdateFrequency(int localDisplayUpdateFrequency)
	{
		displayUpdateFrequency = localDisplayUpdateFrequency;
	}
	public void setKickoutNoAgents(int localKickoutNoAgents)
	{
		kickoutNoAgents = localKickoutNoAgents;
	}
	public void setKickoutTime(int localKickoutTime)
	{
		kickoutTime = localKickoutTime;
	}
	public void setMaxPositions(int localMaxPositions)
	{
		maxPositions = localMaxPositions;
	}
	public void setMaxTime(int localMaxTime)
	{
		maxTime = localMaxTime;
	}
	public void setName(String localName)
	{
		name = localName;
	}
	public void setServiceNumber(String localServiceNumber)
	{
		serviceNumber = localServiceNumber;
	}
	public void setType(int localType)
	{
		type = localType;
	}
}
