package unnamed;

import game2.HG;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Each slot uses 11 ints in slotData. Index 0 is the state (0 playing, 1 released, 3 waiting to
 * resume). Index 1 holds flags (-1 means no player, bit 2 keeps the player on release, bit 0x10
 * marks the effect slot). Index 2 is the media type, index 7 the save-byte index for volume (or
 * -1), and index 9 the load mode.
 */
public class SoundPlayer implements PlayerListener
{
    public static int[] slotData = null;  // Array embedding slot properties (11 values per slot)
    public static Player[] players = null; // Array of Players for each slot

    // Constructor: initializes slotData and players arrays
    public SoundPlayer() 
    {
        slotData = GameUtil.soundData;  // Get sound properties from GameUtil
        // Slot count is length / 11, so a trailing partial record is ignored.
        players = new Player[slotData.length / 11];  // Create Player array with slot count
    }

    // Releases a Player in the specified slot
    public final void releaseSlot(int slot) 
    {        
        try  {
            int dataOffset = slot * 11;  // Calculate offset in slotData
            
            Player p = players[slot];  // Get Player
            
            // Marked as released before stopping, even if a later step throws.
            slotData[dataOffset] = 1;  // Mark as released
            
            if (p != null && p.getState() != Player.CLOSED)   // If Player exists and is not closed
            {
                if (p.getState() == Player.STARTED)  // If Player is playing
                    p.stop();  // Stop playback
                
                // Players with flag bit 2 are only stopped; they keep their resources and their
                // slot reference.
                if ((slotData[dataOffset + 1] & 2) == 0) // If Player is not persistent
                {
                    try
                    {
                        p.removePlayerListener(this);  // Remove listener
                        // States are checked again after each step, because deallocate leaves a
                        // player REALIZED, which the next check then closes.
                        if (p.getState() == Player.PREFETCHED)  // If Player is prefetched
                            p.deallocate(); // Release resources
                        if (p.getState() == Player.REALIZED ||  // If Player is realized or unrealized
                                p.getState() == Player.UNREALIZED)
                            p.close();  // Close Player
                        
                        // The reference is dropped only if every release step succeeded.
                        players[slot] = null;  // Remove reference
                    } catch (Throwable e)  {
                        // Ignore errors during release
                    }
                }
            }
        } catch (Throwable e)  {
            // Ignore errors during method call
        }
    }

    // Creates and prepares a Player in the specified slot
    public final void prepareSlot(int index) 
    {
        try
        {
            int dataOffset = index * 11;  // Calculate offset in slotData
            
            int groupAndFlag = slotData[dataOffset + 1];  // Get group and flags
            
            Player p = players[index];  // Get Player
            
            // An existing player is never recreated, and flags of -1 never get a player.
            if (p == null && groupAndFlag != -1)  // If Player does not exist and valid
            {
                String mediaType = null;
                // Determine media type based on the slot's type value
                switch (slotData[dataOffset + 2])
                {
                    case 2: mediaType = "audio/amr";break;
                    case 1:
                    	mediaType = "audio/midi"; break;
                	case 4:
                		mediaType = "audio/mmf"; break;
                	case 7:
                		mediaType = "audio/mpeg"; break;
                	case 6: mediaType = "audio/wav"; break;
                	case 8:
                		mediaType = "audio/amr-wb"; break;
                	default: break;
                }
                p = Manager.createPlayer(GameUtil.openSound(index), mediaType);  // Create Player
                
                // Each setup step is guarded on its own, so one failing step still stores the
                // player.
                try {
                p.realize();  // Realize Player
                } catch (Throwable e)  {}
                try {
                p.prefetch();  // Prefetch data
                } catch (Throwable e)  {}
                try {
                p.setLoopCount(1);  // Set one loop   
                } catch (Throwable e)  {}
                
                players[index] = p;  // Store Player
                p.addPlayerListener(this);  // Add listener for events
            }
        } catch (Throwable e)  {
            // Ignore errors
        }
    }

    // Starts sound playback in the specified slot
    public final void startSlot(int index) 
    {
        try
        {
           Player slotPlayer = players[index];

           if (slotPlayer == null)
        	   return;

           int state = slotPlayer.getState();

           try {
           if (state != Player.PREFETCHED && state != Player.CLOSED && state != Player.STARTED)
        	   prepareSlot(index);
           } catch (Throwable e) {}

           try {
           // Rewinds so every start plays from the beginning.
           slotPlayer.setMediaTime(0L);
           } catch (Throwable e) {}

           try {
           int volumeByte = slotData[index * 11 + 7];

           if (volumeByte != -1 && (players[index].getState() != Player.CLOSED && players[index].getState() != Player.UNREALIZED))
           ((VolumeControl)slotPlayer.getControl("VolumeControl")).setLevel(HG.getSaveByte(volumeByte));

           } catch (Throwable e) {}

           slotPlayer.start();
           // State 0 is set only if start returned without throwing.
           slotData[index * 11] = 0;
        }
        catch (Throwable exception)
        {}
    }

    // Stops playing sounds and marks them for resuming
    public static void markAllReady() 
    {
        for (int i = 0; i < GameUtil.soundCount; ++i)
            if (slotData[i * 11] == 0)
            {    
                GameUtil.stopSound(i);
                // State 3 is written after stopSound, so it replaces whatever state stopping
                // leaves, and playReady can find the slot.
                slotData[i * 11] = 3;      
            }   
    }

    // Plays all marked sounds
    public static void playReady()
    {
        for (int i = 0; i < GameUtil.soundCount; ++i)
            if (slotData[i * 11] == 3)
                GameUtil.playSound(i);
   }

    // Handles media events (e.g., end of playback)
    public void playerUpdate(Player p, String evtName, Object eventData) 
    {
        try {                    
            int index = -1;  // Slot index
            // Events from players not in any slot are ignored.
            for (int i = 0; i < GameUtil.soundCount; ++i)  // Find slot by Player
                if (players[i] == p)
                {
                    index = i;
                    break;
                }
            
            if (index != -1 && evtName.equals(PlayerListener.END_OF_MEDIA))  // If end of playback
                GameUtil.onSoundEnded(index);  // Notify GameUtil
        } catch (Throwable e)  {
        }
    }

    // Plays an effect based on event
    public static void playEffect(int effectCode, int defaultIndex)
    {
        // Code 4 with an effect slot already playing only reapplies that slot's volume;
        // defaultIndex is not started.
        if (effectCode == 4)  // If effect code is 4
        {  
            int effectIndex = -1; // Slot for effect
                        
            for (int i = 0; i < players.length; i++)  // Find playing slot with effect flag
            {
                if (slotData[i * 11] == 0 && (slotData[i * 11 + 1] & 0x10) != 0)
                {
                    effectIndex = i;
                    break;
                }
            }
            
            if (effectIndex != -1)  // If suitable slot found
            {
                int volumeByte = slotData[effectIndex * 11 + 7];
                
                if (volumeByte != -1 && (players[effectIndex].getState() != Player.CLOSED && players[effectIndex].getState() != Player.UNREALIZED))
                    ((VolumeControl)players[effectIndex].getControl("VolumeControl")).setLevel(HG.getSaveByte(volumeByte));  // Set volume
                return;
            }
            else
                GameUtil.playSound(defaultIndex);  // Play sound if no such slot
        }
        else
            GameUtil.playSound(defaultIndex);  // Play default sound
    }

    // Closes or prepares each slot's player and reports loading progress
    public final void refreshSlots()
    {
        for (int i = 0;i < players.length;i++)
        {
            int flags = slotData[i * 11 + 9];
            
            // Load mode 0 closes and drops the player; mode 1 creates it only if missing; other
            // modes leave the slot as is.
            if (flags == 0)  // Flag 0: release the player
            {
                if (players[i] != null)  // If Player exists
                    players[i].close(); // Close Player
                players[i] = null; // Remove reference    
            }    
                
            else if (flags == 1 && players[i] == null)  // Flag 1: prepare a missing player
                prepareSlot(i);  // Prepare Player
            // Progress runs from 66 toward 100. With 10 slots: 66, 69, ... 96.
            HG.setLoadProgress(66 + (i * 34) / players.length);  // Update loading progress
        }
    }

    // Updates volume of the playing effect slot, or stops all sounds
    public static void updateVolume() 
    {
        // Save byte 4 equal to 0 means sound is off, so everything is stopped.
        if (HG.getSaveByte(4) > 0)  // If sound enabled
        {
            int effectIndex = -1;  // Slot for effect
            
            for (int i = 0; i < players.length; i++)  // Find playing slot with effect flag
            {
                if (slotData[i * 11] == 0 && (slotData[i * 11 + 1] & 0x10) != 0)
                {
                    effectIndex = i;
                    break;
                }
            }
            
            if (effectIndex != -1)  // If suitable slot found
            {
                int volumeByte = slotData[effectIndex * 11 + 7];
                
                if (volumeByte != -1 && (players[effectIndex].getState() != Player.CLOSED && players[effectIndex].getState() != Player.UNREALIZED))
                    ((VolumeControl)players[effectIndex].getControl("VolumeControl")).setLevel(HG.getSaveByte(volumeByte));  // Set volume
            }
        }
        else
            GameUtil.stopAllSounds();  // Stop all sounds
    }
}
