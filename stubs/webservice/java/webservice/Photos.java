// Stand-in for the app's photo server (R.string.urlphotocuker): uploaded photos, kept in memory and
// served over plain http at /foto/NAME.
package webservice;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Photos {

    private static final Map<String, byte[]> PHOTOS = new ConcurrentHashMap<>();

    private Photos() {
    }

    /** Stores a photo sent as base64 (line breaks allowed); it is then served at /foto/fileName. */
    public static void save(String fileName, String base64) {
        PHOTOS.put(fileName, Base64.getMimeDecoder().decode(base64));
    }

    static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/foto/".length());
        byte[] photo = PHOTOS.get(name);
        System.out.println("[webservice] foto " + name + (photo == null ? " (none)" : ""));
        if (photo == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, photo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(photo);
            }
        }
        exchange.close();
    }
}
