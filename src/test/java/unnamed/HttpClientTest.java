/*
 * Serves one fixed binary body from a local HTTP server and checks that HttpClient.fetch decodes
 * it field by field from a list of type codes, and that each kind of failure gives null. The body
 * is written with DataOutputStream in the order the codes read it: an int, a long, two UTF strings
 * (the second empty), an image with its length in front, and an image length of 0. The server
 * starts once for the class and stops after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpClientTest {

	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		Phone.start();
		ByteArrayOutputStream full = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(full);
		out.writeInt(42);
		out.writeLong(1234567890123L);
		out.writeUTF("promo");
		out.writeUTF("");
		InputStream png = HttpClientTest.class.getResourceAsStream("/icon.png");
		byte[] b = AppUtils.readAllBytes(png);
		out.writeInt(b.length);
		out.write(b);
		out.writeInt(0);
		final byte[] body = full.toByteArray();
		// Port 0 lets the system pick any free port, and base is built from the port given.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				boolean missing = ex.getRequestURI().getPath().equals("/missing");
				// The path /missing answers 404 with no body (-1). Every other path, with any
				// query, gets the same body.
				ex.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
				if (!missing) {
					OutputStream os = ex.getResponseBody();
					os.write(body);
					os.close();
				}
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void fetchReadsEachTypeFromTheBody() {
		// Codes 0, 1, 2 and 3 read an int, a long, a string and an image, as the expected values
		// show.
		Object[] v = HttpClient.fetch(base + "/info?job=test", new int[] { 0, 1, 2, 2, 3, 3 });
		assertEquals(new Integer(42), v[0]);
		assertEquals(new Long(1234567890123L), v[1]);
		assertEquals("promo", v[2]);
		assertNull("an empty string is null", v[3]);
		assertEquals(24, ((Image) v[4]).getWidth());
		assertNull("an image of length 0 is null", v[5]);
	}

	@Test
	public void fetchFailsWithNull() {
		assertNull("status 404", HttpClient.fetch(base + "/missing", new int[] { 0 }));
		// A seventh code asks for a long beyond the end of the body.
		assertNull("body too short", HttpClient.fetch(base + "/info", new int[] { 0, 1, 2, 2, 3, 3, 1 }));
		// Nothing listens on loopback port 1.
		assertNull("connection refused", HttpClient.fetch("http://127.0.0.1:1/info", new int[] { 0 }));
	}
}
