// Stand-in for the app's own server (it can't be had here): a small working claim endpoint on this
// machine's loopback, at the path the app's string resources join (see ApiUtils.getSSGUri). It
// refuses a request without an Authorization token (401), reads the posted chunks and the query,
// and answers JSON computed from them, gzip-encoded when the request accepts gzip. A chunk counts
// once by its unique_key, however often it is sent.
package com.tordatia.ssg.claimserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Each request is checked in order: a method other than POST gets 405 before the token is looked
 * at. The query and body are then parsed, and claim runs under the object's lock, so the shared
 * key set and step total change one request at a time. A key claimed in an earlier request counts
 * as a duplicate in any later one. A body that is not JSON, or that lacks steps, unique_key or
 * step_count, gets 400.
 */
public class ClaimServer {
    public static final String CLAIM_PATH = "/api/v1/steps/claim";

    private final HttpServer server;
    private final Set<String> claimedKeys = new HashSet<>();
    private final List<Integer> batchSizes = Collections.synchronizedList(new ArrayList<>());
    private long claimedSteps = 0;

    private ClaimServer(HttpServer server) {
        this.server = server;
        server.createContext(CLAIM_PATH, this::handle);
        server.start();
    }

    /**
     * Starts the server on the loopback port given (0 picks a free one).
     */
    public static ClaimServer start(int port) throws IOException {
        return new ClaimServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /**
     * The number of chunks of each claim request the server answered, in order.
     */
    public List<Integer> getBatchSizes() {
        return new ArrayList<>(batchSizes);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, error("POST only"));
            } else if (token == null || token.isEmpty()) {
                answer(exchange, 401, error("missing Authorization token"));
            } else {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer(exchange, 200, claim(query, body));
            }
        } catch (JSONException e) {
            answer(exchange, 400, error("body is not JSON: " + e.getMessage()));
        }
    }

    private synchronized JSONObject claim(Map<String, String> query, JSONObject body) throws JSONException {
        JSONArray steps = body.getJSONArray("steps");
        int accepted = 0;
        int duplicates = 0;
        long acceptedSteps = 0;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject chunk = steps.getJSONObject(i);
            if (claimedKeys.add(chunk.getString("unique_key"))) {
                accepted++;
                acceptedSteps += chunk.getLong("step_count");
            } else {
                duplicates++;
            }
        }
        claimedSteps += acceptedSteps;
        batchSizes.add(steps.length());
        JSONObject answer = new JSONObject();
        answer.put("accepted_chunks", accepted);
        answer.put("duplicate_chunks", duplicates);
        answer.put("claimed_steps", acceptedSteps);
        answer.put("total_claimed_steps", claimedSteps);
        answer.put("background", Boolean.parseBoolean(query.get("background")));
        answer.put("step_count_mode", query.get("step_count_mode"));
        answer.put("fx", Boolean.parseBoolean(query.get("fx")));
        answer.put("standby_bucket", body.optString("standby_bucket", null));
        return answer;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
