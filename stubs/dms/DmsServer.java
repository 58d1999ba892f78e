package dms;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the DMS server that APIHandler posts sales invoices to (not reachable here). It keeps
 * each body it is sent and answers a status and a message counting the invoices received.
 * By hand: java -cp target/classes:target/MCSCA/WEB-INF/lib/* dms.DmsServer 8091, then start the
 * app with -Ddms.url=http://localhost:8091/InsertSalesData.
 */
public class DmsServer {

	public final List<String> bodies = new ArrayList<String>();
	private HttpServer server;

	public DmsServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			bodies.add(body);
			JSONObject answer = new JSONObject();
			try {
				int count = new JSONObject(body).getJSONObject("SALESINV").getJSONArray("INV").length();
				answer.put("status", "SUCCESS").put("message", "Received " + count + " invoices");
			} catch (Exception e) {
				answer.put("status", "FAILED").put("message", "Invalid data: " + e.getMessage());
			}
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("DMS stand-in on port " + new DmsServer(Integer.parseInt(args[0])).port());
	}
}
