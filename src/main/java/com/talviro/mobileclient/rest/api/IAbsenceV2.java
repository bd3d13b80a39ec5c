/*
 * Declares a second absence-reasons endpoint that, unlike the first, sends organization and login
 * headers and a string locale, returning raw JSON.
 */
package com.talviro.mobileclient.rest.api;

import com.google.gson.JsonElement;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface IAbsenceV2 {

	@GET("/absence/v2/reasons")
	JsonElement getAbsenceReasons(@Header("organization") String organization, @Header("login") String login, @Query("locale") String locale);

}
