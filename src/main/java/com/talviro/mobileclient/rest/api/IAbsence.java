/*
 * Declares the Retrofit endpoints for absence data: checking whether absence is enabled, listing
 * reasons and types, and reading, adding, removing and setting entries. Retrofit builds the
 * implementation at runtime. Each method returns its typed response directly with no callback, so
 * in this Retrofit version a call blocks the calling thread and failures surface as exceptions.
 * Many calls identify the user through organization and login headers, which the caller passes on
 * each call; nothing is kept between calls.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AddAbsenceEntryResponse;
import com.talviro.mobileclient.types.GetAbsenceEntriesResponse;
import com.talviro.mobileclient.types.GetAbsenceEntryResponse;
import com.talviro.mobileclient.types.GetAbsenceTypesResponse;
import com.talviro.mobileclient.types.IsAbsenceEnabledResponse;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.types.SetCurrentAbsenceEntryResponse;
import com.talviro.mobileclient.types.TimeInterval;
import com.google.gson.JsonElement;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface IAbsence {
    @GET("/absence/enabled")
    IsAbsenceEnabledResponse isAbsenceEnabled(@Header("organization") String organization,
                                              @Header("login") String login);

    /**
     * Takes no organization or login header. The locale is sent as an integer query value, so 3
     * gives ?locale=3, and the raw Gson tree comes back for the caller to read.
     */
    @GET("/absence/reasons")
    JsonElement getAbsenceReasons(@Query("locale") int locale);

    @GET("/absence/types")
    GetAbsenceTypesResponse getAbsenceTypes(@Header("organization") String organization,
                                            @Query("locale") int locale);

    /**
     * /absence/entry is one path served by three verbs: GET reads an entry by id, POST adds one
     * and DELETE removes one by id, with the id as a query value such as ?id=7.
     */
    @GET("/absence/entry")
    GetAbsenceEntryResponse getAbsenceEntry(@Header("organization") String organization,
                                            @Header("login") String login,
                                            @Query("id") int id);

    /**
     * The entry is serialized as the request body, and no organization or login header is added by
     * this method.
     */
    @POST("/absence/entry")
    AddAbsenceEntryResponse addAbsenceEntry(@Body AbsenceEntry absenceEntry);

    @DELETE("/absence/entry")
    Response removeAbsenceEntry(@Header("organization") String organization,
                                @Header("login") String login,
                                @Query("id") int id);

    /**
     * /absence/current likewise pairs GET, DELETE and POST on one path.
     */
    @GET("/absence/current")
    GetAbsenceEntryResponse getCurrentAbsenceEntry(@Header("organization") String organization,
                                                   @Header("login") String login);

    @DELETE("/absence/current")
    Response removeCurrentAbsenceEntries(@Header("organization") String organization,
                                         @Header("login") String login);

    /**
     * The duration travels as a header beside the body entry rather than inside it.
     */
    @POST("/absence/current")
    SetCurrentAbsenceEntryResponse setCurrentAbsenceEntry(@Body AbsenceEntry absenceEntry,
                                                          @Header("duration") String duration);

    /**
     * Unlike the calls above, login goes as a query value, not a header. from and to are sent as
     * the given strings, so their format is set by the caller.
     */
    @GET("/absence/entries")
    GetAbsenceEntriesResponse getAbsenceEntriesWithStringInterval(@Header("organization") String organization,
                                                                  @Query("login") String login,
                                                                  @Query("from") String from,
                                                                  @Query("to") String to);

    @GET("/absence/not-in-use")
    GetAbsenceEntriesResponse getAbsenceEntries(String sender,
                                                String login,
                                                TimeInterval interval);
}
