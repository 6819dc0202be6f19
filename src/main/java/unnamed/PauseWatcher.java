package unnamed;

/**
 * Waits while the wrapped game is running and the midlet is not destroyed.
 */
class PauseWatcher extends Thread {

	/**
	 * Sleeps in one second steps until the game stops or the midlet is destroyed.
	 */
	public void run() {
		while (!JJMIDlet.destroyed) {
			// Returns as soon as gameRunning turns false, noticed within about one second.
			if (JJMIDlet.gameRunning) {
				try {
					sleep(1000L);
				} catch (InterruptedException e) {
				}
			} else
				break;
		}
	}
}
