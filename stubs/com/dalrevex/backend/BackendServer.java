// Stand-in for the app's backend server, which can't be had here. From a folder named when it
// starts it serves a sid's content version (<folder>/<sid>/version) and content files
// (<folder>/<sid>/<file>); it keeps the device registrations and usage log lines it is sent.
package com.dalrevex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

	private static final byte[] OK = "OK".getBytes(StandardCharsets.UTF_8);
	private final File folder;
	private final HttpServer server;
	// device id -> registration id
	public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
	// "sid;device id;code;time;event"
	public final List<String> logLines = new CopyOnWriteArrayList<String>();

	public BackendServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		byte[] body = null;
		switch (path[1]) {
			case "version":
				body = read(path[2], "version");
				break;
			case "content":
				body = read(path[2], path[3]);
				break;
			case "register":
				registrations.put(form.get("deviceId"), form.get("regId"));
				body = OK;
				break;
			case "unregister":
				registrations.remove(form.get("deviceId"), form.get("regId"));
				body = OK;
				break;
			case "log":
				for (String entry : form.get("logData").split("\\|")) {
					if (!entry.isEmpty()) {
						logLines.add(form.get("sid") + ";" + form.get("deviceId") + ";" + entry);
					}
				}
				body = OK;
				break;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private byte[] read(String sid, String name) throws IOException {
		File file = new File(new File(folder, sid), name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}
}
