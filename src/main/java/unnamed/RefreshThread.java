/*
 * Sends the invite SMS through AppUtils.sendInviteSms on a separate thread.
 */
package unnamed;

class RefreshThread extends Thread {
    private final InputForm screen;

    RefreshThread(InputForm screen) {
        this.screen = screen;
    }

    public final void run() {
        AppUtils.sendInviteSms();
    }
}
