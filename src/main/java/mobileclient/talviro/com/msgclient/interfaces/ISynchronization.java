/*
 * Maps the synchronization endpoints to a synchronous Retrofit interface, so a client built from
 * it turns each method into one blocking HTTP call whose verb, path, headers and body come from
 * the annotations. Every method sends the organization and login headers to name whose
 * synchronization data is read or changed. Changes pass a model object as the JSON body, except
 * profile removal, which passes only a numeric id. The interface holds no state of its own.
 */
package mobileclient.talviro.com.msgclient.interfaces;

import mobileclient.talviro.com.model.synchronization.SyncMember;
import mobileclient.talviro.com.model.synchronization.SyncOrganization;
import mobileclient.talviro.com.model.synchronization.SyncProfileAbsence;
import mobileclient.talviro.com.model.synchronization.SyncProviderAbsence;
import mobileclient.talviro.com.msgclient.types.AddSyncMemberResponse;
import mobileclient.talviro.com.msgclient.types.AddSyncOrganizationResponse;
import mobileclient.talviro.com.msgclient.types.AddSyncProfileResponse;
import mobileclient.talviro.com.msgclient.types.AddSyncProviderResponse;
import mobileclient.talviro.com.msgclient.types.EditSyncMemberResponse;
import mobileclient.talviro.com.msgclient.types.EditSyncOrganizationResponse;
import mobileclient.talviro.com.msgclient.types.EditSyncProfileResponse;
import mobileclient.talviro.com.msgclient.types.EditSyncProviderResponse;
import mobileclient.talviro.com.msgclient.types.GetSyncMembersResponse;
import mobileclient.talviro.com.msgclient.types.GetSyncOrganizationResponse;
import mobileclient.talviro.com.msgclient.types.GetSyncProfilesResponse;
import mobileclient.talviro.com.msgclient.types.RemoveSyncMemberResponse;
import mobileclient.talviro.com.msgclient.types.RemoveSyncOrganizationResponse;
import mobileclient.talviro.com.msgclient.types.RemoveSyncProfileResponse;
import mobileclient.talviro.com.msgclient.types.RemoveSyncProviderResponse;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

/**
 * Each resource follows one pattern: GET reads, POST edits, PUT adds and DELETE removes. Every
 * call has its own response type.
 */
public interface ISynchronization {

    /**
     * Reads the synchronization organization for the organization and login given in the headers.
     */
    @GET("/synchronization/syncorganization")
    public GetSyncOrganizationResponse getSyncOrganization(@Header("organization") String organization, @Header("login") String login);

    /**
     * Shares its path with getSyncOrganization, so only POST versus GET decides that the body
     * replaces the stored organization instead of reading it.
     */
    @POST("/synchronization/syncorganization")
    public EditSyncOrganizationResponse editSyncOrganization(@Header("organization") String organization, @Header("login") String login, @Body SyncOrganization editedOrganization);

    /**
     * PUT on the same path adds a new organization from the body. POST on that path edits instead,
     * so swapping the verbs would turn an add into an edit.
     */
    @PUT("/synchronization/syncorganization")
    public AddSyncOrganizationResponse addSyncOrganization(@Header("organization") String organization, @Header("login") String login, @Body SyncOrganization newOrganization);

    /**
     * Names the organization to remove by the whole object passed in, unlike profile removal,
     * which takes only an id.
     */
    @DELETE("/synchronization/syncorganization")
    public RemoveSyncOrganizationResponse removeSyncOrganization(@Header("organization") String organization, @Header("login") String login, @Body SyncOrganization oldOrganization);

    /**
     * Returns all sync members in one response.
     */
    @GET("/synchronization/syncmember")
    public GetSyncMembersResponse getSyncMembers(@Header("organization") String organization, @Header("login") String login);

    /**
     * The edited member travels as the JSON body to the same path that getSyncMembers reads.
     */
    @POST("/synchronization/syncmember")
    public EditSyncMemberResponse editSyncMember(@Header("organization") String organization, @Header("login") String login, @Body SyncMember updateMember);

    /**
     * PUT adds the member in the body as a new entry, while POST on this path edits an existing
     * one.
     */
    @PUT("/synchronization/syncmember")
    public AddSyncMemberResponse addSyncMember(@Header("organization") String organization, @Header("login") String login, @Body SyncMember newMember);

    /**
     * Removal passes the whole member object rather than a single id.
     */
    @DELETE("/synchronization/syncmember")
    public RemoveSyncMemberResponse removeSyncMember(@Header("organization") String organization, @Header("login") String login, @Body SyncMember member);

    /**
     * Returns all sync profiles in one response.
     */
    @GET("/synchronization/syncprofile")
    public GetSyncProfilesResponse getSyncProfiles(@Header("organization") String organization, @Header("login") String login);

    /**
     * Profile edits and adds carry a SyncProfileAbsence body, the same type for both calls.
     */
    @POST("/synchronization/syncprofile")
    public EditSyncProfileResponse editSyncProfile(@Header("organization") String organization, @Header("login") String login, @Body SyncProfileAbsence updateProfile);

    /**
     * Adds the profile in the body through PUT. Removal later names it only by its numeric id.
     */
    @PUT("/synchronization/syncprofile")
    public AddSyncProfileResponse addSyncProfile(@Header("organization") String organization, @Header("login") String login, @Body SyncProfileAbsence newProfile);

    /**
     * Profile removal takes only the id, as the profileId query parameter, e.g. ?profileId=42. The
     * organization, member and provider removals take an object parameter instead.
     */
    @DELETE("/synchronization/syncprofile")
    public RemoveSyncProfileResponse removeSyncProfile(@Header("organization") String organization, @Header("login") String login, @Query("profileId") long profileId);

    /**
     * Provider calls carry a SyncProviderAbsence body and use the same verb pattern as members and
     * profiles.
     */
    @POST("/synchronization/syncprovider")
    public EditSyncProviderResponse editSyncProvider(@Header("organization") String organization, @Header("login") String login, @Body SyncProviderAbsence updateProvider);

    /**
     * PUT adds the provider in the body, while POST on this path edits it.
     */
    @PUT("/synchronization/syncprovider")
    public AddSyncProviderResponse addSyncProvider(@Header("organization") String organization, @Header("login") String login, @Body SyncProviderAbsence newProvider);

    /**
     * Removes the provider named by the object passed in, as member removal does.
     */
    @DELETE("/synchronization/syncprovider")
    public RemoveSyncProviderResponse removeSyncProvider(@Header("organization") String organization, @Header("login") String login, @Body SyncProviderAbsence providerToDelete);

}
