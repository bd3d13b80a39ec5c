/*
 * Makes one HTTP request to the local server as a chosen user. Each call first logs in with JSON
 * credentials, keeps the session cookie from that reply, then sends the real request with that
 * cookie and parses the reply as a JSON object. get does the same as the default test user, and
 * every call uses two new connections.
 */
package com.talviro.mobileclient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads (and, for a test's setting, writes) the stand-in server's state over HTTP as a given user. */
final class ServerState {

    static JsonObject call(String method, String path, String body, String user, String password) throws IOException {
        HttpURLConnection login = open("POST", "/authentication/loginWithDto");
        send(login, "{\"login\":\"" + user + "\",\"password\":\"" + password + "\"}");
        // Keeps only the cookie's name=value part before the first ";"; a reply without Set-Cookie
        // throws here.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // The login reply is read to finish that exchange before the second request.
        read(login);
        HttpURLConnection c = open(method, path);
        c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            send(c, body);
        }
        return read(c);
    }

    static JsonObject get(String path) throws IOException {
        return call("GET", path, null, OldClient.USER, OldClient.PASSWORD);
    }

    private static HttpURLConnection open(String method, String path) throws IOException {
        // NO_PROXY keeps system proxy settings from diverting the loopback request.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089" + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        return c;
    }

    private static void send(HttpURLConnection c, String body) throws IOException {
        // Output must be enabled before getOutputStream, or the body cannot be sent.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            // getInputStream throws IOException on an error status, and a reply that is not a JSON
            // object makes getAsJsonObject throw.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
