/*
 * Declares end-user call-control endpoints: starting calls in several forms, transferring,
 * connecting, listing active calls, paging the call log and asking a call's type. Every method
 * takes organization and login headers first. The remaining arguments go either into query values
 * or, for the Dto variants, into a request body serialized by the adapter's converter.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.CallDto;
import com.talviro.mobileclient.types.CallTypeResponse;
import com.talviro.mobileclient.types.GetActiveCallsResponse;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.types.TransferCallResponse;
import com.talviro.mobileclient.types.TransferDto;
import com.google.gson.JsonElement;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface ICallControl {
    @PUT("/calls/clickToCall")
    Response clickToCall(@Header("organization") String organization,
                         @Header("login") String login,
                         @Query("caller") String caller,
                         @Query("callee") String callee);

    /**
     * /calls/call is sent with PUT here and with POST in clickToCallExtended, so the verb, not the
     * path, decides which parameter set the server receives.
     */
    @PUT("/calls/call")
    Response clickToCallWithDisplayNumber(@Header("organization") String organization,
                                          @Header("login") String login,
                                          @Query("caller") String caller,
                                          @Query("callee") String callee,
                                          @Query("displayNumber") String displayNumber);

    /**
     * All five values are appended as query parameters in declaration order after the path.
     */
    @POST("/calls/call")
    Response clickToCallExtended(@Header("organization") String organization,
                                 @Header("login") String login,
                                 @Query("mainNumber") String mainNumber,
                                 @Query("queueId") String queueId,
                                 @Query("agent") String agent,
                                 @Query("callee") String callee,
                                 @Query("displayNumber") String displayNumber);

    /**
     * The CallDto is serialized as the request body instead of being spread over query values.
     */
    @POST("/calls/callWithDto")
    Response clickToCallWithDto(@Header("organization") String organization,
                                @Header("login") String login,
                                @Body CallDto callDto);

    /**
     * Names caller, callee and transferee as query values and returns a TransferCallResponse
     * rather than a plain Response.
     */
    @PUT("/calls/transfer")
    TransferCallResponse transferCall(@Header("organization") String organization,
                                      @Header("login") String login,
                                      @Query("caller") String caller,
                                      @Query("callee") String callee,
                                      @Query("transferee") String transferee);

    /**
     * Sends a TransferDto body where transferCall uses query values.
     */
    @POST("/calls/transferWithDto")
    TransferCallResponse transferCallWithDto(@Header("organization") String organization,
                                             @Header("login") String login,
                                             @Body TransferDto transferDto);

    @POST("/calls/connectAtoC")
    Response connectAtoC(@Header("organization") String organization,
                         @Header("login") String login);

    @GET("/calls/activecalls")
    GetActiveCallsResponse getActiveCalls(@Header("organization") String organization,
                                          @Header("login") String login);

    /**
     * page and entriesPerPage are primitives, so they are always sent; page 2 with 50 entries ends
     * the URL with &page=2&entriesPerPage=50. The result stays a raw Gson tree.
     */
    @GET("/calls/callLog")
    JsonElement getEndUserCallLog(@Header("organization") String organization,
                                  @Header("login") String login,
                                  @Query("from") String from,
                                  @Query("to") String to,
                                  @Query("page") int page,
                                  @Query("entriesPerPage") int entriesPerPage);

    /**
     * Uses the same caller and callee query pair as clickToCall, but reads with GET.
     */
    @GET("/calls/type")
    CallTypeResponse getCallType(@Header("organization") String organization,
                                 @Header("login") String login,
                                 @Query("caller") String caller,
                                 @Query("callee") String callee);
}
