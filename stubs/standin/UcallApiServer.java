/*
 * Stand-in for the ucall web API, which cannot be reached from here: an HTTPS server on
 * 127.0.0.1:443 with a self-signed key (stubs/ucall-api.p12). The app keeps its own URL; the test
 * JVM resolves its host name to this machine through stubs/hosts (-Djdk.net.hosts.file in the pom)
 * and trusts the key, which is issued to that name (-Djavax.net.ssl.trustStore in the pom).
 * POST get_phonenumber_status2.php answers {"status_code":0} (no contract) for a phone number and an
 * error block when the number is empty or not a number. The contract check is a purchase check, so
 * this stand-in never reports a contract (status 1). Other paths answer 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UcallApiServer {
    static final char[] PASSWORD = "standin".toCharArray();
    static HttpsServer server;

    /** Starts the server once per JVM; later calls find it running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/ucall-api.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", UcallApiServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/get_phonenumber_status2.php")) {
            answer(exchange, 404, "{}");
            return;
        }
        String phoneNumber = "";
        for (String field : body.split("&")) {
            if (field.startsWith("phonenumber=")) {
                phoneNumber = URLDecoder.decode(field.substring("phonenumber=".length()), StandardCharsets.UTF_8);
            }
        }
        if (phoneNumber.matches("\\+?[0-9]+")) {
            answer(exchange, 200, "{\"status_code\":0}");
        } else {
            answer(exchange, 200, "{\"error\":{\"error_code\":\"E1001\",\"error_msg\":\"The phone number is missing or not a phone number.\"}}");
        }
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
