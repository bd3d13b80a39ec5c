/*
 * Groups a caller, a callee and a display number as a plain mutable bean; each starts null, and
 * the setters store any value, null included, without checks.
 */
package mobileclient.talviro.com.model.callcontrol;

@SuppressWarnings("unused")
public class CallDto
{
  protected String callee;
  protected String caller;
  protected String displayNumber;

  public String getCallee()
  {
    return callee;
  }

  public String getCaller()
  {
    return caller;
  }

  public String getDisplayNumber()
  {
    return displayNumber;
  }

  public void setCallee(String callee)
  {
    this.callee = callee;
  }

  public void setCaller(String caller)
  {
    this.caller = caller;
  }

  public void setDisplayNumber(String displayNumber)
  {
    this.displayNumber = displayNumber;
  }
}
