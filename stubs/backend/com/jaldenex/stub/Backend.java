/*
 * Stand-in for the shop's REST backend and the outside services the app calls (not the real server):
 * a small HTTPS server on 127.0.0.1:443 that routes by path, whatever the host, and keeps its state in memory.
 * Usage: java com.jaldenex.stub.Backend KEYSTORE.p12 [PORT [ADDRESS]]
 */
package com.jaldenex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	/** One request: its path after "rest/" (or after the host for outside services), params and headers. */
	public static class Req {
		public String path;
		public Map<String, String> params = new HashMap<>();
		public Map<String, byte[]> files = new HashMap<>();
		public HttpExchange exchange;

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String def) {
			String v = params.get(name);
			return v == null ? def : v;
		}

		public int num(String name) {
			try {
				return Integer.parseInt(get(name, "0").trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** What a route returns: a body and its content type. */
	public static class Res {
		public final int status;
		public final String type;
		public final byte[] body;

		public Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public interface Route {
		Object handle(Req req) throws Exception;
	}

	static final Map<String, Route> routes = new ConcurrentHashMap<>();

	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		Data.load();
		Auth.register();
		for (String extra : new String[] { "Catalogue", "Carts", "Lists", "Addresses", "Checkout", "Places", "Scan" }) {
			try {
				Class.forName("com.jaldenex.stub." + extra).getMethod("register").invoke(null);
			} catch (ClassNotFoundException e) {
				// that part of the stand-in is not written yet
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// The JDK's server answers 400 to a raw '|' in a request line, as in the Places types the app joins
		// with it: TLS ends in front of that server, which gets each request line with '|' as %7C.
		String address = args.length > 2 ? args[2] : "127.0.0.1";
		HttpServer server = HttpServer.create(new InetSocketAddress(address, 0), 50);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.createContext("/", Backend::serve);
		server.start();
		ServerSocket front = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(address));
		System.out.println("stand-in backend on " + front.getLocalSocketAddress());
		while (true) {
			Socket client = front.accept();
			new Thread(() -> relay(client, server.getAddress())).start();
		}
	}

	/** Passes one connection on to the server, its request line with '|' as %7C, the rest as it is. */
	static void relay(Socket client, InetSocketAddress server) {
		try (client; Socket back = new Socket(server.getAddress(), server.getPort())) {
			InputStream in = client.getInputStream();
			OutputStream out = back.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1 && b != '\n';) {
				line.write(b);
			}
			out.write((line.toString(StandardCharsets.ISO_8859_1).replace("|", "%7C") + "\n").getBytes(StandardCharsets.ISO_8859_1));
			new Thread(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the connection is closed
				}
			}).start();
			back.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	static void serve(HttpExchange ex) {
		// One request a connection, so that each request line passes the relay.
		ex.getResponseHeaders().set("Connection", "close");
		try {
			Req req = parse(ex);
			Route route = routes.get(req.path);
			Object out;
			if (route == null && req.path.startsWith("image/")) {
				out = Images.png(req.path);
			} else if (route == null) {
				out = new Res(404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
			} else {
				synchronized (Data.class) {
					out = route.handle(req);
				}
			}
			Res res = out instanceof Res ? (Res) out
					: new Res(200, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
							String.valueOf(out).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(res.body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				byte[] b = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static Req parse(HttpExchange ex) throws Exception {
		Req req = new Req();
		req.exchange = ex;
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		req.path = path.startsWith("rest/") ? path.substring(5) : path;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req.params);
		}
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, req);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	static void form(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
