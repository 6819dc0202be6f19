/* Stand-in for the JSR-256 sensor API, which no registry serves: only the members that
 * AccelerometerReader calls. This phone has no accelerometer. */
package javax.microedition.sensor;

public interface SensorInfo {
	String getDescription();
	boolean isAvailable();
	boolean isAvailabilityPushSupported();
	boolean isConditionPushSupported();
	int getConnectionType();
	String getContextType();
	int getMaxBufferSize();
	String getModel();
	String getQuantity();
	String getUrl();
	String[] getPropertyNames();
	Object getProperty(String name);
	ChannelInfo[] getChannelInfos();
}
