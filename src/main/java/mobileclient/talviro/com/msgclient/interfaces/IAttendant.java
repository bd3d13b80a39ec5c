package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import mobileclient.talviro.com.msgclient.types.GetActiveCallsResponse;
import mobileclient.talviro.com.msgclient.types.GetCallLogResponse;
import mobileclient.talviro.com.msgclient.types.Response;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Most calls here act on a call by its sessionId alone and send no organization or login header.
 * Only getActiveCalls and the two call-log methods send those headers. The leg parameter fills the
 * {intendedLeg} path segment. The consultationMode int likewise goes into the path. Call-log time
 * ranges are plain strings passed through unchanged as the from and to query values.
 */
public interface IAttendant {

   /**
    * callee and displayNumber are placed in the URL path rather than the query, so each value
    * becomes its own path segment. No organization or login header is sent.
    */
   @POST ("/attendant/call/{callee}/{displayNumber}")
   Response clickToCall(
         @Path ("callee") String callee,
         @Path ("displayNumber") String displayNumber
   );

   /**
    * Initiates call diversion to an agent.
    * <br>
    *
    * @return Response
    */
   @POST ("/attendant/dequeue/{sessionId}")
   Response dequeueCall(
         @Path ("sessionId") long sessionId
   );

   /**
    * Initiates call diversion to a colleague.
    * <br>
    *
    * @return Response
    */
   @POST ("/attendant/dequeue/{sessionId}/{login}")
   Response dequeueCallToColleague(
         @Path ("sessionId") long sessionId,
         @Path("login") String login
   );

   /**
    * Initiates call disconnecting.
    * <br>
    *
    * @return Response
    */
   @POST ("/attendant/disconnect/{sessionId}/{intendedLeg}")
   public Response disconnectCall(
         @Path ("sessionId") long sessionId,
         @Path ("intendedLeg") String leg
   );

   /**
    * Gets all calls of the agent
    * <br>
    *
    * @return the active calls
    */
   @GET ("/attendant/activecalls")
   GetActiveCallsResponse getActiveCalls(
         @Header ("organization") String organization,
         @Header ("login") String login
   );

   /**
    * Gets the call log of the agent
    * <br>
    *
    * @return the call log of the agent
    */
   @GET ("/attendant/agentcalllog")
   GetCallLogResponse getAgentCallLog(
           @Header ("organization") String organization,
           @Header ("login") String login,
           @Query("from") String startTime,
           @Query("to") String endTime
   );

   /**
    * Gets the call log of service number of the agent
    * <br>
    *
    * @return JsonElement that models the call log of a serviceNumber
    */
   @GET ("/attendant/calllog/{serviceNumber}")
   JsonElement getServiceNumberCallLog(
         @Header ("organization") String organization,
         @Header ("login") String login,
         @Path ("serviceNumber") String serviceNumber,
         @Query("from") String startTime,
         @Query("to") String endTime
   );

   /**
    * Initiates parking of a call.
    * <br>
    *
    * @return Response
    */
   @POST ("/attendant/park/{sessionId}")
   Response parkCall(
           @Path ("sessionId") long sessionId
   );

   /**
    * Retrieves parked call.
    * <br>
    *
    * @return Response
    */
   @POST ("/attendant/retrieve/{sessionId}/{intendedLeg}")
   Response retrieveCall(
           @Path ("sessionId") long sessionId,
           @Path ("intendedLeg") String leg
   );

   /**
    * Toggles between the legs of a call.
    * <br>
    *
    * @return Response
    */
   @POST ("/attendant/toggle/{sessionId}/{intendedLeg}")
   Response toggleCall(
           @Path ("sessionId") long sessionId,
           @Path ("intendedLeg") String leg
   );

   /**
    * Initiates a transfer for a connected call.
    * <br>
    *
    * @return the result
    */
   @POST ("/attendant/transfer/{sessionId}/{transferee}/{consultationMode}")
   Response transferCall(
           @Path ("sessionId") long sessionId,
           @Path ("transferee") String transferee,
           @Path ("consultationMode") int consultationMode
   );

   /**
    * Completes a transfer of a connected call.
    * <br>
    *
    * @return the result
    */
   @POST ("/attendant/completeTransfer/{sessionId}")
   Response completeTransferCall(
           @Path ("sessionId") long sessionId
   );

}
