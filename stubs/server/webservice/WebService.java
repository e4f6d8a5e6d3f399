/*
 * Stand-in for the app's web service (Statics.DOMAIN), which can't be had here: not the real service.
 * A small HTTP server on 127.0.0.1 that serves the /ttk/ paths the app posts to. A request carries
 * the form field "data", URL-encoded JSON; the answer is JSON, computed from what was sent and what
 * the server keeps in memory. As a licence server it never activates: register, usercheck and val
 * answer status "D", and a bill is never paid. The game paths are a plain stand-in for the game's
 * server: they deal letters and keep results.
 * Run alone (README.md): it prints its address, which the setting dalvoza.domain takes.
 */
package webservice;

import com.dalvoza.dictionary.fragement.wordplay.CharacterGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {

    /** What each user registered, by user id. */
    public final Map<String, JSONObject> users = new HashMap<>();
    /** The usage entries posted, by user id. */
    public final Map<String, JSONArray> usage = new HashMap<>();
    /** The push token of each user's device, by "userid/device_id". */
    public final Map<String, String> tokens = new HashMap<>();
    /** The bills made, unpaid, by activation code. */
    public final Map<String, JSONObject> bills = new HashMap<>();
    /** The games saved, by game id. */
    public final Map<String, JSONObject> games = new HashMap<>();

    /**
     * Read once at start; a setting that is not a number makes construction throw.
     */
    private final double price = Double.parseDouble(System.getProperty("webservice.price", "5000"));
    private final File dictionary = new File(System.getProperty("webservice.dict", "src/main/res/raw/dict"));
    private final Random random = new Random();
    private final HttpServer server;
    /**
     * Game ids count up from 1 and restart with the server, since nothing is stored on disk.
     */
    private int lastGame;

    /**
     * Starts serving on the port; 0 takes a free one.
     */
    public WebService(int port) throws IOException {
        // Bound to loopback only, so only this machine can reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ttk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WebService service = new WebService(Integer.parseInt(System.getProperty("webservice.port", "8080")));
        System.out.println("Web service stand-in: " + service.url());
    }

    /**
     * The address that Statics.DOMAIN takes.
     */
    public String url() {
        // Uses the bound port, so a service started on port 0 reports the port actually taken.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ttk/";
    }

    private void reply(HttpExchange exchange) throws IOException {
        String data = null;
        // The last "data=" field wins; a body without one leaves data null.
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("data=")) {
                data = URLDecoder.decode(field.substring("data=".length()), StandardCharsets.UTF_8);
            }
        }
        int code = 200;
        String answer;
        try {
            // The path after the prefix picks the answer, e.g. "/ttk/ws/core/usage" gives
            // "ws/core/usage".
            JSONObject json = answer(exchange.getRequestURI().getPath().substring("/ttk/".length()), data);
            answer = json == null ? null : json.toString();
        } catch (Exception e) {
            code = 400;
            answer = "{\"status\":\"E400\",\"desc\":" + JSONObject.quote(e.toString()) + "}";
        }
        // Null from answer means no case matched the path.
        if (answer == null) {
            code = 404;
            answer = "{\"status\":\"E404\",\"desc\":\"No such path\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // Uses the byte length, not the character count, since non-ASCII letters take more than
        // one byte.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Synchronized because all requests share the plain HashMaps and the game counter.
     */
    private synchronized JSONObject answer(String path, String data) throws Exception {
        JSONObject answer = new JSONObject();
        // This and game start come before the parse because their data is not a JSON object.
        if (path.equals("ws/bill/price")) {
            return answer.put("status", "ok").put("price", price);
        }
        if (path.equals("ws/game/start")) {
            // The data is the user's id itself.
            String chars = String.join("", new CharacterGenerator().generate(25));
            return answer.put("status", "ok").put("id", "" + (++lastGame)).put("chars", chars)
                    .put("eng", spelled("ENG", chars)).put("kis", spelled("KIS", chars));
        }

        JSONObject request = new JSONObject(data);
        // A request without userid is filed under "", so all such requests share one entry.
        String userid = request.optString("userid");
        switch (path) {
            case "ws/core/register": {
                // Merges into what the user sent before: a key sent again replaces its value, and
                // keys left out stay.
                JSONObject user = users.containsKey(userid) ? users.get(userid) : new JSONObject();
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    user.put(key, request.get(key));
                }
                users.put(userid, user);
                answer.put("status", "D");
                if (user.has("nick_name")) {
                    answer.put("nick_name", user.get("nick_name"));
                }
                return answer;
            }
            case "ws/core/usercheck":
                return answer.put("status", "D");
            case "ws/core/val":
                return answer.put("status", "D")
                        .put("desc", "The activation code " + request.optString("activation_code") + " is not valid.");
            case "ws/core/usage": {
                // Entries are appended, never replaced, so resending a batch keeps it twice.
                JSONArray kept = usage.containsKey(userid) ? usage.get(userid) : new JSONArray();
                JSONArray sent = request.getJSONArray("usage");
                for (int i = 0; i < sent.length(); i++) {
                    kept.put(sent.get(i));
                }
                usage.put(userid, kept);
                return answer.put("status", "ok");
            }
            case "ws/core/fbtokenrefresh":
                // A missing device_id gives a key like "u1/", which all of that user's devices
                // then share.
                tokens.put(userid + "/" + request.optString("device_id"), request.getString("token"));
                return answer.put("status", "ok");
            case "ws/bill/init": {
                int quantity = request.getInt("quantity");
                // E.g. a quantity of 2 at the default price gives 10000.0.
                double amount = price * quantity;
                // Eight hex digits of a random int, e.g. -1 gives "FFFFFFFF".
                String code = String.format("%08X", random.nextInt());
                bills.put(code, new JSONObject().put("userid", userid).put("quantity", quantity)
                        .put("amount", amount).put("paid", false));
                return answer.put("status", "ok").put("activation_code", code).put("content_type", "data")
                        .put("data", "<h3>Bill</h3><p>Dictionaries: " + quantity + "<br/>Amount: " + amount
                                + "<br/>Activation code: " + code + "</p><p><b>Not paid yet.</b> Pay "
                                + amount + " and the code will activate the dictionary.</p>");
            }
            case "ws/game/save": {
                games.put(request.getString("game_id"), request);
                // "words" arrives as a JSON string inside the request and must hold the arrays
                // "eng" and "kis".
                JSONObject words = new JSONObject(request.getString("words"));
                return answer.put("status", "ok").put("eng", words.getJSONArray("eng").length())
                        .put("kis", words.getJSONArray("kis").length()).put("words", words);
            }
        }
        return null;
    }

    /**
     * How many of the language's words in the dictionary file can be spelled from the letters,
     * each letter used once.
     */
    private int spelled(String lang, String chars) throws IOException {
        int count = 0;
        // The file is read anew on every call, twice per game start.
        for (String line : Files.readAllLines(dictionary.toPath())) {
            String[] entry = line.split("::");
            // A line needs at least three "::" parts; the word is the first and the language the
            // second.
            if (entry.length > 2 && entry[1].equals(lang)) {
                StringBuilder left = new StringBuilder(chars);
                boolean spelled = true;
                // Each letter must match one not yet used: from "ABCA", "aba" is spelled but "aaa"
                // fails on its third A.
                for (char c : entry[0].trim().toUpperCase().toCharArray()) {
                    int i = left.indexOf(String.valueOf(c));
                    if (i < 0) {
                        spelled = false;
                        break;
                    }
                    left.deleteCharAt(i);
                }
                if (spelled) {
                    count++;
                }
            }
        }
        return count;
    }
}
