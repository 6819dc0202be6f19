/*
 * Background task that registers itself in JJMIDlet.threads and, in mode 0, loads key tables,
 * fonts, resources, texts, sounds, network and menu info. It then runs HG.handleMenuAction for its
 * mode and argument, keeping that value as result unless it is -1. Afterward it marks the game
 * ready, finishes init, loads menu scripts, sets progress to 100, pauses 200 and requests garbage
 * collection. Any Throwable sets result to -1.
 */
package unnamed;

import game2.HG;

public final class InitThread extends Thread {
    public int mode;
    public int argument;
    public int result;
    public int progress = 0;

    public InitThread(int mode, int argument, int result) {
        this.mode = mode;
        this.argument = argument;
        this.result = result;
    }

    public final void run() {
        JJMIDlet.threads.addElement(this);
        try {
            switch (mode) {
                case 0:
                    HG.initKeyTables();
                    GameUtil.loadFonts();
                    GameUtil.loadResource("/gt");
                    GameUtil.loadResource("/c");
                    GameUtil.loadResource("/f");
                    // textsLoaded is set before loadOverlayTexts runs.
                    HG.textsLoaded = true;
                    HG.loadOverlayTexts();
                    GameUtil.initSounds();
                    GameUtil.initNetwork();
                    MenuScreen.loadInfo();
                    break;
            }
            int next = HG.handleMenuAction(mode, argument);
            if (next != -1) {
                result = next;
            }
            GameUtil.setReady(true);
            GameUtil.finishInit();
            MenuScreen.loadScripts();
            progress = 100;
            HG.sleep(200L);
            System.gc();
        } catch (Throwable t) {
            result = -1;
            t.printStackTrace();
        }
    }
}
