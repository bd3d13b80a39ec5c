/*
 * Declares attendant call-handling endpoints: listing active calls, placing, disconnecting,
 * transferring, parking, retrieving, toggling and dequeuing calls, and reading call logs. The call
 * actions are POSTs whose arguments are all substituted into the URL path, so they send no body
 * and no organization or login header. Only the active-call and call-log reads carry those
 * headers.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.GetActiveCallsResponse;
import com.talviro.mobileclient.types.GetCallLogResponse;
import com.talviro.mobileclient.types.Response;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IAttendant {
    @GET("/attendant/activecalls")
    GetActiveCallsResponse getActiveCalls(@Header("organization") String organization,
                                          @Header("login") String login);

    @POST("/attendant/call/{callee}/{displayNumber}")
    Response clickToCall(@Path("callee") String callee,
                         @Path("displayNumber") String displayNumber);

    /**
     * The long session id and the leg string fill the path in order, so 42 and "b" give
     * /attendant/disconnect/42/b.
     */
    @POST("/attendant/disconnect/{sessionId}/{intendedLeg}")
    Response disconnectCall(@Path("sessionId") long sessionId,
                            @Path("intendedLeg") String intendedLeg);

    /**
     * consultationMode is an int rendered as decimal text in the last path segment, so 42,
     * "5550100" and 1 give /attendant/transfer/42/5550100/1.
     */
    @POST("/attendant/transfer/{sessionId}/{transferee}/{consultationMode}")
    Response transferCall(@Path("sessionId") long sessionId,
                          @Path("transferee") String transferee,
                          @Path("consultationMode") int consultationMode);

    /**
     * Completing a transfer and parking need only the session id in the path.
     */
    @POST("/attendant/completeTransfer/{sessionId}")
    Response completeTransferCall(@Path("sessionId") long sessionId);

    @POST("/attendant/park/{sessionId}")
    Response parkCall(@Path("sessionId") long sessionId);

    @POST("/attendant/retrieve/{sessionId}/{intendedLeg}")
    Response retrieveCall(@Path("sessionId") long sessionId,
                          @Path("intendedLeg") String intendedLeg);

    @POST("/attendant/toggle/{sessionId}/{intendedLeg}")
    Response toggleCall(@Path("sessionId") long sessionId,
                        @Path("intendedLeg") String intendedLeg);

    /**
     * The two dequeue routes share a prefix; the second adds a login segment naming the colleague,
     * so Retrofit tells them apart by method, not by URL shape.
     */
    @POST("/attendant/dequeue/{sessionId}")
    Response dequeueCall(@Path("sessionId") long sessionId);

    @POST("/attendant/dequeue/{sessionId}/{login}")
    Response dequeueCallToColleague(@Path("sessionId") long sessionId,
                                    @Path("login") String login);

    /**
     * The service number is a path segment, while the date range goes into from and to query
     * values as strings formatted by the caller.
     */
    @GET("/attendant/calllog/{serviceNumber}")
    GetCallLogResponse getServiceNumberCallLog(@Header("organization") String organization,
                                               @Header("login") String login,
                                               @Path("serviceNumber") String serviceNumber,
                                               @Query("from") String fromDate,
                                               @Query("to") String toDate);


    @GET("/attendant/agentcalllog")
    GetCallLogResponse getAgentCallLog(@Header("organization") String organization,
                                       @Header("login") String login,
                                       @Query("from") String fromDate,
                                       @Query("to") String toDate);
}
