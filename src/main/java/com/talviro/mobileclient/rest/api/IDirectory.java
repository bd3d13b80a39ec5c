/*
 * Declares directory lookups and one edit: reading and posting contacts, reading the organization,
 * contact lists, service numbers, queues, queue agents and queue status, and the user's access.
 * Each call sends organization and login headers, and lookups pass their filters as query values.
 * Several lookups return raw Gson trees rather than typed responses, which leaves parsing to the
 * caller.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.Contact;
import com.talviro.mobileclient.types.GetContactResponse;
import com.talviro.mobileclient.types.GetOrganizationResponse;
import com.talviro.mobileclient.types.GetQueueAgentsResponse;
import com.talviro.mobileclient.types.GetQueueStatusResponse;
import com.talviro.mobileclient.types.GetQueuesResponse;
import com.talviro.mobileclient.types.Response;
import com.google.gson.JsonElement;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface IDirectory {
    /**
     * POST and GET share /directory/contact; the POST sends the edited Contact as the body.
     */
    @POST("/directory/contact")
    Response editContact(@Header("organization") String organization,
                         @Header("login") String login,
                         @Body Contact contact);

    /**
     * contactId is a primitive int, so it is always sent, even alongside fullNumber, for example
     * ?contactId=0&fullNumber=5550100.
     */
    @GET("/directory/contact")
    GetContactResponse getContact(@Header("organization") String organization,
                                  @Header("login") String login,
                                  @Query("contactId") int contactId,
                                  @Query("fullNumber") String fullNumber);

    @GET("/directory/organization")
    GetOrganizationResponse getOrganization(@Header("organization") String organization,
                                            @Header("login") String login);

    /**
     * departmentId and contactId are both primitive ints, so both are always in the query.
     */
    @GET("/directory/contacts")
    JsonElement getContacts(@Header("organization") String organization,
                            @Header("login") String login,
                            @Query("departmentId") int departmentId,
                            @Query("contactId") int contactId);

    @GET("/directory/servicenumbers")
    JsonElement getServiceNumbers(@Header("organization") String organization,
                                  @Header("login") String login);

    @GET("/directory/queues")
    GetQueuesResponse getQueues(@Header("organization") String organization,
                                @Header("login") String login,
                                @Query("serviceNumber") String serviceNumber);

    /**
     * queueagents and queuestatus take the same serviceNumber and cid query pair and differ only
     * by path and response type.
     */
    @GET("/directory/queueagents")
    GetQueueAgentsResponse getQueueAgents(@Header("organization") String organization,
                                          @Header("login") String login,
                                          @Query("serviceNumber") String serviceNumber,
                                          @Query("cid") String cid);

    @GET("/directory/queuestatus")
    GetQueueStatusResponse getQueueStatus(@Header("organization") String organization,
                                          @Header("login") String login,
                                          @Query("serviceNumber") String serviceNumber,
                                          @Query("cid") String cid);

    @GET("/directory/access")
    JsonElement getEndUserAccess(@Header("organization") String organization,
                                 @Header("login") String login);
}
