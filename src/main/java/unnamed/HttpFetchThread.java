/*
 * Reads an HTTP connection's body on a separate thread, stores it in response, then sets done so
 * callers can poll for completion.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public class HttpFetchThread extends Thread {
    private HttpConnection connection = null;
    public byte[] response = null;
    public boolean done = false;

    public HttpFetchThread(HttpConnection connection) {
        this.connection = connection;
    }

    public void run() {
        response = HttpClient.readBody(connection);
        done = true;
    }
}
