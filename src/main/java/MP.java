import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MP extends MIDlet implements Runnable
{
    public static MP midlet = null;
    public static GameCore main = null;
    
    // настройки
    public static byte sound = 0;
    public static byte replic = 0;
    public static byte aimtype = 0;
    
    // заставка с логотипами уже показана
    public boolean introShown = false;
    
    // The last command runMenu returned: 0 continue, 1 new game, 6 exit. Commands 0 and 1 would
    // start the pool game, which is not part of this code.
    public int command = -1;
    
    protected void startApp()
    {
        // Only the first call starts the menu; later calls resume after a pause.
        if (midlet != this)
        {
            midlet = this;
            main = new GameCore();
            
            Display.getDisplay(this).setCurrent(main);
            
            new Thread(this).start();
        }
    }
    
    protected void pauseApp()
    {
        
    }
    
    protected void destroyApp(boolean unconditional)
    {
        GameCore.soundPlayer.stopAll();
    }
    
    // поток меню: меню строится заново после каждой команды, пока не выбран выход
    public void run()
    {
        do
        {
            new MenuScreen();
            
            command = MenuScreen.runMenu();
            
            MenuScreen.releaseResources();
        }
        while (command != 6);
        
        notifyDestroyed();
    }
}
