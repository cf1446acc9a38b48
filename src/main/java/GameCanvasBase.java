import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameCanvasBase extends GameCanvas
{
    // графика экранного буфера
    public Graphics g = null;
    
    public GameCanvasBase()
    {
        // Key events stay on: GameCore needs keyRepeated and keyReleased.
        super(false);
        
        // Full-screen mode replaces the buffer, so g is taken after it.
        setFullScreenMode(true);
        
        g = getGraphics();
    }
    
    // картинка из jar; null, если ее нет
    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
    // ждем один кадр (50 мс)
    public static void waitFrame()
    {
        try
        {
            Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
            
        }
    }
}
