/*
 * Runs each menu action on a new thread, keyed by a numeric task id that comes from key presses
 * and other tasks. Most tasks first set the selection to -1, so the canvas shows its centered
 * placeholder while network, record-store or platform calls run, and then select a result item.
 * Record field 0 holds a state code that tasks 9, 11 and 13 branch on. Fields 2 and 4 hold expiry
 * times, 5 holds the last check time, 6 holds a flag, and 9 to 13 cache server settings. Tasks 20
 * and 22 re-check with the server and rewrite these fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TaskThread extends Thread {
    /**
     * Chooses the branch that run takes; ids with no case, such as 16, make run finish without any
     * effect.
     */
    public int taskId = 0;

    private TaskThread(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Each call creates and starts a fresh thread and returns at once, so two quick calls can run
     * their tasks at the same time.
     */
    public static final void startTask(int id) {
        TaskThread t = new TaskThread(id);
        t.start();
    }

    public void run() {
        switch (taskId) {
            case 1: {
                // Shows the placeholder and then calls JJMIDlet.hasScreens; this task restores no
                // selection itself.
                MenuItem.setSelectedIndex(-1);
                {
                    JJMIDlet.hasScreens();
                }
                break;
            }
            case 2: {
                MenuItem.setSelectedIndex(3);
                break;
            }
            case 3: {
                // The content URL is opened while the placeholder is showing, and item 3 is
                // selected afterwards.
                MenuItem.setSelectedIndex(-1);
                {
                    AppUtils.openUrl(JJMIDlet.contentUrl);
                }
                MenuItem.setSelectedIndex(3);
                break;
            }
            case 4: {
                MenuItem.setSelectedIndex(1);
                break;
            }
            case 5: {
                // Tasks 5, 6 and 7 purchase option 0, 1 or 2, matching the three price rows that
                // task 9 fills into item 3.
                AppUtils.purchaseLicense(0);
                break;
            }
            case 6: {
                AppUtils.purchaseLicense(1);
                break;
            }
            case 7: {
                AppUtils.purchaseLicense(2);
                break;
            }
            case 8: {
                MenuItem.setSelectedIndex(-1);
                {
                    // The invite form is built on first use and reused for later invites.
                    if (JJMIDlet.inviteForm == null) {
                        JJMIDlet.inviteForm = new InputForm();
                    }
                    JJMIDlet.setDisplayable(JJMIDlet.inviteForm);
                }
                break;
            }
            case 9: {
                MenuItem.setSelectedIndex(-1);
                String promoLabel = null;
                {
                    // playStats[0] and playStats[1] are sent as playedTimes and playedDuration.
                    long[] playStats = AppUtils.getPlayStats();
                    Object[] values = null;
                    {
                        String request = JJMIDlet.secondaryUrl + "?job=" + "getStartupContent" + "&width=" + MainCanvas2.screenWidth
                                + "&contentid=" + "207171" + "&channelid=" + "h3g"
                                + "&versionnr=" + "2.2" + "&playedTimes=" + playStats[0]
                                + "&playedDuration=" + playStats[1];
                        // The int array gives the type code of each expected field. As the casts
                        // below read them, these are six Integers, two Strings and an Image, in
                        // that order. A null result takes the stored-value branch.
                        values = HttpClient.fetch(request, new int[]{0, 0, 0, 0, 0, 0, 2, 2, 3});
                    }
                    if (values != null) {
                        // settingSix is not cached, so offline it keeps its earlier value; the
                        // other five settings are written to fields 9 to 13 for the next offline
                        // start.
                        JJMIDlet.settingSix = ((Integer) values[0]).intValue();
                        JJMIDlet.settingOne = ((Integer) values[1]).intValue();
                        JJMIDlet.settingTwo = ((Integer) values[2]).intValue();
                        JJMIDlet.settingThree = ((Integer) values[3]).intValue();
                        JJMIDlet.settingFour = ((Integer) values[4]).intValue();
                        JJMIDlet.settingFive = ((Integer) values[5]).intValue();
                        promoLabel = (String) values[6];
                        JJMIDlet.promoUrl = (String) values[7];
                        JJMIDlet.promoImage = (Image) values[8];
                        RecordStorage.writeLong(9, JJMIDlet.settingOne);
                        RecordStorage.writeLong(10, JJMIDlet.settingTwo);
                        RecordStorage.writeLong(11, JJMIDlet.settingThree);
                        RecordStorage.writeLong(12, JJMIDlet.settingFour);
                        RecordStorage.writeLong(13, JJMIDlet.settingFive);
                    } else {
                        // Fall back to the stored values
                        int savedSettingOne = (int) RecordStorage.readLong(9);
                        int savedSettingTwo = (int) RecordStorage.readLong(10);
                        int savedSettingThree = (int) RecordStorage.readLong(11);
                        int savedSettingFour = (int) RecordStorage.readLong(12);
                        int savedSettingFive = (int) RecordStorage.readLong(13);
                        // A stored -1 keeps the value already in memory. For example, readLong(9)
                        // returning 300 sets settingOne to 300, while -1 leaves settingOne
                        // unchanged.
                        JJMIDlet.settingOne = savedSettingOne != -1 ? savedSettingOne : JJMIDlet.settingOne;
                        JJMIDlet.settingTwo = savedSettingTwo != -1 ? savedSettingTwo : JJMIDlet.settingTwo;
                        JJMIDlet.settingThree = savedSettingThree != -1 ? savedSettingThree : JJMIDlet.settingThree;
                        JJMIDlet.settingFour = savedSettingFour != -1 ? savedSettingFour : JJMIDlet.settingFour;
                        JJMIDlet.settingFive = savedSettingFive != -1 ? savedSettingFive : JJMIDlet.settingFive;
                    }
                    // A zero setting turns its price row into the label "empty" with no
                    // description. Rows 1 and 2 also require settingFour or settingFive to be
                    // nonzero.
                    if (JJMIDlet.settingOne == 0) {
                        MenuItem.items[3].optionList.labels[0] = "empty";
                        MenuItem.items[3].optionList.descriptions[0] = "";
                    } else {
                        MenuItem.items[3].optionList.labels[0] = StringTable.getString(43);
                        MenuItem.items[3].optionList.descriptions[0] = StringTable.getString(14) + " " + AppUtils.formatPrice(JJMIDlet.settingOne);
                    }
                    if (JJMIDlet.settingTwo == 0 || JJMIDlet.settingFour == 0) {
                        MenuItem.items[3].optionList.labels[1] = "empty";
                        MenuItem.items[3].optionList.descriptions[1] = "";
                    } else {
                        // For example, settingFour 1 gives string 44 + " (1 " + string 16 + ")",
                        // and any value above 1 uses string 17 instead.
                        MenuItem.items[3].optionList.labels[1] = StringTable.getString(44) + " (" + JJMIDlet.settingFour
                                + " " + (JJMIDlet.settingFour > 1 ? StringTable.getString(17) : StringTable.getString(16))
                                + ")";
                        MenuItem.items[3].optionList.descriptions[1] = StringTable.getString(14) + " " + AppUtils.formatPrice(JJMIDlet.settingTwo);
                    }
                    if (JJMIDlet.settingThree == 0 || JJMIDlet.settingFive == 0) {
                        MenuItem.items[3].optionList.labels[2] = "empty";
                        MenuItem.items[3].optionList.descriptions[2] = "";
                    } else {
                        MenuItem.items[3].optionList.labels[2] = StringTable.getString(45);
                        MenuItem.items[3].optionList.descriptions[2] = StringTable.getString(14) + " " + AppUtils.formatPrice(JJMIDlet.settingThree);
                    }
                    MenuItem.refreshItem(3);
                    // Row 5 of item 1 gets the server's image and label only when both arrived.
                    // Offline it is always "empty", because promoLabel stays null on that branch.
                    if (JJMIDlet.promoImage == null || promoLabel == null) {
                        MenuItem.items[1].optionList.labels[5] = "empty";
                    } else {
                        // Scales the image to the screen width while keeping its aspect ratio; for
                        // example, 120x60 on a 240-wide screen becomes 240x120.
                        JJMIDlet.promoImage = AppUtils.scaleImage(JJMIDlet.promoImage, MainCanvas2.screenWidth,
                                JJMIDlet.promoImage.getHeight() * MainCanvas2.screenWidth / JJMIDlet.promoImage.getWidth());
                        MenuItem.items[1].optionList.icon = JJMIDlet.promoImage;
                        MenuItem.items[1].optionList.labels[5] = promoLabel;
                    }
                    // Field 6 is read right after AppUtils.isExpired runs; a value of 1 diverts to
                    // item 16 and skips the state handling.
                    AppUtils.isExpired();
                    if (RecordStorage.readLong(6) == 1) {
                        MenuItem.setSelectedIndex(16);
                        return;
                    }
                    int storedState = (int) RecordStorage.readLong(0);
                    switch (storedState) {
                        // On first run, field 0 is -1 and is set to 1. If that write fails, item
                        // 18 is shown and item 1 is never refreshed.
                        case -1: {
                            boolean stateRestored = RecordStorage.writeLong(0, 1L);
                            if (!stateRestored) {
                                MenuItem.setSelectedIndex(18);
                                return;
                            }
                            storedState = 1;
                            break;
                        }
                        // In state 2, once the current time passes field 4, the state drops to 0,
                        // both in the record and for the text chosen below.
                        case 2: {
                            long dailyCounter = RecordStorage.readLong(4);
                            if (System.currentTimeMillis() > dailyCounter) {
                                storedState = 0;
                                RecordStorage.writeLong(0, 0L);
                            }
                            break;
                        }
                        // In state 4, once the current time passes field 4, item 19's text is
                        // built from string 100. Its date and time placeholders are filled from
                        // field 2 as formatted by AppUtils.formatDateTime.
                        case 4: {
                            long expireTime = RecordStorage.readLong(4);
                            if (System.currentTimeMillis() > expireTime) {
                                String[] dateParts = AppUtils.formatDateTime(RecordStorage.readLong(2));
                                String expiredMessage = AppUtils.replaceAll(StringTable.getString(100), "{aboexpireddate}", dateParts[0]);
                                expiredMessage = AppUtils.replaceAll(expiredMessage, "{aboexpiredtime}", dateParts[1]);
                                MenuItem.items[19].textPanel.text = expiredMessage;
                                MenuItem.refreshItem(19);
                                MenuItem.setSelectedIndex(19);
                                return;
                            }
                            break;
                        }
                    }
                    // Item 1's text is chosen from the final state before item 1 is shown.
                    MenuItem.updateItemText(storedState);
                    MenuItem.refreshItem(1);
                    MenuItem.setSelectedIndex(1);
                }
                break;
            }
            case 10: {
                // Rewires several items. Item 3's right soft key now starts task 1. Items 4 to 6
                // return to item 3 through task 12. FIRE on items 8 to 10 starts task 1 when they
                // are not lists.
                MenuItem.items[3].rightText = StringTable.getString(46);
                MenuItem.items[3].mode = 1;
                MenuItem.items[5].mode = 12;
                MenuItem.items[4].mode = 12;
                MenuItem.items[6].mode = 12;
                MenuItem.items[9].iconId = 1;
                MenuItem.items[10].iconId = 1;
                MenuItem.items[8].iconId = 1;
                MenuItem.refreshItem(3);
                MenuItem.refreshItem(9);
                MenuItem.refreshItem(10);
                MenuItem.refreshItem(8);
                MenuItem.setSelectedIndex(3);
                break;
            }
            case 11: {
                MenuItem.setSelectedIndex(-1);
                {
                    int storedState = (int) RecordStorage.readLong(0);
                    // A code not handled below, such as -1 when field 0 is unset, leaves the
                    // placeholder showing.
                    switch (storedState) {
                        case 0: {
                            MenuItem.setSelectedIndex(2);
                            break;
                        }
                        case 1: {
                            MenuItem.setSelectedIndex(-1);
                            {
                                // State 1 is consumed by resetting it to 0. The DelayedStarter
                                // gets settingSix minutes in milliseconds, so 5 gives 300000. The
                                // cast to long comes before the multiplication, which keeps large
                                // values from overflowing int.
                                RecordStorage.writeLong(0, 0L);
                                DelayedStarter ds = new DelayedStarter(((long) JJMIDlet.settingSix) * 1000 * 60, 13);
                                ds.start();
                                JJMIDlet.updateKeys();
                            }
                            break;
                        }
                        case 3: {
                            JJMIDlet.updateKeys();
                            break;
                        }
                        case 2: {
                            AppUtils.isExpired();
                            if (RecordStorage.readLong(6) == 1) {
                                MenuItem.setSelectedIndex(16);
                                break;
                            }
                            // Past expiry, the state falls to 0 and item 2 is shown. Otherwise a
                            // PollThread starts, along with a DelayedStarter for the remaining
                            // milliseconds and id 21; for example, 90000 ms left passes 90000.
                            long demoExpire = RecordStorage.readLong(4);
                            if (System.currentTimeMillis() > demoExpire) {
                                RecordStorage.writeLong(0, 0L);
                                MenuItem.updateItemText(0);
                                MenuItem.refreshItem(1);
                                MenuItem.setSelectedIndex(2);
                            } else {
                                PollThread pt = new PollThread();
                                pt.start();
                                {
                                    DelayedStarter ds = new DelayedStarter(demoExpire - System.currentTimeMillis(), 21);
                                    ds.start();
                                }
                                JJMIDlet.updateKeys();
                            }
                            break;
                        }
                        case 4: {
                            AppUtils.isExpired();
                            if (RecordStorage.readLong(6) == 1) {
                                MenuItem.setSelectedIndex(16);
                                break;
                            }
                            // Same expiry check as state 4 in task 9, but while the state is still
                            // valid only a PollThread starts.
                            long aboExpire = RecordStorage.readLong(4);
                            if (System.currentTimeMillis() > aboExpire) {
                                String[] dateParts = AppUtils.formatDateTime(RecordStorage.readLong(2));
                                String expiredMessage = AppUtils.replaceAll(StringTable.getString(100), "{aboexpireddate}", dateParts[0]);
                                expiredMessage = AppUtils.replaceAll(expiredMessage, "{aboexpiredtime}", dateParts[1]);
                                MenuItem.items[19].textPanel.text = expiredMessage;
                                MenuItem.refreshItem(19);
                                MenuItem.setSelectedIndex(19);
                                return;
                            }
                            PollThread pt = new PollThread();
                            pt.start();
                            JJMIDlet.updateKeys();
                            break;
                        }
                    }
                }
                break;
            }
            case 12: {
                MenuItem.setSelectedIndex(3);
                break;
            }
            case 13: {
                // States 2, 3 and 4 select items 9, 8 and 10; any other state leaves the selection
                // unchanged.
                switch ((int) RecordStorage.readLong(0)) {
                    case 2: {
                        MenuItem.setSelectedIndex(9);
                        break;
                    }
                    case 3: {
                        MenuItem.setSelectedIndex(8);
                        break;
                    }
                    case 4: {
                        MenuItem.setSelectedIndex(10);
                        break;
                    }
                }
                break;
            }
            case 14: {
                MenuItem.setSelectedIndex(-1);
                AppUtils.openUrl(JJMIDlet.contentUrl);
                MenuItem.setSelectedIndex(1);
                break;
            }
            case 15: {
                MenuItem.setSelectedIndex(-1);
                AppUtils.openUrl(JJMIDlet.promoUrl);
                MenuItem.setSelectedIndex(1);
                break;
            }
            case 17: {
                MenuItem.setSelectedIndex(4);
                break;
            }
            case 18: {
                MenuItem.setSelectedIndex(5);
                break;
            }
            case 19: {
                MenuItem.setSelectedIndex(6);
                break;
            }
            case 21: {
                // Returns to fallbackScreen, which tasks 20 and 22 set before they show item 7
                // after a failed request.
                MenuItem.setSelectedIndex(MenuItem.fallbackScreen);
                break;
            }
            case 22: {
                MenuItem.setSelectedIndex(-1);
                {
                    long[] playStats = AppUtils.getPlayStats();
                    Object[] values = null;
                    {
                        String request = JJMIDlet.secondaryUrl + "?job=" + "checkTime" + "&channelid=" + "h3g"
                                + "&versionnr=" + "2.2" + "&playedTimes=" + playStats[0] + "&playedDuration=" + playStats[1];
                        // checkTime asks for a single field of type code 1, which is read below as
                        // a Long server time.
                        values = HttpClient.fetch(request, new int[]{1});
                    }
                    if (values == null) {
                        // On failure item 7 is shown, and fallbackScreen 16 gives task 21 a screen
                        // to return to.
                        MenuItem.fallbackScreen = 16;
                        MenuItem.setSelectedIndex(7);
                    } else {
                        long demoExpireTime = RecordStorage.readLong(2);
                        // For example, field 2 = 1000000, server time 400000 and local time 50000
                        // store 650000 in field 4: the 600000 ms left by the server clock, counted
                        // from the local clock.
                        long serverTime = ((Long) values[0]).longValue();
                        long currentTime = System.currentTimeMillis();
                        // Keep the remaining time relative to the server clock
                        RecordStorage.writeLong(4, currentTime + (demoExpireTime - serverTime));
                        // Field 5 records when this check ran and field 6 is cleared before
                        // hasScreens runs.
                        RecordStorage.writeLong(5, currentTime);
                        RecordStorage.writeLong(6, 0L);
                        {
                            JJMIDlet.hasScreens();
                        }
                    }
                }
                break;
            }
            case 20: {
                MenuItem.setSelectedIndex(-1);
                {
                    long[] playStats = AppUtils.getPlayStats();
                    Object[] values = null;
                    {
                        String request = JJMIDlet.secondaryUrl + "?job=" + "checkAbo" + "&channelid=" + "h3g"
                                + "&versionnr=" + "2.2" + "&playedTimes=" + playStats[0] + "&playedDuration=" + playStats[1];
                        values = HttpClient.fetch(request, new int[]{0});
                    }
                    if (values == null) {
                        // On failure item 7 is shown, and fallbackScreen 19 gives task 21 a screen
                        // to return to.
                        MenuItem.fallbackScreen = 19;
                        MenuItem.setSelectedIndex(7);
                    } else {
                        // A 1 advances both fields 2 and 4 by whole periods of settingFive days
                        // until field 4 is no longer in the past. For example, settingFive 30 when
                        // 40 days overdue adds 60 days.
                        if (((Integer) values[0]).intValue() == 1) {
                            long aboExpire = RecordStorage.readLong(2);
                            long currentCheck = RecordStorage.readLong(4);
                            do {
                                aboExpire += JJMIDlet.settingFive * 86400000L;
                                currentCheck += JJMIDlet.settingFive * 86400000L;
                            } while (currentCheck < System.currentTimeMillis());
                            RecordStorage.writeLong(2, aboExpire);
                            RecordStorage.writeLong(4, currentCheck);
                            RecordStorage.writeLong(5, System.currentTimeMillis());
                            MenuItem.updateItemText(4);
                            MenuItem.refreshItem(1);
                            MenuItem.setSelectedIndex(1);
                        } else {
                            // Any other answer resets the state to 0, updates item 1's text and
                            // shows item 20.
                            RecordStorage.writeLong(0, 0L);
                            MenuItem.updateItemText(0);
                            MenuItem.refreshItem(1);
                            MenuItem.setSelectedIndex(20);
                        }
                    }
                }
                break;
            }
        }
    }
}
