/*
 * Holds a snapshot of a queue's counters and service number as a mutable bean, with setters that
 * store the given values and getters that return them unchanged.
 */
package mobileclient.talviro.com.model.queue;

import javax.xml.datatype.XMLGregorianCalendar;

public class QueueStatus
{
	//protected attributes
	protected int agentsAvailable;
	protected int agentsLoggedIn;
	protected int calls;
	protected String cid;
	/**
	 * Null until setMaxTime is called, so callers must allow for a missing value.
	 */
	protected XMLGregorianCalendar maxTime;
	protected String serviceNumber;
	
	//getters
	public int getAgentsAvailable()
	{
		return agentsAvailable;
	}
	public int getAgentsLoggedIn()
	{
		return agentsLoggedIn;
	}
	public int getCalls()
	{
		return calls;
	}
	public String getCid()
	{
		return cid;
	}
	/**
	 * Returns the stored calendar itself rather than a copy, and XMLGregorianCalendar is mutable,
	 * so changing the returned object also changes this status.
	 */
	public XMLGregorianCalendar getMaxTime()
	{
		return maxTime;
	}
	public String getServiceNumber()
	{
		return serviceNumber;
	}
	
	//setters
	public void setAgentsAvailable(int localAgentsAvailable)
	{
		agentsAvailable = localAgentsAvailable;
	}
	public void setAgentsLoggedIn(int localAgentsLoggedIn)
	{
		agentsLoggedIn = localAgentsLoggedIn;
	}
	public void setCalls(int localCalls)
	{
		calls = localCalls;
	}
	public void setCid(String localCid)
	{
		cid = localCid;
	}
	public void setMaxTime(XMLGregorianCalendar localMaxTime)
	{
		maxTime = localMaxTime;
	}
	public void setServiceNumber(String localServiceNumber)
	{
		serviceNumber = localServiceNumber;
	}
}
