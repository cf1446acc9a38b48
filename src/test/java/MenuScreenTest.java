/*
 * Runs the menu end to end under MicroEmulator's headless runner. boot starts MP; press sends key
 * codes through the display bridge; await polls the menu thread's stack until it is inside the
 * expected method and sleeping out a frame. Assertions then read static state of MP, GameCore,
 * MenuScreen and ProgressStore, or pixels painted from the canvas into an image. Each test boots a
 * new MIDlet, and exit clears the shared statics and presses its way out, so the next boot finds
 * no menu thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.Objects;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * What the menu does, each run as a player runs it: MP started by MicroEmulator (headless),
 * the phone's keys pressed, and what came back read from the game's state and screen.
 */
public class MenuScreenTest
{
    /**
     * Key codes as passed to keyPressed: GameCore.keyBit maps -6 and -7 to the soft-key bits
     * 0x2000 and 0x4000 and the rest through getGameAction, so confirm takes LEFT_SOFT or FIRE
     * (0x2100) as yes and RIGHT_SOFT as no.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * RGB values compared with pixel(), which drops the alpha byte.
     */
    static final int BG = 0x0b5e2b, LOGO = 0xd4a017, BALLS = 0xc0392b, ARROW = 0xffd700;
    /**
     * The names expected when no readable MPOOL.HiScores record exists, ranked with the scores 6
     * down to 1.
     */
    static final String[] DEFAULT_NAMES = {"ИГРОК 1", "ИГРОК 2", "ИГРОК 3", "ИГРОК 4", "ИГРОК 5", "ИГРОК 6"};
    
    // starts the MIDlet; it opens on the sound question
    static void boot() throws Exception
    {
        // The MIDlet's properties, such as the MIDlet-Version checked in
        // aboutOpensWithTheSuiteVersion, are read from the manifest named here.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MP", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        await("confirm");
    }
    
    // answers no to the sound question and waits out the logo splash
    static void toMenu() throws Exception
    {
        press(RIGHT_SOFT);
        // Checks that the no landed before the splash starts.
        assertEquals(0, MP.sound);
        await("runMenu");
    }
    
    static DisplayAccess display()
    {
        // Key events go through MicroEmulator's display access for the running MIDlet and reach
        // GameCore's keyPressed and keyReleased.
        return MIDletBridge.getMIDletAccess(MP.midlet).getDisplayAccess();
    }
    
    static void press(int keyCode) throws Exception
    {
        DisplayAccess display = display();
        // The key stays down for 120 ms and the press then waits 150 ms after release, each longer
        // than a 50 ms frame, so the menu polls while it is down and acts before the next press.
        display.keyPressed(keyCode);
        Thread.sleep(120);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }
    
    static Thread menuThread()
    {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
        {
            for (StackTraceElement frame : e.getValue())
            {
                // The menu thread is the one with MP.run on its stack; once run returns after
                // command 6 no thread matches.
                if (frame.getClassName().equals("MP") && frame.getMethodName().equals("run"))return e.getKey();
            }
        }
        return null;
    }
    
    // the screen the menu thread is in: a MenuScreen method or confirm; null once it has ended
    static String screen()
    {
        Thread menu = menuThread();
        if (menu == null)return null;
        for (StackTraceElement frame : menu.getStackTrace())
        {
            // Frames run from the innermost, so a confirm called from a MenuScreen method reports
            // "confirm".
            if (frame.getClassName().equals("MenuScreen") || frame.getMethodName().equals("confirm"))return frame.getMethodName();
        }
        // Still inside MP.run but in no screen, such as between runMenu and building the next
        // MenuScreen.
        return "MP";
    }
    
    // true while the menu thread sleeps out a frame, so after it has drawn one
    static boolean resting()
    {
        StackTraceElement[] stack = menuThread().getStackTrace();
        for (int i = 0; i < stack.length; i++)
        {
            // The first frame outside java.* is the menu code. It rests only when the frame just
            // above it is a sleep, as with Thread.sleep under waitFrame. A thread blocked in
            // getKeyStates gives false.
            if (!stack[i].getClassName().startsWith("java."))return i > 0 && stack[i - 1].getMethodName().startsWith("sleep");
        }
        return false;
    }
    
    // the screen is read once per try, so that the thread moving on after a match does not fail it
    static void await(String expected) throws Exception
    {
        String seen = screen();
        // Up to 200 tries of 25 ms, about 5 s. resting() is skipped for null because it needs a
        // live menu thread.
        for (int i = 0; i < 200 && !(Objects.equals(expected, seen) && (expected == null || resting())); i++)
        {
            Thread.sleep(25);
            seen = screen();
        }
        assertEquals(expected, seen);
    }
    
    static void awaitCommand(int command) throws Exception
    {
        // Up to 100 tries of 50 ms, about 5 s.
        for (int i = 0; i < 100 && MP.midlet.command != command; i++)Thread.sleep(50);
        assertEquals(command, MP.midlet.command);
    }
    
    // The colour at (x, y) of what was last drawn, read while the menu thread waits for its next
    // key poll (synchronized on the canvas), so that no frame is half drawn.
    static int pixel(int x, int y) throws Exception
    {
        // Holding the canvas monitor makes the menu thread block at its next synchronized
        // getKeyStates. The loop waits up to 100 × 10 ms for that before the buffer is painted.
        synchronized (MP.main)
        {
            Thread menu = menuThread();
            for (int i = 0; i < 100 && menu.getState() != Thread.State.BLOCKED; i++)Thread.sleep(10);
            Image shot = Image.createImage(176, 220);
            MP.main.paint(shot.getGraphics());
            int[] rgb = new int[1];
            shot.getRGB(rgb, 0, 1, x, y, 1, 1);
            return rgb[0] & 0xffffff;
        }
    }
    
    // the colour in the middle of the right selection ball, on the row of menu item i
    static int ballOnRow(int i) throws Exception
    {
        // x is the middle of the right ball column; y is the item's row plus the balls' offset
        // plus half their height.
        return pixel(MenuScreen.balls_x[1] + MenuScreen.balls_w / 2, MenuScreen.menuYs[i] + MenuScreen.balls_y0 + MenuScreen.balls_h / 2);
    }
    
    static void writeRecord(String store, byte[] record) throws Exception
    {
        try
        {
            // Deleting first leaves the store with exactly this one record, so it gets record id
            // 1, which newRecordOpensTheRecordsAndOffersToPlay reads back. A missing store only
            // throws here.
            RecordStore.deleteRecordStore(store);
        }
        catch (Exception e)
        {
        }
        RecordStore r = RecordStore.openRecordStore(store, true);
        r.addRecord(record, 0, record.length);
        r.closeRecordStore();
    }
    
    static byte[] table(String[] names, int[] scores) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 6; i++)
        {
            // Six pairs of UTF name and int score in rank order, the layout read back at the
            // record check below.
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
        }
        return bytes.toByteArray();
    }
    
    // new game from the first item of a menu without Continue, named "А"
    static void newGame() throws Exception
    {
        // Cleared so that awaitCommand(1) waits for this run's command and not for a 1 left from
        // before.
        MP.midlet.command = -1;
        press(FIRE);
        await("renameScreen");
        // The first FIRE on the name screen gives the name its first letter; LEFT_SOFT then
        // accepts it.
        press(FIRE);
        press(LEFT_SOFT);
        awaitCommand(1);
    }
    
    // leaves whatever screen is open and exits, so that the next test starts a fresh MIDlet
    @After
    public void exit() throws Exception
    {
        // These statics are not reset when a MIDlet ends, so a leftover score slot, name or
        // credits flag would change how the next boot opens.
        GameCore.newScoreSlot = -1;
        GameCore.playerName = "";
        GameCore.creditsPending = false;
        ProgressStore.lastScore = 0;
        String s = screen();
        for (int i = 0; i < 40 && s != null; i++, s = screen())
        {
            // A question is answered yes so that the exit question ends the MIDlet, the credits
            // close on FIRE, and RIGHT_SOFT backs out of every other screen. There are at most 40
            // presses.
            press(s.equals("confirm") ? LEFT_SOFT : s.equals("showCredits") ? FIRE : RIGHT_SOFT);
        }
        assertNull(s);
        // Settings are cleared only after the menu thread has ended, since the settings screen
        // changes them.
        MP.sound = MP.replic = MP.aimtype = 0;
    }
    
    @Test
    public void startAsksForSoundShowsTheLogoThenTheMenu() throws Exception
    {
        boot();
        press(LEFT_SOFT);
        // LEFT_SOFT is yes, so sound is on and the menu's music must be prepared in sounds[0].
        assertEquals(1, MP.sound);
        await("showLogoSplash");
        Thread.sleep(500);
        assertEquals(0x7b241c, pixel(88, 102));
        await("runMenu");
        assertEquals(LOGO, pixel(88, 20));
        assertEquals(0xffd700, pixel(88 - 40, MenuScreen.menuYs[0] + 6));
        assertEquals(BALLS, ballOnRow(0));
        assertEquals(0xe0e0e0, pixel(3, 196));
        assertNotNull(GameCore.soundPlayer.sounds[0]);
    }
    
    @Test
    public void menuMovesWrapAndRepeat() throws Exception
    {
        boot();
        toMenu();
        press(UP);
        // Without saved progress the menu has five items, so UP from item 0 wraps to 4 and DOWN
        // wraps back to 0.
        assertEquals(4, MenuScreen.mainmenuSelected);
        press(DOWN);
        assertEquals(0, MenuScreen.mainmenuSelected);
        display().keyPressed(DOWN);
        Thread.sleep(120);
        display().keyRepeated(DOWN);
        Thread.sleep(120);
        display().keyRepeated(DOWN);
        Thread.sleep(120);
        display().keyReleased(DOWN);
        Thread.sleep(150);
        // One press plus two keyRepeated events move three rows: 0 to 3.
        assertEquals(3, MenuScreen.mainmenuSelected);
        assertEquals(BALLS, ballOnRow(3));
    }
    
    @Test
    public void recordsShowTheDefaultTable() throws Exception
    {
        boot();
        toMenu();
        press(DOWN);
        // Item 1 of the five-item menu is command 2, РЕКОРДЫ.
        press(FIRE);
        await("HiScoresScreen");
        assertArrayEquals(DEFAULT_NAMES, MenuScreen.HiScores_names);
        assertArrayEquals(new int[] {6, 5, 4, 3, 2, 1}, MenuScreen.HiScores_scores);
        press(RIGHT_SOFT);
        await("runMenu");
    }
    
    @Test
    public void settingsToggleAndAreWrittenOnLeaving() throws Exception
    {
        boot();
        toMenu();
        press(DOWN);
        press(DOWN);
        // Item 2 is command 3, НАСТРОЙКИ.
        press(FIRE);
        await("OptionsMenu");
        press(FIRE);
        press(DOWN);
        press(LEFT_SOFT);
        press(DOWN);
        press(RIGHT);
        assertEquals(1, MP.sound);
        // MP.sound changes at once, while replic is still 0 until the screen is left.
        assertEquals(0, MP.replic);
        press(RIGHT_SOFT);
        await("runMenu");
        assertEquals(1, MP.replic);
        assertEquals(1, MP.aimtype);
        assertEquals(1, MP.sound);
    }
    
    @Test
    public void helpScrollsWithArrowsAndLeaves() throws Exception
    {
        boot();
        toMenu();
        press(UP);
        press(UP);
        // UP twice from item 0 wraps to 4 and then 3, which is command 4, ПОМОЩЬ.
        press(FIRE);
        await("Message");
        // Before scrolling, the top arrow spot shows background and the bottom arrow is drawn; one
        // DOWN brings the top arrow up.
        assertEquals(BG, pixel(170, 45));
        assertEquals(ARROW, pixel(170, MenuScreen.arrowsY1 + 4));
        press(DOWN);
        assertEquals(ARROW, pixel(170, 45));
        press(RIGHT_SOFT);
        await("runMenu");
    }
    
    @Test
    public void aboutOpensWithTheSuiteVersion() throws Exception
    {
        boot();
        toMenu();
        press(UP);
        // Item 4 is command 5, ОБ ИГРЕ.
        press(FIRE);
        await("Message");
        assertEquals("1.0.0", MP.midlet.getAppProperty("MIDlet-Version"));
        press(RIGHT_SOFT);
        await("runMenu");
    }
    
    @Test
    public void newGameOverSavedProgressAsksThenTakesTheName() throws Exception
    {
        boot();
        // Written before the sound question is answered, so the menu built afterwards finds
        // progress and puts ПРОДОЛЖИТЬ first. DOWN then reaches НОВАЯ ИГРА, which asks first.
        writeRecord("MPOOL.Progress", new byte[] {1});
        toMenu();
        Object music = GameCore.soundPlayer.sounds[0];
        press(DOWN);
        press(FIRE);
        await("confirm");
        press(LEFT_SOFT);
        await("renameScreen");
        press(RIGHT_SOFT);
        await("runMenu");
        // Backing out of the name screen gives no command, and the menu is back with a different
        // music Player.
        assertEquals(-1, MP.midlet.command);
        assertNotNull(GameCore.soundPlayer.sounds[0]);
        assertNotSame(music, GameCore.soundPlayer.sounds[0]);
        press(FIRE);
        await("confirm");
        press(LEFT_SOFT);
        await("renameScreen");
        press(FIRE);
        press(LEFT_SOFT);
        awaitCommand(1);
        assertEquals("А", GameCore.playerName);
    }
    
    @Test
    public void continueIsOfferedWithSavedProgress() throws Exception
    {
        boot();
        writeRecord("MPOOL.Progress", new byte[] {1});
        toMenu();
        assertEquals("ПРОДОЛЖИТЬ", MenuScreen.menuLabels[0]);
        press(FIRE);
        // With progress, item 0 is continue, command 0.
        awaitCommand(0);
    }
    
    @Test
    public void exitAsksAndEndsTheMidlet() throws Exception
    {
        boot();
        toMenu();
        press(RIGHT_SOFT);
        await("confirm");
        press(RIGHT_SOFT);
        await("runMenu");
        press(RIGHT_SOFT);
        await("confirm");
        press(LEFT_SOFT);
        await(null);
        // Yes to the exit question ends MP.run with command 6.
        assertEquals(6, MP.midlet.command);
    }
    
    @Test
    public void newRecordOpensTheRecordsAndOffersToPlay() throws Exception
    {
        // Set before boot so the first menu takes the score. 5 ties the default 5 and goes below
        // it, into slot 2, and lastScore is then cleared.
        ProgressStore.lastScore = 5;
        GameCore.newScoreSlot = 0;
        boot();
        press(RIGHT_SOFT);
        await("HiScoresScreen");
        assertEquals(2, MenuScreen.HiScoreSelected);
        assertEquals("ИГРОК", MenuScreen.HiScores_names[2]);
        assertEquals(0, ProgressStore.lastScore);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("MPOOL.HiScores", false).getRecord(1)));
        // Skips the first two name and score pairs to reach slot 2.
        saved.readUTF();
        saved.readInt();
        saved.readUTF();
        saved.readInt();
        assertEquals("ИГРОК", saved.readUTF());
        press(LEFT_SOFT);
        // LEFT_SOFT on the new record starts play as command 0.
        awaitCommand(0);
    }
    
    @Test
    public void recordsAreReadWhenTheMenuIsBuiltAndBrokenOnesGiveDefaults() throws Exception
    {
        boot();
        toMenu();
        String[] names = {"А", "Б", "В", "Г", "Д", "Е"};
        writeRecord("MPOOL.HiScores", table(names, new int[] {60, 50, 40, 30, 20, 10}));
        // Each command rebuilds the menu, so newGame makes it read the record just written.
        newGame();
        await("runMenu");
        assertArrayEquals(names, MenuScreen.HiScores_names);
        assertEquals(10, MenuScreen.HiScores_scores[5]);
        // A record too short for six entries must give the default table.
        writeRecord("MPOOL.HiScores", new byte[] {0, 1, 65});
        newGame();
        await("runMenu");
        assertArrayEquals(DEFAULT_NAMES, MenuScreen.HiScores_names);
    }
    
    @Test
    public void creditsShowTheEndPictureAndClearTheFlag() throws Exception
    {
        // Set before boot: the credits follow the sound question, and FIRE leaves them with the
        // flag cleared.
        GameCore.creditsPending = true;
        boot();
        press(RIGHT_SOFT);
        await("showCredits");
        Thread.sleep(300);
        assertEquals(0x1f3a93, pixel(3, 40));
        assertEquals(0, pixel(3, 10));
        press(FIRE);
        await("runMenu");
        assertEquals(false, GameCore.creditsPending);
    }
    
    @Test
    public void musicStopsWhileHiddenAndRestartsWhenShown() throws Exception
    {
        boot();
        toMenu();
        Object music = GameCore.soundPlayer.sounds[0];
        assertNotNull(music);
        // Showing a Form hides the canvas, so hideNotify sets musicRequested. The menu then waits
        // in playMusic with the music released until the canvas is shown again and new music is
        // made.
        Display.getDisplay(MP.midlet).setCurrent(new Form("call"));
        await("playMusic");
        assertNull(GameCore.soundPlayer.sounds[0]);
        Display.getDisplay(MP.midlet).setCurrent(MP.main);
        await("runMenu");
        assertNotNull(GameCore.soundPlayer.sounds[0]);
        assertNotSame(music, GameCore.soundPlayer.sounds[0]);
    }
    
    @Test
    public void menuIsBuiltAgainBehindTheLoadingScreen() throws Exception
    {
        boot();
        toMenu();
        Image background = MenuScreen.bgImg;
        MP.midlet.command = -1;
        press(FIRE);
        await("renameScreen");
        press(FIRE);
        // LEFT_SOFT stays down, so the rebuilt menu can be seen before it handles any key.
        display().keyPressed(LEFT_SOFT);
        // Polls without sleeping, for up to 5 s, so the check starts as soon as the command is
        // set.
        for (long end = System.currentTimeMillis() + 5000; MP.midlet.command != 1 && System.currentTimeMillis() < end;)Thread.yield();
        assertEquals(1, MP.midlet.command);
        // the new menu stops at its first key poll: the loading screen is still shown
        assertEquals(BG, pixel(88, 20));
        assertEquals(0xffffff, pixel(50, 102));
        display().keyReleased(LEFT_SOFT);
        await("runMenu");
        assertNotSame(background, MenuScreen.bgImg);
        assertEquals(LOGO, pixel(88, 20));
    }
    
    @Test
    public void newScoreIsSortedInAndATieWithTheLastPlaceIsNot() throws Exception
    {
        // A score of 1 ties the last place and stays out, so the default table is unchanged after
        // boot.
        ProgressStore.lastScore = 1;
        boot();
        toMenu();
        assertArrayEquals(new int[] {6, 5, 4, 3, 2, 1}, MenuScreen.HiScores_scores);
        ProgressStore.lastScore = 7;
        GameCore.playerName = "ПЕТЯ";
        press(FIRE);
        await("renameScreen");
        press(LEFT_SOFT);
        await("HiScoresScreen");
        assertEquals(0, MenuScreen.HiScoreSelected);
        // 7 enters at the top and pushes the lowest entry, ИГРОК 6 with 1, out of the table.
        assertArrayEquals(new int[] {7, 6, 5, 4, 3, 2}, MenuScreen.HiScores_scores);
        assertArrayEquals(new String[] {"ПЕТЯ", "ИГРОК 1", "ИГРОК 2", "ИГРОК 3", "ИГРОК 4", "ИГРОК 5"}, MenuScreen.HiScores_names);
    }
    
    @Test
    public void nameScreenRefusesAnEmptyNameAndStopsAtSixLetters() throws Exception
    {
        boot();
        toMenu();
        press(FIRE);
        await("renameScreen");
        press(LEFT_SOFT);
        // With no letters entered, LEFT_SOFT leaves the name screen open.
        assertEquals("renameScreen", screen());
        for (int i = 0; i < 7; i++)press(FIRE);
        for (int i = 0; i < 6; i++)press(DOWN);
        for (int i = 0; i < 5; i++)press(RIGHT);
        press(FIRE);
        press(LEFT_SOFT);
        awaitCommand(1);
        assertEquals("ААААА", GameCore.playerName);
    }
    
    @Test
    public void aKeyHeldWhenAScreenOpensDoesNotReachIt() throws Exception
    {
        boot();
        toMenu();
        press(UP);
        press(UP);
        // FIRE opens the help text and is still down when it appears; its later release must not
        // close the screen.
        display().keyPressed(FIRE);
        await("Message");
        Thread.sleep(300);
        display().keyReleased(FIRE);
        Thread.sleep(300);
        assertEquals("Message", screen());
        press(FIRE);
        await("runMenu");
    }
    
    @Test
    public void wrapTextBreaksAtTildesAndAtTheLastSpaceThatFits() throws Exception
    {
        boot();
        // The double tilde gives an empty middle line.
        assertArrayEquals(new String[] {"АА", "", "ББ"}, MP.main.wrapText("АА~~ББ", 160));
        // А, Б and В are each 5 wide in the short font, with 3 between letters and 4 for a space,
        // so "АА ББ" is 36 and fits 40, while the whole text is 59 and breaks at the last space.
        assertArrayEquals(new String[] {"АА ББ", "ВВ"}, MP.main.wrapText("АА ББ ВВ", 40));
    }
}
