/*
 * Groups caller, callee and transferee strings as a plain mutable bean; each starts null, and the
 * setters store any value without checks.
 */
package mobileclient.talviro.com.model.callcontrol;

@SuppressWarnings("unused")
public class TransferDto
{
  protected String callee;
  protected String caller;
  protected String transferee;

  public String getCallee()
  {
    return callee;
  }

  public String getCaller()
  {
    return caller;
  }

  public String getTransferee()
  {
    return transferee;
  }

  public void setCallee(String callee)
  {
    this.callee = callee;
  }

  public void setCaller(String caller)
  {
    this.caller = caller;
  }

  public void setTransferee(String transferee)
  {
    this.transferee = transferee;
  }
}
