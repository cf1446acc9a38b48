import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCore extends GameCanvasBase
{
    public static int titleHeight = 20;
    public static int lineSpacing = 12;
    
    // Bitmap fonts: glyphs in alphabet order, each as wide as its widths entry; plain glyphs in
    // the top half of the picture, highlighted glyphs in the bottom half.
    private static final String TITLE_ALPHABET = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    private static final String SHORT_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^";
    
    public static Image pu_TextTitle = null;
    public static int[] pu_TextTitleWidths = {8, 8, 8, 7, 9, 7, 11, 8, 8, 8, 8, 8, 10, 8, 8, 8, 8, 8, 8, 8, 10, 8, 9, 8, 11, 12, 9, 10, 8, 8, 11, 8};
    
    public static Image pu_TextShort = null;
    public static int[] pu_TextShortWidths = {5, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5, 5, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5,
        5, 3, 5, 5, 5, 5, 5, 5, 5, 5,
        1, 2, 5, 1, 3, 3, 3, 5, 1, 2, 7, 5, 4,
        5, 5, 5, 5, 6, 5, 7, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 5, 5, 7, 5, 6, 5, 7, 8, 6, 7, 5, 5, 7, 5,
        5};
    
    // промежуток между буквами и ширина пробела (символа вне алфавита)
    private static final int LETTER_SPACING = 3;
    private static final int SPACE_WIDTH = 4;
    
    // состояние, которое игра передает меню
    public static boolean creditsPending = false;
    public static int newScoreSlot = -1;
    public static String playerName = "";
    public static SoundPlayer soundPlayer = new SoundPlayer();
    
    // true from hideNotify until showNotify: the menu stops its music and waits to restart it
    public boolean musicRequested = false;
    
    // a keyRepeated / a keyReleased came before the last getKeyStates
    public boolean keyHeld = false;
    public boolean keyReleased = false;
    
    // Key bits in getKeyStates' layout, kept from the key events. MicroEmulator's own key states
    // report a released key once more after the poll that saw it, which would move a menu twice.
    private int keysDown = 0;
    private int keysLatched = 0;
    private int keysIgnored = 0;
    private boolean repeatSeen = false;
    private boolean releaseSeen = false;
    
    private Random random = new Random();
    
    public GameCore()
    {
        pu_TextTitle = loadImage("/font_title.png");
        pu_TextShort = loadImage("/font_short.png");
        
        // the game draws 176x204; the rest of the screen stays black
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
    
    // состояние новой игры; настройки, сохранение и имя игрока остаются
    public static void resetState()
    {
        creditsPending = false;
        newScoreSlot = -1;
    }
    
    public int randomInt(int n)
    {
        return random.nextInt(n);
    }
    
    // ширина текста; font не нужен, ширины берутся из таблицы
    public static int getTextWidth(String text, Image font, String alphabet, int[] widths, int spacing)
    {
        int width = 0;
        
        for (int i = 0; i < text.length(); i++)
        {
            int k = alphabet.indexOf(text.charAt(i));
            
            width += ((k < 0) ? SPACE_WIDTH : widths[k]) + ((i > 0) ? spacing : 0);
        }
        
        return width;
    }
    
    // font 1 - заголовки, 0 - короткий; x - центр (centred) или левый край, y - верх.
    // Each glyph sets its own clip; callers set theirs again before drawing pictures.
    public void drawText(String text, int x, int y, int font, Graphics gr, boolean selected, boolean centred)
    {
        Image image = (font == 1) ? pu_TextTitle : pu_TextShort;
        String alphabet = (font == 1) ? TITLE_ALPHABET : SHORT_ALPHABET;
        int[] widths = (font == 1) ? pu_TextTitleWidths : pu_TextShortWidths;
        int h = image.getHeight() / 2;
        
        if (centred)x -= getTextWidth(text, image, alphabet, widths, LETTER_SPACING) / 2;
        
        for (int i = 0; i < text.length(); i++)
        {
            int k = alphabet.indexOf(text.charAt(i));
            
            if (k < 0)
            {
                x += SPACE_WIDTH + LETTER_SPACING;
                continue;
            }
            
            int glyphX = 0;
            
            for (int j = 0; j < k; j++)glyphX += widths[j];
            
            gr.setClip(x, y, widths[k], h);
            gr.drawImage(image, x - glyphX, selected ? y - h : y, 0);
            
            x += widths[k] + LETTER_SPACING;
        }
    }
    
    private static int shortTextWidth(String text)
    {
        return getTextWidth(text, pu_TextShort, SHORT_ALPHABET, pu_TextShortWidths, LETTER_SPACING);
    }
    
    // '~' ends a line; a line wider than width in the short font breaks at a space
    public String[] wrapText(String text, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        
        while (start < text.length())
        {
            int end = text.indexOf('~', start);
            
            if (end < 0)end = text.length();
            
            String line = text.substring(start, end);
            
            while (shortTextWidth(line) > width)
            {
                // the last space that leaves a head narrow enough
                int cut = line.lastIndexOf(' ');
                
                while (cut > 0 && shortTextWidth(line.substring(0, cut)) > width)
                    cut = line.lastIndexOf(' ', cut - 1);
                
                // a single word wider than the line stays whole
                if (cut <= 0)break;
                
                lines.addElement(line.substring(0, cut));
                line = line.substring(cut + 1);
            }
            
            lines.addElement(line);
            start = end + 1;
        }
        
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        
        return result;
    }
    
    // надпись софт-клавиши в левом или правом нижнем углу
    public void drawSoftKey(Graphics gr, String text, boolean left, int bottom)
    {
        int x = left ? 2 : 174 - shortTextWidth(text);
        
        drawText(text, x, bottom - pu_TextShort.getHeight() / 2 - 2, 0, gr, false, false);
    }
    
    public void drawLoadingScreen(Image bg, String text)
    {
        g.setClip(0, 0, 176, 204);
        g.drawImage(bg, 0, 0, 0);
        
        drawText(text, 88, (204 - pu_TextTitle.getHeight() / 2) / 2, 1, g, false, true);
        
        flushGraphics();
    }
    
    // вопрос да/нет: левая софт-клавиша или центр - да, правая софт-клавиша - нет
    public static boolean confirm(String question, Image bg)
    {
        GameCore core = MP.main;
        String[] lines = core.wrapText(question, 160);
        int y0 = (204 - lines.length * lineSpacing) / 2;
        int keyStates;
        
        core.setKeyCapture(false);
        
        do
        {
            core.g.setClip(0, 0, 176, 204);
            core.g.drawImage(bg, 0, 0, 0);
            
            for (int i = 0; i < lines.length; i++)
            {
                core.drawText(lines[i], 88, y0 + i * lineSpacing, 0, core.g, false, true);
            }
            
            core.drawSoftKey(core.g, "ДА", true, 204);
            core.drawSoftKey(core.g, "НЕТ", false, 204);
            
            core.flushGraphics();
            
            waitFrame();
            
            keyStates = core.getKeyStates();
        }
        while ((keyStates & 0x6100) == 0);
        
        core.setKeyCapture(false);
        
        return (keyStates & 0x2100) != 0;
    }
    
    // the key bit of a key code: soft keys 0x2000 (left) and 0x4000 (right), else the game action
    private int keyBit(int keyCode)
    {
        if (keyCode == -6)return 0x2000;
        if (keyCode == -7)return 0x4000;
        
        int action = getGameAction(keyCode);
        
        return (action == 0) ? 0 : (1 << action);
    }
    
    protected synchronized void keyPressed(int keyCode)
    {
        int bit = keyBit(keyCode);
        
        keysDown |= bit;
        keysLatched |= bit;
    }
    
    protected synchronized void keyRepeated(int keyCode)
    {
        repeatSeen = true;
    }
    
    protected synchronized void keyReleased(int keyCode)
    {
        int bit = keyBit(keyCode);
        
        keysDown &= ~bit;
        keysIgnored &= ~bit;
        releaseSeen = true;
    }
    
    // keys down now or pressed since the last call, less those held over a setKeyCapture(false)
    public synchronized int getKeyStates()
    {
        int states = (keysDown | keysLatched) & ~keysIgnored;
        
        keysLatched = 0;
        
        keyHeld = repeatSeen;
        keyReleased = releaseSeen;
        repeatSeen = false;
        releaseSeen = false;
        
        return states;
    }
    
    // false: keys down now are not reported until released and pressed again, and presses
    // latched before are dropped
    public synchronized void setKeyCapture(boolean capture)
    {
        keysLatched = 0;
        keysIgnored = capture ? 0 : keysDown;
    }
    
    protected void hideNotify()
    {
        musicRequested = true;
    }
    
    protected void showNotify()
    {
        musicRequested = false;
    }
}
