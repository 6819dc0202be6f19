/* Stand-in for the wrapper maker's content and billing server, which cannot be had: a small
 * HTTP server on this machine that answers the four job= requests of the wrapper in the body
 * format that unnamed.HttpClient reads. Startup content comes from a properties file, the time
 * from this machine's clock. Billing always answers unpaid (status 0); only a test's own call
 * to setPaid, in the same JVM, switches it to paid. */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer implements HttpHandler {

	private static boolean paid = false;

	private final Properties content;
	private final File folder;
	private HttpServer server;

	/** Switches billing to paid or back; for a test's own call only. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	public ContentServer(File properties) throws IOException {
		content = new Properties();
		FileInputStream in = new FileInputStream(properties);
		try {
			content.load(in);
		} finally {
			in.close();
		}
		folder = properties.getAbsoluteFile().getParentFile();
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String job = query == null ? "" : query.replaceAll("^(?:.*&)?job=([^&]*).*$", "$1");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		if (job.equals("getStartupContent")) {
			out.writeInt(number("trialMinutes"));
			out.writeInt(number("fullPrice"));
			out.writeInt(number("rentPrice"));
			out.writeInt(number("aboPrice"));
			out.writeInt(number("rentDays"));
			out.writeInt(number("aboDays"));
			out.writeUTF(content.getProperty("promoLabel", ""));
			out.writeUTF(content.getProperty("promoUrl", ""));
			String image = content.getProperty("promoImage", "");
			byte[] png = image.length() == 0 ? new byte[0] : Files.readAllBytes(new File(folder, image).toPath());
			out.writeInt(png.length);
			out.write(png);
		} else if (job.equals("checkTime")) {
			out.writeLong(System.currentTimeMillis());
		} else if (job.equals("orderLicense")) {
			out.writeInt(paid ? 1 : 0);
			out.writeLong(System.currentTimeMillis());
		} else if (job.equals("checkAbo")) {
			out.writeInt(paid ? 1 : 0);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		System.out.println("server: " + job + (job.equals("orderLicense") || job.equals("checkAbo") ? (paid ? " paid" : " unpaid") : ""));
		ex.sendResponseHeaders(200, body.size());
		OutputStream os = ex.getResponseBody();
		os.write(body.toByteArray());
		os.close();
	}

	private int number(String key) {
		return Integer.parseInt(content.getProperty(key, "0").trim());
	}

	/** Arguments: the properties file and the port. */
	public static void main(String[] args) throws IOException {
		ContentServer s = new ContentServer(new File(args.length > 0 ? args[0] : "stubs/server/content.properties"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		s.start(port);
		System.out.println("Content and billing stand-in on http://127.0.0.1:" + port + "/ (billing: unpaid)");
	}
}
