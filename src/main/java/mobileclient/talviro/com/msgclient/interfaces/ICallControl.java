package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import mobileclient.talviro.com.model.callcontrol.CallDto;
import mobileclient.talviro.com.model.callcontrol.TransferDto;
import mobileclient.talviro.com.msgclient.types.CallTypeResponse;
import mobileclient.talviro.com.msgclient.types.GetActiveCallsResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.msgclient.types.TransferCallResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

/**
 * Every call here sends organization and login as headers. The Dto variants send the same kind of
 * data as a JSON body instead of query values. For example, transferCall uses PUT with caller,
 * callee and transferee as queries, while transferCallWithDto uses POST with a body. Every method
 * is synchronous and blocks the calling thread. getEndUserCallLog pages the log with page and
 * entriesPerPage as ints and returns raw JSON that the caller must parse.
 */
public interface ICallControl {

   /**
    * Plain click to call with only caller and callee. It uses PUT on its own path, while the
    * display-number and extended variants share "/calls/call".
    */
   @PUT ("/calls/clickToCall")
   Response clickToCall(
         @Header ("organization") String organization,
         @Header ("login") String login,
         @Query("caller") String caller,
         @Query("callee") String callee
   );

   /**
    * Extended click 2 call establishes a call to destination with diversifier number
    * <br>
    *
    * @param organization the organization
    * @param login of the client
    * @param mainNumber the main number of the caller
    * @param queueId the queue id for which call should be established
    * @param agent id of the agent for which the call should be established
    * @param callee the destination number
    * @param displayNumber the number displayed at the calle's phone
    * @return the result
    */
   @POST ("/calls/call")
   Response clickToCallExtended(
         @Header ("organization") String organization,
         @Header ("login") String login,
         @Query ("mainNumber") String mainNumber,
         @Query ("queueId") String queueId,
         @Query ("agent") String agent,
         @Query ("callee") String callee,
         @Query ("displayNumber") String displayNumber
   );

   /**
    * Same path as clickToCallExtended, told apart only by the verb. This one is PUT with caller,
    * callee and displayNumber; that one is POST with queue, agent and main number. Changing either
    * verb sends the request to the other endpoint.
    */
   @PUT ("/calls/call")
   Response clickToCallWithDisplayNumber(
         @Header ("organization") String organization,
         @Header ("login") String login,
         @Query("caller") String caller,
         @Query("callee") String callee,
         @Query("displayNumber") String displayNumber
   );


   /**
    * Click 2 call establishes a call to destination with specific params
    * </br>
    *
    * @param organization the organization
    * @param login the login of the client
    * @param callDto holds the queueId, agent, caller, callee and callerId
    * @return the result
    */ @POST("/calls/callWithDto")
   Response clickToCallWithDto(
         @Header("organization") String organization,
         @Header("login") String login,
         @Body CallDto callDto);

   /**
    * Connects the caller to his current call.
    * <br>
    *
    * @return the result
    */
   @POST ("/calls/connectAtoC")
   Response connectAtoC(
         @Header ("organization") String organization,
         @Header ("login") String login
   );

   /**
    * Gets currently active calls of the requester that are tracked by hgapi and therefore
    * interceptable by a supervisor from the sme.
    * <br>
    *
    * @return the active calls of the requester
    */
   @GET ("/calls/activecalls")
   GetActiveCallsResponse getActiveCalls(
         @Header ("organization") String organization,
         @Header ("login") String login
   );

   /** Get the call type, e.g. internal (no call), local, regional ...
    *
    * @param organization the organization to handle the request of that user.
    * @param login the id(login) of the user.
    * @param caller the caller to identify the caller.
    * @param callee the callee to identify the callee.
    * @return the response holding the call type
    */
   @GET("/calls/type")
   CallTypeResponse getCallType(
         @Header("organization") String organization,
         @Header("login") String login,
         @Query("caller") String caller,
         @Query("callee") String callee);


   /**
    * Retrieve the call log of the requester.
    *
    * @param organization the organization of that login
    * @param login the id(login) of the user.
    * @param startTime defines the start time
    * @param endTime defines the end time
    * @param page defines the requested page
    * @param entriesPerPage defines the entries per page
    * @return the requested call log
    */
   @GET("/calls/callLog")
   JsonElement getEndUserCallLog(
         @Header("organization") String organization,
         @Header("login") String login,
         @Query("from") String startTime,
         @Query("to") String endTime,
         @Query("page") int page,
         @Query("entriesPerPage") int entriesPerPage);

   /**
    * Initiates a transfer for a connected call.
    * <br>
    *
    * @return the result
    */
   @PUT ("/calls/transfer")
   TransferCallResponse transferCall(
         @Header ("organization") String organization,
         @Header ("login") String login,
         @Query("caller") String caller,
         @Query("callee") String callee,
         @Query("transferee") String transferee
   );

   /**
    * Call Transfer establishes a call to destination with specific params
    * </br>
    *
    * @param organization the organization
    * @param login the login of the client
    * @param transferDto holds the caller, callee and transferee
    * @return the result
    */
   @POST("/calls/transferWithDto")
   TransferCallResponse transferCallWithDto(
           @Header("organization") String organization,
           @Header("login") String login,
           @Body TransferDto transferDto);


}
