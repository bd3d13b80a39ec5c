/*
 * Declares the Retrofit endpoints for reading and changing an end user's call configuration:
 * active profile, displayed caller numbers for work hours and after hours, forwarding, colleague,
 * ACD group and switchboard numbers, no-reply time, time routing and absence switches, modes and a
 * whitelist. Most settings come as a GET/POST pair on the same /configuration resource. Nearly
 * every call identifies the user through the organization and login HTTP headers rather than the
 * URL. Scalar new values travel as URL path segments, while structured ones (display numbers,
 * mode, whitelist entries) are serialized into the request body. Results come back as typed
 * response objects, except modes, which arrive as an unparsed JSON tree.
 */
package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import java.util.List;

import mobileclient.talviro.com.model.absence.Mode;
import mobileclient.talviro.com.model.configuration.DisplayNumber;
import mobileclient.talviro.com.model.configuration.WhitelistEntry;
import com.talviro.mobileclient.types.GetAbsenceActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetAcdGroupNumberNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetActiveProfileResponse;
import com.talviro.mobileclient.types.GetColleagueNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetCompanyDisplayNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetDisplayNumberAfterWorkHoursResponse;
import mobileclient.talviro.com.msgclient.types.GetDisplayNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetEndUserProfilesResponse;
import com.talviro.mobileclient.types.GetForwardingNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetNoReplyTimeResponse;
import mobileclient.talviro.com.msgclient.types.GetSwitchboardNumberResponse;
import com.talviro.mobileclient.types.GetTimeRoutingActivatedForMobileResponse;
import mobileclient.talviro.com.msgclient.types.GetWhitelistResponse;
import mobileclient.talviro.com.msgclient.types.Response;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 *   Configuration settings of the end user like the active profile or UR time setup
 */
public interface IConfiguration {
    /**
     * Blocking call: a Retrofit 1 method that returns its result directly runs the request on the
     * calling thread and hands back the deserialized body.
     */
    @GET("/configuration/activeProfile")
    GetActiveProfileResponse getActiveProfile(@Header("organization") String organization, @Header("login") String login);

    /**
     * The int profile is written into the path in decimal, e.g. profile 3 becomes POST
     * /configuration/activeProfile/3, and only the generic Response type comes back.
     */
    @POST("/configuration/activeProfile/{profile}")
    Response setActiveProfile(@Header("organization") String organization,
                              @Header("login") String login, @Path("profile") int profile);

    /**
     * The only call in this interface without a login header, so the request is scoped by
     * organization alone.
     */
    @GET("/configuration/enduserProfiles")
    GetEndUserProfilesResponse getEndUserProfiles(@Header("organization") String organization);

    /**
     * Shares its resource path with setDisplayNumber; only the HTTP method differs.
     */
    @GET("/configuration/displayNumber")
    GetDisplayNumberResponse getDisplayNumber(@Header("organization") String organization, @Header("login") String login);

    /**
     * The DisplayNumber object goes into the request body through the adapter's converter, unlike
     * the company display number, whose setter puts its values in the path.
     */
    @POST("/configuration/displayNumber")
    Response setDisplayNumber(@Header("organization") String organization,
                              @Header("login") String login, @Body DisplayNumber idn);

    @GET("/configuration/companyDisplayNumber")
    GetCompanyDisplayNumberResponse getCompanyDisplayNumber(@Header("organization") String organization,
                                                            @Header("login") String login);

    /**
     * Reads /configuration/displayNumberClosed, the same resource setDisplayNumberAfterWorkHours
     * writes with the same DisplayNumber body type as the work-hours setting.
     */
    @GET("/configuration/displayNumberClosed")
    GetDisplayNumberAfterWorkHoursResponse getDisplayNumberAfterWorkHours(@Header("organization") String organization,
                                                                          @Header("login") String login);

    @POST("/configuration/displayNumberClosed")
    Response setDisplayNumberAfterWorkHours(@Header("organization") String organization,
                                            @Header("login") String login, @Body DisplayNumber dido);

    /**
     * All three values become path segments, and booleans render as true or false, so number 123
     * shown but not auto yields POST /configuration/companyDisplayNumber/123/true/false.
     */
    @POST("/configuration/companyDisplayNumber/{companyDisplayNumber}/{shown}/{auto}")
    Response setCompanyDisplayNumber(@Header("organization") String organization,
                                     @Header("login") String login, @Path("companyDisplayNumber") String companyDisplayNumber,
                                     @Path("shown") boolean shown, @Path("auto") boolean auto);

    @GET("/configuration/forwardingNumber")
    GetForwardingNumberResponse getForwardingNumber(@Header("organization") String organization, @Header("login") String login);

    /**
     * The same string-in-path pattern is used by the colleague, ACD group and switchboard setters
     * below.
     */
    @POST("/configuration/forwardingNumber/{forwardingNumber}")
    Response setForwardingNumber(@Header("organization") String organization,
                                 @Header("login") String login, @Path("forwardingNumber") String forwardingNumber);

    @GET("/configuration/noReplyTime")
    GetNoReplyTimeResponse getNoReplyTime(@Header("organization") String organization, @Header("login") String login);

    /**
     * The int is written in decimal, e.g. 20 gives POST /configuration/noReplyTime/20.
     */
    @POST("/configuration/noReplyTime/{noReplyTime}")
    Response setNoReplyTime(@Header("organization") String organization,
                            @Header("login") String login, @Path("noReplyTime") int noReplyTime);

    @GET("/configuration/colleagueNumber")
    GetColleagueNumberResponse getColleagueNumber(@Header("organization") String organization, @Header("login") String login);

    @POST("/configuration/colleagueNumber/{colleagueNumber}")
    Response setColleagueNumber(@Header("organization") String organization,
                                @Header("login") String login, @Path("colleagueNumber") String colleagueNumber);

    @GET("/configuration/acdGroupNumber")
    GetAcdGroupNumberNumberResponse getAcdGroupNumberNumber(@Header("organization") String organization, @Header("login") String login);

    @POST("/configuration/acdGroupNumber/{acdGroupNumber}")
    Response setAcdGroupNumberNumber(@Header("organization") String organization,
                                     @Header("login") String login, @Path("acdGroupNumber") String acdGroupNumber);

    @GET("/configuration/switchboardNumber")
    GetSwitchboardNumberResponse getSwitchboardNumber(@Header("organization") String organization, @Header("login") String login);

    @POST("/configuration/switchboardNumber/{switchboardNumber}")
    Response setSwitchboardNumber(@Header("organization") String organization,
                                  @Header("login") String login, @Path("switchboardNumber") String switchboardNumber);

    @GET("/configuration/timeRoutingActivatedForMobile")
    GetTimeRoutingActivatedForMobileResponse getTimeRoutingActivatedForMobile(@Header("organization") String organization,
                                                                              @Header("login") String login);

    /**
     * Boolean toggle carried as the last path segment, e.g. enabling gives POST
     * /configuration/timeRoutingActivatedForMobile/true.
     */
    @POST("/configuration/timeRoutingActivatedForMobile/{enabled}")
    Response setTimeRoutingActivatedForMobile(@Header("organization") String organization,
                                              @Header("login") String login, @Path("enabled") boolean enabled);

    @GET("/configuration/absenceActivatedForMobile")
    GetAbsenceActivatedForMobileResponse getAbsenceActivatedForMobile(@Header("organization") String organization,
                                                                      @Header("login") String login);

    /**
     * Same toggle pattern as time routing, on the absenceActivatedForMobile resource.
     */
    @POST("/configuration/absenceActivatedForMobile/{enabled}")
    Response setAbsenceActivatedForMobile(@Header("organization") String organization,
                                          @Header("login") String login, @Path("enabled") boolean enabled);

    /**
     * Returns a raw Gson JsonElement rather than a typed response, so callers must walk the JSON
     * tree themselves; setMode sends a single Mode object back in the body.
     */
    @GET("/configuration/modes")
    JsonElement getModes(@Header("organization") String organization, @Header("login") String login);

    @POST("/configuration/mode")
    Response setMode(@Header("organization") String organization,
                     @Header("login") String login, @Body Mode mode);

    /**
     * Posts one entry to /configuration/whitelistentry, whereas setWhitelist posts the whole list
     * to /configuration/whitelist.
     */
    @POST("/configuration/whitelistentry")
    Response addWhitelistEntry(@Header("organization") String organization,
                                  @Header("login") String login, @Body WhitelistEntry whitelistEntry);

    @GET("/configuration/whitelist")
    GetWhitelistResponse getWhitelist(@Header("organization") String organization,
                                                 @Header("login") String login);

    /**
     * The full list is serialized as a JSON array body.
     */
    @POST("/configuration/whitelist")
    Response setWhitelist(@Header("organization") String organization,
                          @Header("login") String login, @Body List<WhitelistEntry> whitelist);

    /**
     * DELETE with no body; the entry is picked by the integer index query parameter, e.g. index 0
     * gives DELETE /configuration/whitelistentry?index=0.
     */
    @DELETE("/configuration/whitelistentry")
    Response deleteWhitelistEntry(@Header("organization") String organization,
                                  @Header("login") String login, @Query("index") int index);


}
