/*
 * Adds no fields to Response; only the subtype itself distinguishes this reply.
 */
package mobileclient.talviro.com.msgclient.types;

public class EditSyncProfileResponse
        extends Response {

}
