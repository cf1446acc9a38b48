import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    // подготовленные звуки; play кладет мелодию в звук 0
    public Player[] sounds = new Player[1];
    
    // останавливает все и готовит MIDI-ресурс как звук 0
    public void play(String name)
    {
        stopAll();
        
        try
        {
            sounds[0] = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            sounds[0].realize();
            sounds[0].prefetch();
        }
        catch (Exception e)
        {
            // без звука
            sounds[0] = null;
        }
    }
    
    // on = 1: the sound starts from its beginning with that loop count; on = 0: it stops.
    public void playSound(int sound, int loops, byte on)
    {
        Player p = sounds[sound];
        
        if (p == null)return;
        
        try
        {
            p.stop();
            
            if (on == 1)
            {
                p.setMediaTime(0);
                p.setLoopCount(loops);
                p.start();
            }
        }
        catch (Exception e)
        {
            
        }
    }
    
    public void stop()
    {
        playSound(0, 1, (byte)0);
    }
    
    // остановить и освободить все звуки
    public void stopAll()
    {
        for (int i = 0; i < sounds.length; i++)
        {
            if (sounds[i] != null)
            {
                try
                {
                    sounds[i].stop();
                    sounds[i].close();
                }
                catch (Exception e)
                {
                    
                }
                
                sounds[i] = null;
            }
        }
    }
}
