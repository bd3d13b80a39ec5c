package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import mobileclient.talviro.com.model.authentication.LoginDto;
import com.talviro.mobileclient.types.LoginResponse;
import mobileclient.talviro.com.msgclient.types.Response;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * Retrofit specific class for User System. Contains methods which in turn call the relevant REST
 * authentication API of hgapi.
 * <br>
 */
public interface IAuthentication {

   /**
    * Sends password via SMS
    *
    * @return Returns Json object
    */
   @POST("/authentication/password")
   Response sendPasswordOnSMS(
         @Body LoginDto loginDto
   );

   /**
    * Logout the user.
    * <br>
    *
    * @return the result
    */
   @POST("/authentication/logout")
   Response logout();

   /**
    * Reset password
    * @param loginDto - includes domain, login, password
    * @return Returns Response
    */
   @POST("/authentication/resetPassword")
   Response resetPassword(@Body LoginDto loginDto);

   /**
    * Requests supported product set for organization -> {ENTERPRISE, CENTREX, UNKNOWN}
    *
    * @return JsonElement
    */
   @GET("/authentication/subscriptions")
   JsonElement getSubscriptions();

   /**
    * Gets the authentication information for the user.
    * <br>
    *
    * @return the result
    */
   @POST("/authentication/loginWithDto")
   LoginResponse loginWithDto(
         @Body LoginDto loginDto
   );
}
