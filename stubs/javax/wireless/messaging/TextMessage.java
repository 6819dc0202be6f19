/* Stand-in for the JSR-120 messaging API, which no registry serves: only the members that
 * AppUtils calls. The phone service behind it is org.microemu.cldc.sms.Connection. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();
	void setPayloadText(String text);
}
