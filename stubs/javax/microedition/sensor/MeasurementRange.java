/* Stand-in for the JSR-256 sensor API, which no registry serves: only the members that
 * AccelerometerReader calls. This phone has no accelerometer. */
package javax.microedition.sensor;

public class MeasurementRange {
	private final double smallest, largest, resolution;

	public MeasurementRange(double smallest, double largest, double resolution) {
		this.smallest = smallest;
		this.largest = largest;
		this.resolution = resolution;
	}

	public double getSmallestValue() { return smallest; }
	public double getLargestValue() { return largest; }
	public double getResolution() { return resolution; }
}
