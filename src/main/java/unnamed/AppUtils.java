/*
 * Holds static helpers for a menu-driven application: image scaling, text wrapping and measuring,
 * date and price formatting, string splitting and replacement, loading the string table from a
 * bundled resource, and the license-purchase and invite-SMS flows. The two flows report their
 * outcome only by calling MenuItem.setSelectedIndex with a result screen index. License state
 * lives in numbered RecordStorage slots. purchaseLicense writes the license type, start, end and
 * last-seen times, and isExpired and getPlayStats read them back. loadConfig must run before
 * anything that reads StringTable, such as sendInviteSms or formatPrice.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

abstract class AppUtils {
   /**
    * Characters that can end a word in wrapText; a word runs up to and including the earliest of
    * these, so a newline always closes a word.
    */
   private static final char[] breakChars = new char[]{'\n', ' ', ',', '?', '-', ':', ';', '/', '.', '!'};

   /**
    * Nearest-neighbour scaling: each target pixel copies the source pixel at the proportionally
    * scaled coordinate, with integer division rounding down; e.g. origW=100, newW=50 maps x=10 to
    * source column 20.
    */
   public static Image scaleImage(Image img, int newW, int newH) {
      int origW = img.getWidth();
      int origH = img.getHeight();
      int[] origImg = new int[origW * origH];
      img.getRGB(origImg, 0, origW, 0, 0, origW, origH);
      int[] newImg = new int[newW * newH];

      for(int y = 0; y < newH; ++y) {
         int newOff = y * newW;
         // The source row is computed first (y*origH/newH) and only then multiplied by origW, so
         // the offset always lands on the start of a whole row.
         int origOff = y * origH / newH * origW;

         for(int x = 0; x < newW; ++x) {
            newImg[newOff + x] = origImg[origOff + x * origW / newW];
         }
      }

      // The pixel array keeps the source alpha, so transparency survives scaling.
      return Image.createRGBImage(newImg, newW, newH, true);
   }

   /**
    * licenseType 0 buys a license with no duration, while 1 and 2 buy rentals whose length in days
    * comes from settingFour and settingFive. Any other value sends price and duration 0 and writes
    * nothing to storage even if the server reports success.
    */
   public static synchronized void purchaseLicense(int licenseType) {
      // Clears the menu selection before the blocking request; every branch below sets a result
      // screen.
      MenuItem.setSelectedIndex(-1);
      int licensePrice = 0;
      int licenseDuration = 0;
      switch(licenseType) {
         case 0:
            licensePrice = JJMIDlet.settingOne;
            break;
         case 1:
            licensePrice = JJMIDlet.settingTwo;
            licenseDuration = JJMIDlet.settingFour;
            break;
         case 2:
            licensePrice = JJMIDlet.settingThree;
            licenseDuration = JJMIDlet.settingFive;
      }

      // Play counters are sent with the order; missing values arrive as 0.
      long[] playStats = getPlayStats();
      // The response is read as an Integer status in result[0] and a Long in result[1].
      Object[] result = HttpClient.fetch(JJMIDlet.primaryUrl + "?job=" + "orderLicense" + "&contentid=" + "207171" + "&width=" + MainCanvas2.screenWidth + "&licenseid=" + licenseType + "&price=" + (new Integer(licensePrice)).toString() + "&rentduration=" + (new Integer(licenseDuration)).toString() + "&channelid=" + "h3g" + "&versionnr=" + "2.2" + "&playedTimes=" + playStats[0] + "&playedDuration=" + playStats[1], new int[]{0, 1});
      // A null result leads to screen 7 with fallbackScreen 3; status 1 is success; any other
      // status leads to screen 17.
      if (result == null) {
         MenuItem.fallbackScreen = 3;
         MenuItem.setSelectedIndex(7);
      } else if (((Integer)result[0]).intValue() == 1) {
         long now = System.currentTimeMillis();
         long paidPrice = ((Long)result[1]).longValue();
         switch(licenseType) {
            case 0:
               // Slot 0 holds the license type: 3 here, 2 for licenseType 1, 4 for licenseType 2;
               // isExpired only checks types 2 and 4.
               RecordStorage.writeLong(0, 3L);
               MenuItem.updateItemText(3);
               MenuItem.refreshItem(1);
               MenuItem.setSelectedIndex(8);
               break;
            case 1:
               RecordStorage.writeLong(0, 2L);
               RecordStorage.writeLong(3, now);
               // The end time is the start time plus days converted to milliseconds; e.g.
               // settingFour=7 gives 7*24*60*60000 = 604800000 ms.
               RecordStorage.writeLong(4, now + (long)JJMIDlet.settingFour * 24L * 60L * 60000L);
               RecordStorage.writeLong(1, paidPrice);
               // Slot 2 is the returned Long plus the same rental span as slot 4.
               RecordStorage.writeLong(2, paidPrice + (long)JJMIDlet.settingFour * 24L * 60L * 60000L);
               // Slot 5 is the last-seen time that isExpired compares the clock against.
               RecordStorage.writeLong(5, now);
               MenuItem.updateItemText(2);
               MenuItem.refreshItem(1);
               MenuItem.setSelectedIndex(9);
               break;
            case 2:
               RecordStorage.writeLong(0, 4L);
               RecordStorage.writeLong(3, now);
               RecordStorage.writeLong(4, now + (long)JJMIDlet.settingFive * 24L * 60L * 60000L);
               RecordStorage.writeLong(1, paidPrice);
               RecordStorage.writeLong(2, paidPrice + (long)JJMIDlet.settingFive * 24L * 60L * 60000L);
               RecordStorage.writeLong(5, now);
               MenuItem.updateItemText(4);
               MenuItem.refreshItem(1);
               MenuItem.setSelectedIndex(10);
         }
      } else {
         MenuItem.setSelectedIndex(17);
      }

   }

   /**
    * The outcome is shown as a screen index: 14 for an empty number, 15 for an invalid one, 11
    * when sent, 12 for any failure to open, build or send.
    */
   public static synchronized void sendInviteSms() {
      MessageConnection msgConnection = null;
      TextMessage invMsg = null;
      String dstPhoneNumber = JJMIDlet.inviteForm.phoneNumberField.getString();
      if (dstPhoneNumber != null && dstPhoneNumber.length() != 0) {
         if (!isValidPhoneNumber(dstPhoneNumber)) {
            MenuItem.setSelectedIndex(15);
            JJMIDlet.inviteForm.phoneNumberField.setString("");
         } else {
            try {
               // The message text is string 0 of the table with its game-name and portal-URL
               // placeholders filled in.
               String txt = StringTable.getString(0);
               txt = replaceAll(txt, "{gamename}", JJMIDlet.configTitle);
               txt = replaceAll(txt, "{urlportaldreifriend}", JJMIDlet.fallbackUrl);

               try {
                  // Opening failures are swallowed and leave msgConnection null, which the check
                  // below turns into screen 12.
                  msgConnection = (MessageConnection)Connector.open("sms://" + dstPhoneNumber);
               } catch (SecurityException e) {
               } catch (Exception e) {
               }

               if (msgConnection != null) {
                  try {
                     invMsg = (TextMessage)msgConnection.newMessage("text", "sms://" + dstPhoneNumber);
                     invMsg.setPayloadText(txt);
                     msgConnection.send(invMsg);
                     MenuItem.setSelectedIndex(11);
                  } catch (Exception e) {
                     MenuItem.setSelectedIndex(12);
                  }
                  // The connection is closed whether or not sending succeeded.
                  try {
                     msgConnection.close();
                  } catch (Exception e) {
                  }
               } else {
                  MenuItem.setSelectedIndex(12);
               }
            } catch (Exception ex) {
               MenuItem.setSelectedIndex(12);
            }

         }
      } else {
         MenuItem.setSelectedIndex(14);
         JJMIDlet.inviteForm.phoneNumberField.setString("");
      }
   }

   /**
    * Accepts only digits, with an optional leading '+', and at least two characters in total; e.g.
    * "+4" passes, but "+" and "12a" fail.
    */
   public static boolean isValidPhoneNumber(String num) {
      char[] chars = num.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         if ((i != 0 || chars[i] != '+') && !Character.isDigit(chars[i])) {
            return false;
         }
      }

      return chars.length > 1;
   }

   /**
    * Greedy word wrap. Each loop pass cuts off one word and appends it to the pending line (carry)
    * if it fits. Otherwise the pending line is flushed with a newline and the word starts a new
    * one. totalBreaks counts those newlines and sizes the returned array. The joined text is
    * finally split back on '\n', with each line trimmed.
    */
   public static String[] wrapText(String txt, Font font, int consWidth) {
      int line = 0;
      int totalBreaks = 0;
      String carry = "";
      StringBuffer tappedText = new StringBuffer(txt.length() + 100);
      System.gc();

      while(txt.length() > 0) {
         // cut the text after its first break character
         int word = txt.length();

         for(int i = 0; i < breakChars.length; ++i) {
            int indexOfBreakChar = txt.indexOf(breakChars[i]);
            if (indexOfBreakChar < word && indexOfBreakChar != -1) {
               word = indexOfBreakChar;
            }
         }

         String firstWord;
         if (word == txt.length()) {
            firstWord = txt.substring(0, word);
            txt = "";
         } else {
            firstWord = txt.substring(0, word + 1);
            txt = txt.substring(word + 1, txt.length());
         }

         int textWidth = measureTextWidth(firstWord, font);

         // A word with a leading or trailing blank adds one space width to the running line width,
         // but not to textWidth.
         int trimmedBlank = 0;
         if (firstWord.trim().length() != firstWord.length()) {
            trimmedBlank = font.charWidth(' ');
         }

         // Fitting uses a strict less-than. A carry that already holds a newline is never
         // extended, so an explicit break forces a new line.
         if (line + textWidth < consWidth && carry.indexOf('\n') == -1) {
            carry = carry + firstWord;
            line += textWidth + trimmedBlank;
         } else {
            int n = 0;
            // Characters are added until the next one would overflow. Then all but the last
            // fitting character go to the current line, and the rest becomes the new word. This
            // repeats until the rest fits on a line by itself.
            if (textWidth > consWidth) {
               // the word itself is too wide: split it character by character
               while(n < firstWord.length()) {
                  if (line + font.charWidth(firstWord.charAt(n)) < consWidth) {
                     line += font.charWidth(firstWord.charAt(n));
                     ++n;
                     continue;
                  }

                  if (n > 1) {
                     carry = carry + firstWord.substring(0, n - 1);
                     firstWord = firstWord.substring(n - 1, firstWord.length());
                     textWidth = measureTextWidth(firstWord, font);
                  }

                  if (textWidth < consWidth) {
                     if (carry.indexOf('\n') == 0) {
                        ++totalBreaks;
                     }

                     tappedText.append(carry);
                     if (carry.indexOf('\n') == -1 || carry.indexOf('\n') == 0) {
                        tappedText.append('\n');
                     }

                     carry = firstWord;
                     line = textWidth + trimmedBlank;
                     ++totalBreaks;
                     break;
                  }

                  if (carry.indexOf('\n') == 0) {
                     ++totalBreaks;
                  }

                  tappedText.append(carry);
                  if (carry.indexOf("\n") == -1 || carry.indexOf('\n') == 0) {
                     tappedText.append('\n');
                  }

                  carry = "";
                  ++totalBreaks;
                  line = 0;
                  n = 0;
               }
            } else {
               // Flushes the pending line. A newline is added only if neither the carry nor the
               // incoming word already supplies one, and totalBreaks is adjusted so explicit
               // newlines are not counted twice.
               if (carry.length() > 0) {
                  tappedText.append(carry);
                  if (carry.indexOf('\n') == -1 && firstWord.indexOf('\n') != 0) {
                     tappedText.append('\n');
                     carry = carry + '\n';
                  }

                  if (firstWord.indexOf('\n') != 0 || txt.indexOf('\n') == 0 && firstWord.indexOf('\n') == 0 || carry.indexOf('\n') != -1) {
                     if (firstWord.indexOf('\n') != -1 && carry.indexOf('\n') == -1) {
                        --totalBreaks;
                     }

                     ++totalBreaks;
                  }
               }

               carry = firstWord;
               line = textWidth + trimmedBlank;
            }
         }

         // At the end of input the pending line is flushed, since no later word will push it out.
         if (txt.length() == 0 && firstWord.length() > 0) {
            tappedText.append(carry);
         }
      }

      String[] tappedTextArray = new String[totalBreaks + 1];
      String temp = tappedText.toString();
      String tappedTempText = "";
      int tappedIndex = 0;

      int lineIndex;
      // Peels off one line per '\n' until no newline remains or the array is full.
      for(lineIndex = 0; tappedIndex != -1 && totalBreaks + 1 != lineIndex; ++lineIndex) {
         tappedIndex = temp.indexOf("\n");
         if (tappedIndex == -1) {
            tappedTempText = temp.substring(0, temp.length());
         } else {
            tappedTempText = temp.substring(0, tappedIndex);
         }

         tappedTextArray[lineIndex] = tappedTempText.trim();
         if (tappedIndex >= temp.length() || tappedIndex == -1) {
            temp = "";
            break;
         }

         temp = temp.substring(tappedIndex + 1, temp.length());
      }

      if (totalBreaks > 0 && temp.length() > 0) {
         tappedTextArray[lineIndex] = temp;
      }

      return tappedTextArray;
   }

   /**
    * Uses the larger of the font height and its baseline position, so lines never overlap when a
    * font reports a baseline below its height.
    */
   public static final int getFontLineHeight(Font font) {
      int a = font.getHeight();
      int b = font.getBaselinePosition();
      return a > b ? a : b;
   }

   /**
    * Sums per-character widths; null measures 0.
    */
   public static final int measureTextWidth(String txt, Font font) {
      int w = 0;
      if (txt == null) {
         return w;
      } else {
         for(int i = 0; i < txt.length(); ++i) {
            w += font.charWidth(txt.charAt(i));
         }

         return w;
      }
   }

   /**
    * Hands the URL to the platform and then calls destroyApp(false) and hasScreens. Any exception
    * is ignored, and the game screen is shown afterwards in every case.
    */
   public static void openUrl(String portalString) {
      try {
         JJMIDlet.instance2.platformRequest(portalString);
         JJMIDlet.instance2.destroyApp(false);
         JJMIDlet.hasScreens();
      } catch (Exception e) {
      }

      JJMIDlet.setDisplayable(JJMIDlet.gameScreen);
   }

   /**
    * Returns {"DD.MM.YYYY", "H:MM"} in the fixed GMT+2 zone. The day and minutes are zero-padded,
    * and the hour runs 0–23, unpadded.
    */
   public static String[] formatDateTime(long timestamp) {
      String minutes;
      String[] dateTime = new String[2];
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
      cal.setTime(new Date(timestamp));
      dateTime[0] = (new Integer(cal.get(Calendar.DAY_OF_MONTH))).toString();
      if (dateTime[0].length() == 1) {
         dateTime[0] = "0" + dateTime[0];
      }

      dateTime[0] = dateTime[0] + ".";
      switch(cal.get(Calendar.MONTH)) {
         case 0:
            dateTime[0] = dateTime[0] + "01";
            break;
         case 1:
            dateTime[0] = dateTime[0] + "02";
            break;
         case 2:
            dateTime[0] = dateTime[0] + "03";
            break;
         case 3:
            dateTime[0] = dateTime[0] + "04";
            break;
         case 4:
            dateTime[0] = dateTime[0] + "05";
            break;
         case 5:
            dateTime[0] = dateTime[0] + "06";
            break;
         case 6:
            dateTime[0] = dateTime[0] + "07";
            break;
         case 7:
            dateTime[0] = dateTime[0] + "08";
            break;
         case 8:
            dateTime[0] = dateTime[0] + "09";
            break;
         case 9:
            dateTime[0] = dateTime[0] + "10";
            break;
         case 10:
            dateTime[0] = dateTime[0] + "11";
            break;
         case 11:
            dateTime[0] = dateTime[0] + "12";
      }

      dateTime[0] = dateTime[0] + "." + cal.get(Calendar.YEAR);
      if (cal.get(Calendar.AM_PM) == Calendar.AM) {
         dateTime[1] = (new Integer(cal.get(Calendar.HOUR))).toString();
      } else {
         // Afternoon hours add 12 to HOUR (0–11); e.g. 3 PM gives 15.
         dateTime[1] = (new Integer(12 + cal.get(Calendar.HOUR))).toString();
      }

      minutes = (new Integer(cal.get(Calendar.MINUTE))).toString();
      dateTime[1] = dateTime[1] + ":" + (minutes.length() == 1 ? "0" : "") + minutes;
      return dateTime;
   }

   // true when a rental license sees a clock earlier than the last recorded time
   public static final boolean isExpired() {
      // Types 2 and 4 are the rentals written by purchaseLicense.
      int type = (int)RecordStorage.readLong(0);
      if (type != 2 && type != 4) {
         return false;
      } else if (System.currentTimeMillis() < RecordStorage.readLong(5)) {
         // Slot 6 is set to 1 as a lasting flag once a backwards clock is detected.
         RecordStorage.writeLong(6, 1L);
         return true;
      } else {
         // Each normal check moves the last-seen time forward, so later checks compare against the
         // newest time observed.
         RecordStorage.writeLong(5, System.currentTimeMillis());
         return false;
      }
   }

   /**
    * Treats the value as hundredths and inserts string 18 as the separator before the last two
    * digits; e.g. 5 gives "0" + separator + "05", and 123 gives "1" + separator + "23".
    */
   public static final String formatPrice(int price) {
      String result = (new Integer(price)).toString();
      int len = result.length();
      switch(len) {
         case 0:
            return "";
         case 1:
            return "0" + StringTable.getString(18) + "0" + result;
         case 2:
            return "0" + StringTable.getString(18) + result;
         default:
            return result.substring(0, len - 2) + StringTable.getString(18) + result.substring(len - 2);
      }
   }

   /**
    * Splits on every occurrence of the delimiter, keeping empty pieces; e.g. "a,,b" with "," gives
    * {"a", "", "b"}, and text without the delimiter gives a one-element array.
    */
   public static final String[] splitString(String s, String delim) {
      Vector parts = new Vector();
      String[] ret = null;

      int index;
      while((index = s.indexOf(delim)) != -1) {
         parts.addElement(s.substring(0, index));
         s = s.substring(index + delim.length());
      }

      parts.addElement(s);
      ret = new String[parts.size()];

      for(int i = 0; i < parts.size(); ++i) {
         ret[i] = parts.elementAt(i).toString();
      }

      return ret;
   }

   /**
    * Slots 7 and 8 hold the play count and total play duration; a stored -1 means none yet and
    * becomes 0.
    */
   public static final long[] getPlayStats() {
      long playedTimes = RecordStorage.readLong(7);
      long playedDuration = RecordStorage.readLong(8);
      if (playedTimes == -1L) {
         playedTimes = 0L;
      }

      if (playedDuration == -1L) {
         playedDuration = 0L;
      }

      return new long[]{playedTimes, playedDuration};
   }

   /**
    * The resource starts with a two-byte big-endian string count and one two-byte length per
    * string, followed by the string bytes in order. Each string gets its length prepended so that
    * readUTF can decode it as modified UTF-8. A string that fails to decode becomes the text
    * "null", and literal backslash-n sequences become real newlines.
    */
   public static final void loadConfig() {
      InputStream rs = JJMIDlet.instance2.getClass().getResourceAsStream("/jj_cfg.cfg");
      byte[] tempTable = readAllBytes(rs);
      ByteArrayInputStream bais = new ByteArrayInputStream(tempTable);
      StringTable.table = new String[bais.read() * 256 + bais.read()];
      int[] ulens = new int[StringTable.table.length];

      for(int i = 0; i < ulens.length; ++i) {
         ulens[i] = bais.read() * 256 + bais.read();
      }

      for(int i = 0; i < StringTable.table.length; ++i) {
         byte[] ba = new byte[ulens[i] + 2];
         ba[0] = (byte)(ulens[i] >>> 8);
         ba[1] = (byte)ulens[i];
         bais.read(ba, 2, ulens[i]);

         try {
            StringTable.table[i] = (new DataInputStream(new ByteArrayInputStream(ba))).readUTF();
         } catch (Exception e) {
            StringTable.table[i] = "null";
         }

         StringTable.table[i] = replaceAll(StringTable.table[i], "\\n", "\n");
      }

   }

   /**
    * Reads one byte at a time until end of stream. On any exception it closes both streams, prints
    * the trace and returns null.
    */
   public static byte[] readAllBytes(InputStream is) {
      int b = 0;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      try {
         while((b = is.read()) != -1) {
            bos.write(b);
         }

         is.close();
         bos.close();
         return bos.toByteArray();
      } catch (Exception e) {
         try {
            is.close();
            bos.close();
         } catch (Exception e1) {
         }

         e.printStackTrace();
         return null;
      }
   }

   /**
    * Splits on the search text and rejoins with the replacement; text without a match is returned
    * unchanged.
    */
   public static final String replaceAll(String s, String from, String to) {
      String[] parts = splitString(s, from);
      if (parts.length <= 1) {
         return s;
      } else {
         s = parts[0];

         for(int i = 1; i < parts.length; ++i) {
            s = s + to + parts[i];
         }

         return s;
      }
   }

   /**
    * Creates and starts a new PauseWatcher on every call.
    */
   public static final void startBackgroundTask() {
      (new PauseWatcher()).start();
   }

   /**
    * Linear scan; an empty array gives false.
    */
   public static final boolean contains(int[] array, int value) {
      for(int i = 0; i < array.length; ++i) {
         if (array[i] == value) {
            return true;
         }
      }

      return false;
   }
}
