/*
 * Declares Retrofit endpoints for an agent's interaction with the ACD queue: reading the agent
 * state, skills and unavailable reasons, changing state, skills and group membership, and logging
 * the agent in or out. All calls identify the agent by organization and login headers. Login and
 * logout are bodiless POSTs, and the state change puts its three values into the path.
 */
package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import mobileclient.talviro.com.model.queue.GroupMembership;
import mobileclient.talviro.com.model.queue.Skill;
import mobileclient.talviro.com.msgclient.types.GetAgentStateResponse;
import mobileclient.talviro.com.msgclient.types.GetUnavailableReasonsResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.msgclient.types.SetAgentStateResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Interface for the class to call on queue interaction on the ACD
 */
public interface IQueueControl {

    @GET("/queue/state")
    public GetAgentStateResponse getAgentState(@Header("organization") String organization,
                                               @Header("login") String login);

    /**
     * Skills come back unparsed as a JsonElement; editSkill posts one Skill at a time.
     */
    @GET("/queue/skills")
    public JsonElement getSkills(@Header("organization") String organization, @Header("login") String login);

    @GET("/queue/reasons")
    public GetUnavailableReasonsResponse getUnavailableReasons(@Header("organization") String organization,
                                                               @Header("login") String login);

    @POST("/queue/skill")
    public Response editSkill(@Header("organization") String organization,
                              @Header("login") String login, @Body Skill skill);

    /**
     * The three shorts render in decimal as consecutive path segments, e.g. 1, 0, 2 produce POST
     * /queue/state/1/0/2, and unlike the other setters it returns a dedicated
     * SetAgentStateResponse.
     */
    @POST("/queue/state/{state}/{subState}/{pendingState}")
    public SetAgentStateResponse setAgentState(@Header("organization") String organization,
                                               @Header("login") String login, @Path("state") short state,
                                               @Path("subState") short subState, @Path("pendingState") short pendingState);

    /**
     * POST with no body; only the headers say which agent is logged in.
     */
    @POST("/queue/login")
    public Response loginAgent(@Header("organization") String organization, @Header("login") String login);

    @POST("/queue/logout")
    public Response logoutAgent(@Header("organization") String organization, @Header("login") String login);

    @POST("/queue/group")
    public Response editGroupMembership(@Header("organization") String organization,
                                       @Header("login") String login, @Body GroupMembership groupMembership);
}
