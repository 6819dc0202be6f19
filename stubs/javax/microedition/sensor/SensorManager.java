/* Stand-in for the JSR-256 sensor API, which no registry serves: only the members that
 * AccelerometerReader calls. This phone has no accelerometer. */
package javax.microedition.sensor;

public class SensorManager {
	/** This phone has no sensors: none is ever found. */
	public static SensorInfo[] findSensors(String quantity, String contextType) {
		return new SensorInfo[0];
	}
}
