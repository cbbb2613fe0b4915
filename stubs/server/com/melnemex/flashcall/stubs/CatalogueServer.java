// Replacement for the catalogue server flashcall.example: a plain static file server over a
// folder (stubs/catalogue by default), on 127.0.0.1. GET only; a missing file answers 404.
// The app's URLs name no port, so the app's runs use port 80, with flashcall.example pointed at
// 127.0.0.1 by the JVM option -Djdk.net.hosts.file=stubs/hosts.
package com.melnemex.flashcall.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CatalogueServer {
  private static CatalogueServer running;

  private final HttpServer server;
  private final Path root;

  private CatalogueServer(HttpServer server, Path root) {
    this.server = server;
    this.root = root;
  }

  /** Serves stubs/catalogue of the working folder; returns the running server if already started. */
  public static synchronized CatalogueServer start(int port) throws IOException {
    if (running == null) {
      Path root = Paths.get("stubs", "catalogue").toAbsolutePath().normalize();
      HttpServer server =
          HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      running = new CatalogueServer(server, root);
      server.createContext("/", running::handle);
      server.start();
    }
    return running;
  }

  public synchronized void stop() {
    server.stop(0);
    synchronized (CatalogueServer.class) {
      if (running == this) {
        running = null;
      }
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (!"GET".equals(exchange.getRequestMethod())) {
        exchange.sendResponseHeaders(405, -1);
        return;
      }
      Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
      if (!file.startsWith(root) || !Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      byte[] body = Files.readAllBytes(file);
      exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    } finally {
      exchange.close();
    }
  }

  private static String contentType(String name) {
    if (name.endsWith(".json")) {
      return "application/json; charset=utf-8";
    } else if (name.endsWith(".png")) {
      return "image/png";
    } else if (name.endsWith(".mp4")) {
      return "video/mp4";
    }
    return "application/octet-stream";
  }

  /** Starts the server on the given port (default 80) and runs until the process is stopped. */
  public static void main(String[] args) throws IOException {
    CatalogueServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    System.out.println(
        "Serving " + server.root + " on http://127.0.0.1:" + server.server.getAddress().getPort());
  }
}
