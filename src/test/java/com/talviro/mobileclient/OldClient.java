package com.talviro.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.calronor.mobileclient.activity.LogInActivity;
import com.calronor.mobileclient.activity.SplashScreen;
import com.talviro.mobileclient.services.ClientInitializer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import msgserver.MsgServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The older client started as a user starts it, with the stand-in server in-process. Robolectric
 * creates no service on startService and embeds no tab child: these steps do that part of the host.
 */
final class OldClient {
    static final String USER = "+4791000001";
    static final String PASSWORD = "alice123";
    static MsgServer server;
    private static ActivityController<ClientTabActivity> host;

    /** The stand-in server in-process on the port MSG_URL names, in its seed state. */
    static void server() throws IOException {
        ProxySelector.setDefault(new LoopbackOnly());
        server = MsgServer.start(18089);
    }

    /** Sends every request for a host other than this machine (the app store) to a closed local port. */
    private static final class LoopbackOnly extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                return List.of(Proxy.NO_PROXY);
            }
            return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher icon: the flavour's splash screen, and the service Android creates for it. */
    static SplashScreen launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Robolectric.buildService(ClientInitializer.class).create();
        return splash;
    }

    /** Lets the splash move on and opens the screen it starts. */
    static LogInActivity logInScreen(SplashScreen splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Robolectric.buildActivity(LogInActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    static LogInActivity logInScreen() {
        return logInScreen(launch());
    }

    static void type(LogInActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    /** Builds the activity the given one started, as the tab host it must be. */
    static ClientTabActivity host(Activity from) {
        host = Robolectric.buildActivity(ClientTabActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return host.get();
    }

    static ClientTabActivity logIn() {
        LogInActivity login = logInScreen();
        type(login, USER, PASSWORD);
        return host(login);
    }

    /** The host's part for the tab shown now: its child built from the tab's intent, made current. */
    static <T extends Activity> T tabChild(ClientTabActivity tabs, Class<T> type) {
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
        ActivityController<T> child = Robolectric.buildActivity(type, spec.getContentAsIntent());
        shadowOf(child.get()).setParent(tabs);
        child.setup();
        ((ShadowActivityGroup) Shadow.extract(tabs)).setCurrentActivity(child.get());
        idle();
        return child.get();
    }

    /** The texts a user sees on the screen, one a line. */
    static String texts(Activity activity) {
        StringBuilder b = new StringBuilder();
        collect(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                b.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Stops the tab host's timer, as leaving the screen does. */
    static void close() {
        if (host != null) {
            host.pause().stop();
            host = null;
        }
    }

    /** The stand-in server running for this test. */
    static MsgServer running() {
        return server;
    }

    static void stopServer() {
        close();
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
