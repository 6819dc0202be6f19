package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * The wrapper's HTTP client: one GET a call, its answer read by type codes.
 */
public class HttpClient {

	/** How long to wait for the server, in steps of 100 ms. */
	private static final int TIMEOUT_STEPS = 300;

	/**
	 * Requests the url and reads one value per type code from the answer.
	 * 
	 * @param url the request, its parameters in the query string.
	 * @param types the type codes of the values in the answer.
	 * @return the values, or null on any failure.
	 */
	public static Object[] fetch(String url, int[] types) {
		HttpConnection conn = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			HttpFetchThread t = new HttpFetchThread(conn);
			t.start();
			for (int i = 0; i < TIMEOUT_STEPS && !t.done; i++) {
				t.join(100);
			}
			if (!t.done || t.response == null) {
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(t.response));
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				switch (types[i]) {
				case 0: // Integer
					values[i] = new Integer(in.readInt());
					break;
				case 1: // Long
					values[i] = new Long(in.readLong());
					break;
				case 2: // String, empty is null
					String s = in.readUTF();
					values[i] = s.length() == 0 ? null : s;
					break;
				case 3: // Image: length, then PNG bytes; length 0 is null
					byte[] png = new byte[in.readInt()];
					in.readFully(png);
					values[i] = png.length == 0 ? null : Image.createImage(png, 0, png.length);
					break;
				default:
					return null;
				}
			}
			return values;
		} catch (Throwable e) {
			return null;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the body of an answer.
	 * 
	 * @param conn the connection.
	 * @return the body of a 200 answer, else null.
	 */
	public static byte[] readBody(HttpConnection conn) {
		try {
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			return AppUtils.readAllBytes(conn.openInputStream());
		} catch (Exception e) {
			return null;
		}
	}
}
