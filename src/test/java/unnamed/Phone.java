/*
 * Builds a MicroEmulator device and emulator inside the test's JVM with no display, so MIDP code
 * can draw, load resources, read app properties and use record stores. start checks each of the
 * two global registrations on its own and creates only what is absent, so every test class may
 * call it again. URL requests are recorded in requests and answered false, and a destroy notice
 * only sets destroyed, so tests can observe both. Record stores live in memory, and clearStorage
 * empties them between tests.
 */
package unnamed;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator's phone set up in the test's JVM, with no display: the JAD's properties, RMS in memory. */
public class Phone {

	/**
	 * Answers getAppProperty. The JAD values are put in when the emulator is first created.
	 */
	public static final Map<String, String> properties = new HashMap<String, String>();
	/** The URLs the program asked the phone to open with platformRequest. */
	public static final java.util.Vector<String> requests = new java.util.Vector<String>();
	public static boolean destroyed;
	private static MemoryRecordStoreManager rms;

	/**
	 * Synchronized so that calls from two threads cannot build two devices or two emulators.
	 */
	public static synchronized void start() {
		// The device and the emulator are registered globally, so each is built only when absent.
		// Later calls reuse them and the same rms.
		if (DeviceFactory.getDevice() == null) {
			EmulatorContext ctx = new EmulatorContext() {
				private final DisplayComponent dc = new NoUiDisplayComponent();
				private final InputMethod im = new J2SEInputMethod();
				private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
				private final FontManager fm = new J2SEFontManager();
				public DisplayComponent getDisplayComponent() { return dc; }
				public InputMethod getDeviceInputMethod() { return im; }
				public DeviceDisplay getDeviceDisplay() { return dd; }
				public FontManager getDeviceFontManager() { return fm; }
				public InputStream getResourceAsStream(String n) { return Phone.class.getResourceAsStream(n); }
				// Both the context and the emulator record platformRequest, so a request through
				// either one lands in requests. Each returns false.
				public boolean platformRequest(String url) { requests.add(url); return false; }
			};
			J2SEDevice device = new J2SEDevice();
			DeviceFactory.setDevice(device);
			device.init(ctx);
		}
		if (MIDletBridge.getMicroEmulator() == null) {
			properties.put("MIDlet-Name", "Dice Games");
			properties.put("MIDlet-Version", "2.2.0");
			properties.put("MIDlet-Icon", "/icon.png");
			properties.put("JarJacket-SecureFlag", "true");
			rms = new MemoryRecordStoreManager();
			MicroEmulator emu = new MicroEmulator() {
				public RecordStoreManager getRecordStoreManager() { return rms; }
				public Launcher getLauncher() { return null; }
				public String getAppProperty(String k) { return properties.get(k); }
				public InputStream getResourceAsStream(String n) { return Phone.class.getResourceAsStream(n); }
				// A destroy notice only sets the flag, and destroying the context does nothing.
				public void notifyDestroyed(MIDletContext c) { destroyed = true; }
				public void destroyMIDletContext(MIDletContext c) {}
				// Returns 1 for every permission asked.
				public int checkPermission(String p) { return 1; }
				public boolean platformRequest(String url) { requests.add(url); return false; }
			};
			MIDletBridge.setMicroEmulator(emu);
			rms.init(emu);
		}
	}

	/** Empties the phone's record stores. */
	public static void clearStorage() throws Exception {
		// Calls start first so that rms exists even if nothing has set up the phone yet.
		start();
		rms.deleteStores();
	}

	/** Waits up to five seconds for the condition. */
	public static boolean waitFor(Condition c) throws InterruptedException {
		// Checks 100 times, 50 ms apart, then once more at the end, which comes to about five
		// seconds.
		for (int i = 0; i < 100; i++) {
			if (c.holds()) return true;
			Thread.sleep(50);
		}
		return c.holds();
	}

	public interface Condition {
		boolean holds();
	}
}
