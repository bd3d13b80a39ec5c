/*
 * Stand-in for the switchboard's REST server (its "service gateway"), which both mobile clients
 * talk to through Retrofit 1.9: the older client (com.talviro.mobileclient) under
 * <MSG_URL>/ServiceGateway/rest/..., the newer one (mobileclient.talviro.com) at the root. The
 * real server commands telephone exchanges and can't be had here. This one keeps one small
 * organization in memory, loaded from seed.json beside it, and answers each endpoint that a job of
 * either client calls from that state; what a POST or DELETE changes, the next GET returns.
 *
 * Replies are JSON with HTTP status 200 and the status the clients branch on in the field "code"
 * (200, 400, 401, 403, 404), plus "exception" where a client compares it: Retrofit 1.9 throws on
 * any other HTTP status, and both clients read only that field. Dates are epoch milliseconds.
 * A login sets the cookie JSESSIONID (path /); every other call without a live session answers
 * code 401, which makes the clients log in again. The user is always the session's user.
 *
 * Start on its own: java -cp stubs:<gson.jar> stubs/msgserver/MsgServer.java [port] (default 18089),
 * or in-process: MsgServer.start(port), reset(), stop().
 */
package msgserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgServer {

    private static final String OLD_CLIENT_BASE = "/ServiceGateway/rest";
    private static final String COOKIE = "JSESSIONID";
    private static final String CFU_ERROR = "Number is not in WhiteListCFU";
    private static final Pattern RELATIVE_DATE = Pattern.compile("now([+-]\\d+)([mhd])");
    private static final String[] CONTACT_FIELDS = {"id", "firstName", "lastName", "fullNumber", "fixedLine", "shortNumber",
            "email", "company", "department", "title", "address", "zip", "city", "login", "organization", "departmentId",
            "inboundState", "outboundState", "inboundTriggering", "outboundTriggering", "blocked"};
    private static final Gson GSON = new Gson();

    private interface Handler {
        JsonObject handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String spec, boolean open, Handler handler) {
            this.method = spec.substring(0, spec.indexOf(' '));
            this.parts = spec.substring(spec.indexOf(' ') + 2).split("/", -1);
            this.open = open;
            this.handler = handler;
        }
    }

    private static final class Req {
        HttpExchange ex;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        JsonObject user;
        String sessionId;

        String p(String name) {
            return vars.get(name);
        }

        String q(String name) {
            return query.get(name);
        }

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private final HttpServer http;
    private final String seedText;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Random random = new Random();
    private JsonObject org;
    private Map<String, JsonObject> users;
    private long nextId;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Stand-in switchboard server on http://127.0.0.1:" + port + " (also under " + OLD_CLIENT_BASE + ")");
    }

    public static MsgServer start(int port) throws IOException {
        MsgServer server = new MsgServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** What was sent so far through an outbox of the organization ("sentSms" or "sentEmails"). */
    public synchronized JsonArray outbox(String name) {
        return arr(org, name).deepCopy();
    }

    /** The ad-hoc conferences running now, by id: each with its paying party and participants. */
    public synchronized JsonObject conferences() {
        return obj(org, "conferences").deepCopy();
    }

    /** Drops every session and every change: the state is the seed again. */
    public synchronized void reset() {
        org = relativeDates(JsonParser.parseString(seedText), System.currentTimeMillis()).getAsJsonObject();
        JsonObject defaults = org.remove("userDefaults").getAsJsonObject();
        users = new LinkedHashMap<>();
        for (JsonElement seeded : org.remove("users").getAsJsonArray()) {
            JsonObject u = defaults.deepCopy();
            merge(u, seeded.getAsJsonObject());
            u.addProperty("organization", str(org, "organization"));
            for (JsonObject t : objects(arr(u, "terminals"))) {
                t.addProperty("login", login(u));
                t.addProperty("organization", str(org, "organization"));
            }
            for (JsonObject a : objects(arr(u, "access")))
                a.addProperty("login", login(u));
            users.put(login(u), u);
        }
        sessions.clear();
        nextId = 1000;
    }

    private MsgServer(int port) throws IOException {
        seedText = readSeed();
        reset();
        addRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    private static String readSeed() throws IOException {
        try (InputStream in = MsgServer.class.getResourceAsStream("/msgserver/seed.json")) {
            if (in != null)
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Paths.get("stubs/msgserver/seed.json"));
    }

    // ---------------------------------------------------------------- routing table

    private void on(String spec, Handler h) {
        routes.add(new Route(spec, false, h));
    }

    private void open(String spec, Handler h) {
        routes.add(new Route(spec, true, h));
    }

    private void addRoutes() {
        // Authentication: the only calls allowed without a session are the login and the password help.
        open("POST /authentication/loginWithDto", this::login);
        open("POST /authentication/password", r -> sendPassword(r, false));
        open("POST /authentication/resetPassword", r -> sendPassword(r, true));
        on("POST /authentication/logout", r -> {
            sessions.remove(r.sessionId);
            return ok();
        });
        on("GET /authentication/subscriptions", r -> {
            JsonArray subscriptions = new JsonArray();
            for (JsonElement id : arr(r.user, "products"))
                subscriptions.add(obj("product", obj("id", id, "name", obj(org, "products").get(id.getAsString())),
                        "attributes", new JsonObject()));
            return ok("subscriptions", subscriptions);
        });

        // Absence
        on("GET /absence/types", r -> ok("absenceTypes", arr(org, "absenceTypes")));
        on("GET /absence/v2/reasons", r -> ok("absenceReasons", reasons(r.user)));
        on("POST /absence/v2/reason", this::setReason);
        on("GET /absence/current", r -> ok("absenceEntry", currentAbsence(r.user)));
        on("DELETE /absence/current", r -> {
            removeCurrentAbsences(r.user);
            return ok();
        });
        on("POST /absence/current", r -> {
            removeCurrentAbsences(r.user);
            JsonObject entry = addAbsence(r.user, r.obj(), true);
            String duration = r.ex.getRequestHeaders().getFirst("duration");
            if (isNull(entry, "endTime") && duration != null && Integer.parseInt(duration.trim()) > 0)
                entry.addProperty("endTime", num(entry, "startTime", 0) + Integer.parseInt(duration.trim()) * 60000L);
            return ok("absence", entry);
        });
        on("GET /absence/entries", r -> {
            JsonArray entries = new JsonArray();
            for (JsonObject e : objects(arr(org, "absences")))
                if (empty(r.q("login")) || r.q("login").equals(str(e, "login")))
                    entries.add(e);
            return ok("absenceEntries", entries);
        });
        on("POST /absence/entry", r -> ok("absenceEntry", addAbsence(r.user, r.obj(), false)));
        on("DELETE /absence/entry", r -> removeWhere(arr(org, "absences"),
                e -> str(e, "id").equals(r.q("id")) && login(r.user).equals(str(e, "login"))) ? ok() : err(404));

        // Configuration (older client) and name-values (newer client)
        for (String key : new String[]{"displayNumber", "displayNumberClosed"}) {
            on("GET /configuration/" + key, r -> ok("displayNumber", config(r).get(key)));
            on("POST /configuration/" + key, r -> {
                config(r).add(key, r.obj());
                return ok();
            });
        }
        for (String key : new String[]{"forwardingNumber", "colleagueNumber", "switchboardNumber", "acdGroupNumber"}) {
            on("GET /configuration/" + key, r -> ok("number", config(r).get(key)));
            on("POST /configuration/" + key + "/{value}", r -> {
                if (key.equals("forwardingNumber") && !forwardingAllowed(r.p("value")))
                    return err(400, CFU_ERROR);
                config(r).addProperty(key, r.p("value"));
                return ok();
            });
        }
        for (String key : new String[]{"absenceActivatedForMobile", "timeRoutingActivatedForMobile"}) {
            on("GET /configuration/" + key, r -> ok("enabled", config(r).get(key)));
            on("POST /configuration/" + key + "/{value}", r -> {
                config(r).addProperty(key, Boolean.parseBoolean(r.p("value")));
                return ok();
            });
        }
        on("GET /configuration/noReplyTime", r -> ok("noReplyTime", config(r).get("noReplyTime")));
        on("POST /configuration/noReplyTime/{value}", r -> {
            config(r).addProperty("noReplyTime", Integer.parseInt(r.p("value")));
            return ok();
        });
        on("GET /configuration/whitelist", r -> ok("whitelist", arr(config(r), "whitelist")));
        on("POST /configuration/whitelistentry", r -> {
            arr(config(r), "whitelist").add(r.obj());
            reindex(arr(config(r), "whitelist"));
            return ok();
        });
        on("DELETE /configuration/whitelistentry", r -> {
            JsonArray list = arr(config(r), "whitelist");
            int index = Integer.parseInt(r.q("index"));
            if (index < 0 || index >= list.size())
                return err(404);
            list.remove(index);
            reindex(list);
            return ok();
        });
        on("GET /configuration/modes", r -> ok("modes", arr(r.user, "modes")));
        on("POST /configuration/mode", r -> {
            JsonObject mode = r.obj();
            JsonArray modes = arr(r.user, "modes");
            for (int i = 0; i < modes.size(); i++)
                if (num(modes.get(i).getAsJsonObject(), "mode", -1) == num(mode, "mode", -2)) {
                    modes.set(i, mode);
                    return ok();
                }
            modes.add(mode);
            return ok();
        });
        on("GET /namevalues/enduser/{name}", r -> ok("name", r.p("name"), "value", obj(r.user, "nameValues").get(r.p("name"))));
        on("POST /namevalues/enduser/{name}/{value}", r -> {
            if (r.p("name").contains("UCCFNumber") && !forwardingAllowed(r.p("value")))
                return err(400, CFU_ERROR);
            obj(r.user, "nameValues").addProperty(r.p("name"), r.p("value"));
            return ok();
        });
        on("GET /namevalues/enduserlist/{name}", r -> ok("name", r.p("name"), "entries", arr(obj(r.user, "nameValueLists"), r.p("name"))));
        on("POST /namevalues/enduserlist/{name}", r -> {
            obj(r.user, "nameValueLists").add(r.p("name"), r.body.getAsJsonArray());
            return ok();
        });

        // Directory
        on("GET /directory/contacts", r -> {
            long department = Long.parseLong(orDefault(r.q("departmentId"), "-1"));
            long contact = Long.parseLong(orDefault(r.q("contactId"), "-1"));
            JsonArray contacts = new JsonArray();
            for (JsonObject u : users.values())
                if ((department == -1 || num(u, "departmentId", -1) == department) && (contact == -1 || num(u, "id", -1) == contact))
                    contacts.add(endUser(u));
            return contact != -1 && contacts.size() == 0 ? err(404) : ok("contactList", contacts);
        });
        on("GET /directory/servicenumbers", r -> ok("serviceNumbers", arr(org, "serviceNumbers")));
        on("GET /directory/access", r -> ok("endUserAccessList", arr(r.user, "access")));
        on("GET /directory/terminals", r -> ok("endUserNumbers", arr(r.user, "terminals")));
        on("POST /directory/terminal", r -> {
            for (JsonObject t : objects(arr(r.user, "terminals")))
                if (num(t, "idx", -1) == num(r.obj(), "idx", -2)) {
                    merge(t, r.obj());
                    t.addProperty("login", login(r.user));
                    return ok();
                }
            return err(404);
        });
        on("GET /directory/v2/terminals", r -> {
            JsonObject map = new JsonObject();
            for (JsonObject u : users.values())
                if (empty(r.q("login")) || r.q("login").equals(login(u)))
                    map.add(login(u), arr(u, "terminals"));
            return ok("terminalMap", map);
        });
        on("GET /directory/queueagents", r -> {
            JsonArray agents = new JsonArray();
            long cid = Long.parseLong(orDefault(r.q("cid"), "-1"));
            for (JsonObject u : users.values())
                for (JsonObject skill : objects(arr(u, "skills")))
                    if (str(skill, "serviceNumber").equals(r.q("serviceNumber")) && (cid == -1 || num(skill, "queueCid", -2) == cid))
                        agents.add(obj("login", login(u), "firstName", u.get("firstName"), "lastName", u.get("lastName"),
                                "organization", u.get("organization"), "phoneNumber", u.get("fullNumber"),
                                "serviceNumber", skill.get("serviceNumber"), "cid", skill.get("queueCid"),
                                "state", obj(u, "agentState").get("status"), "active", !bool(skill, "deactivated")));
            return ok("agents", agents);
        });
        on("GET /directory/contactimage", r -> {
            JsonElement image = obj(org, "contactImages").get(r.q("contactId"));
            return image == null ? err(404) : ok("contactImage", image);
        });
        on("POST /directory/contactimage", r -> {
            if (!str(r.user, "id").equals(r.q("contactId")))
                return err(403);
            obj(org, "contactImages").add(r.q("contactId"), r.obj());
            return ok();
        });

        // Queues (the user's skills and agent state)
        on("GET /queue/skills", r -> ok("skills", arr(r.user, "skills")));
        on("GET /queue/state", r -> isAgent(r.user) ? ok("agentState", obj(r.user, "agentState")) : err(403));
        on("POST /queue/login", r -> setAgentStatus(r.user, 1));
        on("POST /queue/logout", r -> setAgentStatus(r.user, 0));
        on("POST /queue/skill", r -> {
            JsonObject edit = r.obj();
            long cid = num(edit, "queueCid", -1);
            boolean found = false;
            for (JsonObject skill : objects(arr(r.user, "skills")))
                if (str(skill, "serviceNumber").equals(str(edit, "serviceNumber")) && (cid == -1 || num(skill, "queueCid", -2) == cid)) {
                    skill.addProperty("deactivated", bool(edit, "deactivated"));
                    found = true;
                }
            return found ? ok() : err(404);
        });

        // Calls: active calls of the user and the user's call log
        on("GET /calls/activecalls", r -> ok("calls", arr(r.user, "activeCalls")));
        on("GET /calls/callLog", this::callLog);
        on("POST /calls/callWithDto", this::clickToCall);
        on("POST /calls/transferWithDto", r -> {
            String caller = str(r.obj(), "caller");
            JsonObject call = findCall(r.user, c -> isIncoming(c) && sameNumber(str(c, "callingNumber"), caller));
            return call == null ? err(404) : transfer(r.user, call, str(r.obj(), "transferee"));
        });
        on("POST /calls/connectAtoC", r -> connect(r.user, findCall(r.user, MsgServer::isOutgoing)));
        on("POST /attendant/transfer/{sessionId}/{transferee}/{mode}", r -> {
            if (!"0".equals(r.p("mode")))
                return err(400, "Only blind transfer (mode 0) is served");
            JsonObject call = findCall(r.user, c -> str(c, "sessionId").equals(r.p("sessionId")));
            return call == null ? err(404) : transfer(r.user, call, r.p("transferee"));
        });
        on("POST /attendant/completeTransfer/{sessionId}", r ->
                connect(r.user, findCall(r.user, c -> isOutgoing(c) && str(c, "sessionId").equals(r.p("sessionId")))));
        on("POST /attendant/toggle/{sessionId}/{leg}", r -> {
            JsonObject call = findCall(r.user, c -> str(c, "sessionId").equals(r.p("sessionId")));
            if (call == null)
                return err(404);
            call.addProperty("transferState", num(call, "transferState", 0) == 5 ? 8 : 5);
            return ok();
        });
        on("POST /attendant/disconnect/{sessionId}/{leg}", r -> {
            JsonObject call = findCall(r.user, c -> str(c, "sessionId").equals(r.p("sessionId")));
            if (call == null)
                return err(404);
            JsonObject consultation = findCall(r.user, MsgServer::isOutgoing);
            if ("C".equals(r.p("leg")) && isIncoming(call) && num(call, "transferState", 0) != 0 && consultation != null) {
                hangUp(num(consultation, "sessionId", 0));
                call.addProperty("transferState", 0);
            } else {
                hangUp(num(call, "sessionId", 0));
            }
            return ok();
        });
        on("GET /attendant/calllog/{serviceNumber}", r -> {
            for (Map.Entry<String, JsonElement> log : obj(org, "serviceNumberLogs").entrySet())
                if (sameNumber(log.getKey(), r.p("serviceNumber")))
                    return ok("callLog", log.getValue());
            return ok("callLog", new JsonArray());
        });

        // Conferences: reservations (5000/5001) and the ad-hoc conference of the older client
        on("GET /conference/reservations", r -> hasConference(r.user) ? ok("reservedConferences", arr(r.user, "reservations")) : err(403));
        on("POST /conference/reservation", r -> {
            if (!hasConference(r.user))
                return err(403);
            JsonObject conference = r.obj();
            conference.addProperty("id", String.valueOf(nextId++));
            conference.addProperty("owner", login(r.user));
            conference.addProperty("number", str(org, "conferenceNumber"));
            conference.addProperty("pinCode", String.format("%04d", random.nextInt(10000)));
            arr(r.user, "reservations").add(conference);
            return ok("reservedConference", conference);
        });
        on("POST /conference/{payingParty}", r -> {
            if (!hasConference(r.user))
                return err(403);
            String id = String.valueOf(nextId++);
            obj(org, "conferences").add(id, obj("payingParty", r.p("payingParty"), "participants", r.body.getAsJsonArray()));
            return ok("conferenceId", id);
        });
        on("DELETE /conference/{conferenceId}", r -> obj(org, "conferences").remove(r.p("conferenceId")) == null ? err(404) : ok());

        // Messaging: kept in the outboxes of the organization
        on("POST /messaging/sms", r -> send(r, "sentSms"));
        on("POST /messaging/email", r -> send(r, "sentEmails"));

        // Calendar synchronization (3002) and white pages (3100)
        on("GET /synchronization/syncmember", r -> hasProduct(r.user, 3002) ? ok("members", arr(org, "syncMembers")) : err(403));
        on("POST /synchronization/syncmember", r -> {
            if (!hasProduct(r.user, 3002))
                return err(403);
            JsonArray members = arr(org, "syncMembers");
            if (!removeWhere(members, m -> str(m, "login").equals(str(r.obj(), "login"))))
                return err(404);
            members.add(r.obj());
            return ok();
        });
        on("GET /whitepages/{query}", r -> {
            if (!hasProduct(r.user, 3100))
                return err(403);
            JsonArray results = new JsonArray();
            for (JsonElement card : arr(org, "whitePages"))
                if (vCardMatches(card.getAsString(), r.p("query").trim().toLowerCase()))
                    results.add(card);
            return results.size() == 0 ? err(404) : ok("results", results);
        });
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            reply = dispatch(ex);
            if (reply == null) {
                status = 404;
                reply = err(404, "No such endpoint: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            reply = err(400, e.toString());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith(OLD_CLIENT_BASE + "/"))
            path = path.substring(OLD_CLIENT_BASE.length());
        String[] segments = path.substring(1).split("/", -1);
        for (int i = 0; i < segments.length; i++)
            segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        for (Route route : routes) {
            if (!route.method.equals(ex.getRequestMethod()) || route.parts.length != segments.length)
                continue;
            Req r = new Req();
            boolean matches = true;
            for (int i = 0; i < segments.length && matches; i++) {
                if (route.parts[i].startsWith("{"))
                    r.vars.put(route.parts[i].substring(1, route.parts[i].length() - 1), segments[i]);
                else
                    matches = route.parts[i].equals(segments[i]);
            }
            if (!matches)
                continue;
            r.ex = ex;
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    r.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.isBlank())
                r.body = JsonParser.parseString(text);
            r.sessionId = sessionId(ex.getRequestHeaders());
            r.user = r.sessionId == null ? null : users.get(sessions.get(r.sessionId));
            if (!route.open && r.user == null)
                return err(401);
            return route.handler.handle(r);
        }
        return null;
    }

    /** The live session among the cookies sent; the older client sends its own Cookie headers with attributes. */
    private String sessionId(Headers headers) {
        List<String> cookies = headers.get("Cookie");
        for (String header : cookies == null ? List.<String>of() : cookies)
            for (String part : header.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1]))
                    return kv[1];
            }
        return null;
    }

    // ---------------------------------------------------------------- handlers

    private JsonObject login(Req r) {
        JsonObject dto = r.obj();
        JsonObject u = users.get(str(dto, "login"));
        String organization = str(dto, "organization");
        if (u == null || !str(u, "password").equals(str(dto, "password"))
                || (!empty(organization) && !organization.equals(str(u, "organization"))))
            return err(401);
        if (arr(u, "products").size() == 0)
            return err(403, "NO_SUBSCRIPTION");
        String sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(nextId++);
        sessions.put(sessionId, login(u));
        r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sessionId + "; Path=/; HttpOnly");
        JsonObject userData = obj("language", "en", "status", 0);
        for (String key : new String[]{"login", "organization", "fullNumber", "firstName", "lastName"})
            userData.add(key, u.get(key));
        return ok("sessionId", sessionId, "userData", userData);
    }

    /** Sends the (for a reset: new) password by SMS to the user's number; 404 for an unknown login. */
    private JsonObject sendPassword(Req r, boolean reset) {
        JsonObject u = users.get(str(r.obj(), "login"));
        if (u == null)
            return err(404);
        if (reset)
            u.addProperty("password", String.format("%06d", random.nextInt(1000000)));
        JsonArray to = new JsonArray();
        to.add(str(u, "fullNumber"));
        arr(org, "sentSms").add(obj("sender", "switchboard", "recipients", to, "message", "Your password: " + str(u, "password"), "time", now()));
        return ok();
    }

    private JsonArray reasons(JsonObject u) {
        JsonArray reasons = new JsonArray();
        JsonObject own = obj(u, "reasonSettings");
        for (JsonObject reason : objects(arr(org, "absenceReasons")))
            reasons.add(own.has(str(reason, "id")) ? own.get(str(reason, "id")) : reason);
        return reasons;
    }

    /** The user's own defaults for a reason (a nullable field left out is cleared); updateAllAbsences applies them to the user's entries of that reason. */
    private JsonObject setReason(Req r) {
        String id = str(r.obj(), "id");
        JsonObject reason = null;
        for (JsonObject candidate : objects(reasons(r.user)))
            if (str(candidate, "id").equals(id))
                reason = candidate.deepCopy();
        if (reason == null)
            return err(404);
        merge(reason, r.obj());
        for (String nullable : new String[]{"defaultDuration", "displayNumber"})
            if (!r.obj().has(nullable))
                reason.remove(nullable);
        obj(r.user, "reasonSettings").add(id, reason);
        if ("true".equals(r.q("updateAllAbsences")))
            for (JsonObject e : objects(arr(org, "absences")))
                if (login(r.user).equals(str(e, "login")) && id.equals(str(e, "reasonId"))) {
                    e.add("actionId", reason.get("defaultAction"));
                    e.addProperty("tempLogoutAgent", num(reason, "defaultTempLogoutAgent", 0) != 0);
                    e.add("readReason", reason.get("defaultReadReason"));
                    e.add("readTime", reason.get("defaultReadTime"));
                }
        return ok();
    }

    private static boolean isCurrent(JsonObject entry, long now) {
        return num(entry, "startTime", Long.MAX_VALUE) <= now && (isNull(entry, "endTime") || num(entry, "endTime", 0) > now);
    }

    /** The user's entry whose span holds now; of several, the latest started. */
    private JsonObject currentAbsence(JsonObject u) {
        JsonObject current = null;
        for (JsonObject e : objects(arr(org, "absences")))
            if (login(u).equals(str(e, "login")) && isCurrent(e, now())
                    && (current == null || num(e, "startTime", 0) > num(current, "startTime", 0)))
                current = e;
        return current;
    }

    private void removeCurrentAbsences(JsonObject u) {
        long now = now();
        removeWhere(arr(org, "absences"), e -> login(u).equals(str(e, "login")) && isCurrent(e, now));
    }

    private JsonObject addAbsence(JsonObject u, JsonObject entry, boolean startsNow) {
        entry.addProperty("id", nextId++);
        entry.addProperty("login", login(u));
        entry.addProperty("organization", str(u, "organization"));
        entry.addProperty("registeredBy", login(u));
        entry.addProperty("creationTime", now());
        if (startsNow || isNull(entry, "startTime"))
            entry.addProperty("startTime", now());
        arr(org, "absences").add(entry);
        return entry;
    }

    private static JsonObject config(Req r) {
        return obj(r.user, "config");
    }

    /** A forwarding number must be a number of the company or match the company's WhiteListCFU prefixes. */
    private boolean forwardingAllowed(String number) {
        if (empty(number) || userByNumber(number) != null)
            return true;
        for (JsonObject s : objects(arr(org, "serviceNumbers")))
            if (sameNumber(str(s, "number"), number))
                return true;
        JsonArray prefixes = arr(org, "whiteListCFU");
        for (JsonElement prefix : prefixes)
            if (digits(number).startsWith(digits(prefix.getAsString())))
                return true;
        return prefixes.size() == 0;
    }

    private JsonObject endUser(JsonObject u) {
        JsonObject contact = new JsonObject();
        for (String key : CONTACT_FIELDS)
            if (u.has(key))
                contact.add(key, u.get(key));
        JsonObject absence = currentAbsence(u);
        contact.addProperty("absenceId", absence == null ? 0 : num(absence, "id", 0));
        contact.addProperty("skilled", isAgent(u));
        if (findCall(u, c -> num(c, "state", 0) == 3) != null)
            contact.addProperty("inboundState", 3);
        return contact;
    }

    private static boolean isAgent(JsonObject u) {
        return arr(u, "skills").size() > 0;
    }

    private static JsonObject setAgentStatus(JsonObject u, int status) {
        if (!isAgent(u))
            return err(403);
        obj(u, "agentState").addProperty("status", status);
        return ok();
    }

    private JsonObject callLog(Req r) {
        List<JsonObject> all = objects(arr(r.user, "callLog"));
        all.sort(Comparator.comparingLong((JsonObject e) -> num(e, "callStart", 0)).reversed());
        int perPage = Integer.parseInt(orDefault(r.q("entriesPerPage"), "-1"));
        int page = Math.max(1, Integer.parseInt(orDefault(r.q("page"), "1")));
        List<JsonObject> shown = perPage > 0 ? all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage)) : all;
        return ok("callLog", GSON.toJsonTree(shown), "entriesPerPage", perPage, "totalLogEntries", all.size(),
                "totalPages", perPage > 0 ? (all.size() + perPage - 1) / perPage : 1);
    }

    /** Click-to-call: an outgoing call of the user, an incoming one of a colleague callee, and an entry in both logs. */
    private JsonObject clickToCall(Req r) {
        String callee = str(r.obj(), "callee");
        String own = str(r.user, "fullNumber");
        if (empty(callee) || sameNumber(callee, own))
            return err(400);
        String shown = empty(str(r.obj(), "displayNumber")) ? own : str(r.obj(), "displayNumber");
        JsonObject held = findCall(r.user, MsgServer::isIncoming);
        if (held != null)
            held.addProperty("transferState", 5);
        long sessionId = nextId++;
        addCall(r.user, sessionId, 1, empty(str(r.obj(), "caller")) ? own : str(r.obj(), "caller"), callee);
        logCall(r.user, 1, callee, 100);
        JsonObject peer = userByNumber(callee);
        if (peer != null) {
            addCall(peer, sessionId, 0, shown, str(peer, "fullNumber"));
            logCall(peer, 0, shown, 100);
        }
        return ok();
    }

    /** Blind transfer of the user's call: the transferee (if a colleague) gets it, the user's log records it. */
    private JsonObject transfer(JsonObject u, JsonObject call, String transferee) {
        if (empty(transferee) || sameNumber(transferee, str(u, "fullNumber")))
            return err(400);
        long sessionId = num(call, "sessionId", 0);
        String caller = str(call, "callingNumber");
        removeWhere(arr(u, "activeCalls"), c -> num(c, "sessionId", 0) == sessionId);
        repoint(sessionId, "answeringNumber", transferee);
        logCall(u, 0, caller, 107);
        JsonObject peer = userByNumber(transferee);
        if (peer != null) {
            addCall(peer, sessionId, 0, caller, str(peer, "fullNumber")).addProperty("fromAgentLogin", login(u));
            logCall(peer, 0, caller, 100);
        }
        return ok("transferred", true, "manualHangupRequired", false);
    }

    /** Consulted transfer: joins the user's incoming call with the given outgoing one and leaves both. */
    private JsonObject connect(JsonObject u, JsonObject outgoing) {
        JsonObject incoming = findCall(u, MsgServer::isIncoming);
        if (incoming == null || outgoing == null)
            return err(404);
        long in = num(incoming, "sessionId", 0), out = num(outgoing, "sessionId", 0);
        removeWhere(arr(u, "activeCalls"), c -> num(c, "sessionId", 0) == in || num(c, "sessionId", 0) == out);
        repoint(in, "answeringNumber", str(outgoing, "answeringNumber"));
        repoint(out, "callingNumber", str(incoming, "callingNumber"));
        repoint(out, "fromAgentLogin", login(u));
        repoint(out, "sessionId", in);
        logCall(u, 0, str(incoming, "callingNumber"), 108);
        return ok();
    }

    private JsonObject send(Req r, String outbox) {
        JsonObject message = r.obj();
        JsonArray recipients = message.has("recipients") ? message.getAsJsonArray("recipients") : new JsonArray();
        if (recipients.size() == 0)
            return err(400);
        message.addProperty("from", login(r.user));
        message.addProperty("time", now());
        arr(org, outbox).add(message);
        JsonArray reports = new JsonArray();
        recipients.forEach(x -> reports.add(true));
        return ok("reports", reports);
    }

    private static boolean hasProduct(JsonObject u, int id) {
        for (JsonElement p : arr(u, "products"))
            if (p.getAsInt() == id)
                return true;
        return false;
    }

    private static boolean hasConference(JsonObject u) {
        return hasProduct(u, 5000) || hasProduct(u, 5001);
    }

    /** A number query matches a TEL of the card, a text query every word in its FN or N. */
    private static boolean vCardMatches(String card, String query) {
        boolean isNumber = query.matches("[+0-9 ()-]+");
        StringBuilder names = new StringBuilder();
        for (String line : card.split("\r?\n")) {
            int colon = line.indexOf(':');
            String key = colon < 0 ? "" : line.substring(0, colon).toUpperCase();
            String value = colon < 0 ? "" : line.substring(colon + 1);
            if (isNumber && key.startsWith("TEL") && sameNumber(value, query))
                return true;
            if (key.equals("FN") || key.equals("N") || key.startsWith("N;") || key.startsWith("FN;"))
                names.append(' ').append(value.replace(';', ' ').toLowerCase());
        }
        if (isNumber || query.isEmpty())
            return false;
        for (String word : query.split("\\s+"))
            if (!names.toString().contains(word))
                return false;
        return true;
    }

    // ---------------------------------------------------------------- calls

    private static boolean isIncoming(JsonObject call) {
        long tp = num(call, "triggerPoint", -1);
        return (tp == 0 || tp == 2 || tp == 5) && num(call, "state", 0) == 3;
    }

    private static boolean isOutgoing(JsonObject call) {
        long tp = num(call, "triggerPoint", -1);
        return (tp == 1 || tp == 12) && num(call, "state", 0) == 3;
    }

    /** The user's latest call that passes the test. */
    private static JsonObject findCall(JsonObject u, Predicate<JsonObject> test) {
        JsonObject found = null;
        for (JsonObject c : objects(arr(u, "activeCalls")))
            if (test.test(c))
                found = c;
        return found;
    }

    private JsonObject addCall(JsonObject owner, long sessionId, int triggerPoint, String calling, String answering) {
        JsonObject call = obj("sessionId", sessionId, "triggerPoint", triggerPoint, "state", 3, "callingNumber", calling,
                "answeringNumber", answering, "dialledNumber", answering, "fullNumber", owner.get("fullNumber"),
                "organization", owner.get("organization"), "agentLogin", login(owner), "creationTime", now(), "transferState", 0);
        arr(owner, "activeCalls").add(call);
        return call;
    }

    /** Changes a field of the other parties' legs of a session. */
    private void repoint(long sessionId, String field, Object value) {
        for (JsonObject u : users.values())
            for (JsonObject c : objects(arr(u, "activeCalls")))
                if (num(c, "sessionId", 0) == sessionId)
                    c.add(field, GSON.toJsonTree(value));
    }

    private void hangUp(long sessionId) {
        for (JsonObject u : users.values())
            removeWhere(arr(u, "activeCalls"), c -> num(c, "sessionId", 0) == sessionId);
    }

    private void logCall(JsonObject u, int triggerPoint, String peerNumber, int cause) {
        JsonObject entry = obj("callStart", now(), "cause", cause, "duration", 0, "peerNumber", peerNumber, "triggerPoint", triggerPoint);
        JsonObject peer = userByNumber(peerNumber);
        if (peer != null)
            for (String key : new String[]{"firstName", "lastName", "company"})
                entry.add(key, peer.get(key));
        arr(u, "callLog").add(entry);
    }

    private JsonObject userByNumber(String number) {
        for (JsonObject u : users.values())
            if (sameNumber(str(u, "fullNumber"), number))
                return u;
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject ok(Object... keyValues) {
        JsonObject reply = obj(keyValues);
        reply.addProperty("code", 200);
        return reply;
    }

    private static JsonObject err(int code, String... exception) {
        JsonObject reply = obj("code", code);
        if (exception.length > 0)
            reply.addProperty("exception", exception[0]);
        return reply;
    }

    /** A JSON object of key/value pairs; null values are left out. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2)
            if (keyValues[i + 1] != null && !(keyValues[i + 1] instanceof JsonNull))
                o.add((String) keyValues[i], keyValues[i + 1] instanceof JsonElement ? (JsonElement) keyValues[i + 1] : GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonObject))
            o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray))
            o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static boolean removeWhere(JsonArray a, Predicate<JsonObject> test) {
        boolean removed = false;
        for (int i = a.size() - 1; i >= 0; i--)
            if (test.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
                removed = true;
            }
        return removed;
    }

    private static void reindex(JsonArray list) {
        for (int i = 0; i < list.size(); i++)
            list.get(i).getAsJsonObject().addProperty("index", i);
    }

    private static String str(JsonObject o, String key) {
        return isNull(o, key) ? null : o.get(key).getAsString();
    }

    private static long num(JsonObject o, String key, long otherwise) {
        return isNull(o, key) ? otherwise : o.get(key).getAsLong();
    }

    private static boolean bool(JsonObject o, String key) {
        return !isNull(o, key) && o.get(key).getAsBoolean();
    }

    private static boolean isNull(JsonObject o, String key) {
        return o == null || o.get(key) == null || o.get(key).isJsonNull();
    }

    private static String login(JsonObject o) {
        return str(o, "login");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String orDefault(String s, String otherwise) {
        return empty(s) ? otherwise : s;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "").replaceFirst("^00", "");
    }

    /** Same number whatever the format: one digit string ends with the other (at least 5 digits). */
    private static boolean sameNumber(String a, String b) {
        String x = digits(a), y = digits(b);
        if (x.length() < 5 || y.length() < 5)
            return !x.isEmpty() && x.equals(y);
        return x.endsWith(y) || y.endsWith(x);
    }

    /** Objects are merged key by key; arrays and values are replaced. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old instanceof JsonObject && e.getValue() instanceof JsonObject)
                merge((JsonObject) old, (JsonObject) e.getValue());
            else
                into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    /** Seed strings like now-2h, now+30m, now+7d become epoch milliseconds. */
    private static JsonElement relativeDates(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet())
                member.setValue(relativeDates(member.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++)
                a.set(i, relativeDates(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches())
                return new JsonPrimitive(now + Long.parseLong(m.group(1)) * ("m".equals(m.group(2)) ? 60000L : "h".equals(m.group(2)) ? 3600000L : 86400000L));
        }
        return e;
    }
}
