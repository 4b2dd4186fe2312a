// Stand-in for the servers that this module asks and that can't be reached here: the speech_tts
// API, and the token and text2audio services of the token TTS. A plain JDK HTTP server on
// loopback; the system property qiwu.server (OkRobot.SERVER) set to address() sends OkRobot's
// requests to it. The audio it answers is a WAV tone made from the text, one beep a character.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds a free loopback port, so address() is known only after the constructor returns, and starts
 * serving before then. The tokens set links two routes: apply adds a random UUID, and text2audio
 * serves audio only for a token that apply has handed out. speech_tts answers retcode 1 for
 * missing or empty text; otherwise it answers with a URL pointing back at this server's own /audio
 * route.
 */
public class SpeechServer {

    /** The tokens handed out, each good for text2audio. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public SpeechServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/asr-auth/token/apply", exchange -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            json(exchange, 200, Map.of("code", "success", "token", token));
        });
        server.createContext("/tts/v1/text2audio", exchange -> {
            Map<String, String> query = query(exchange);
            if (!tokens.contains(query.get("token"))) {
                json(exchange, 401, Map.of("code", "invalid token"));
            } else {
                reply(exchange, 200, "audio/wav", wav(query.get("tex")));
            }
        });
        server.createContext("/speech_tts", exchange -> {
            String text = query(exchange).get("text");
            if (text == null || text.isEmpty()) {
                json(exchange, 200, Map.of("retcode", 1, "msg", "no text"));
            } else {
                String audio = address() + "/audio?text=" + URLEncoder.encode(text, "UTF-8");
                json(exchange, 200, Map.of("retcode", 0, "audio", audio));
            }
        });
        server.createContext("/audio", exchange -> reply(exchange, 200, "audio/wav", wav(query(exchange).get("text"))));
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 8 kHz, 8-bit mono: 100 ms of tone a character, its pitch taken from the character. */
    static byte[] wav(String text) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (char c : (text == null ? "" : text).toCharArray()) {
            int hertz = 300 + c % 600;
            for (int i = 0; i < 800; i++) {
                pcm.write((int) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / 8000.0)));
            }
        }
        byte[] data = pcm.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + data.length, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2); // PCM
        le(out, 1, 2); // mono
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, data.length, 4);
        out.writeBytes(data);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static void json(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        reply(exchange, code, "application/json", new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
