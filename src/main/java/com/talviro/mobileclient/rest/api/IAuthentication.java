/*
 * Declares the authentication endpoints: listing subscriptions, logging in or requesting a
 * password by SMS with a posted login object, and logging out. None of these calls sends
 * organization or login headers.
 */
package com.talviro.mobileclient.rest.api;

import mobileclient.talviro.com.model.authentication.LoginDto;
import com.talviro.mobileclient.types.LoginResponse;
import com.talviro.mobileclient.types.LogoutResponse;
import com.talviro.mobileclient.types.Response;
import com.google.gson.JsonElement;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface IAuthentication {
    @GET("/authentication/subscriptions")
    JsonElement getSubscriptions();

    @POST("/authentication/loginWithDto")
    LoginResponse loginWithDto(@Body LoginDto loginInfo);

    @POST("/authentication/password")
    Response sendPasswordOnSMS(@Body LoginDto loginInfo);

    @POST("/authentication/logout")
    LogoutResponse logout();
}
