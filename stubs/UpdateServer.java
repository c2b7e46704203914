/*
 * Stand-in update server (not part of the program). The update check (Help -> check for
 * updates) reads a text file over HTTP from a fixed host that cannot be reached here; this tiny
 * server serves a text file from this machine instead, on every path, on localhost only.
 *
 *   java stubs/UpdateServer.java [port [file]]      (defaults: 8000, stubs/updates.txt)
 *   java -Darabeske.update.url=http://localhost:8000/updates.txt -cp ... net.talleto.arabeske.Arabeske
 *
 * It prints "listening on <port>" once it accepts connections and runs until killed.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
    Path file = Paths.get(args.length > 1 ? args[1] : "stubs/updates.txt");
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      // the file is read on every request, so edits show without a restart
      byte[] body = Files.readAllBytes(file);
      exchange.getResponseHeaders().set("Content-Type", "text/plain");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.out.println("listening on " + port);
  }
}
