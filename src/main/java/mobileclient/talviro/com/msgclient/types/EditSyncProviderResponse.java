/*
 * Adds nothing to Response; the reply is told apart solely by its type.
 */
package mobileclient.talviro.com.msgclient.types;

public class EditSyncProviderResponse
        extends Response {

}
