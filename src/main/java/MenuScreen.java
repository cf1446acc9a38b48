/*
 * Runs the game's front-end screens on a fixed 176x204 canvas: the main menu, options, high-score
 * table, scrolling text pages, name entry, the logo splash and the end credits. The constructor
 * loads images, builds the high-score table and fills static fields that every screen method then
 * reads through the shared core and g. runMenu is the entry point and dispatches to the other
 * screens. It returns a command value to its caller: 0 or 1 to start or continue play, 6 to quit.
 * Each screen is a blocking loop that polls key states every pass and draws only when the
 * FrameTicker reports a frame is due. The high-score table is kept in three parallel six-slot
 * arrays in rank order, persisted as one record in a RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static, so creating an instance only fills shared state. runMenu and the screens
 * it calls need that constructor to have run first. After releaseResources, a new instance must be
 * made before runMenu is called again.
 */
public final class MenuScreen
{
    /**
     * Both are taken from MP.main in the constructor, and every draw call and key read in this
     * class goes through them.
     */
    public static GameCore core = null;
    public static Graphics g = null;
    
    public static Image bgImg = null;
    public static Image ball = null;
    public static Image arrow = null;
    public static Image gameLogo;
    
    /**
     * Half the arrow image height; the arrow strip holds the up arrow in its top half and the down
     * arrow in its bottom half.
     */
    public static int arrowHH = 0;
    
    /**
     * Bounds of the scroll track in Message: arrowsY0 is the top arrow, arrowsY1 the bottom arrow,
     * and arrowsH the travel of the position ball between them.
     */
    public static int arrowsY0 = 0;
    public static int arrowsY1 = 0;
    public static int arrowsH = 0;
    
    /**
     * 0 when saved progress exists and 1 otherwise. It picks both the first label taken from
     * MenuStrings.LC_MENU and the row of MenuTables.MENU used for commands.
     */
    public static int mainmenuStart = 0;
    /**
     * Index into menuLabels/menuCmds, kept in 0..mainmenuCount-1 by wrap-around. It is set to the
     * sentinel 255 only when the player confirms exiting.
     */
    public static int mainmenuSelected = 0;
    public static int mainmenuCount = 0;
    
    /**
     * Horizontal centre used for all centred text; set to 88, half of the 176-pixel width.
     */
    public static int x0;
    
    public static String[] menuLabels;
    /**
     * Command codes parallel to menuLabels. runMenu dispatches on them: 0 continue, 1 new game, 2
     * scores, 3 options, 4 help, 5 about.
     */
    public static int[] menuCmds;
    public static int[] menuYs;
    
    /**
     * Shared frame pacer for every screen loop; each loop resets it on entry and exit so a
     * previous screen's timing does not carry over.
     */
    public static FrameTicker timer;
    
    // элементы таблицы рекордов
    public static String[] HiScores_names = null;
    /**
     * Display strings for the scores, kept in step with HiScores_scores so drawing does not
     * convert numbers every frame.
     */
    public static String[] HiScores_texts = null;
    public static int[] HiScores_scores = null;
    
    // выделенный рекорд
    public static int HiScoreSelected = -1;
    
    // мяч выделения
    public static Image balls = null;
    /**
     * Frame row (0..15) of the sprite sheet shown for each of the two selection balls.
     */
    public static int[] balls_s = null;
    /**
     * Left x of each selection ball, recomputed in drawMenu from the selected label's width.
     */
    public static int[] balls_x = null;
    public static int balls_w = 0;
    public static int balls_h = 0;
    
    /**
     * Vertical offset that centres one ball frame on a title-height text line.
     */
    public static int balls_y0 = 0;
    
    
    
    // конструктор меню
    public MenuScreen()
    {
    	core = MP.main;
    	g = core.g;
    	
        // The canvas is 176 pixels wide, so 88 centres text horizontally.
        x0 = 88;
        
        // фон и логотип
        bgImg = GameCanvasBase.loadImage("/menubg.png");
        gameLogo = GameCanvasBase.loadImage("/menulogo.png");
        
        // экран загрузки, если заставка уже была
        if (MP.midlet.introShown)
		{
        	// On the first launch the splash plays instead, so the loading screen appears only on
        	// later entries to the menu.
        	core.drawLoadingScreen(bgImg, "ЗАГРУЗКА");
		}
        
        // мяч и стрелки для полосы прокрутки
        ball = GameCanvasBase.loadImage("/sc_ball.png");
        arrow = GameCanvasBase.loadImage("/sc_arrow.png");
        
        // With a 16-pixel arrow image, arrowHH is 8, arrowsY1 is 152 and arrowsH is 152 - 44 - 8 =
        // 100.
        arrowHH = arrow.getHeight() / 2;
        
        arrowsY0 = 44;
        arrowsY1 = 160 - arrowHH;
        arrowsH = arrowsY1 - arrowsY0 - arrowHH;
        
        // картинка: 3 столбика по 16 кадров
        balls_s = new int[2];
        balls_x = new int[2];
        balls = GameCanvasBase.loadImage("/ballsout.png");
        // The sheet holds 3 columns of 16 frames; only column 0 is ever drawn, because the image
        // is placed at balls_x and clipped to one cell width.
        balls_w = balls.getWidth() / 3;
        balls_h = balls.getHeight() / 16;
        
        // Must follow the allocation of balls_s, which shuffleBalls writes into.
        shuffleBalls();
        
        // For example, titleHeight 20 and frame height 12 give balls_y0 = 4.
        balls_y0 = (GameCore.titleHeight - balls_h) / 2;
        
        timer = new FrameTicker(20);
        
        // рекорды
        HiScores_names = new String[6];
        HiScores_texts = new String[6];
        HiScores_scores = new int[6];
        
        // The three arrays must exist first, because loadHiScores fills them in place rather than
        // allocating them.
        loadHiScores();
    }
    
    /**
     * Drops the references to the images, tables and graphics so they can be collected. Other
     * statics such as timer, menu arrays and x0 keep their values.
     */
    public static final void releaseResources()
    {
    	// освобождаем ссылки
    	core = null;
    	g = null;
    	
        // обнуляем изображения и таблицы
        bgImg = null;
        gameLogo = null;
        ball = null;
        arrow = null;
        
        HiScores_names = null;
        HiScores_texts = null;
        HiScores_scores = null;
        
        balls_s = null;
        balls_x = null;
        balls = null;
        
        // Requests collection right away so the freed images do not linger before the game screen
        // loads its own.
        System.gc();
    }
    
    // случайный начальный кадр мяча выделения
    private static void shuffleBalls()
    {
        // Picks a random entry of MenuTables.BALLS_STARTS as the starting frame row.
        int i = core.randomInt(MenuTables.BALLS_STARTS.length);
        
        // Both balls get the same row, so the two sides animate in step.
        balls_s[0] = MenuTables.BALLS_STARTS[i];
        balls_s[1] = MenuTables.BALLS_STARTS[i];
    }

    // загрузка таблицы рекордов
    private static void loadHiScores()
    {
        // Kept null until the open succeeds, so the close at the end only runs on an opened store.
        RecordStore r = null;
        boolean useDefaults = true;
        
        try
        {
            // The true flag creates the store when it is missing; an empty new store then leads to
            // the defaults below.
            r = RecordStore.openRecordStore("MPOOL.HiScores", true);
            
            // читаем из базы
            if (r.getNumRecords() > 0)
            {
                // Only record 1 is read, which matches saveHiScores writing a single record into a
                // freshly created store.
                DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(r.getRecord(1)));
                
                // The record holds six pairs of UTF name and int score in rank order, the same
                // layout saveHiScores writes. A short or corrupt record throws, and useDefaults
                // stays true.
                for (int i = 0; i < 6; i++)
                {
                    HiScores_names[i] = inputStream.readUTF();
                    HiScores_scores[i] = inputStream.readInt();
                    HiScores_texts[i] = Integer.toString(HiScores_scores[i]);
                }
                
                // Reached only after all six entries were read without an exception.
                useDefaults = false;
            }
        }
        catch (Exception e)
        {
            
        }
        
        // Defaults give names ending in 1 to 6 with scores 6 down to 1. Any real score above 1
        // therefore enters the table on the first run.
        if (useDefaults)
        {
            // инициализация рекордов
            for (int i = 0; i < 6; i++)
            {
                HiScores_names[i] = "ИГРОК " + Integer.toString(i + 1);
                HiScores_scores[i] = 6 - i;
                HiScores_texts[i] = Integer.toString(HiScores_scores[i]);
            }
        }
        
        // Closing is attempted whether reading succeeded or failed, and a failing close is
        // ignored.
        if (r != null)
        {
            try
            {
                r.closeRecordStore();
            }
            catch (Exception e)
            {
                
            }
        }
    }

    // сохранение таблицы рекордов
    private static void saveHiScores()
    {
        RecordStore r = null;
        
        // удаляем базу
        try
        {
            // Deleting first means the addRecord below lands in an empty store, so it becomes
            // record 1, the only ID loadHiScores reads. A missing store throws here and is
            // ignored.
            RecordStore.deleteRecordStore("MPOOL.HiScores");
        }
        catch (Exception e)
        {
            
        }
        
        // записываем в базу
        try
        {
            // The layout is six pairs of UTF name and int score in rank order. The bytes are fully
            // built before the store is touched.
            ByteArrayOutputStream scoreRecord = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(scoreRecord);
            
            for (int i = 0; i < 6; i++)
            {
                outputStream.writeUTF(HiScores_names[i]);
                outputStream.writeInt(HiScores_scores[i]);
            }
            
            outputStream.flush();
            
            r = RecordStore.openRecordStore("MPOOL.HiScores", true);
            
            byte[] recordByteArray = scoreRecord.toByteArray();
            
            // On any failure nothing more is written and the old table is already gone. The
            // in-memory arrays still hold the scores for this session.
            r.addRecord(recordByteArray, 0, recordByteArray.length);
        }
        catch (Exception e)
        {
            
        }
        
        if (r != null)
        {
            try
            {
                r.closeRecordStore();
            }
            catch (Exception e)
            {
                
            }
        }
    }

    // заставка с логотипами (пока находятся файлы /logoN.png)
    private static void showLogoSplash()
    {
        // Shows /logo1.png, /logo2.png and so on, three seconds each. The sequence ends at the
        // first image that fails to load.
        Image logoS = null;
        int i = 1;
        
        do
        {
            try
            {
                System.gc();
                // A missing resource throws here, and the catch sets i to -1, which ends the loop;
                // the background alone is never shown without a logo.
                logoS = Image.createImage("/logo" + Integer.toString(i) + ".png");
                System.gc();
                g.setClip(0, 0, 176, 204);
                g.drawImage(bgImg, 0, 0, 0);
                // Centres the logo on the 176x204 canvas; a 100x50 logo lands at (38, 77).
                g.drawImage(logoS, (176 - logoS.getWidth()) / 2, (204 - logoS.getHeight()) / 2, 0);
                core.flushGraphics();
                System.gc();
                
                i++;
                
                Thread.sleep(3000);
            }
            catch (Exception e)
            {
                // Any exception, including an interrupted sleep, also ends the splash.
                i = -1;
            }
        }
        while (i != -1);
    }
    
    // заполнение меню
    private static void createMenu()
    {
        // For example, with 6 labels and mainmenuStart 1, the menu has 5 items taken from labels
        // 1..5.
        mainmenuCount = MenuStrings.LC_MENU.length - mainmenuStart;
        menuLabels = new String[mainmenuCount];
        
        // This refers to the table row itself, not a copy, so writing into menuCmds would change
        // MenuTables.MENU.
        menuCmds = MenuTables.MENU[mainmenuStart];
        menuYs = new int[mainmenuCount];
        
        // заполнение массива строк пунктов меню
        
        int k = 0;
        // Items start at the per-start Y from MenuTables.MENU_YS and are spaced 14 pixels apart.
        int Y = MenuTables.MENU_YS[mainmenuStart];
        
        for (int i = mainmenuStart; i < MenuStrings.LC_MENU.length; i++)
        {
            menuLabels[k] = MenuStrings.LC_MENU[i];
            menuYs[k] = Y;
            
            Y += 14;
            k++;
        }
    }

    // старт музыки
    private static void playMusic()
    {
        // стоп включенной музыки
        GameCore.soundPlayer.stopAll();
        
        // ждем кадры, пока активен запрос музыки
        
        GameCanvasBase.waitFrame();
        while (core.musicRequested)GameCanvasBase.waitFrame();
        
        // Reached only once the music request has cleared; the loop above never changes
        // core.musicRequested itself.
        GameCore.soundPlayer.play("/menu.mid");
        GameCore.soundPlayer.playSound(0, 1, MP.sound);
    }

    // отрисовка меню с картинкой
    private static void drawMenu()
    {
        // Redraws the whole screen each frame: background, centred logo, labels, then the two
        // balls framing the selected label.
        g.setClip(0, 0, 176, 204);
        g.drawImage(bgImg, 0, 0, 0);
        
        g.drawImage(gameLogo, x0 - gameLogo.getWidth() / 2, 10, 0);
        
        int ts = 0;
        
        for (int i = 0; i < mainmenuCount; i++)
        {
        	// вывод пунктов меню
            core.drawText(menuLabels[i], x0, menuYs[i], 1, g, (i == mainmenuSelected), true);
            
            if (i == mainmenuSelected)
            {
                // ts holds half the selected label's pixel width in the title font.
                ts = GameCore.getTextWidth(menuLabels[i], GameCore.pu_TextTitle, "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ", GameCore.pu_TextTitleWidths, 3) / 2;
                
                // Balls sit 20% beyond the label's half-width. For a 60-pixel label, ts is 30 and
                // the offset is 36; with 16-pixel balls the left ball is at 88-36-16 = 36 and the
                // right at 124.
                balls_x[0] = x0 - ts * 120 / 100 - balls_w;
                balls_x[1] = x0 + ts * 120 / 100;
                
                // ts is reused here as the balls' top y, so it must be set after the x values that
                // still need the width.
                ts = menuYs[i] + balls_y0;
            }
        }
        
        // вывод мяча-выделения
        for (int i = 0; i < 2; i++)
        {
        	// The clip limits drawing to one cell so only one frame of the sheet shows.
        	g.setClip(balls_x[i], ts, balls_w, balls_h);
            // Shifting the sheet up by frame row times cell height puts the chosen frame in the
            // clip. Row 3 with 16-pixel cells draws the sheet at ts - 48.
            g.drawImage(balls, balls_x[i], ts - balls_s[i] * balls_h, 0);
        }
        
        core.drawSoftKey(g, "ВЫБОР", true, 204);
        core.drawSoftKey(g, "ВЫХОД", false, 204);
        
        core.flushGraphics();
    }

    // экран настройки параметров
    private static void OptionsMenu()
    {
    	// Each option has a text for value 0 and for value 1, indexed by the current value when
    	// drawing.
    	String[][] optionTexts = new String[3][2];
    	int[] optionValues = new int[3];
    	
    	optionTexts[0][0] = "РЕПЛИКИ: НЕТ";
    	optionTexts[0][1] = "РЕПЛИКИ: ДА";
    	optionValues[0] = MP.replic;
    	
		optionTexts[1][0] = "УПРАВЛЕНИЕ: ПРОСТОЕ";
		optionTexts[1][1] = "УПРАВЛЕНИЕ: ТОЧНОЕ";
		optionValues[1] = MP.aimtype;
		
		optionTexts[2][0] = "ЗВУК: НЕТ";
		optionTexts[2][1] = "ЗВУК: ДА";
		optionValues[2] = MP.sound;
		
		// The options are edited in local copies and written back to MP only when the screen is
		// left.
		core.setKeyCapture(false);
        
        int y0;
        int opsmenuselected = 0;
        int pressedKeys = 0;
        boolean done = false;
        
        // Three items spaced two line heights apart span five line heights. With lineSpacing 12
        // this gives y0 = (204 - 60) / 2 = 72.
        y0 = (204 - 5 * GameCore.lineSpacing) / 2;
        
        timer.reset();
        
        do
        {
            timer.beginFrame();
            
            int keyStates = core.getKeyStates();
            
            // Keys act only when the state changes, so holding a key moves or toggles once rather
            // than every pass.
            if (keyStates != pressedKeys)
            {
                if ((keyStates & GameCanvas.UP_PRESSED) != 0)
                {
                    // Unlike the main menu, this selection clamps at 0 and 2 instead of wrapping.
                    if (opsmenuselected > 0)opsmenuselected--;
                }
                
                if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
                {
                    if (opsmenuselected < 2)opsmenuselected++;
                }
                
                // влево/вправо, центр или левая софт-клавиша - переключение
                if ((keyStates & 0x2124) != 0)
                {
                	// Values are always 0 or 1, so 1 - v flips between them.
                	optionValues[opsmenuselected] = 1 - optionValues[opsmenuselected];
                	
                    // Sound is applied at once and a sound is played, so the new setting is heard
                    // before leaving.
                    if (opsmenuselected == 2)
                    {
                        MP.sound = (byte)optionValues[opsmenuselected];
                        
                        GameCore.soundPlayer.playSound(0, 1, MP.sound);
                    }
                }
                
                // правая софт-клавиша - выход
                if ((keyStates & 0x4000) != 0)
                {
                    done = true;
                }
                
                // Recorded so the next pass can tell a new press from a held one.
                pressedKeys = keyStates;
            }
            
            if (timer.isFrameDue())
            {
                g.setClip(0, 0, 176, 204);
                g.drawImage(bgImg, 0, 0, 0);
                
                core.drawText(MenuStrings.LC_MENU[3], x0, 10, 1, g, false, true);
                
                for (int i = 0; i < 3; i++)
                {
                    // Each row picks its text from the current 0/1 value, so a toggle shows on the
                    // next drawn frame.
                    core.drawText(optionTexts[i][optionValues[i]], x0, y0 + i * (GameCore.lineSpacing * 2), 0, g, (i == opsmenuselected), true);
                }
                
                core.drawSoftKey(g, "ВЫБОР", true, 204);
                core.drawSoftKey(g, "МЕНЮ", false, 204);
                
                core.flushGraphics();
            }
            
            timer.endFrame();
        }
        while (done == false);
        
        // The narrowing casts are exact, since every value is 0 or 1.
        MP.replic = (byte)optionValues[0];
        MP.aimtype = (byte)optionValues[1];
        MP.sound = (byte)optionValues[2];
        
        GameCore.resetState();
        
        core.setKeyCapture(false);
        timer.reset();
    }

    // экран рекордов
    private static void HiScoresScreen()
    {
    	int scoreWidth;
        // The six rows take 84 pixels (6 x 14), centred in the space below the title. With
        // titleHeight 20, y starts at 30 and becomes 30 + (174 - 84) / 2 = 75.
        int y = 10 + GameCore.titleHeight;
        int blinkOffset = 0;
        
        y += ((204 - y) - 84) / 2;
        
        core.setKeyCapture(false);
        
        timer.reset();
        boolean done = false;
        
        do
        {
            timer.beginFrame();
            
            int keyStates = core.getKeyStates();
            
            // Leaving with the 0x4000 bit clears newScoreSlot. That stops runMenu from going
            // straight back into play after this screen.
            if ((keyStates & 0x4000) != 0)
            {
                done = true;
                
                // When a new score is pending, the 0x2100 bits also exit, but they leave
                // newScoreSlot set. runMenu then returns 0 to continue play.
                GameCore.newScoreSlot = -1;
            }
        
            // если есть результат
            if (GameCore.newScoreSlot > -1)
            {
            	// ...и нажата кнопка
                if ((keyStates & 0x2100) != 0)
                    done = true;
            }
            
            // blinkOffset cycles 0..9 on every pass, and (blinkOffset / 5) % 2 is 0 for 0..4. The
            // highlighted row is therefore lit for five passes and dark for five.
            blinkOffset = (blinkOffset + 1) % 10;
            
            if (timer.isFrameDue())
            {
                g.setClip(0, 0, 176, 204);
                g.drawImage(bgImg, 0, 0, 0);
                
                core.drawText(MenuStrings.LC_MENU[2], x0, 10, 1, g, false, true);
                
                for (int i = 0; i < 6; i++)
                {
                    core.drawText(HiScores_names[i], 17, y + i * 14, 0, g, (i == HiScoreSelected) && (((blinkOffset / 5) % 2) == 0), false);
                    
                    scoreWidth = GameCore.getTextWidth(HiScores_texts[i], GameCore.pu_TextShort, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^", GameCore.pu_TextShortWidths, 3);
                    
                    // Scores are right-aligned so their right edge sits at x 159.
                    core.drawText(HiScores_texts[i], 159 - scoreWidth, y + i * 14, 0, g, (i == HiScoreSelected) && (((blinkOffset / 5) % 2) == 0), false);
                }
                
                // если есть результат
                if (GameCore.newScoreSlot > -1)
                {
                	core.drawSoftKey(g, "ИГРАТЬ", true, 204);
                }
                
                core.drawSoftKey(g, "МЕНЮ", false, 204);
                
                core.flushGraphics();
            }
            
            timer.endFrame();
        }
        while (done == false);
        
        // Clears the highlight so a later visit from the main menu shows no blinking row.
        HiScoreSelected = -1;
        
        core.setKeyCapture(false);
        timer.reset();
    }

    // вставляет результат в рекорды
    private static int addNewScore()
    {
    	// Returns the rank (0..5) the new score ends at, or -1 when it does not enter the table.
    	int res = -1;
        
        // A score only enters by strictly beating the lowest entry; a tie with slot 5 is rejected.
        if (HiScores_scores[5] < ProgressStore.lastScore)
        {
            String newName = "ИГРОК";
            
            // An empty player name falls back to the default name text.
            if (GameCore.playerName.length() > 0)newName = GameCore.playerName;
            
            // The new score overwrites the lowest slot, then the exchange sort below moves it up.
            HiScores_scores[5] = ProgressStore.lastScore;
            HiScores_texts[5] = Integer.toString(ProgressStore.lastScore);
            HiScores_names[5] = newName;
            
            res = 5;
            
            // Exchange sort in descending order. Because only strictly smaller scores swap, a new
            // score equal to an existing one stays below it.
            for (int i = 0; i < 5; i++)
            {
                for (int j = (i + 1); j < 6; j++)
                {
                    if (HiScores_scores[i] < HiScores_scores[j])
                    {
                        // res follows the new entry through each swap. For example, with scores
                        // 6,5,4,3,2,1 and a new score of 4, slot 5 becomes 4 and swaps with the 3
                        // at i=3, so res becomes 3. The later swap of slots 4 and 5 leaves res at
                        // 3.
                        if (res == i)
                            res = j;
                        else
                            if (res == j)
                                res = i;
                        
                        String tempString = HiScores_names[i];
                        HiScores_names[i] = HiScores_names[j];
                        HiScores_names[j] = tempString;
                        
                        tempString = HiScores_texts[i];
                        HiScores_texts[i] = HiScores_texts[j];
                        HiScores_texts[j] = tempString;
                        
                        int tempInt = HiScores_scores[i];
                        HiScores_scores[i] = HiScores_scores[j];
                        HiScores_scores[j] = tempInt;
                    }
                }
            }
            
            // Saved right after sorting, so the stored record matches the on-screen ranks.
            saveHiScores();
            
            // Clearing lastScore keeps the same score from being inserted again on the next menu
            // entry.
            ProgressStore.lastScore = 0;
        }
        
        return res;
    }

    // текст
    private static void Message(String header, String text, boolean gameVersion)
    {
        String[] lines = null;
        
        String versionText = "МУЛЬТ~БИЛЬЯРД~~ВЕРСИЯ " + MP.midlet.getAppProperty("MIDlet-Version");
        
        // When gameVersion is true, the version block is put in front of the text, joined by the
        // same '~' separator the text already uses, before wrapping to 142 pixels.
        lines = core.wrapText(gameVersion ? versionText + "~~" + text : text, 142);
        
        // First text line sits below the title with a gap of two pixels plus one line.
        int textY = 10 + GameCore.titleHeight + 2 + GameCore.lineSpacing;
        
        // Number of lines that fit while leaving 17 px for the soft key. With titleHeight 20 and
        // lineSpacing 12, textY = 44 and pageLines = 143 / 12 = 11.
        int pageLines = (204 - textY - 17) / GameCore.lineSpacing;
        int textLines = lines.length;
        
        // Short texts are centred in the remaining height. With textY 44, lineSpacing 12 and 5
        // lines, textY becomes 44 + (160 - 60) / 2 = 94.
        if (textLines < pageLines)textY += ((204 - textY) - (textLines * GameCore.lineSpacing)) / 2;
        
        int yoff = 0;
        
        int keyStates;
        
        core.setKeyCapture(false);
        boolean done = false;
        
    
        timer.reset();
        
        do
        {
            timer.beginFrame();
            
            keyStates = core.getKeyStates();
            
            // There is no change check here, so a held key scrolls one line on every pass.
            if ((keyStates & GameCanvas.UP_PRESSED) != 0)
            {
                if (yoff > 0)yoff--;
            }
            
            if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
            {
                // yoff stops at textLines - pageLines, so the last page is always full.
                if (((yoff + pageLines) < textLines))yoff++;
            }
            
            // центр или правая софт-клавиша - выход
            if ((keyStates & 0x4100) != 0)
            {
                done = true;
            }
            
            if (timer.isFrameDue())
            {
                g.setClip(0, 0, 176, 204);
                g.drawImage(bgImg, 0, 0, 0);
                
                core.drawText(header, x0, 10, 1, g, false, true);
                
                // ecли кол-во строк меньше допустимого
                int visibleLines = (textLines < pageLines) ? textLines : pageLines;
                
                // visibleLines caps the loop, so lines[i + yoff] stays within the array as long as
                // yoff has not passed textLines - pageLines.
                for (int i = 0; i < visibleLines; i++)
                {
                    core.drawText(lines[i + yoff], x0, textY + i * GameCore.lineSpacing, 0, g, false, true);
                }
                
                // стрелки прокрутки
                if (textLines > pageLines)
                {
                    // The ball moves linearly from arrowsY0 + arrowHH down to arrowsY1. With
                    // arrowsY0 44, arrowHH 8 and arrowsH 100, it sits at 52 on the first page and
                    // at 152 on the last.
                    int ballY = arrowsY0 + arrowHH + ((arrowsH * yoff) / (textLines - pageLines));
                    int arrowW = arrow.getWidth();
                    
                    if (yoff > 0)
                    {
                        // The up arrow shows only when earlier lines exist, and the clip exposes
                        // only the top half of the arrow image.
                        g.setClip(167, arrowsY0, arrowW, arrowHH);
                        g.drawImage(arrow, 167, arrowsY0, 0);
                    }
                    
                    if (((yoff + pageLines) < textLines))
                    {
                        g.setClip(167, arrowsY1, arrowW, arrowHH);
                        // Drawing the image arrowHH higher, with the clip starting at arrowsY1,
                        // exposes only its bottom half as the down arrow.
                        g.drawImage(arrow, 167, (arrowsY1 - arrowHH), 0);
                    }
                    
                    // The clip is reset to the full screen so the whole ball image draws.
                    g.setClip(0, 0, 176, 204);
                    g.drawImage(ball, 167, ballY - (ball.getHeight() / 2), 0);
                }
                
                core.drawSoftKey(g, "МЕНЮ", false, 204);
                
                core.flushGraphics();
            }
            
            timer.endFrame();
        }
        while (done == false);
        
        core.setKeyCapture(false);
        timer.reset();
    }

    // запрос имени игрока
    public static boolean nameCanceled = false;
    
    private static String renameScreen(String inputName)
    {
        // Cleared on each call; runMenu reads it afterwards to tell a confirmed name from a
        // cancelled one.
        nameCanceled = false;
        
        // дополнение строки до длины поля вывода (с пробелами)
        char[] nameChars = new char[6];
        int i;
        
        for (i = 0; i < 6; i++)
            nameChars[i] = (i < inputName.length()) ? inputName.charAt(i) : ' ';
        
        // виртуальная клавиатура (6 столбцов, '^' - удаление символа)
        String nameAlphabet = "АБВГДЕЖЗИКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ0123456789^";
        
        // The keyboard alphabet has 42 characters: 31 letters, 10 digits and the delete mark. That
        // makes 7 full rows of 6 and no partial row.
        int namealphabetlength = nameAlphabet.length();
        
        int nameRows = namealphabetlength / 6;
        boolean partialRow = (namealphabetlength % 6) > 0;
        
        // Row pitch spreads the rows over 135 pixels. With lineSpacing 12 and 7 rows, dy = 123 / 7
        // = 17.
        int dy = (135 - GameCore.lineSpacing) / (nameRows + (partialRow ? 1 : 0));
        
        int ixCurPos = 0;
        
        // The count of entered characters; new characters go into nameChars at this index.
        int nameInputSymbolsCount = inputName.length();
        int blinkOffset = 0;
        boolean ok = false;
        
        int fillWidth = -1;
        String s = "";
        
        int keyStates;
        
        core.setKeyCapture(false);
        
        do
        {
            s = String.valueOf(nameChars, 0, nameChars.length).trim();
            // The entered text is drawn centred on x0, so fillWidth, its right edge plus one, is
            // where the input cursor goes.
            fillWidth = x0 + 1 + GameCore.getTextWidth(s, GameCore.pu_TextShort, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^", GameCore.pu_TextShortWidths, 3) / 2;
            
            do
            {
                // The inner loop redraws until some key is down, which gives the blink time to run
                // while the screen waits for input.
                blinkOffset = (blinkOffset + 1) % 10;
                
                g.setClip(0, 0, 176, 204);
                
                // фон
                g.drawImage(bgImg, 0, 0, 0);
                
                // заголовок и введенная строка
                core.drawText("ВАШЕ ИМЯ", x0, 10, 1, g, true, true);
                
                core.drawText(s, x0, 32, 0, g, false, true);
                
                // The cursor blinks on for five passes and off for five, and is hidden once six
                // characters are entered.
                if (((((blinkOffset / 5) % 2) == 0) && (nameInputSymbolsCount < 6))) // уже введено максимум
                {
                    // курсор ввода
                    core.drawText("_", fillWidth, 32, 0, g, false, false);
                }
                
                // отрисовка клавиатуры
                for (i = 0; i < namealphabetlength; i++)
                {
                    // Keys are laid out in a grid with columns 27 pixels apart starting at x 20,
                    // and rows dy apart starting at y 51.
                    int x = 20 + (i % 6) * 27;
                    int y = 51 + ((i / 6) * dy);
                    
                    // курсор (квадратик)
                    if (i == ixCurPos)
                    {
                        // ширина проверяемой буквы
                        int letterWidth = 4 + GameCore.pu_TextShortWidths["ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!\"()/:;@_-АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ^".indexOf(nameAlphabet.charAt(i))];
                        
                        // The box is four pixels wider than the glyph, found by looking the
                        // character up in the short-font width table, and centred on the key's x.
                        int boxX = 1 + x - letterWidth / 2;
                        int boxY = y - 2;
                        
                        g.setClip(0, 0, 176, 204);
                        g.setColor(16711422);
                        
                        // The four lines stop one pixel short of each corner, so the box is drawn
                        // with open corners.
                        g.drawLine(boxX + 1, boxY, boxX + (letterWidth - 2), boxY);
                        g.drawLine(boxX + 1, boxY + GameCore.lineSpacing + 3, boxX + (letterWidth - 2), boxY + GameCore.lineSpacing + 3);
                        g.drawLine(boxX, boxY + 1, boxX, boxY + GameCore.lineSpacing + 2);
                        g.drawLine(boxX + (letterWidth - 1), boxY + 1, boxX + (letterWidth - 1), boxY + GameCore.lineSpacing + 2);
                    }
                    
                    core.drawText(nameAlphabet.substring(i, i + 1), x, y, 0, g, (i == ixCurPos), true);
                }
                
                if (nameInputSymbolsCount > 0)core.drawSoftKey(g, "ДАЛЕЕ", true, 204);
                core.drawSoftKey(g, "МЕНЮ", false, 204);
                
                core.flushGraphics();
                
                keyStates = core.getKeyStates();
                
                // The keys were read before waiting a frame, so the state acted on below is from
                // the last drawn frame.
                GameCanvasBase.waitFrame();
            }
            while (keyStates == 0);
            
            // Left and right move through the alphabet in reading order, crossing rows and
            // stopping at either end.
            if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
            {
                if (ixCurPos < (namealphabetlength - 1))ixCurPos++;
            }
            
            if ((keyStates & GameCanvas.LEFT_PRESSED) != 0)
            {
                if (ixCurPos > 0)ixCurPos--;
            }
            
            if ((keyStates & GameCanvas.UP_PRESSED) != 0)
            {
                // Up and down move by one row of 6 and are ignored when that would leave the grid.
                if ((ixCurPos - 6) > -1)ixCurPos -= 6;
            }
            
            if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
            {
                if ((ixCurPos + 6) < namealphabetlength)ixCurPos += 6;
            }
            
            // нажатие центральной кнопки
            if ((keyStates & GameCanvas.FIRE_PRESSED) != 0)
            {
                // The delete mark removes the last entered character by putting a space back; the
                // other characters append while fewer than six are entered.
                if (nameAlphabet.charAt(ixCurPos) == '^')
                {
                    // backspace
                    if (nameInputSymbolsCount > 0)
                    {
                        nameInputSymbolsCount--;
                        nameChars[nameInputSymbolsCount] = ' ';
                    }
                }
                
                else
                {
                    // ...добавляем выбранный символ в конец строки
                    if (nameInputSymbolsCount < 6)
                    {
                        nameChars[nameInputSymbolsCount] = nameAlphabet.charAt(ixCurPos);
                        nameInputSymbolsCount++;
                    }
                }
            }
            
            // левая кнопка
            if ((keyStates & 0x2000) != 0)
            {
                // если длина имени больше 0
                if (nameInputSymbolsCount > 0)ok = true;
            }
            
            // правая кнопка - отмена
            if ((keyStates & 0x4000) != 0)
            {
                // Cancelling also ends input; the returned text is then ignored by the caller
                // because nameCanceled is set.
                ok = true;
                nameCanceled = true;
            }
            
            // The loop exits after the first change that sets ok, so the closing key press is
            // handled within the same pass.
            core.setKeyCapture(false);
        }
        while (ok == false);
        
        // преобразуем массив в строку
        return (String.valueOf(nameChars, 0, nameChars.length)).trim();
    }

    // надпись в конце
    private static void showCredits()
    {
        // размер текста (количество строк)
        int lineCount = 0;
        
        String[] greetingText = null;
        String[] creditsText = null;
        
        // параметры окна отрисовки текста
        int credits_yofs = 0;
        
        Image img = GameCanvasBase.loadImage("/theend.png");
        // The end image is centred vertically; credits_yofs is the height of the bands above and
        // below it.
        credits_yofs = (204 - img.getHeight()) / 2;
        
        // поздравление: по его высоте выбирается начальное положение текста
        greetingText = core.wrapText("ПОЗДРАВЛЯЕМ!~ВЫ ПОБЕДИЛИ ВСЕХ!", 140);
        
        // Only the greeting's line count is used from this wrap, to place the start of the full
        // text.
        int greetingLines = greetingText.length;
        
        // параметры окна отрисовки текста
        int ymin = credits_yofs - GameCore.lineSpacing;
        // Lines are drawn only when strictly between ymin and ymax. ymin sits one line above the
        // image so a line entering from the top is still drawn, and the black bands cover the
        // overflow.
        int ymax = 204 - credits_yofs;
        
        // полный текст титров
        creditsText = core.wrapText("ПОЗДРАВЛЯЕМ!~ВЫ ПОБЕДИЛИ ВСЕХ!~~~~~~~~~~В РОЛЯХ:~~КАРЛСОН~ПОЧТАЛЬОН ПЕЧКИН~КОТ БУБЛЬГУМ~ПОПУГАЙ КЕША~ВИННИ ПУХ~ВОВКА С ТРИДЕСЯТОГО ЦАРСТВА~ПЯТАЧОК"
                + "~~NWG~(\u0421) 2007~~ПРОДЮССЕР:~ОРЛОВ ПАВЕЛ~~ТЕХНИЧЕСКАЯ ПОДДЕРЖКА:~ГЛЕБ СОКОЛОВ~~PINEHILL WORKS \u2013 BLUEFOX~(\u0421) 2007"
                + "~~ИГРОВОЙ ДИЗАЙН:~ЛЕБЕДЕВ ДЕНИС~МОРОЗОВ ИГОРЬ~~ПРОГРАММИСТ:~ЗАЙЦЕВ ОЛЕГ~~ХУДОЖНИК:~ЖУКОВА НИНА~~МУЗЫКА:~ЛУНИН ЕГОР~~~~~~~~КОНЕЦ", 140);
        
        // взяли кол-во строк
        lineCount = creditsText.length;
        
        // y для первой строки: поздравление по центру экрана
        int creditsy = ((204 - (greetingLines * GameCore.lineSpacing)) / 2);
        
        // конечное положение: последняя строка по центру экрана
        int creditsEndY = ((204 - GameCore.lineSpacing) / 2) - (lineCount - 1) * GameCore.lineSpacing;
        
        // время мигания текста перед прокруткой
        int blinkTicks = 80;
        // highlighted blinks the text during the first 80 passes, toggling every 5, before
        // scrolling starts.
        boolean highlighted = false;
        
        core.setKeyCapture(false);
    
        timer.reset();
        
        int endPause = 0;
        
        boolean done = false;
        
        do
        {
            timer.beginFrame();
            
            int keyStates = core.getKeyStates();
            
            // These bits skip the credits at any point.
            if ((keyStates & 0x2100) != 0)
                done = true;
            
            
            // After scrolling, endPause counts 120 passes down, and the screen ends when it
            // reaches 1.
            if (endPause > 0)
            {
                // пауза после прокрутки
                if (endPause == 1)
                    done = true;
                
                endPause--;
            }
            
            else
            {
                if (blinkTicks > 0) // мигание текста
                {
                    blinkTicks--;
                    highlighted = ((blinkTicks / 5) % 2) == 0;
                }
                
                else
                {
                    // Scrolling moves the text up one pixel per pass until the last line is
                    // centred. For example, with lineSpacing 12, 2 greeting lines and 60 lines in
                    // total, creditsy starts at 90 and ends at 96 - 708 = -612, a 702-pixel
                    // scroll.
                    highlighted = false;
                    
                    // прокрутка текста вверх
                    if (creditsy > creditsEndY)
                        creditsy--;
                    else
                        endPause = 120;
                }
            }
            
            if (timer.isFrameDue())
            {
                // Once done is set, no further frame is drawn, so the screen is not redrawn on the
                // closing pass.
                if (done == false)
                {
                    g.setClip(0, 0, 176, 204);
                    g.drawImage(img, 0, credits_yofs, 0);
                    
                    int y = creditsy;
                    
                    for (int i = 0; i < lineCount; i++)
                    {
                        // The y check skips lines outside the window instead of relying on the
                        // clip.
                        if ((y > ymin) && (y < ymax))core.drawText(creditsText[i], x0, y, 0, g, highlighted, true);
                        
                        y += GameCore.lineSpacing;
                    }
                    
                    g.setClip(0, 0, 176, 204);
                    g.setColor(0);
                    // Black bands above and below the image hide lines in the margins, including
                    // the line drawn just above the image.
                    g.fillRect(0, 0, 176, credits_yofs);
                    g.fillRect(0, ymax, 176, credits_yofs);
                    
                    core.flushGraphics();
                }
            }
            
            timer.endFrame();
        }
        while (done == false);
        
        // Drops the credits image and wrapped text before returning to the menu.
        System.gc();
        
        core.setKeyCapture(false);
    }

    // основной цикл меню
    public static final int runMenu()
    {
        // On the very first entry the player is asked about sound before any music starts.
        if (MP.midlet.introShown == false)
        {
        	MP.sound = (byte)(GameCore.confirm("ВКЛЮЧИТЬ ЗВУК?", bgImg) ? 1 : 0);
        	
        }
        
        // Credits are shown once, after a finished game sets creditsPending, and the flag is
        // cleared afterwards.
        if (GameCore.creditsPending)
        {
            // проигрываем музыку
            GameCore.soundPlayer.play("/menu.mid");
            GameCore.soundPlayer.playSound(0, 1, MP.sound);
            
            showCredits();
            
            // титры показаны
            GameCore.creditsPending = false;
        }
        
        // Cleared only by starting or continuing a game, or by a confirmed exit.
        boolean stayInMenu = true;
        
        // установка первого пункта меню
        if (ProgressStore.hasProgress(true))
            mainmenuStart = 0;
        else
            mainmenuStart = 1;
        
        // пускаем начальную заставку?
        if (MP.midlet.introShown == false)
        {
            // заставка с логотипами
            showLogoSplash();
            
            // заставка была
            MP.midlet.introShown = true;
        }
        
        // проверяем на попадание в рекорды
        HiScoreSelected = addNewScore();
        
        // заполнение пунктов меню
        createMenu();
        
        // Selection resets to the first item each time the menu is entered.
        mainmenuSelected = 0;
        
        int pressedKeys = 0;
        int keyStates = 0;
        
        // новый рекорд - сразу экран рекордов
        if (HiScoreSelected > -1)
        {
            // A new high score skips the menu and opens the score table with different music. A
            // non-negative rank from addNewScore is the signal.
            GameCore.soundPlayer.play("/zavershenie_partii.mid");
            GameCore.soundPlayer.playSound(0, 1, MP.sound);
            
            HiScoresScreen();
            
            // HiScoresScreen also clears this, so the main menu never shows a blinking row.
            HiScoreSelected = -1;
        }
        
        // из экрана рекордов выбрано продолжение игры
        if (GameCore.newScoreSlot > -1)
        {
            // If the score screen was left with the continue bits, newScoreSlot is still set and
            // the menu is skipped entirely; 0 tells the caller to continue play.
            GameCore.soundPlayer.stop();
            
            // загрузка
            core.drawLoadingScreen(bgImg, "ЗАГРУЗКА");
            
            return 0;
        }
        
        GameCore.soundPlayer.play("/menu.mid");
        GameCore.soundPlayer.playSound(0, 1, MP.sound);
        
        // Resets the frame timing after the screens above, which ran their own loops on the same
        // timer.
        timer.reset();
        
        do
        {
	        timer.beginFrame();
	        
	        keyStates = core.getKeyStates();
	        
	        // Input is handled on a change of state or while the core reports the key held or
	        // released, so a held direction can repeat through the menu.
	        if ((pressedKeys != keyStates) || core.keyHeld || core.keyReleased)
	        {
	            if ((keyStates & GameCanvas.UP_PRESSED) != 0)
	            {
	                // Each move restarts both balls at a new random frame.
	                shuffleBalls();
	                
	                // Selection wraps around. With 5 items, moving up from 0 gives -1 + 5 = 4, and
	                // moving down from 4 gives 0.
	                mainmenuSelected--;
	                
	                if (mainmenuSelected < 0)
	                    mainmenuSelected += mainmenuCount;
	            }
	            if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
	            {
	                shuffleBalls();
	                
	                mainmenuSelected++;
	                
	                if (mainmenuSelected >= mainmenuCount)
	                    mainmenuSelected -= mainmenuCount;
	            }
	            
	            // центр или левая софт-клавиша - выбор
	            if ((keyStates & 0x2100) != 0)
	            {
	                // продолжить игру (0) или новая игра (1)
	                if ((menuCmds[mainmenuSelected] == 1) || (menuCmds[mainmenuSelected] == 0))
	                {
	                    // Continue needs no confirmation. A new game asks only when saved progress
	                    // exists, since starting one would overwrite it.
	                    if (menuCmds[mainmenuSelected] == 0 || !ProgressStore.hasProgress(true)
	                            || GameCore.confirm("ТЕКУЩАЯ ИГРА БУДЕТ ПОТЕРЯНА. НАЧАТЬ НОВУЮ ИГРУ?", bgImg))
	                    {
	                        // Music stops before the name screen, so a cancelled name entry has to
	                        // restart it.
	                        GameCore.soundPlayer.stop();
	                        
	                        if (menuCmds[mainmenuSelected] == 1)
	                        {
	                            String newName;
	                            
	                            // The current player name is offered as the starting text, padded
	                            // to six characters.
	                            newName = renameScreen(GameCore.playerName);
	                            
	                            if (nameCanceled == false)
	                            {
	                                GameCore.playerName = newName;
	                                
	                                // GameCore.resetState is called only after a name is
	                                // confirmed, so cancelling leaves the previous game state
	                                // untouched.
	                                GameCore.resetState();
	                                
	                                stayInMenu = false;
	                            }
	                            
	                            // если отмена ввода имени игрока
	                            else
	                            {
	                                GameCore.soundPlayer.play("/menu.mid");
	                                GameCore.soundPlayer.playSound(0, 1, MP.sound);
	                            }
	                        }
	                        else
	                        {
	                            // Continue leaves the menu straight away, without a name prompt.
	                            stayInMenu = false;
	                        }
	                    }
	                }
	                
	                else
	                {
	                    // рекорды
	                    if (menuCmds[mainmenuSelected] == 2)
	                        HiScoresScreen();
	                    
	                    else
	                    {
	                        // настройка параметров
	                        if (menuCmds[mainmenuSelected] == 3)
	                            OptionsMenu();
	                        
	                        else
	                        {
	                            // помощь
	                            if (menuCmds[mainmenuSelected] == 4)
	                                Message(MenuStrings.LC_MENU[4], "УПРАВЛЕНИЕ:~~4,6-ПОВОРОТ КИЯ~5 - УДАР~ЛЕВЫЙ СОФТКЕЙ-МЕНЮ ПАУЗЫ~~ ПРАВИЛА:"
	                                        + "~~ИГРА ВЕДЕТСЯ ДО ДВУХ ВЫИГРАННЫХ ИЛИ ПРОИГРАННЫХ ПАРТИЙ."
	                                        + "~~В СЛУЧАЕ ПОБЕДЫ, ИГРОКУ ПРЕДОСТАВЛЯЕТСЯ ВОЗМОЖНОСТЬ СЫГРАТЬ С НОВЫМ МУЛЬТПЕРСОНАЖЕМ."
	                                        + "~~ИГРОК ПЕРВЫМ ДОЛЖЕН ЗАБИТЬ ЧЕРНЫЙ ШАР. ДЛЯ ЭТОГО ЕМУ СЛЕДУЕТ СНАЧАЛА ЗАБИТЬ ВСЕ ШАРЫ СВОЕЙ ГРУППЫ."
	                                        + "~~ОДИН ИЗ ИГРОКОВ ДОЛЖЕН ЗАБИТЬ ШАРЫ ГРУППЫ СПЛОШНОГО ЦВЕТА, А ДРУГОЙ - ПОЛОСАТЫЕ."
	                                        + "~~ИГРОК, КОТОРЫЙ ЗАБЬЕТ ШАРЫ КАКОЙ-ЛИБО ГРУППЫ, А ЗАТЕМ ПРАВИЛЬНЫМ УДАРОМ ЗАБЬЕТ ЧЕРНЫЙ ШАР, ПОБЕЖДАЕТ В ПАРТИИ."
	                                        + "~~ИГРА НАЧИНАЕТСЯ С УСТАНОВКИ БИТКА (БЕЛЫЙ ШАР) В НИЖНЕЙ ЧАСТИ СТОЛА. ЗАТЕМ ПРОИСХОДИТ РАЗБИТИЕ ПИРАМИДЫ ШАРОВ."
	                                        + "~~ГРУППА ШАРОВ, КОТОРЫЕ ДОЛЖЕН ЗАБИВАТЬ ИГРОК, ОПРЕДЕЛЯЕТСЯ РАСЦВЕТКОЙ ПЕРВОГО ЗАБИТОГО ШАРА."
	                                        + "~~ПРИ ВЫПОЛНЕНИИ ЛЮБОГО УДАРА БИТОК ДОЛЖЕН ВНАЧАЛЕ КОСНУТЬСЯ ШАРА СВОЕЙ ГРУППЫ (ЛЕГАЛЬНОГО ШАРА), А ЗАТЕМ В ЛУЗУ ДОЛЖЕН УПАСТЬ КАКОЙ-ЛИБО ПРИЦЕЛЬНЫЙ ШАР."
	                                        + "~~В СЛУЧАЕ, ЕСЛИ ИГРОК ПРОМАХНУЛСЯ ПО ШАРУ, ПЕРВЫМ УДАРИЛ ШАР ЧУЖОЙ ГРУППЫ, ЗАБИЛ БЕЛЫЙ ИЛИ ЧУЖОЙ ШАР, ТО ХОД ПЕРЕХОДИТ К ОППОНЕНТУ."
	                                        + "~~В СЛУЧАЕ, ЕСЛИ БЕЛЫЙ ШАР ЗАБИТ, ТО ХОД ПЕРЕХОДИТ К СОПЕРНИКУ И БЕЛЫЙ ШАР УСТАНАВЛИВАЕТСЯ НА СТОЛЕ В ЛЮБОМ МЕСТЕ НИЖЕ ЛИНИИ."
	                                        + "~~ЕСЛИ ЧЕРНЫЙ ШАР БЫЛ ЗАБИТ ОДНИМ ИЗ ИГРАЮЩИХ ПРЕЖДЕВРЕМЕННО, ТО ПАРТИЯ СЧИТАЕТСЯ АВТОМАТИЧЕСКИ ВЫИГРАННОЙ ЕГО ОППОНЕНТОМ."
	                                        + "~~ЗА КАЖДЫЕ УДАЧНЫЕ И НЕУДАЧНЫЕ УДАРЫ ИГРОК ПОЛУЧАЕТ ОЧКИ."
	                                        + "~~РЕЗУЛЬТАТЫ ИГР СОХРАНЯЮТСЯ В ТАБЛИЦЕ РЕКОРДОВ.~", false);
	                            
	                            else
	                            {
	                                // about
	                                if (menuCmds[mainmenuSelected] == 5)
	                                    Message(MenuStrings.LC_MENU[5], "ИЗДАТЕЛЬ~NORTHWIND GAMES.~~ALL RIGHTS RESERVED.~~ТЕХНИЧЕСКАЯ ПОДДЕРЖКА~HELP@SUPPORT.EXAMPLE"
	                                            + "~~ПРОДЮСЕР~ОРЛОВ ПАВЕЛ~~QA~СОКОЛОВ ГЛЕБ~~РАЗРАБОТЧИК~BLUEFOX~(\u0421)2007~ALL RIGHTS RESERVED.~WWW.BLUEFOX.EXAMPLE"
	                                            + "~~ДИЗАЙН~ЛЕБЕДЕВ ДЕНИС~МОРОЗОВ ИГОРЬ~~ХУДОЖНИК~ЖУКОВА НИНА~~ПРОГРАММИСТ~ЗАЙЦЕВ ОЛЕГ~~МУЗЫКА~ЛУНИН ЕГОР", true);
	                            }
	                        }
	                    }
	                }
	            }
	            
	            // правая софт-клавиша - выход из игры
	            if ((keyStates & 0x4000) != 0)
	            {
	                // Exit is confirmed first; declining keeps the menu running with the selection
	                // unchanged.
	                if (GameCore.confirm("ВЫЙТИ ИЗ ИГРЫ?", bgImg))
	                {
	                    stayInMenu = false;
	                    // 255 is a sentinel distinct from any item index; it makes the code after
	                    // the loop skip the loading screen and return 6.
	                    mainmenuSelected = 255;
	                }
	            }
	            
	            // Recorded after handling so the next pass only reacts to a new change.
	            pressedKeys = keyStates;
	        }
	        
	        // Checked on every pass, so a music request from outside is served while the menu is
	        // open.
	        if (core.musicRequested)
	        {
	            playMusic();
	        }
	        
	        // Skipped once stayInMenu is false, so the menu is not drawn over the loading screen
	        // or the confirm dialog result.
	        if (timer.isFrameDue())
	        {
	            /* основное меню с изображением на заднем фоне */
	            if (stayInMenu)
	                drawMenu();
	        }
	        
	        timer.endFrame();
        }
        while (stayInMenu);
        
        // Menu music stops on every way out of the loop, before the loading screen or the exit.
        GameCore.soundPlayer.stop();
        
        // индикатор загрузки
        if (mainmenuSelected != 255)
        {
            // Only game-starting commands show the loading screen.
            if (menuCmds[mainmenuSelected] == 1 || menuCmds[mainmenuSelected] == 0)
            {
                core.drawLoadingScreen(bgImg, "ЗАГРУЗКА");
            }
        }
        
        // 6 - выход
        if (mainmenuSelected == 255)
        {
            // 6 is returned for the confirmed exit, a value outside the menu command codes.
            return 6;
        }
        
        // Only commands 0 and 1 clear stayInMenu inside the loop, so this returns 0 or 1. Commands
        // 2..5 open their screens and return to the menu.
        return menuCmds[mainmenuSelected];
    }
    
}
