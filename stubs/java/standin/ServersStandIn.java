/*
 * Every request is handled under one lock on the class, and start() never clears devices, scans or
 * logs, so they outlast stop() and carry over between tests in one run. A repeated scan with the
 * same pass, location and date gets a False status and is not kept again. A device name already
 * held gets DeviceNameExists.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (tickets.example, scanner.example, scanportal.example,
 * statehub.example, logs-a.example, logs-b.example), which can't be had here. One HTTPS server on
 * 127.0.0.1:443 answers by path whichever host was asked: locations from stubs/locations.tsv,
 * logins checked against stubs/accounts.tsv, and the devices, scans and error logs the app sends,
 * kept in memory. It prints each thing it keeps on a line of its own.
 */
public class ServersStandIn {
    private static final Path DIR = Path.of(System.getProperty("standin.dir", "stubs"));
    private static HttpsServer server;

    /** Registered devices: name to {RegistrationId, DeviceEmail, DeviceMobile, LocationId}. */
    public static final Map<String, String[]> devices = new HashMap<>();
    /** Kept scans, each "PassId|LocationId|PassLocationDate at host/path". */
    public static final List<String> scans = new ArrayList<>();
    /** Kept error log items, each with the path it was posted to. */
    public static final List<String> logs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR.resolve("standin.p12").toFile())) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ServersStandIn::handle);
        server.start();
        System.out.println("stand-in: listening on 127.0.0.1:443");
    }

    /** Stops the server, as when the servers can't be reached; start() starts it again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String where = exchange.getRequestHeaders().getFirst("Host") + path;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        synchronized (ServersStandIn.class) {
            switch (path) {
                case "/scan/Locations.ashx": answer = locations(); break;
                case "/scan/Login.ashx": answer = login(form(body)); break;
                case "/scan/AddDevice.ashx": answer = addDevice(form(body), where); break;
                case "/scan/DeleteDevice.ashx": answer = deleteDevice(form(body), where); break;
                case "/scan/OfflineScan.ashx":
                case "/scanticket/offlinescan": answer = offlineScan(form(body), where); break;
                case "/scan/Logger.ashx":
                case "/scanticket/logger":
                case "/scanner/logger": answer = logger(body, where); break;
                default: answer = "Not found"; status = 404;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The rows of a tab-separated data file in stubs/, without its header. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(DIR.resolve(file));
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) rows.add(line.split("\t"));
        }
        return rows;
    }

    private static String locations() throws IOException {
        JsonArray items = new JsonArray();
        for (String[] row : rows("locations.tsv")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", row[0]);
            item.addProperty("TypeId", row[1]);
            item.addProperty("Name", row[2]);
            item.addProperty("TypeText", row[3]);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("item", items);
        return answer.toString();
    }

    private static String login(Map<String, String> form) throws IOException {
        JsonObject answer = new JsonObject();
        for (String[] row : rows("accounts.tsv")) {
            if (row[0].equalsIgnoreCase(form.get("email")) && row[1].equals(form.get("password"))) {
                answer.addProperty("status", "success");
                answer.addProperty("locationid", row[2]);
                answer.addProperty("name", row[3]);
                answer.addProperty("devicecode", row[4]);
                return answer.toString();
            }
        }
        answer.addProperty("status", "failed");
        answer.addProperty("message", "Wrong email or password.");
        return answer.toString();
    }

    private static String addDevice(Map<String, String> form, String where) {
        String[] keys = {"RegistrationId", "DeviceEmail", "DeviceMobile", "LocationId"};
        String name = form.get("DeviceName");
        for (String key : keys) if (!form.containsKey(key)) return "false";
        if (name == null) return "false";
        if (devices.containsKey(name)) return "DeviceNameExists";
        String[] device = new String[keys.length];
        for (int i = 0; i < keys.length; i++) device[i] = form.get(keys[i]);
        devices.put(name, device);
        System.out.println("stand-in: kept device " + name + " (" + device[1] + ", location " + device[3] + ") at " + where);
        return "true";
    }

    private static String deleteDevice(Map<String, String> form, String where) {
        for (Map.Entry<String, String[]> device : devices.entrySet()) {
            String[] d = device.getValue();
            if (d[0].equals(form.get("RegistrationId")) && d[1].equals(form.get("DeviceEmail"))) {
                devices.remove(device.getKey());
                System.out.println("stand-in: removed device " + device.getKey() + " at " + where);
                return "true";
            }
        }
        return "false";
    }

    private static String offlineScan(Map<String, String> form, String where) {
        String scan = form.get("PassId") + "|" + form.get("LocationId") + "|" + form.get("PassLocationDate");
        for (String kept : scans) if (kept.startsWith(scan + " at ")) return "{\"Status\":\"False\"}";
        scans.add(scan + " at " + where);
        System.out.println("stand-in: kept scan " + scan + " from " + form.get("DeviceName") + " at " + where);
        return "{\"Status\":\"True\"}";
    }

    private static String logger(String body, String where) {
        JsonArray items = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("logItems");
        for (JsonElement item : items) {
            logs.add(where + " " + item);
            System.out.println("stand-in: kept log " + item + " at " + where);
        }
        return "{\"result\":true}";
    }
}
