package unnamed;

/**
 * Waits for a delay, then starts a resume thread.
 */
public class DelayedStarter extends Thread {

	/**
	 * The delay in milliseconds.
	 */
	private long delayMillis = 0L;

	/**
	 * The slot handed to the resume thread.
	 */
	public int slot = 0;

	/**
	 * Constructor.
	 */
	public DelayedStarter(long delay, int current) {
		delayMillis = delay;
		slot = current;
	}

	/**
	 * Waits for the specified delay before starting the resume thread.
	 */
	public void run() {
		try {
			// An interrupt or other exception ends the wait early; the resume thread is still
			// started.
			sleep(delayMillis);
		} catch (Exception e) {
		}
		new ResumeThread(this).start();
	}
}
