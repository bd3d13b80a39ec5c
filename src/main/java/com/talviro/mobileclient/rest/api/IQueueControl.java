/*
 * Declares queue-agent endpoints: logging an agent in and out, reading and setting agent state,
 * listing unavailable reasons and skills, and editing skills and group membership. Every call
 * sends organization and login headers. State and skills are read back as raw Gson trees, while a
 * state change is encoded entirely in the URL path.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.GetUnavailableReasonsResponse;
import com.talviro.mobileclient.types.GroupMembership;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.types.SetAgentStateResponse;
import com.talviro.mobileclient.types.Skill;
import com.google.gson.JsonElement;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public interface IQueueControl {
    @POST("/queue/login")
    Response loginAgent(@Header("organization") String organization,
                        @Header("login") String login);

    @POST("/queue/logout")
    Response logoutAgent(@Header("organization") String organization,
                         @Header("login") String login);

    @GET("/queue/state")
    JsonElement getAgentState(@Header("organization") String organization,
                              @Header("login") String login);

    /**
     * The three shorts render as decimal path segments in declaration order, so (1, 0, 2) gives
     * /queue/state/1/0/2, and no body is sent.
     */
    @POST("/queue/state/{state}/{subState}/{pendingState}")
    SetAgentStateResponse setAgentState(@Header("organization") String organization,
                                        @Header("login") String login,
                                        @Path("state") short state,
                                        @Path("subState") short subState,
                                        @Path("pendingState") short pendingState);

    @GET("/queue/reasons")
    GetUnavailableReasonsResponse getUnavailableReasons(@Header("organization") String organization,
                                                        @Header("login") String login);

    @GET("/queue/skills")
    JsonElement getSkills(@Header("organization") String organization,
                          @Header("login") String login);

    /**
     * Skill and GroupMembership are each posted whole as JSON bodies to their own singular paths.
     */
    @POST("/queue/skill")
    Response editSkill(@Header("organization") String organization,
                       @Header("login") String login,
                       @Body Skill skill);

    @POST("/queue/group")
    Response editGroupMembership(@Header("organization") String organization,
                                 @Header("login") String login,
                                 @Body GroupMembership groupMembership);
}
