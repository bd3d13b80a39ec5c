package mobileclient.talviro.com.msgclient.interfaces;

import mobileclient.talviro.com.msgclient.types.SearchResponse;
import mobileclient.talviro.com.msgclient.types.SearchWithDtoResponse;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Whitepages interface to lookup not in the internal directory
 */
public interface IWhitepages  {
    /**
     * Sends no organization or login header. The query text is URL-encoded into the path, and
     * format is added as a query parameter, e.g. /whitepages/{query}?format={format}.
     */
    @GET("/whitepages/{query}")
    public SearchResponse search(@Path("query") String query, @Query("format") String format);

    // TODO: Currently not working and ignored
    @GET("/whitepages/ignored")
    public SearchWithDtoResponse searchWithDto(String authorizationHeaderValue);
}
