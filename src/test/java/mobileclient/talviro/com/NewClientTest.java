package mobileclient.talviro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.activity.LoginActivity;
import mobileclient.talviro.com.activity.SplashScreen;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import msgserver.MsgServer;

/**
 * Runs the newer client under Robolectric against the stand-in server (in-process, port 18089 =
 * string MSG_URL). Robolectric starts no activity that another one asks for: next() does that part
 * of the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewClientTest {

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private final List<ActivityController<?>> stopped = new ArrayList<>();
    protected MsgServer server;

    @Before
    public void startServer() throws Exception {
        server = MsgServer.start(18089);
    }

    @After
    public void stopServer() throws InterruptedException {
        // The screens still open close (their fragments leave the EventBus), and the requests still
        // queued run now, against this test's server, and not into the next test.
        for (ActivityController<?> controller : controllers.values())
            controller.pause().stop().destroy();
        for (ActivityController<?> controller : stopped)
            controller.destroy();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(60, TimeUnit.SECONDS);
        server.stop();
    }

    /** Waits until the requests queued so far have run. */
    protected static void drainRequests() {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        waitFor(() -> drained.getCount() == 0);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits until {@code from} starts an activity of {@code type}, moves {@code from} back and starts that one. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<?> controller = controllers.remove(from);
        if (controller != null) {
            controller.pause().stop();
            if (from.isFinishing())
                controller.destroy();
            else
                stopped.add(controller);
        }
        return launch(type, intent);
    }

    /** Closes {@code from} and brings back {@code to}, the screen under it, as the back key does. */
    protected <T extends Activity> T back(Activity from, T to) {
        ActivityController<?> closed = controllers.remove(from);
        if (closed != null)
            closed.pause().stop().destroy();
        for (int i = 0; i < stopped.size(); i++) {
            if (stopped.get(i).get() == to) {
                ActivityController<?> controller = stopped.remove(i);
                controller.restart().resume();
                controllers.put(to, controller);
                break;
            }
        }
        return to;
    }

    /** The first screen a new user sees: the launcher moves on to the login screen. */
    protected LoginActivity loginScreen() {
        return next(launch(SplashScreen.class, null), LoginActivity.class);
    }

    /** The tab screen, as the user reaches it after logging in. */
    protected ClientTabActivity tabScreen(String login, String password) {
        LoginActivity loginActivity = loginScreen();
        logIn(loginActivity, login, password);
        return next(loginActivity, ClientTabActivity.class);
    }

    /** The tab fragment of the given type; its view is built, as the pager keeps every tab alive. */
    protected static <T extends Fragment> T tab(ClientTabActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    protected static void logIn(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts a user sees on the screen: each shown TextView's text, or its hint while empty. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Asks the stand-in server over HTTP, in a session of the given user's own, and returns its reply. */
    protected static JsonObject askServer(String login, String password, String method, String path) throws IOException {
        return askServer(login, password, method, path, null);
    }

    /** As above, sending the given JSON body. */
    protected static JsonObject askServer(String login, String password, String method, String path, JsonObject body) throws IOException {
        // The app's MSGClient makes its cookie jar the JVM's default one; this session must not replace the app's.
        CookieHandler appCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            return askServerWithoutAppCookies(login, password, method, path, body);
        } finally {
            CookieHandler.setDefault(appCookies);
        }
    }

    private static JsonObject askServerWithoutAppCookies(String login, String password, String method, String path, JsonObject body) throws IOException {
        JsonObject dto = new JsonObject();
        dto.addProperty("login", login);
        dto.addProperty("password", password);
        HttpURLConnection logIn = request("POST", "/authentication/loginWithDto", null);
        try (OutputStream out = logIn.getOutputStream()) {
            out.write(dto.toString().getBytes(StandardCharsets.UTF_8));
        }
        String cookie = logIn.getHeaderField("Set-Cookie").split(";")[0];
        logIn.getInputStream().close();
        HttpURLConnection call = request(method, path, cookie);
        if (body != null) {
            call.setDoOutput(true);
            try (OutputStream out = call.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static HttpURLConnection request(String method, String path, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18089" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (cookie != null)
            connection.setRequestProperty("Cookie", cookie);
        else
            connection.setDoOutput(true);
        return connection;
    }

    protected static boolean shows(Activity activity, int stringId) {
        return texts(activity).contains(activity.getString(stringId));
    }
}
