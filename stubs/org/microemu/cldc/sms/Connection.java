/* Stand-in for the phone's SMS service (JSR-120), which MicroEmulator does not have: it opens
 * "sms://" through this class name. Nothing is sent over a network: each message is recorded
 * in sent (address and text) and printed, so that a run and a test can read it. */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	/** Every message sent, as "address text" strings, oldest first. */
	public static final Vector sent = new Vector();

	private String url;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection c = new Connection();
		c.url = name;
		return c;
	}

	public Message newMessage(String type, String address) {
		return new Text(address != null ? address : url);
	}

	public void send(Message message) throws IOException {
		if (!(message instanceof TextMessage) || url == null) {
			throw new IOException("not a text message");
		}
		String line = message.getAddress() + " " + ((TextMessage) message).getPayloadText();
		sent.addElement(line);
		System.out.println("SMS sent to " + line);
	}

	public void close() {
		url = null;
	}

	private static class Text implements TextMessage {
		private final String address;
		private String text;

		Text(String address) {
			this.address = address;
		}

		public String getAddress() { return address; }
		public String getPayloadText() { return text; }
		public void setPayloadText(String t) { text = t; }
	}
}
