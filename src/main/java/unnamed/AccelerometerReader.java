/*
 * Reads a three-channel acceleration sensor through the Java ME sensor API and publishes the
 * readings as static fields that the ball simulation reads. createInstance builds the single
 * listener. It picks a sensor, opens a connection and registers for callbacks, and each
 * dataReceived then overwrites accelX/Y/Z and forceX/Y/Z. X and Y carry raw tilt, while Z carries
 * the change between successive samples. Small readings are zeroed and the rest are scaled by save
 * byte 11 over 10. applyDirection fills the same force fields from a direction id instead, and
 * reset clears the triggered flag and Ball.timeMark.
 */
package unnamed;

import game2.HG;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public final class AccelerometerReader implements DataListener {
    public static int accelX = 0;
    public static int accelY = 0;
    public static int accelZ = 0;
    /**
     * Previous raw Z sample. It starts at 0, so the first Z callback yields the negated raw
     * reading.
     */
    public static int lastAccelZ;

    /**
     * Channel names of the chosen sensor in channel order. Index 0, 1 and 2 feed X, Y and Z.
     */
    private String[] channelNames = new String[3];

    public static int forceX = 0;
    public static int forceY = 0;
    public static int forceZ = 0;
    public static boolean triggered = false;
    public static boolean enabled = true;

    public static AccelerometerReader instance = null;

    public static SensorConnection connection;
    private String url;

    private AccelerometerReader() {
        System.getProperty("microedition.sensor.version");
        selectSensor();
        try {
            connection = (SensorConnection) Connector.open(url);
            // Buffer size 1 requests a callback for each sample.
            connection.setDataListener(this, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void dataReceived(SensorConnection sensorConnection, Data[] dataSet, boolean flag) {
        // While disabled or while save byte 9 is 1, every output is zeroed so the simulation sees
        // neither tilt nor force.
        if (!enabled || HG.getSaveByte(9) == 1) {
            forceZ = 0;
            forceX = 0;
            forceY = 0;
            accelZ = 0;
            accelX = 0;
            accelY = 0;
            return;
        }
        // Samples are matched by channel name, and any channel whose name was not captured is
        // ignored.
        for (int i = 0; i < dataSet.length; i++) {
            if (dataSet[i].getChannelInfo().getName().equals(channelNames[0])) {
                accelX = dataSet[i].getIntValues()[0];
            } else if (dataSet[i].getChannelInfo().getName().equals(channelNames[1])) {
                accelY = dataSet[i].getIntValues()[0];
            } else if (dataSet[i].getChannelInfo().getName().equals(channelNames[2])) {
                // Z becomes previous minus current, so a steady Z reading gives 0 and only a jolt
                // registers.
                accelZ = (lastAccelZ - dataSet[i].getIntValues()[0]);
                lastAccelZ = dataSet[i].getIntValues()[0];
            }
        }
        // Ignore small tilts
        if (Math.abs(accelX) < 350) accelX = 0;
        if (Math.abs(accelY) < 350) accelY = 0;
        // Forces need 1200, well above the 350 tilt cutoff. A reading of 800 still tilts the balls
        // but gives no force, while 1500 does both.
        forceZ = accelZ;
        if (Math.abs(forceZ) < 1200) {
            forceZ = 0;
        } else if (!triggered) {
            triggered = true;
        }
        forceX = accelX;
        if (Math.abs(forceX) < 1200) {
            forceX = 0;
        } else if (!triggered) {
            triggered = true;
        }
        forceY = accelY;
        if (Math.abs(forceY) < 1200) {
            forceY = 0;
        } else {
            // Only a Y force stamps Ball.timeMark with the current time.
            Ball.timeMark = HG.time;
            if (!triggered) {
                triggered = true;
            }
        }
        // X is negated, and only the tilt axes are multiplied by 6. Z is not.
        accelX = -accelX;
        accelX *= 6;
        accelY *= 6;
        // For example, raw X 500 becomes -500, then -3000, then with save byte 11 equal to 5 it
        // becomes -15000 and finally -1500 after the divide by 10.
        accelX *= HG.getSaveByte(11);
        accelY *= HG.getSaveByte(11);
        accelZ *= HG.getSaveByte(11);
        accelX /= 10;
        accelY /= 10;
        accelZ /= 10;
        // Forces get the same byte-11 scaling. For example, 1500 with byte 10 stays 1500 and is
        // then halved to 750. Z is quartered instead of halved.
        forceX *= HG.getSaveByte(11);
        forceY *= HG.getSaveByte(11);
        forceZ *= HG.getSaveByte(11);
        forceX /= 10;
        forceY /= 10;
        forceZ /= 10;
        forceX /= 2;
        forceY /= 2;
        forceZ /= 4;
    }

    /**
     * url is overwritten for every sensor examined, and the loop stops at the first sensor with
     * exactly three channels after storing their names. If no sensor has three channels, url holds
     * the last sensor's URL and channelNames stays unset.
     */
    private void selectSensor() {
        SensorInfo[] sensors = SensorManager.findSensors("acceleration", "user");
        for (int i = 0; i < sensors.length; i++) {
            SensorInfo info = sensors[i];
            info.getDescription();
            info.isAvailable();
            info.isAvailabilityPushSupported();
            info.isConditionPushSupported();
            info.getConnectionType();
            info.getContextType();
            info.getMaxBufferSize();
            info.getModel();
            info.getQuantity();
            url = info.getUrl();
            String[] properties = info.getPropertyNames();
            for (int j = 0; j < properties.length; j++) {
                info.getProperty(properties[j]);
            }
            ChannelInfo[] channels = info.getChannelInfos();
            if (channels.length == 3) {
                for (int j = 0; j < channels.length; j++) {
                    ChannelInfo channel = channels[j];
                    channelNames[j] = channel.getName();
                    channel.getDataType();
                    channel.getScale();
                    channel.getUnit();
                    channel.getAccuracy();
                    MeasurementRange[] ranges = channel.getMeasurementRanges();
                    for (int k = 0; k < ranges.length; k++) {
                        MeasurementRange range = ranges[k];
                        range.getSmallestValue();
                        range.getLargestValue();
                        range.getResolution();
                    }
                }
                break;
            }
        }
    }

    /**
     * Integer.MAX_VALUE marks timeMark as unset, the same value scatter uses.
     */
    public static void reset() {
        triggered = false;
        enabled = true;
        Ball.timeMark = Integer.MAX_VALUE;
    }

    /**
     * Creates the listener only on the first call, so later calls keep the existing connection.
     */
    public static void createInstance() {
        if (instance == null) {
            instance = new AccelerometerReader();
        }
    }

    /**
     * Tilt values are left untouched, so tilt keeps acting after forces are cleared.
     */
    public static void clearForces() {
        forceZ = 0;
        forceY = 0;
        forceX = 0;
    }

    /**
     * Returns false with every output zeroed when disabled or when save byte 8 is 1. An unknown id
     * also returns false but changes nothing. A known id sets ±1200 on one or two axes, and the
     * other force fields keep their previous values.
     */
    public static boolean applyDirection(int directionId) {
        if (!enabled || HG.getSaveByte(8) == 1) {
            forceZ = 0;
            forceY = 0;
            forceX = 0;
            accelZ = 0;
            accelY = 0;
            accelX = 0;
            return false;
        }
        switch (directionId) {
            case 22:
                forceX = 1200;
                forceY = 1200;
                break;
            case 5:
            case 21:
                forceY = 1200;
                break;
            case 20:
                forceX = -1200;
                forceY = 1200;
                break;
            case 4:
            case 19:
                forceX = 1200;
                break;
            case 6:
            case 18:
                forceZ = 1200;
                break;
            case 3:
            case 17:
                forceX = -1200;
                break;
            case 16:
                forceX = 1200;
                forceY = -1200;
                break;
            case 2:
            case 15:
                forceY = -1200;
                break;
            case 14:
                forceX = -1200;
                forceY = -1200;
                break;
            default:
                return false;
        }
        if (!triggered) {
            triggered = true;
        }
        Ball.timeMark = HG.time;
        // For example, 1200 with save byte 10 gives 1200, then 600 after halving. Z is halved here
        // rather than quartered.
        forceX *= HG.getSaveByte(11);
        forceY *= HG.getSaveByte(11);
        forceZ *= HG.getSaveByte(11);
        forceX /= 10;
        forceY /= 10;
        forceZ /= 10;
        forceX /= 2;
        forceY /= 2;
        forceZ /= 2;
        return true;
    }
}
