/*
 * Declares Retrofit conference endpoints for reserving and listing conferences, connecting a
 * conference to a list of participants, and adding, connecting, disconnecting, removing or
 * querying participants. Every call sends the organization and login as HTTP headers. A
 * conferenceId or payingParty goes in as a URL path segment, and a Participant, participant list
 * or Conference goes in the request body where one is needed. Retrofit builds the implementation
 * from these annotations, so the paths, verbs and header names are the contract with the server.
 */
package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import java.util.List;

import mobileclient.talviro.com.model.conference.Conference;
import mobileclient.talviro.com.model.conference.Participant;
import mobileclient.talviro.com.msgclient.types.ConnectConferenceResponse;
import mobileclient.talviro.com.msgclient.types.GetParticipantStatusResponse;
import mobileclient.talviro.com.msgclient.types.ReserveConferenceResponse;
import mobileclient.talviro.com.msgclient.types.Response;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

import com.talviro.mobileclient.rest.api.IConference.DeleteWithBody;

public interface IConference {

   /**
    * Add, connect, disconnect and remove all share the conference path with a Participant body.
    * Only the last segment and the verb pick the action, so editing a segment sends the
    * participant to a different server operation.
    */
   @POST("/conference/{conferenceId}/add")
   Response addParticipant(
         @Header("organization") String organization,
         @Header("login") String login,
         @Path("conferenceId") String conferenceId,
         @Body Participant participant
   );

   /**
    * Connects a new conference to multiple input parties. The system
    * makes sure that enough conference resources are available. The
    * conference is billed to the paying party.
    * <br>
    *
    * @param participants the phone numbers of the participants
    * @param payingParty the paying party
    * @return the result
    */
   @POST("/conference/{payingParty}")
   ConnectConferenceResponse connectConference(
         @Header("organization") String organization,
         @Header("login") String login,
         @Body List<Participant> participants,
         @Path("payingParty") String payingParty
   );

   @POST("/conference/{conferenceId}/connect")
   Response connectParticipant(
         @Header("organization") String organization,
         @Header("login") String login,
         @Path("conferenceId") String conferenceId,
         @Body Participant participant
   );

   /**
    * Has no conferenceId in the path, so the reservation is described entirely by the Conference
    * body.
    */
   @POST("/conference/reservation")
   ReserveConferenceResponse reserveConference(
         @Header("organization") String organization,
         @Header("login") String login,
         @Body Conference conference);

   /**
    * Returns a raw JsonElement instead of a typed response, so callers must parse the reservations
    * themselves.
    */
   @GET("/conference/reservations")
   JsonElement getReservedConferences(
         @Header("organization") String organization,
         @Header("login") String login
   );

   /**
    * Uses DELETE on the same path that getParticipantStatus reads with GET, and sends no body;
    * only the verb separates the two calls.
    */
   @DELETE("/conference/{conferenceId}")
   Response disconnectConference(
         @Header("organization") String organization,
         @Header("login") String login,
         @Path("conferenceId") String conferenceId
   );

   @POST("/conference/{conferenceId}/disconnect")
   Response disconnectParticipant(
         @Header("organization") String organization,
         @Header("login") String login,
         @Path("conferenceId") String conferenceId,
         @Body Participant participant
   );

   /**
    * Returns a typed GetParticipantStatusResponse, unlike getReservedConferences, which leaves
    * parsing to the caller.
    */
   @GET("/conference/{conferenceId}")
   GetParticipantStatusResponse getParticipantStatus(
         @Header("organization") String organization,
         @Header("login") String login,
         @Path("conferenceId") String conferenceId
   );


   /**
    * Uses the imported DeleteWithBody annotation instead of Retrofit's DELETE, so this delete
    * request carries the Participant as its body.
    */
   @DeleteWithBody("/conference/{conferenceId}/remove")
   Response removeParticipant(
         @Header("organization") String organization,
         @Header("login") String login,
         @Path("conferenceId") String conferenceId,
         @Body Participant participant
   );
}
