package mobileclient.talviro.com.model.calllog;

import java.io.Serializable;

/**
 * Wrapper for a log object together with its log type.
 */
public class LogItem implements Serializable
{
  // Log type
  public static final int END_USER_LOG = 0;
  public static final int SERVICE_NUMBER_LOG = 1;
  // Section item
  public static final int SECTION_ITEM = 3;

  /**
   * Typed as Object, so readers cast based on logType. Serializing a LogItem fails with
   * NotSerializableException when the wrapped object is not Serializable.
   */
  private Object logObject;
  private int logType;

  public LogItem(int logType, Object logObject)
  {
    this.logType = logType;
    this.logObject = logObject;
  }

  public Object getLogObject()
  {
    return logObject;
  }

  public int getLogType()
  {
    return logType;
  }
}
