/*
 * Declares conference endpoints: reserving, connecting and ending conferences, adding, removing,
 * connecting and disconnecting participants, and reading participant status and reservations.
 * Every call carries organization and login headers. The conference is named by an id in the path,
 * and participants travel as JSON bodies. A nested annotation supplies a DELETE that may carry a
 * body, which the stock DELETE annotation in this Retrofit version does not allow.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.Conference;
import com.talviro.mobileclient.types.ConnectConferenceResponse;
import com.talviro.mobileclient.types.GetParticipantStatusResponse;
import com.talviro.mobileclient.types.Participant;
import com.talviro.mobileclient.types.ReserveConferenceResponse;
import com.talviro.mobileclient.types.Response;
import com.google.gson.JsonElement;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.RestMethod;

public interface IConference {
    @POST("/conference/reservation")
    ReserveConferenceResponse reserveConference(@Header("organization") String organization,
                                                @Header("login") String login,
                                                @Body Conference conference);

    /**
     * The participant list is serialized as a JSON array body, and payingParty fills the single
     * path segment after /conference.
     */
    @POST("/conference/{payingParty}")
    ConnectConferenceResponse connectConference(@Header("organization") String organization,
                                                @Header("login") String login,
                                                @Body List<Participant> addList,
                                                @Path("payingParty") String payingParty);

    /**
     * GET and DELETE on /conference/{conferenceId} share one path: GET reads participant status,
     * DELETE ends the conference.
     */
    @DELETE("/conference/{conferenceId}")
    Response disconnectConference(@Header("organization") String organization,
                                  @Header("login") String login,
                                  @Path("conferenceId") String conferenceId);

    @POST("/conference/{conferenceId}/add")
    Response addParticipant(@Header("organization") String organization,
                            @Header("login") String login,
                            @Path("conferenceId") String conferenceId,
                            @Body Participant participant);

    /**
     * DELETE that carries a request body.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @RestMethod(value = "DELETE", hasBody = true)
    @interface DeleteWithBody {
        /**
         * Retrofit reads value() by reflection as the relative path, as it does for its own verb
         * annotations. RUNTIME retention and the RestMethod meta-annotation with hasBody true are
         * what let removeParticipant send a Participant body on a DELETE.
         */
        String value();
    }

    /**
     * Uses the custom annotation because the participant to remove is sent in the body, which the
     * standard DELETE annotation would reject.
     */
    @DeleteWithBody("/conference/{conferenceId}/remove")
    Response removeParticipant(@Header("organization") String organization,
                               @Header("login") String login,
                               @Path("conferenceId") String conferenceId,
                               @Body Participant participant);

    /**
     * connect and disconnect take the same id-and-body shape as add and remove, differing only in
     * the trailing path word.
     */
    @POST("/conference/{conferenceId}/connect")
    Response connectParticipant(@Header("organization") String organization,
                                @Header("login") String login,
                                @Path("conferenceId") String conferenceId,
                                @Body Participant participant);

    @POST("/conference/{conferenceId}/disconnect")
    Response disconnectParticipant(@Header("organization") String organization,
                                   @Header("login") String login,
                                   @Path("conferenceId") String conferenceId,
                                   @Body Participant participant);

    @GET("/conference/{conferenceId}")
    GetParticipantStatusResponse getParticipantStatus(@Header("organization") String organization,
                                                      @Header("login") String login,
                                                      @Path("conferenceId") String conferenceId);

    /**
     * Returned as a raw Gson tree for the caller to read.
     */
    @GET("/conference/reservations")
    JsonElement getReservedConferences(@Header("organization") String organization,
                                       @Header("login") String login);
}
