package mobileclient.talviro.com.msgclient;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * OkClient for both clients' MSGClient: OkHttp 2.7 refuses a POST without a body, which every
 * path-only setter is, so such a POST is sent with an empty one.
 */
public class EmptyBodyOkClient extends OkClient {

    public EmptyBodyOkClient(OkHttpClient client) {
        super(client);
    }

    @Override
    public Response execute(Request request) throws IOException {
        if (request.getBody() == null && "POST".equals(request.getMethod()))
            request = new Request("POST", request.getUrl(), request.getHeaders(), new TypedString(""));
        return super.execute(request);
    }
}
