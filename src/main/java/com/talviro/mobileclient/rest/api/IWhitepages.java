/*
 * Declares a white-pages search: the query text fills the URL path and a format value goes in the
 * query string, so ("abc", "x") gives /whitepages/abc?format=x.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.SearchResponse;
import com.talviro.mobileclient.types.SearchWithDtoResponse;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IWhitepages {
    @GET("/whitepages/{query}")
    SearchResponse search(@Path("query") String queryOwner,
                          @Query("format") String queryFormat);

    @GET("/whitepages/ignored")
    SearchWithDtoResponse searchWithDto(String searchQuery);
}
