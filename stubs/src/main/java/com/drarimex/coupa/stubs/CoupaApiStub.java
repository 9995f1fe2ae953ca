/*
 * Stand-in for the Coupa REST API, for runs and tests here: Coupa is a hosted service that can't be
 * reached from this machine. It keeps the resources in memory, loaded from a seed file, and serves the
 * part of the API that the program calls, computed from that state.
 */
package com.drarimex.coupa.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CoupaApiStub {
  private static final int PAGE_SIZE = 50;

  private final JSONObject data;
  private final HttpServer server;
  private int requests;

  private CoupaApiStub(int port, String dataFile) throws IOException {
    data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/api/", this::handle);
    server.start();
  }

  /* args: port, seed data file */
  public static void main(String[] args) throws IOException {
    CoupaApiStub stub = start(Integer.parseInt(args[0]), args[1]);
    System.out.println("Coupa API stand-in on http://localhost:" + stub.port() + "/api/");
  }

  /* port 0 takes a free port */
  public static CoupaApiStub start(int port, String dataFile) throws IOException {
    return new CoupaApiStub(port, dataFile);
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /* resource name -> array of records, as the stand-in holds them now */
  public synchronized JSONObject data() {
    return data;
  }

  public synchronized int requests() {
    return requests;
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    requests++;
    String method = exchange.getRequestMethod();
    String body = read(exchange.getRequestBody());
    System.out.println(method + " " + exchange.getRequestURI() + " " + body);

    String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
    Object answer = answer(method, path, exchange.getRequestURI().getQuery(), body);
    byte[] response = (answer == null ? "{\"errors\":\"not found\"}" : JSON.toJSONString(answer))
        .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(answer == null ? 404 : 200, response.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(response);
    }
  }

  /* the answer to a request, or null for an unknown resource or id */
  private Object answer(String method, String[] path, String query, String body) {
    JSONArray records = data.getJSONArray(path[0]);
    if (records == null) {
      return null;
    }
    if (path.length == 1) {
      return "GET".equals(method) ? list(records, query) : "POST".equals(method) ? add(records, body) : null;
    }
    JSONObject record = find(records, path[1]);
    if (record == null) {
      return null;
    }
    if (path.length == 2) {
      return "PUT".equals(method) ? merge(record, JSON.parseObject(body)) : "GET".equals(method) ? record : null;
    }
    // a supplier's remit-to addresses: /suppliers/{id}/addresses[/{addressId}]
    JSONArray addresses = record.getJSONArray("remit-to-addresses");
    if (!"suppliers".equals(path[0]) || !"addresses".equals(path[2]) || addresses == null) {
      return null;
    }
    if (path.length == 3) {
      return "POST".equals(method) ? add(addresses, body) : null;
    }
    JSONObject address = find(addresses, path[3]);
    return address != null && "PUT".equals(method) ? merge(address, JSON.parseObject(body)) : null;
  }

  /* name=value keeps the records whose field equals value, name[gt]=value those whose field comes after it,
   * offset=N skips N of them; at most one page */
  private static JSONArray list(JSONArray records, String query) {
    Map<String, String> filters = new HashMap<>();
    int offset = 0;
    for (String param : query == null ? new String[0] : query.split("&")) {
      String[] nameValue = param.split("=", 2);
      if ("offset".equals(nameValue[0])) {
        offset = Integer.parseInt(nameValue[1]);
      } else if (!param.isEmpty()) {
        filters.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
      }
    }
    JSONArray page = new JSONArray();
    int matching = 0;
    for (int i = 0; i < records.size() && page.size() < PAGE_SIZE; i++) {
      if (matches(records.getJSONObject(i), filters) && matching++ >= offset) {
        page.add(records.get(i));
      }
    }
    return page;
  }

  private static boolean matches(JSONObject record, Map<String, String> filters) {
    for (Map.Entry<String, String> filter : filters.entrySet()) {
      String name = filter.getKey();
      if (name.endsWith("[gt]")) {
        // timestamps as Coupa writes them (ISO 8601, one offset) compare as text
        String value = record.getString(name.substring(0, name.length() - "[gt]".length()));
        if (value == null || value.compareTo(filter.getValue()) <= 0) {
          return false;
        }
      } else if (!filter.getValue().equals(record.getString(name))) {
        return false;
      }
    }
    return true;
  }

  private static JSONObject find(JSONArray records, String id) {
    for (int i = 0; i < records.size(); i++) {
      if (id.equals(records.getJSONObject(i).getString("id"))) {
        return records.getJSONObject(i);
      }
    }
    return null;
  }

  /* stores the body as a new record with the next id */
  private static JSONObject add(JSONArray records, String body) {
    JSONObject record = JSON.parseObject(body);
    long lastId = 0;
    for (int i = 0; i < records.size(); i++) {
      lastId = Math.max(lastId, records.getJSONObject(i).getLongValue("id"));
    }
    record.put("id", lastId + 1);
    records.add(record);
    return record;
  }

  /* nested objects are merged, not replaced */
  private static JSONObject merge(JSONObject record, JSONObject changes) {
    for (Map.Entry<String, Object> change : changes.entrySet()) {
      Object old = record.get(change.getKey());
      if (old instanceof JSONObject && change.getValue() instanceof JSONObject) {
        merge((JSONObject) old, (JSONObject) change.getValue());
      } else {
        record.put(change.getKey(), change.getValue());
      }
    }
    return record;
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
