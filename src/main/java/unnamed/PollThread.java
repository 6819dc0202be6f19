package unnamed;

public class PollThread extends Thread {
	// Run implementation.
	public void run() {
		// Runs for the app's lifetime; any exception is ignored and polling continues.
		while (true) {
			try {
				if (AppUtils.isExpired()) {
						JJMIDlet.hasScreens();
				} // if( isExpired() )

				// Check again in 15 minutes.
				Thread.sleep(900000);

			} catch (Exception ex) {
			} // ignore possible exceptions
		} // while(true)
	} // public void run()
} // class PollThread extends Thread
