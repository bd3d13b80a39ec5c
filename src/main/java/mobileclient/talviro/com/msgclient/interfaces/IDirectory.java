/*
 * Declares the Retrofit endpoints for the company directory: the caller's access data, service
 * numbers, ACD queues with their agents and status, contacts with their images, and the caller's
 * own terminals. Every call carries organization and login headers. Lookups narrow results through
 * query parameters, while edits post a whole model object as the JSON body. Several reads return
 * an unparsed JsonElement, leaving the caller to interpret the structure, whereas the queue,
 * single-contact and image reads map to typed responses.
 */
package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import mobileclient.talviro.com.model.directory.Contact;
import mobileclient.talviro.com.model.directory.ContactImage;
import mobileclient.talviro.com.model.directory.EndUserNumber;
import mobileclient.talviro.com.msgclient.types.GetContactImageResponse;
import com.talviro.mobileclient.types.GetContactResponse;
import mobileclient.talviro.com.msgclient.types.GetQueueAgentsResponse;
import mobileclient.talviro.com.msgclient.types.GetQueueStatusResponse;
import mobileclient.talviro.com.msgclient.types.GetQueuesResponse;
import mobileclient.talviro.com.msgclient.types.Response;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Interface methods to access the directory and to edit user private contact data
 */
public interface IDirectory {
    @GET("/directory/access")
    JsonElement getEndUserAccess(@Header("organization") String organization, @Header("login") String login);

    @GET("/directory/servicenumbers")
    JsonElement getServiceNumbers(@Header("organization") String organization, @Header("login") String login);

    @GET("/directory/queues")
    GetQueuesResponse getQueues(@Header("organization") String organization, @Header("login") String login,
                                @Query("serviceNumber") String serviceNumber);

    /**
     * Both serviceNumber and cid are query parameters, giving
     * /directory/queueagents?serviceNumber=...&cid=...; getQueueStatus below takes the same pair.
     */
    @GET("/directory/queueagents")
    GetQueueAgentsResponse getQueueAgents(@Header("organization") String organization, @Header("login") String login,
                                          @Query("serviceNumber") String serviceNumber, @Query("cid") String cid);

    @GET("/directory/queuestatus")
    GetQueueStatusResponse getQueueStatus(@Header("organization") String organization, @Header("login") String login,
                                          @Query("serviceNumber") String serviceNumber, @Query("cid") String cid);

    /**
     * Both ids are primitive ints, so both query parameters are always sent and neither can be
     * left out, e.g. 5 and 0 give ?departmentId=5&contactId=0.
     */
    @GET("/directory/contacts")
    JsonElement getContacts(@Header("organization") String organization, @Header("login") String login,
                            @Query("departmentId") int departmentId, @Query("contactId") int contactId);

    /**
     * The contact is requested by id and full number together, both sent as query parameters.
     */
    @GET("/directory/contact")
    GetContactResponse getContact(@Header("organization") String organization,
                                  @Header("login") String login, @Query("contactId") int contactId,
                                  @Query("fullNumber") String fullNumber);

    @POST("/directory/contact")
    Response editContact(@Header("organization") String organization,
                         @Header("login") String login, @Body Contact contact);

    @GET("/directory/terminals")
    JsonElement getEndUserNumbers(@Header("organization") String organization, @Header("login") String login);

    @POST("/directory/terminal")
    Response editEndUserNumber(@Header("organization") String organization,
                               @Header("login") String login, @Body EndUserNumber endUserNumber);

    @GET("/directory/contactimage")
    GetContactImageResponse getContactImage(@Header("organization") String organization,
                                            @Header("login") String login, @Query("contactId") int contactId);

    /**
     * The contactId stays in the query string while the ContactImage travels as the body, so one
     * request carries both.
     */
    @POST("/directory/contactimage")
    Response setContactImage(@Header("organization") String organization,
                             @Header("login") String login, @Query("contactId") int contactId, @Body ContactImage picture);
}
