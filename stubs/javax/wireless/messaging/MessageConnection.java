/* Stand-in for the JSR-120 messaging API, which no registry serves: only the members that
 * AppUtils calls. The phone service behind it is org.microemu.cldc.sms.Connection. */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
	Message newMessage(String type, String address);
	void send(Message message) throws IOException;
}
