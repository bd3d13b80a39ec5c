/*
 * Empty Response subclass, so a parsed reply exposes only code and exception.
 */
package mobileclient.talviro.com.msgclient.types;

public class GetSwitchboardNumberResponse
        extends Response {
}
