package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.msgclient.types.Response;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Unlike IAbsence, the locale here is passed as a String, and every call also carries organization
 * and login headers.
 */
public interface IAbsenceV2 {

   /**
    * Gets all absence reasons
    *
    * @param organization the organization
    * @param login the login
    * @param locale the locale
    * @return the absence reasons for the given locale
    */
   @GET ("/absence/v2/reasons")
   JsonElement getAbsenceReasons(
         @Header ("organization") String organization,
         @Header ("login") String login,
         @Query ("locale") String locale
   );

   /**
    * Sends exactly the same request as getAbsenceReasons: same path, same headers and same locale
    * query.
    */
   @GET ("/absence/v2/reasons")
   JsonElement getAbsenceReasonsForUser(
         @Header("organization") String organization,
         @Header("login") String login,
         @Query("locale") String locale);

   /**
    * Sets absence reason for user.
    * 1. userLevel: updates userReason only
    * 2. organizationLevel: error
    * 3. delete all userReasons and set organizationReason if none exist
    *
    * @param organization the organization
    * @param login login to method
    * @param updateAllAbsences whether all absences get the reason
    * @param absenceReason the absence reason to set
    * @return Response
    */
   @POST ("/absence/v2/reason")
   Response setAbsenceReasonForUser(
         @Header ("organization") String organization,
         @Header ("login") String login,
         @Query("updateAllAbsences") boolean updateAllAbsences,
         @Body AbsenceReason absenceReason
   );

}
