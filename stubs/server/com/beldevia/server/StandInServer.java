// Stand-in for the app's backend (not available): the REST API of network/BeldeviaAPI and the
// "/LNDRides" socket.io live map, answering from in-memory state seeded from seed.json beside it.
package com.beldevia.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String NAMESPACE = "/LNDRides";

    private final JsonObject state;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Blob> files = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private SocketIOServer io;
    private int socketPort;

    private record Blob(String type, byte[] bytes) {}

    private interface Handler { Object handle(Req r); }

    private record Route(String method, String[] parts, boolean auth, Handler handler) {}

    /** An error answer: HTTP 200 with this status, code, message and extra. */
    private static final class Fail extends RuntimeException {
        final int status;
        final String code;
        JsonObject extra;

        Fail(int status, String code, String message) {
            super(message, null, false, false);
            this.status = status;
            this.code = code;
        }

        Fail extra(JsonObject extra) {
            this.extra = extra;
            return this;
        }
    }

    private static final class Req {
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Map<String, Blob> parts = Map.of();
        JsonObject user;
        String token;

        String p(int i) { return path.get(i); }

        String str(String key) { return s(body, key); }

        int num(String key, int fallback) {
            try { return Integer.parseInt(query.get(key)); } catch (RuntimeException e) { return fallback; }
        }
    }

    private StandInServer() {
        try (Reader in = new InputStreamReader(
                Objects.requireNonNull(StandInServer.class.getResourceAsStream("seed.json")), UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        routes();
    }

    public static StandInServer start() {
        StandInServer s = new StandInServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::serve);
            s.http.start();
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                s.socketPort = free.getLocalPort();
            }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(s.socketPort);
            s.io = new SocketIOServer(config);
            s.io.addNamespace(NAMESPACE).addConnectListener(client -> {
                synchronized (s) {
                    JsonArray all = new JsonArray();
                    s.list("vehicles").forEach(v -> all.add(vehicleEvent("ADD", v)));
                    client.sendEvent("vehicle", all.toString());
                    client.sendEvent("station", s.state.get("stations").toString());
                }
            });
            s.io.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public String socketUrl() { return "http://127.0.0.1:" + socketPort; }

    public String codeFor(String phone) { return codes.get(phone); }

    public JsonObject state() { return state; }

    public List<String> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public void stop() {
        http.stop(0);
        io.stop();
    }

    /** Sends one "vehicle" event {action, data: the vehicle as it is now} to every map client. */
    public synchronized void pushVehicle(String action, String vehicleId) {
        JsonArray one = new JsonArray();
        one.add(vehicleEvent(action, vehicle(vehicleId)));
        io.getNamespace(NAMESPACE).getBroadcastOperations().sendEvent("vehicle", one.toString());
    }

    // ---------------------------------------------------------------- routes

    private void route(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, path.split("/"), auth, h));
    }

    private void routes() {
        // users and sign-in
        route("POST", "users/register", false, this::register);
        route("POST", "users/register/call", false, this::register);
        route("POST", "users/verify", false, this::verify);
        route("GET", "users/me", false, this::me);
        route("POST", "users/avatar", true, r -> {
            Blob pic = r.parts.get("profilePic");
            if (pic == null) throw new Fail(400, null, "No picture sent");
            files.put("users/" + id(r.user) + "/avatar", pic);
            r.user.addProperty("hasAvatar", true);
            return ok(obj("user", publicUser(r.user)));
        });
        route("DELETE", "users/avatar", true, r -> {
            files.remove("users/" + id(r.user) + "/avatar");
            r.user.addProperty("hasAvatar", false);
            return ok(null);
        });
        route("GET", "users/{id}/avatar", false, r -> file("users/" + r.p(0) + "/avatar"));
        route("POST", "users/email/confirm", true, r -> ok(null));
        route("PUT", "users/auto-renew", true, r -> set(r.user, "autoRenew", r.body.get("autoRenew")));
        route("PUT", "users/language", true, r -> set(r.user, "language", r.body.get("language")));
        route("POST", "users/instruction", true, r -> set(r.user, "showInstruction", GSON.toJsonTree(false)));
        route("POST", "users/logout", true, r -> {
            state.getAsJsonObject("tokens").remove(r.token);
            return ok(null);
        });
        route("POST", "users/{id}/notification-token", true, r -> set(self(r), "device", r.body));
        route("PUT", "users/{id}", true, r -> {
            JsonObject u = self(r);
            r.body.entrySet().stream().filter(e -> !e.getKey().equals("id") && !e.getKey().equals("wallet"))
                    .forEach(e -> u.add(e.getKey(), e.getValue()));
            return ok(obj("user", publicUser(u)));
        });
        route("DELETE", "users/{id}", true, r -> {
            JsonObject u = self(r);
            state.getAsJsonArray("users").remove(u);
            state.getAsJsonObject("tokens").entrySet().removeIf(e -> e.getValue().getAsString().equals(id(u)));
            return ok(null);
        });
        // app and map
        route("GET", "version", false, r -> {
            int current = r.num("current", 0);
            int update = current >= i(state, "latestVersion") ? 0 : current >= i(state, "minimumVersion") ? 1 : 2;
            return ok(obj("update", update, "apiVersion", state.get("apiVersion"),
                    "regionUrl", defaultFleet().get("regionUrl")));
        });
        route("GET", "zones", false, r -> ok(obj("zones", state.get("zones"))));
        route("GET", "route", false, r -> {
            String[] origin = Objects.requireNonNullElse(r.query.get("origin"), "").split(",");
            if (origin.length != 2) throw new Fail(400, null, "origin must be lat,lng");
            double[] to = latLng(vehicle(r.query.get("vehicle")).getAsJsonObject("location"));
            return ok(obj("points", polyline(new double[]{Double.parseDouble(origin[0]), Double.parseDouble(origin[1])}, to)));
        });
        // vehicles
        route("POST", "vehicles/closest", true, this::closest);
        route("POST", "vehicles/{id}/reserve", true, this::reserve);
        route("POST", "vehicles/{id}/reserve/cancel", true, r -> {
            JsonObject v = vehicle(r.p(0));
            if (!id(r.user).equals(s(v, "reservedBy"))) throw new Fail(400, null, "You have not reserved this vehicle");
            v.remove("reservedBy");
            v.remove("reservationDate");
            setVehicleState(v, 5);
            return ok(null);
        });
        route("GET", "vehicles/{id}/reserve/count", true, r -> ok(obj("count", i(vehicle(r.p(0)), "reserveCount"))));
        // rides (fixed paths before {id} ones)
        route("POST", "rides", true, r -> ok(obj("ride", render(startRide(r, false)))));
        route("POST", "rides/group", true, r -> {
            String group = s(startRide(r, true), "groupId");
            return ok(obj("rides", array(rides(r.user).filter(x -> group.equals(s(x, "groupId"))).map(this::render))));
        });
        route("GET", "rides/history", true, this::history);
        route("POST", "rides/feedback", true, r -> {
            JsonObject ride = ride(r.user, r.str("ride"));
            ride.add("feedback", obj("star", r.body.get("star"), "improves", r.body.get("improves")));
            return ok(obj("ride", render(ride)));
        });
        route("POST", "rides/group/end", true, r -> ok(obj("ride", render(endRide(r.user, ride(r.user, r.str("rideId")), r.body)))));
        route("POST", "rides/group/{groupId}/end", true, this::endAll);
        route("GET", "rides/{id}", true, r -> ok(obj("ride", render(ride(r.user, r.p(0))))));
        route("POST", "rides/{id}/unlock", true, r -> {
            if (i(ride(r.user, r.p(0)), "status") != 5) throw new Fail(400, null, "The ride is not active");
            return ok(null);
        });
        route("POST", "rides/{id}/end", true, r -> ok(obj("ride", render(endRide(r.user, ride(r.user, r.p(0)), r.body)))));
        route("POST", "rides/{id}/pause", true, this::pause);
        route("POST", "rides/{id}/restart", true, r -> {
            JsonObject ride = ride(r.user, r.p(0));
            if (!b(ride, "paused")) throw new Fail(400, null, "The ride is not paused");
            closePause(ride);
            setVehicleState(vehicle(s(ride, "vehicleId")), 10);
            return ok(obj("ride", render(ride)));
        });
        route("POST", "rides/{id}/photo", true, r -> {
            JsonObject ride = ride(r.user, r.p(0));
            Blob photo = r.parts.get("photo");
            if (photo == null) throw new Fail(400, null, "No photo sent");
            files.put("rides/" + id(ride) + "/photo", photo);
            ride.addProperty("photoUrl", url() + "rides/" + id(ride) + "/photo");
            return ok(obj("photoUrl", ride.get("photoUrl")));
        });
        route("GET", "rides/{id}/photo", false, r -> file("rides/" + r.p(0) + "/photo"));
        // wallet and passes
        route("GET", "wallet", true, this::wallet);
        route("GET", "memberships", true, r -> {
            int limit = r.num("limit", 10), page = Math.max(1, r.num("page", 1));
            return ok(obj("plans", array(list("plans").skip((long) (page - 1) * limit).limit(limit).map(this::withFleet))));
        });
        route("GET", "plans", true, r -> ok(obj("plans", array(list("plans").map(this::withFleet)))));
        route("POST", "coupons/{code}", true, this::coupon);
        // payments and saved cards: a card is charged at once; Google Pay and the bank page
        // (gateway 15) open a payment that stays unpaid until it is paid
        route("PUT", "payment-methods/{id}/default", true, r -> {
            JsonObject chosen = card(r.user, r.p(0));
            cards(r.user).forEach(c -> c.getAsJsonObject().addProperty("isDefault", c == chosen));
            return ok(null);
        });
        route("DELETE", "payment-methods/{id}", true, r -> {
            cards(r.user).remove(card(r.user, r.p(0)));
            return ok(null);
        });
        route("POST", "wallet/balance", true, r -> {
            card(r.user, r.str("paymentMethodId"));
            credit(r.user, "balance", r.str("balanceId"));
            return ok(obj("balance", r.user.getAsJsonObject("wallet").get("balance")));
        });
        route("POST", "memberships/{id}/buy", true, r -> {
            card(r.user, r.str("paymentMethodId"));
            return ok(obj("userPlan", credit(r.user, "plan", r.p(0))));
        });
        route("POST", "wallet/balance/onetime", true, r -> payment(r.user, "balance", r.str("balanceId"), null));
        route("POST", "memberships/{id}/onetime", true, r -> payment(r.user, "plan", r.p(0), null));
        route("POST", "wallet/balance/page", true, r -> payment(r.user, "balance", r.str("balanceId"), r.str("bindingId")));
        route("POST", "memberships/{id}/page", true, r -> payment(r.user, "plan", r.p(0), r.str("bindingId")));
        route("PUT", "users/reload", true, r -> set(r.user, "reload", GSON.toJsonTree(!b(r.user, "reload"))));
        route("GET", "pay/{id}", false, r -> {
            JsonObject p = byId("payments", r.p(0), "Payment");
            return html("<p>" + s(p, "amount") + " " + s(p, "currency") + "</p><a href=\"/pay/" + id(p) + "/done\">Pay</a>");
        });
        route("GET", "pay/{id}/done", false, r -> {
            JsonObject p = byId("payments", r.p(0), "Payment");
            if (!b(p, "paid")) {
                credit(byId("users", s(p, "userId"), "User"), s(p, "kind"), s(p, "item"));
                p.addProperty("paid", true);
            }
            return html("<p>Paid. You can close this page.</p>");
        });
        // problem reports, the map's vehicle actions, improvements after a ride, public fleets
        route("GET", "reports/categories", true, r -> {
            String type = r.query.get("vehicleType");
            return ok(obj("categories", array(list("problemCategories").filter(c -> type == null ? !c.has("vehicleTypes")
                    : c.has("vehicleTypes") && c.getAsJsonArray("vehicleTypes").contains(GSON.toJsonTree(Integer.parseInt(type)))))));
        });
        route("POST", "reports", true, this::report);
        route("POST", "vehicles/{id}/ring", true, r -> {
            JsonObject v = vehicle(r.p(0));
            double[] p = location(r);
            if (meters(p, latLng(v.getAsJsonObject("location"))) > 200) throw new Fail(400, "1002005", "You are too far from the vehicle");
            v.addProperty("ringCount", i(v, "ringCount") + 1);
            return ok(null);
        });
        route("POST", "vehicles/{id}/missing", true, r -> {
            JsonObject v = vehicle(r.p(0));
            state.getAsJsonArray("reports").add(obj("id", newId(), "userId", id(r.user), "type", "missing",
                    "vehicleCode", s(v, "vehicleCode"), "location", r.body.get("location")));
            return ok(null);
        });
        route("GET", "feedback/improvements", false, r -> ok(obj("improvements", state.get("improvements"))));
        route("GET", "fleets/public", false, r -> ok(obj("fleets", array(list("fleets").map(f -> {
            // where the fleet's vehicles stand on average; this call gives it as [latitude, longitude]
            List<double[]> at = list("vehicles").filter(v -> id(f).equals(s(v, "fleet")))
                    .map(v -> latLng(v.getAsJsonObject("location"))).toList();
            double[] c = {at.stream().mapToDouble(p -> p[0]).average().orElse(0), at.stream().mapToDouble(p -> p[1]).average().orElse(0)};
            return obj("id", id(f), "name", s(f, "name"), "city", s(f, "city"), "location", obj("coordinates", c));
        })))));
    }

    // ---------------------------------------------------------------- handlers

    private Object register(Req r) {
        String phone = r.str("contactNumber");
        if (phone == null || !phone.matches("\\+\\d{8,15}")) throw new Fail(400, "1000001", "Invalid phone number");
        codes.put(phone, String.format("%04d", random.nextInt(10000)));
        return ok(null);
    }

    private Object verify(Req r) {
        String phone = r.str("contactNumber");
        String code = phone == null ? null : codes.get(phone);
        if (code == null || !code.equals(r.str("verificationCode"))) {
            throw new Fail(400, "1000002", "Wrong verification code");
        }
        JsonObject u = list("users").filter(x -> phone.equals(s(x, "phoneNumber"))).findFirst().orElseGet(() -> {
            JsonObject n = obj("id", newId(), "phoneNumber", phone, "hasAvatar", false, "role", 1,
                    "showInstruction", true, "autoRenew", false, "reload", false, "totalDistance", 0, "totalRides", 0,
                    "totalCalories", 0, "wallet", obj("balance", 0, "paymentMethods", new JsonArray(), "userPlans", new JsonArray()));
            state.getAsJsonArray("users").add(n);
            return n;
        });
        String token = hex(16);
        state.getAsJsonObject("tokens").addProperty(token, id(u));
        return ok(obj("loginData", obj("userId", id(u), "firstName", u.get("firstName"), "lastName", u.get("lastName"),
                "token", token, "email", u.get("email"), "phoneNumber", phone, "isHasAvatar", b(u, "hasAvatar"),
                "role", u.get("role"))));
    }

    private Object me(Req r) {
        JsonArray rates = array(list("rates").map(this::userRate));
        JsonArray defaultRates = array(list("rates").filter(x -> id(defaultFleet()).equals(s(x, "fleet"))).map(this::userRate));
        JsonObject d = obj("timestamp", String.valueOf(System.currentTimeMillis()), "rates", rates,
                "defaultRates", defaultRates, "fleets", state.get("fleets"));
        JsonObject u = r.user;
        if (u == null) return ok(d);
        d.add("user", publicUser(u));
        List<JsonObject> single = rides(u).filter(x -> b(x, "singleRide")).toList();
        if (!single.isEmpty()) {
            JsonObject last = single.get(single.size() - 1);
            if (i(last, "status") == 5 || !last.has("feedback")) d.add("lastRide", render(last));
        }
        JsonArray group = array(rides(u).filter(x -> !b(x, "singleRide") && i(x, "status") == 5).map(this::render));
        if (!group.isEmpty()) d.add("lastGroupRide", group);
        list("vehicles").filter(v -> id(u).equals(s(v, "reservedBy"))).findFirst()
                .ifPresent(v -> d.add("reservedVehicle", v.deepCopy()));
        if (b(u, "showInstruction")) {
            d.add("instructionText", state.get("instructionText"));
            d.add("instructionLink", state.get("instructionLink"));
        }
        return ok(d);
    }

    private Object closest(Req r) {
        double[] p = location(r);
        JsonObject best = list("vehicles").filter(v -> i(v, "status") == 5 && i(v, "state") == 5)
                .min(Comparator.comparingDouble(v -> meters(p, latLng(v.getAsJsonObject("location"))))).orElse(null);
        double distance = best == null ? Double.MAX_VALUE : meters(p, latLng(best.getAsJsonObject("location")));
        if (distance > 1000) throw new Fail(400, null, "There is no free vehicle within 1 km");
        return ok(obj("vehicle", best.deepCopy(), "distance", Math.round(distance)));
    }

    private Object reserve(Req r) {
        JsonObject v = vehicle(r.p(0));
        if (list("vehicles").anyMatch(x -> id(r.user).equals(s(x, "reservedBy")))) {
            throw new Fail(400, null, "You already have a reserved vehicle");
        }
        if (i(v, "status") != 5 || i(v, "state") != 5) throw new Fail(400, "1000023", "The vehicle is busy");
        checkFunds(r.user, v);
        v.addProperty("reservedBy", id(r.user));
        v.addProperty("reservationDate", now());
        v.addProperty("reserveCount", i(v, "reserveCount") + 1);
        setVehicleState(v, 35);
        return ok(obj("vehicle", v.deepCopy()));
    }

    private JsonObject startRide(Req r, boolean group) {
        String code = r.str("vehicleCode");
        JsonObject v = list("vehicles").filter(x -> code != null && code.equals(s(x, "vehicleCode"))).findFirst()
                .orElseThrow(() -> new Fail(404, "1000404", "Vehicle not found"));
        boolean reservedByMe = id(r.user).equals(s(v, "reservedBy"));
        if (i(v, "status") != 5 || !(i(v, "state") == 5 || i(v, "state") == 35 && reservedByMe)) {
            throw new Fail(400, "1000023", "The vehicle is busy");
        }
        checkFunds(r.user, v);
        v.remove("reservedBy");
        v.remove("reservationDate");
        String now = now();
        JsonObject ride = obj("id", newId(), "vehicleId", id(v), "userId", id(r.user), "fleet", s(v, "fleet"),
                "startDate", now, "created", now, "startLocation", point(r.body.get("startLocation"), v), "status", 5,
                "singleRide", !group, "paused", false, "pauses", new JsonArray(), "dockLess", !v.has("station"),
                "distance", 0, "calories", 0);
        if (group) {
            String g = r.str("groupId");
            ride.addProperty("groupId", g == null || g.isEmpty() ? newId() : g);
        }
        state.getAsJsonArray("rides").add(ride);
        setVehicleState(v, 10);
        return ride;
    }

    /** A valid pass rides free; else the balance must cover the unlock price, or a card be saved. */
    private void checkFunds(JsonObject user, JsonObject v) {
        JsonObject wallet = user.getAsJsonObject("wallet");
        if (pass(user, i(v, "type")) != null || d(wallet, "balance") >= d(rate(v), "scanPrice")
                || !wallet.getAsJsonArray("paymentMethods").isEmpty()) return;
        if (b(fleet(s(v, "fleet")), "isCardRequired")) throw new Fail(400, "1005002", "Please add a payment card");
        throw new Fail(400, "1005001", "Not enough balance");
    }

    private Object pause(Req r) {
        JsonObject ride = ride(r.user, r.p(0));
        JsonObject v = vehicle(s(ride, "vehicleId"));
        if (i(ride, "status") != 5 || b(ride, "paused") || !b(fleet(s(ride, "fleet")), "isPauseEnabled")) {
            throw new Fail(400, null, "The ride cannot be paused");
        }
        ride.getAsJsonArray("pauses").add(obj("status", 5, "_id", newId(), "startTime", now(),
                "location", point(r.body.get("location"), v), "maxMinute", state.get("pauseMaxMinute")));
        ride.addProperty("paused", true);
        setVehicleState(v, 45);
        return ok(obj("ride", render(ride)));
    }

    private void closePause(JsonObject ride) {
        for (JsonElement e : ride.getAsJsonArray("pauses")) {
            JsonObject p = e.getAsJsonObject();
            if (i(p, "status") != 5) continue;
            String end = now();
            p.addProperty("status", 10);
            p.addProperty("endTime", end);
            p.addProperty("duration", seconds(s(p, "startTime"), end));
        }
        ride.addProperty("paused", false);
    }

    private JsonObject endRide(JsonObject user, JsonObject ride, JsonObject body) {
        if (i(ride, "status") != 5) throw new Fail(400, null, "The ride is not active");
        JsonObject v = vehicle(s(ride, "vehicleId"));
        JsonObject end = point(body.get("endLocation"), v);
        int zone = zoneStatus(latLng(end));
        if (zone != 5 && !b(body, "endRideForce")) {
            throw new Fail(400, "1002015", "You are outside the parking zone").extra(obj("code", zone));
        }
        if (b(ride, "paused")) closePause(ride);
        String now = now();
        long duration = ridden(ride, now);
        JsonObject rate = rate(v);
        JsonObject pass = pass(user, i(v, "type"));
        double cost = pass != null ? 0
                : d(rate, "scanPrice") + Math.ceil(duration / 60.0 / d(rate, "rideMinute")) * d(rate, "ridePrice");
        double distance = d(body, "distance") > 0 ? d(body, "distance")
                : Math.round(meters(latLng(ride.getAsJsonObject("startLocation")), latLng(end)));
        double calories = d(body, "calories") > 0 ? d(body, "calories") : Math.round(distance * 0.3) / 10.0;
        ride.addProperty("endDate", now);
        ride.addProperty("updated", now);
        ride.add("endLocation", end);
        ride.addProperty("duration", duration);
        ride.addProperty("cost", cost);
        ride.addProperty("distance", distance);
        ride.addProperty("calories", calories);
        ride.addProperty("status", 10);
        ride.addProperty("noParkingZone", zone != 5);
        if (pass != null) ride.addProperty("userPlan", id(pass));
        String photo = s(body, "photoUrl");
        if (photo != null && !photo.isEmpty()) ride.addProperty("photoUrl", photo);
        if (body.has("model")) ride.add("model", body.get("model")); // the device the ride was ended on
        JsonObject wallet = user.getAsJsonObject("wallet");
        wallet.addProperty("balance", d(wallet, "balance") - cost);
        user.addProperty("totalRides", i(user, "totalRides") + 1);
        user.addProperty("totalDistance", d(user, "totalDistance") + distance);
        user.addProperty("totalCalories", d(user, "totalCalories") + calories);
        v.add("location", end.deepCopy());
        setVehicleState(v, 5);
        return ride;
    }

    private Object endAll(Req r) {
        try {
            String group = r.p(0);
            List<JsonObject> active = rides(r.user).filter(x -> group.equals(s(x, "groupId")) && i(x, "status") == 5).toList();
            if (active.isEmpty()) throw new Fail(400, null, "There is no active ride in this group");
            if (!b(r.body, "endRideForce")) { // all or none: check every vehicle's end point first
                for (JsonObject ride : active) {
                    int zone = zoneStatus(latLng(point(r.body.get("endLocation"), vehicle(s(ride, "vehicleId")))));
                    if (zone != 5) throw new Fail(400, "1002015", "You are outside the parking zone").extra(obj("code", zone));
                }
            }
            return ok(obj("rides", array(active.stream().map(ride -> render(endRide(r.user, ride, r.body))))));
        } catch (Fail f) {
            JsonArray messages = new JsonArray();
            messages.add(obj("message", f.getMessage()));
            JsonObject extra = f.extra == null ? new JsonObject() : f.extra;
            extra.add("errorMessages", messages);
            throw f.extra(extra);
        }
    }

    private Object history(Req r) {
        int limit = r.num("limit", 10), page = Math.max(1, r.num("page", 1));
        JsonArray out = new JsonArray();
        rides(r.user).filter(x -> i(x, "status") == 10)
                .sorted(Comparator.comparing((JsonObject x) -> s(x, "endDate")).reversed())
                .skip((long) (page - 1) * limit).limit(limit).forEach(x -> {
                    JsonObject h = render(x);
                    h.addProperty("endAddress", address(latLng(x.getAsJsonObject("endLocation"))));
                    h.addProperty("user", s(x, "userId"));
                    h.add("currency", fleet(s(x, "fleet")).get("currency"));
                    if (x.has("feedback")) h.add("feedbackStar", x.getAsJsonObject("feedback").get("star"));
                    out.add(h);
                });
        return ok(obj("rides", out));
    }

    private Object wallet(Req r) {
        JsonObject f = defaultFleet();
        JsonObject w = r.user.getAsJsonObject("wallet");
        JsonArray owned = array(validPasses(r.user).map(p -> {
            JsonObject c = p.deepCopy();
            c.add("plan", withFleet(plan(s(p, "plan"))));
            c.add("fleet", fleet(s(p, "fleet")).deepCopy());
            return c;
        }));
        return ok(obj("balance", w.get("balance"), "currency", f.get("currency"),
                "balanceMinAmount", f.get("balanceMinAmount"), "balanceMaxAmount", f.get("balanceMaxAmount"),
                "balances", array(list("amounts").map(this::withFleet)), "paymentMethods", w.get("paymentMethods"),
                "userPlans", owned, "memberships", array(list("plans").map(this::withFleet))));
    }

    private Object coupon(Req r) {
        JsonObject c = list("coupons").filter(x -> s(x, "code").equalsIgnoreCase(r.p(0))).findFirst()
                .orElseThrow(() -> new Fail(400, "1004001", "Coupon not found"));
        JsonObject wallet = r.user.getAsJsonObject("wallet");
        if (i(c, "type") == 5) {
            credit(r.user, "plan", s(c, "plan"));
        } else if (i(c, "type") == 10) {
            wallet.addProperty("balance", d(wallet, "balance") + d(c, "amount"));
        }
        return ok(obj("type", c.get("type")));
    }

    private JsonArray cards(JsonObject user) {
        return user.getAsJsonObject("wallet").getAsJsonArray("paymentMethods");
    }

    private JsonObject card(JsonObject user, String id) {
        return cards(user).asList().stream().map(JsonElement::getAsJsonObject).filter(c -> id(c).equals(id)).findFirst()
                .orElseThrow(() -> new Fail(400, "1005003", "Payment method not found"));
    }

    /** Adds what was bought: an amount (with its bonus) to the balance, or a pass. */
    private JsonObject credit(JsonObject user, String kind, String item) {
        JsonObject wallet = user.getAsJsonObject("wallet");
        if (kind.equals("balance")) {
            JsonObject a = byId("amounts", item, "Amount");
            wallet.addProperty("balance", d(wallet, "balance") + d(a, "price") + d(a, "bonusPrice"));
            return a;
        }
        JsonObject plan = plan(item);
        String expiry = ISO.format(Instant.now().plus(Duration.ofMinutes(Math.round(d(plan, "hour") * 60))));
        JsonObject pass = obj("id", newId(), "plan", id(plan), "planExpiryDate", expiry, "type", plan.get("type"),
                "remainingRidesCount", 0, "fleet", plan.get("fleet"));
        wallet.getAsJsonArray("userPlans").add(pass);
        return pass;
    }

    /**
     * An unpaid payment of an amount or a pass: for Google Pay its client secret and fee (the
     * seed's oneTimeFee), for a gateway-15 card the address of its bank page.
     */
    private Object payment(JsonObject user, String kind, String item, String bindingId) {
        if (bindingId != null && cards(user).asList().stream().noneMatch(c -> bindingId.equals(s(c.getAsJsonObject(), "bindingID"))))
            throw new Fail(400, "1005003", "Payment method not found");
        double amount = d(kind.equals("balance") ? byId("amounts", item, "Amount") : plan(item), "price");
        JsonObject fee = state.getAsJsonObject("oneTimeFee");
        JsonObject p = obj("id", newId(), "userId", id(user), "kind", kind, "item", item, "amount", amount,
                "currency", s(defaultFleet().getAsJsonObject("currency"), "text"), "paid", false,
                "clientSecret", "pi_" + hex(8) + "_secret_" + hex(8),
                "fee", String.format(Locale.US, "%.2f", d(fee, "fixed") + amount * d(fee, "percent") / 100));
        state.getAsJsonArray("payments").add(p);
        if (bindingId == null) return ok(obj("clientSecret", p.get("clientSecret"), "payment", obj("id", id(p), "amount", amount, "fee", p.get("fee"))));
        return ok(obj("url", url() + "pay/" + id(p)));
    }

    private static Blob html(String body) {
        return new Blob("text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(UTF_8));
    }

    /** A problem report (multipart text parts and an optional photo) about a category and maybe a vehicle. */
    private Object report(Req r) {
        String category = text(r, "categoryId"), code = text(r, "vehicleCode");
        if (list("problemCategories").noneMatch(c -> id(c).equals(category))) throw new Fail(404, "1000404", "Category not found");
        if (code != null && list("vehicles").noneMatch(v -> code.equals(s(v, "vehicleCode")))) {
            throw new Fail(404, "1000404", "Vehicle not found");
        }
        String id = newId();
        Blob photo = r.parts.get("photo");
        if (photo != null) files.put("reports/" + id + "/photo", photo);
        state.getAsJsonArray("reports").add(obj("id", id, "userId", id(r.user), "type", text(r, "type"), "categoryId", category,
                "comment", text(r, "comment"), "vehicleCode", code, "hasPhoto", photo != null));
        return ok(null);
    }

    /** The request's required [lat, lng] "location". */
    private static double[] location(Req r) {
        JsonElement at = r.body.get("location");
        if (at == null || !at.isJsonArray() || at.getAsJsonArray().size() < 2) throw new Fail(400, null, "Location is required");
        return new double[]{at.getAsJsonArray().get(0).getAsDouble(), at.getAsJsonArray().get(1).getAsDouble()};
    }

    private static String text(Req r, String part) {
        Blob b = r.parts.get(part);
        return b == null ? null : new String(b.bytes(), UTF_8);
    }

    // ---------------------------------------------------------------- state look-ups

    private Stream<JsonObject> list(String key) {
        return state.getAsJsonArray(key).asList().stream().map(JsonElement::getAsJsonObject);
    }

    private JsonObject byId(String key, String id, String what) {
        return list(key).filter(x -> id(x).equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "1000404", what + " not found"));
    }

    private JsonObject vehicle(String id) { return byId("vehicles", id, "Vehicle"); }

    private JsonObject fleet(String id) { return byId("fleets", id, "Fleet"); }

    private JsonObject plan(String id) { return byId("plans", id, "Plan"); }

    private JsonObject defaultFleet() {
        return list("fleets").filter(f -> b(f, "isDefault")).findFirst().orElse(list("fleets").findFirst().orElseThrow());
    }

    private JsonObject rate(JsonObject v) {
        return list("rates").filter(x -> s(v, "fleet").equals(s(x, "fleet")) && i(x, "vehicleType") == i(v, "type"))
                .findFirst().orElseThrow(() -> new Fail(400, null, "No rate for this vehicle"));
    }

    private Stream<JsonObject> rides(JsonObject user) {
        return list("rides").filter(x -> id(user).equals(s(x, "userId")));
    }

    private JsonObject ride(JsonObject user, String id) {
        return rides(user).filter(x -> id(x).equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "1000404", "Ride not found"));
    }

    private Stream<JsonObject> validPasses(JsonObject user) {
        String now = now();
        return user.getAsJsonObject("wallet").getAsJsonArray("userPlans").asList().stream()
                .map(JsonElement::getAsJsonObject).filter(p -> s(p, "planExpiryDate").compareTo(now) > 0);
    }

    private JsonObject pass(JsonObject user, int vehicleType) {
        return validPasses(user).filter(p -> plan(s(p, "plan")).getAsJsonArray("vehicleTypes").contains(GSON.toJsonTree(vehicleType)))
                .findFirst().orElse(null);
    }

    /** The signed-in user the path's id names. */
    private JsonObject self(Req r) {
        if (!id(r.user).equals(r.p(0))) throw new Fail(401, "1000401", "Unauthorized");
        return r.user;
    }

    private void setVehicleState(JsonObject v, int vehicleState) {
        v.addProperty("state", vehicleState);
        pushVehicle("UPDATE", id(v));
    }

    /** Status of the zone the point [lat, lng] lies in: 5 when inside any green zone, 0 when in none. */
    private int zoneStatus(double[] p) {
        int found = 0;
        for (JsonObject z : list("zones").toList()) {
            for (JsonElement f : z.getAsJsonArray("features")) {
                JsonArray ring = f.getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray();
                boolean in = false;
                for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                    double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
                    double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
                    if ((yi > p[0]) != (yj > p[0]) && p[1] < (xj - xi) * (p[0] - yi) / (yj - yi) + xi) in = !in;
                }
                if (in && i(z, "status") == 5) return 5;
                if (in && found == 0) found = i(z, "status");
            }
        }
        return found;
    }

    /** A station's name when the point is within 150 m of one, else the coordinates. */
    private String address(double[] p) {
        return list("stations").filter(st -> meters(p, latLng(st.getAsJsonObject("location"))) < 150)
                .map(st -> s(st, "name")).findFirst()
                .orElse(String.format(Locale.US, "%.5f, %.5f", p[0], p[1]));
    }

    // ---------------------------------------------------------------- rendering

    /** Seconds ridden until now, less the ended pauses. */
    private static long ridden(JsonObject ride, String now) {
        long paused = 0;
        for (JsonElement p : ride.getAsJsonArray("pauses")) paused += i(p.getAsJsonObject(), "duration");
        return Math.max(0, seconds(s(ride, "startDate"), now) - paused);
    }

    /** A ride with its vehicle; an active one with its duration so far. */
    private JsonObject render(JsonObject ride) {
        JsonObject c = ride.deepCopy();
        if (i(ride, "status") == 5) c.addProperty("duration", ridden(ride, now()));
        c.add("vehicle", vehicle(s(ride, "vehicleId")).deepCopy());
        return c;
    }

    private static JsonArray array(Stream<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    /** A copy with its fleet expanded to the fleet object and the fleet's currency. */
    private JsonObject withFleet(JsonObject o) {
        JsonObject c = withFleetId(o);
        c.add("fleet", fleet(s(o, "fleet")).deepCopy());
        return c;
    }

    /** A rate as getUserData gives it: with its fleet's currency and the longest pause (Home's pause dialog). */
    private JsonObject userRate(JsonObject o) {
        JsonObject c = withFleetId(o);
        c.add("maxPauseMinutes", state.get("pauseMaxMinute"));
        return c;
    }

    /** A copy with the fleet's currency, the fleet staying an id. */
    private JsonObject withFleetId(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.add("currency", fleet(s(o, "fleet")).get("currency").deepCopy());
        return c;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject c = u.deepCopy();
        List.of("wallet", "device", "language").forEach(c::remove);
        return c;
    }

    private static JsonObject vehicleEvent(String action, JsonObject v) {
        return obj("action", action, "data", v.deepCopy());
    }

    private Object set(JsonObject o, String key, JsonElement value) {
        o.add(key, value == null ? JsonNull.INSTANCE : value);
        return ok(null);
    }

    private Blob file(String key) {
        Blob f = files.get(key);
        if (f == null) throw new Fail(404, "1000404", "File not found");
        return f;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange x) throws IOException {
        synchronized (requests) { requests.add(x.getRequestMethod() + " " + x.getRequestURI()); }
        byte[] in = x.getRequestBody().readAllBytes();
        Object out;
        synchronized (this) {
            try {
                out = dispatch(x, in);
            } catch (Fail f) {
                out = envelope(f.status, f.code, f.getMessage(), null, f.extra);
            } catch (RuntimeException e) {
                out = envelope(500, null, e.toString(), null, null);
            }
        }
        byte[] bytes = out instanceof Blob b ? b.bytes() : out.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", out instanceof Blob b ? b.type() : "application/json; charset=utf-8");
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    private Object dispatch(HttpExchange x, byte[] in) {
        String[] segments = x.getRequestURI().getRawPath().substring(1).split("/");
        for (Route route : routes) {
            if (!route.method().equals(x.getRequestMethod()) || route.parts().length != segments.length) continue;
            Req r = new Req();
            for (int i = 0; i < segments.length && r != null; i++) {
                if (route.parts()[i].startsWith("{")) r.path.add(URLDecoder.decode(segments[i], UTF_8));
                else if (!route.parts()[i].equals(segments[i])) r = null;
            }
            if (r == null) continue;
            String query = x.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                r.query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            String type = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Content-Type"), "");
            if (type.startsWith("multipart/")) r.parts = multipart(type, in);
            else if (in.length > 0) r.body = JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject();
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                r.token = auth.contains("<") && auth.contains(">")
                        ? auth.substring(auth.indexOf('<') + 1, auth.indexOf('>')) : auth.replaceFirst("^beldevia ", "");
                JsonElement uid = state.getAsJsonObject("tokens").get(r.token);
                if (uid != null) r.user = list("users").filter(u -> id(u).equals(uid.getAsString())).findFirst().orElse(null);
            }
            if (route.auth() && r.user == null) throw new Fail(401, "1000401", "Unauthorized");
            return route.handler().handle(r);
        }
        throw new Fail(404, "1000404", "No such call");
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, Blob> multipart(String contentType, byte[] body) {
        Map<String, Blob> parts = new HashMap<>();
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            String data = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            parts.put(name.group(1), new Blob(type.find() ? type.group(1) : "application/octet-stream", data.getBytes(ISO_8859_1)));
        }
        return parts;
    }

    private static JsonObject ok(JsonObject data) { return envelope(200, null, "OK", data, null); }

    private static JsonObject envelope(int status, String code, String message, JsonObject data, JsonObject extra) {
        JsonObject o = obj("status", status, "message", message);
        if (code != null) o.addProperty("code", code);
        if (data != null) o.add("data", data);
        if (extra != null) o.add("extra", extra);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    /** An object from key, value pairs; values go through Gson (JsonElements are copied). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement e ? e.deepCopy() : GSON.toJsonTree(v));
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String key) { return (int) d(o, key); }

    private static double d(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber() ? 0 : e.getAsDouble();
    }

    private static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static String id(JsonObject o) { return s(o, "id"); }

    private String newId() { return hex(12); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String now() { return ISO.format(Instant.now().truncatedTo(ChronoUnit.MILLIS)); }

    private static long seconds(String from, String to) {
        return Duration.between(Instant.parse(from), Instant.parse(to)).getSeconds();
    }

    /** A GeoJSON point from an app [lat, lng] list, or a copy of the vehicle's location when absent. */
    private static JsonObject point(JsonElement latLng, JsonObject vehicle) {
        if (latLng == null || !latLng.isJsonArray() || latLng.getAsJsonArray().size() < 2) {
            return vehicle.getAsJsonObject("location").deepCopy();
        }
        JsonArray a = latLng.getAsJsonArray();
        return obj("type", "Point", "coordinates", List.of(a.get(1).getAsDouble(), a.get(0).getAsDouble()));
    }

    /** [lat, lng] of a GeoJSON point. */
    private static double[] latLng(JsonObject point) {
        JsonArray c = point.getAsJsonArray("coordinates");
        return new double[]{c.get(1).getAsDouble(), c.get(0).getAsDouble()};
    }

    private static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline of [lat, lng] points. */
    private static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
