/*
 * Declares Retrofit endpoints that store named values, either single strings or lists of
 * ListEntry, at two scopes. End-user values are identified by the organization and login headers,
 * department values by organization and a numeric departmentId header. The name always sits in the
 * URL path. A single value is also written into the path, while a list is posted as a JSON array
 * body.
 */
package mobileclient.talviro.com.msgclient.interfaces;

import com.google.gson.JsonElement;

import java.util.List;

import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.msgclient.types.GetNameValueListResponse;
import mobileclient.talviro.com.msgclient.types.GetNameValueResponse;
import mobileclient.talviro.com.msgclient.types.Response;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 *
 * Name value list API
 */
public interface INameValues {
    @GET("/namevalues/enduser/{name}")
    GetNameValueResponse getEndUserNameValue(@Header("organization") String organization,
                                             @Header("login") String login, @Path("name") String name);

    /**
     * The value is a path segment, e.g. name theme and value dark give POST
     * /namevalues/enduser/theme/dark.
     */
    @POST("/namevalues/enduser/{name}/{value}")
    Response setEndUserNameValue(@Header("organization") String organization,
                                 @Header("login") String login, @Path("name") String name,
                                 @Path("value") String value);

    /**
     * The end-user list comes back as a raw JsonElement, while the department list from
     * getDepartmentNameValueList is typed.
     */
    @GET("/namevalues/enduserlist/{name}")
    JsonElement getEndUserNameValueList(@Header("organization") String organization,
                                        @Header("login") String login, @Path("name") String name);

    @POST("/namevalues/enduserlist/{name}")
    Response setEndUserNameValueList(@Header("organization") String organization,
                                     @Header("login") String login, @Path("name") String name, @Body List<ListEntry> le);

    /**
     * departmentId travels as an HTTP header, not in the path, and being an int it is always sent.
     */
    @GET("/namevalues/department/{name}")
    GetNameValueResponse getDepartmentNameValue(@Header("organization") String organization,
                                                @Header("departmentId") int departmentId, @Path("name") String name);

    @POST("/namevalues/department/{name}/{value}")
    Response setDepartmentNameValue(@Header("organization") String organization,
                                    @Header("departmentId") int departmentId, @Path("name") String name,
                                    @Path("value") String value);

    @GET("/namevalues/departmentlist/{name}")
    GetNameValueListResponse getDepartmentNameValueList(@Header("organization") String organization,
                                                        @Header("departmentId") int departmentId, @Path("name") String name);

    @POST("/namevalues/departmentlist/{name}")
    Response setDepartmentNameValueList(@Header("organization") String organization,
                                        @Header("departmentId") int departmentId, @Path("name") String name,
                                        @Body List<ListEntry> le);
}
