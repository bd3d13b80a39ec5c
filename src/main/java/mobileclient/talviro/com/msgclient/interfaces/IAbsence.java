package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import mobileclient.talviro.com.model.absence.AbsenceEntry;
import com.talviro.mobileclient.types.TimeInterval;
import mobileclient.talviro.com.msgclient.types.AddAbsenceEntryResponse;
import mobileclient.talviro.com.msgclient.types.GetAbsenceEntriesResponse;
import mobileclient.talviro.com.msgclient.types.GetAbsenceEntryResponse;
import mobileclient.talviro.com.msgclient.types.IsAbsenceEnabledResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.msgclient.types.SetCurrentAbsenceEntryResponse;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Every method returns its result directly rather than through a callback, so each call blocks the
 * calling thread until the response arrives. Most methods send organization and login as HTTP
 * headers. The exception is getAbsenceEntriesWithStringInterval, which sends the login as the
 * "login" query value and takes the interval as two strings in "yyyy-MM-dd'T'HH:mm:ss" form. The
 * path "/absence/entry" serves three calls told apart only by verb: GET reads one entry by id,
 * POST adds one, and DELETE removes one by id. "/absence/current" is shared the same way by GET,
 * POST and DELETE. Locale here is an int index into the supported locales, not a locale string as
 * in IAbsenceV2. The duration for setCurrentAbsenceEntry travels as a header string, so the caller
 * must format the hours, using "-1" for an open-ended absence.
 */
public interface IAbsence {

    /**
     * Retrieves the absence entries for the requested interval
     *
     * <br>
     *
     * @param organization the organization
     * @param user the user to retrieve the schedule information for
     * @param timeInterval the specified interval
     * @return the schedule response
     */
    @GET("/absence/not-in-use")
    GetAbsenceEntriesResponse getAbsenceEntries(String organization,
        String user, TimeInterval timeInterval);

    /**
     * Retrieves the absence entries for the requested interval
     *
     * <br>
     *
     * @param organization the organization
     * @param user the user to retrieve the schedule information for
     * @param startTime the start timestamp of the period in "yyyy-MM-dd'T'HH:mm:ss" format
     * @param endTime the end timestamp of the period in "yyyy-MM-dd'T'HH:mm:ss" format
     * @return the schedule response
     */
    @GET("/absence/entries")
    GetAbsenceEntriesResponse getAbsenceEntriesWithStringInterval(
        @Header("organization") String organization, @Query("login") String user,
        @Query("from") String startTime, @Query("to") String endTime);

    /**
     * Gets an absence entry by its id
     *
     * @param organization the organization
     * @param user the user to retrieve the schedule information for
     * @param absenceId the id of the requested entry
     * @return the absence entry
     */
    @GET("/absence/entry")
    GetAbsenceEntryResponse getAbsenceEntry(@Header("organization") String organization,
        @Header("login") String user, @Query("id") int absenceId);

    /**
     * Gets the currently set absence entry
     *
     * @param organization the organization
     * @param user the user to retrieve the schedule information for
     * @return the active absence entry
     */
    @GET("/absence/current")
    GetAbsenceEntryResponse getCurrentAbsenceEntry(@Header("organization") String organization,
        @Header("login") String user);

    /**
     * Gets all absence types that are configured for a given organization
     *
     * @param organization the organization
     * @param absenceLocale the 0 based index of the supported absence locales
     * @return all the absence types with comments for the given organization
     */
    @GET("/absence/types")
    JsonElement getAbsenceTypes(@Header("organization") String organization,
        @Query("locale") int absenceLocale);

    /**
     * Gets all absence reasons
     *
     * @param absenceLocale the 0 based index of the supported absence locales
     * @return the absence reasons for the given locale
     */
    @GET("/absence/reasons")
    JsonElement getAbsenceReasons(@Query("locale") int absenceLocale);

    /**
     * Checks whether the user is configured with the Schedule Absence service
     *
     * @param organization the organization
     * @param user the user
     * @return whether absence is enabled
     */
    @GET("/absence/enabled")
    IsAbsenceEnabledResponse isAbsenceEnabled(@Header("organization") String organization,
        @Header("login") String user);

    /**
     * Adds an absence entry to the requested time interval. Merges adjacent or overlapping
     * entries of the same type.
     *
     * <br>
     *
     * @param absenceEntryDto the absence to be added
     * @return the response
     */
    @POST("/absence/entry")
    AddAbsenceEntryResponse addAbsenceEntry(@Body AbsenceEntry absenceEntryDto);

    /**
     * Removes an absence entry by absence id.
     *
     * <br>
     *
     * @param organization the organization
     * @param user the user to remove the entry to
     * @param absenceId the absence id of the entry to remove
     * @return the response
     */
    @DELETE("/absence/entry")
    Response removeAbsenceEntry(@Header("organization") String organization,
        @Header("login") String user, @Query("id") int absenceId);

    /**
     * Sets current absence entry.
     *
     * <br>
     *
     * @param absenceEntryDto the absence to be set
     * @param duration the duration of the absence in hours. Use value <em>-1</em> for infinite duration.
     * @return the response
     */
    @POST("/absence/current")
    SetCurrentAbsenceEntryResponse setCurrentAbsenceEntry(@Body AbsenceEntry absenceEntryDto,
        @Header("duration") String duration);

    /**
     * Removes all absence entries that intervene with the current time interval.
     *
     * <br>
     *
     * @param organization the organization
     * @param user the user to remove the entry to
     * @return the response
     */
    @DELETE("/absence/current")
    Response removeCurrentAbsenceEntries(@Header("organization") String organization,
        @Header("login") String user);

}
