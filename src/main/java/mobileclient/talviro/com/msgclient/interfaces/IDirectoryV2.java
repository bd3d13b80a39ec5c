/*
 * Declares one Retrofit endpoint that lists terminals under a v2 path, taking login as a query
 * parameter.
 */
package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface IDirectoryV2 {
    @GET("/directory/v2/terminals")
    public JsonElement getTerminals(@Header("organization") String organization, @Query("login") String login);
}
