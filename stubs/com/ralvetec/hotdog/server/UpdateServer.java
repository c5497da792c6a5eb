/*
 * A stand-in for the hot-update server (the real one can't be had): answers HotdogBridge's check
 * request from a folder of bundle versions and serves their files for download, on 127.0.0.1 only.
 * The folder holds <version>.zip full bundles and <from>-<to>.patch bsdiff patches. It has no private
 * key for the app's public key: it signs with a key of its own made at start, so the app refuses
 * its answers. JDK only; start it with: UpdateServer <port> <folder>
 */
package com.ralvetec.hotdog.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UpdateServer {

    private final HttpServer server;
    private final File folder;
    private final PrivateKey key;
    /** The params of the last check request. */
    public volatile Map<String, String> lastParams;

    public UpdateServer(int port, File folder) throws Exception {
        this.folder = folder;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        key = generator.generateKeyPair().getPrivate();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::check);
        server.createContext("/files/", this::file);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new UpdateServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("Update server on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        lastParams = params;
        System.out.println("check " + params);
        String current = params.get("js_version");
        String latest = null;
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".zip")) {
                String version = name.substring(0, name.length() - 4);
                latest = latest == null || compare(version, latest) > 0 ? version : latest;
            }
        }
        TreeMap<String, String> data = new TreeMap<>();
        if (latest == null || latest.equals(current)) {
            data.put("update", "0");
        } else {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            String patch = current + "-" + latest + ".patch";
            boolean hasPatch = new File(folder, patch).isFile();
            data.put("update", "1");
            data.put("type", hasPatch ? "1" : "2");
            data.put("patch_url", base + (hasPatch ? patch : latest + ".zip"));
            data.put("version", latest);
            data.put("md5", md5(Files.readAllBytes(new File(folder, latest + ".zip").toPath())));
            data.put("reload_type", "1");
            data.put("network_type", "0");
            data.put("download_type", "0");
            data.put("message", "New version " + latest);
        }
        StringBuilder json = new StringBuilder();
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            json.append(json.length() == 0 ? "{" : ",").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
            sorted.append(entry.getKey()).append(entry.getValue());
        }
        String body = "{\"data\":" + json + "},\"signature\":" + quote(sign(sorted.toString())) + "}";
        send(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private String sign(String sortedContent) {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            signer.update(md5(sortedContent.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
