/*
 * Declares the configuration endpoints for an end user: profiles, display numbers, company,
 * switchboard, forwarding, colleague and ACD group numbers, the mobile absence and time-routing
 * switches, modes, the whitelist and the no-reply time. Most settings come as a GET and a POST
 * under the same path prefix; the GET returns a typed response and the POST returns a plain
 * Response. Simple values are written straight into the URL path, while display numbers, modes and
 * whitelist entries are posted as JSON bodies. Every method except the profile list takes
 * organization and login headers.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.DisplayNumber;
import com.talviro.mobileclient.types.GetAbsenceActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetAcdGroupNumberNumberResponse;
import com.talviro.mobileclient.types.GetActiveProfileResponse;
import com.talviro.mobileclient.types.GetColleagueNumberResponse;
import com.talviro.mobileclient.types.GetCompanyDisplayNumberResponse;
import com.talviro.mobileclient.types.GetDisplayNumberAfterWorkHoursResponse;
import com.talviro.mobileclient.types.GetDisplayNumberResponse;
import com.talviro.mobileclient.types.GetEndUserProfilesResponse;
import com.talviro.mobileclient.types.GetForwardingNumberResponse;
import com.talviro.mobileclient.types.GetModesResponse;
import com.talviro.mobileclient.types.GetNoReplyTimeResponse;
import com.talviro.mobileclient.types.GetSwitchboardNumberResponse;
import com.talviro.mobileclient.types.GetTimeRoutingActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetWhitelistResponse;
import com.talviro.mobileclient.types.ListEntry;
import com.talviro.mobileclient.types.Mode;
import com.talviro.mobileclient.types.Response;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IConfiguration {
    /**
     * Takes only the organization header, with no login.
     */
    @GET("/configuration/enduserProfiles")
    GetEndUserProfilesResponse getEndUserProfiles(@Header("organization") String organization);

    @GET("/configuration/activeProfile")
    GetActiveProfileResponse getActiveProfile(@Header("organization") String organization,
                                              @Header("login") String login);

    /**
     * The profile is an int rendered into the path, so 3 gives /configuration/activeProfile/3.
     */
    @POST("/configuration/activeProfile/{profile}")
    Response setActiveProfile(@Header("organization") String organization,
                              @Header("login") String login,
                              @Path("profile") int profile);

    @GET("/configuration/displayNumber")
    GetDisplayNumberResponse getDisplayNumber(@Header("organization") String organization,
                                              @Header("login") String login);

    @GET("/configuration/displayNumberClosed")
    GetDisplayNumberAfterWorkHoursResponse getDisplayNumberAfterWorkHours(@Header("organization") String organization,
                                                                          @Header("login") String login);

    /**
     * displayNumber and displayNumberClosed are parallel endpoints, and both setters post the same
     * DisplayNumber body type, so only the path decides which setting changes.
     */
    @POST("/configuration/displayNumber")
    Response setDisplayNumber(@Header("organization") String organization,
                              @Header("login") String login,
                              @Body DisplayNumber displayNumber);

    @POST("/configuration/displayNumberClosed")
    Response setDisplayNumberAfterWorkHours(@Header("organization") String organization,
                                            @Header("login") String login,
                                            @Body DisplayNumber displayNumber);

    @GET("/configuration/companyDisplayNumber")
    GetCompanyDisplayNumberResponse getCompanyDisplayNumber(@Header("organization") String organization,
                                                            @Header("login") String login);

    /**
     * Three path segments. Booleans render as true or false, so ("12345", true, false) gives
     * /configuration/companyDisplayNumber/12345/true/false.
     */
    @POST("/configuration/companyDisplayNumber/{companyDisplayNumber}/{shown}/{auto}")
    Response setCompanyDisplayNumber(@Header("organization") String organization,
                                     @Header("login") String login,
                                     @Path("companyDisplayNumber") String companyDisplayNumber,
                                     @Path("shown") boolean shown,
                                     @Path("auto") boolean auto);

    @GET("/configuration/switchboardNumber")
    GetSwitchboardNumberResponse getSwitchboardNumber(@Header("organization") String organization,
                                                      @Header("login") String login);

    /**
     * Switchboard, forwarding, colleague and ACD group numbers are all set the same way: the new
     * number is the last path segment and no body is sent.
     */
    @POST("/configuration/switchboardNumber/{switchboardNumber}")
    Response setSwitchboardNumber(@Header("organization") String organization,
                                  @Header("login") String login,
                                  @Path("switchboardNumber") String switchboardNumber);

    @GET("/configuration/forwardingNumber")
    GetForwardingNumberResponse getForwardingNumber(@Header("organization") String organization,
                                                    @Header("login") String login);

    @POST("/configuration/forwardingNumber/{forwardingNumber}")
    Response setForwardingNumber(@Header("organization") String organization,
                                 @Header("login") String login,
                                 @Path("forwardingNumber") String forwardingNumber);

    @GET("/configuration/colleagueNumber")
    GetColleagueNumberResponse getColleagueNumber(@Header("organization") String organization,
                                                  @Header("login") String login);

    @POST("/configuration/colleagueNumber/{colleagueNumber}")
    Response setColleagueNumber(@Header("organization") String organization,
                                @Header("login") String login,
                                @Path("colleagueNumber") String colleagueNumber);

    @GET("/configuration/absenceActivatedForMobile")
    GetAbsenceActivatedForMobileResponse getAbsenceActivatedForMobile(@Header("organization") String organization,
                                                                      @Header("login") String login);

    /**
     * The switch renders as true or false in the path, so enabling gives
     * /configuration/absenceActivatedForMobile/true. Time routing below follows the same shape.
     */
    @POST("/configuration/absenceActivatedForMobile/{enabled}")
    Response setAbsenceActivatedForMobile(@Header("organization") String organization,
                                          @Header("login") String login,
                                          @Path("enabled") boolean absenceActivatedForMobile);

    @GET("/configuration/timeRoutingActivatedForMobile")
    GetTimeRoutingActivatedForMobileResponse getTimeRoutingActivatedForMobile(@Header("organization") String organization,
                                                                              @Header("login") String login);

    @POST("/configuration/timeRoutingActivatedForMobile/{enabled}")
    Response setTimeRoutingActivatedForMobile(@Header("organization") String organization,
                                              @Header("login") String login,
                                              @Path("enabled") boolean timeRoutingActivatedForMobile);

    @GET("/configuration/acdGroupNumber")
    GetAcdGroupNumberNumberResponse getAcdGroupNumberNumber(@Header("organization") String organization,
                                                            @Header("login") String login);

    @POST("/configuration/acdGroupNumber/{acdGroupNumber}")
    Response setAcdGroupNumberNumber(@Header("organization") String organization,
                                     @Header("login") String login,
                                     @Path("acdGroupNumber") String acdGroupNumber);

    @GET("/configuration/modes")
    GetModesResponse getModes(@Header("organization") String organization,
                              @Header("login") String login);

    /**
     * getModes reads from the plural /configuration/modes, while this setter posts one Mode body
     * to the singular /configuration/mode.
     */
    @POST("/configuration/mode")
    Response setMode(@Header("organization") String organization,
                     @Header("login") String login,
                     @Body Mode mode);

    @GET("/configuration/whitelist")
    GetWhitelistResponse getWhitelist(@Header("organization") String organization,
                                      @Header("login") String login);

    /**
     * Posts the whole list as a JSON array body, whereas addWhitelistEntry posts one entry and
     * deleteWhitelistEntry names one by position.
     */
    @POST("/configuration/whitelist")
    Response setWhitelist(@Header("organization") String organization,
                          @Header("login") String login,
                          @Body List<ListEntry> whitelist);

    @POST("/configuration/whitelistentry")
    Response addWhitelistEntry(@Header("organization") String organization,
                               @Header("login") String login,
                               @Body ListEntry listEntry);

    /**
     * The entry is chosen by its int index as a query value, such as ?index=0, not by its content,
     * so the index refers to the list as the server holds it at that moment.
     */
    @DELETE("/configuration/whitelistentry")
    Response deleteWhitelistEntry(@Header("organization") String organization,
                                  @Header("login") String login,
                                  @Query("index") int index);

    @GET("/configuration/noReplyTime")
    GetNoReplyTimeResponse getNoReplyTime(@Header("organization") String organization,
                                          @Header("login") String login);

    /**
     * The no-reply time is an int path segment, so 20 gives /configuration/noReplyTime/20; no unit
     * is fixed here.
     */
    @POST("/configuration/noReplyTime/{noReplyTime}")
    Response setNoReplyTime(@Header("organization") String organization,
                            @Header("login") String login,
                            @Path("noReplyTime") int noReplyTime);
}
