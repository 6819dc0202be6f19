/*
 * Resets stored field 0 to 0, calls the MIDlet's pauseApp, shows the game screen, then selects the
 * pending slot.
 */
package unnamed;

class ResumeThread extends Thread {
    private final DelayedStarter pending;

    ResumeThread(DelayedStarter pending) {
        this.pending = pending;
    }

    public void run() {
        RecordStorage.writeLong(0, 0L);
        JJMIDlet.instance2.pauseApp();
        JJMIDlet.setDisplayable(JJMIDlet.gameScreen);
        MenuItem.setSelectedIndex(pending.slot);
    }
}
