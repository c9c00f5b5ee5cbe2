/*
 * Subclasses send a POST through PostNetworkRequest, or through PostNetworkRequesWithAuth to add
 * an Authorization header. Both pass their builder to post, which enqueues the request on the
 * shared OKHTTPInstance client and returns at once. The reply later reaches parseSuccess or
 * parseFailure, which are empty here, so a subclass sees nothing unless it overrides them.
 * networkCall is a field a subclass can set before sending and read in its handlers; it starts as
 * Login.
 */
package BaseClasses;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.branerix.kotlinplayground.Communications.OKHTTPInstance;
import com.ixlavio.kinesis.common.LoggingService;
import com.ixlavio.kinesis.communications.URLConstructor;
import com.ixlavio.kinesis.constants.NetworkCalls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the app's activities: the shared logger and URL builder, and POST requests whose reply
 * comes back through parseSuccess or parseFailure on OkHttp's thread.
 */
public class BaseActivity extends FragmentActivity {

    public final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=UTF-8");
    public HashMap<String, String> params_2 = new HashMap<>();
    private NetworkCalls networkCall = NetworkCalls.Login;

    public LoggingService getLog() {
        return LoggingService.sharedService;
    }

    public URLConstructor getUrlConstructor() {
        return URLConstructor.constructor;
    }

    public NetworkCalls getNetworkCall() {
        return networkCall;
    }

    public void setNetworkCall(NetworkCalls networkCall) {
        this.networkCall = networkCall;
    }

    public void PostNetworkRequest(String url, String body, MediaType mediaType) {
        post(new Request.Builder().url(url), body, mediaType);
    }

    public void PostNetworkRequesWithAuth(String url, String body, MediaType mediaType) {
        // The token is read from the URL builder each time a request is built, not held here.
        post(new Request.Builder().url(url).addHeader("Authorization", getUrlConstructor().validToken()), body, mediaType);
    }

    private void post(Request.Builder builder, String body, MediaType mediaType) {
        Request request = builder.post(RequestBody.create(body, mediaType)).build();
        OKHTTPInstance.INSTANCE.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // String.valueOf turns a null exception message into the text "null", so
                // parseFailure gets a non-null string from this path.
                parseFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // OkHttp calls onResponse for any HTTP status, 4xx and 5xx included, so the
                // override must check the code. The response body is passed on still open, and the
                // override must read or close it.
                parseSuccess(response);
            }
        });
    }

    public void parseSuccess(Response response) {
    }

    public void parseFailure(String error) {
    }
}
