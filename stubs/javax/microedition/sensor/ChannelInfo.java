/* Stand-in for the JSR-256 sensor API, which no registry serves: only the members that
 * AccelerometerReader calls. This phone has no accelerometer. */
package javax.microedition.sensor;

public interface ChannelInfo {
	String getName();
	int getDataType();
	int getScale();
	Unit getUnit();
	float getAccuracy();
	MeasurementRange[] getMeasurementRanges();
}
