package com.dalvoza.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalvoza.dictionary.activity.ActivationProcessActivity;
import com.dalvoza.dictionary.activity.GameActivity;
import com.dalvoza.dictionary.activity.GameResultActivity;
import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.fragement.activation.LoginFragment;
import com.dalvoza.dictionary.fragement.wordplay.GameView2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/**
 * The word game, as a player meets it from Main's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The colours of the constructed word's first span: GREEN when a new dictionary word is taken,
     * RED for every other word.
     */
    private static final int GREEN = 0xff037701;
    private static final int RED = 0xffff0000;

    private WebService service;
    private Main main;

    @Before
    public void start() throws Exception {
        // The returned service records what the app posts (games, push tokens, usage), so tests
        // check the server side through it.
        service = Device.setUp();
        main = (Main) Device.launch();
    }

    @Test
    public void withoutSigningInTheLoginPageOpens() throws Exception {
        // No USER_ID is stored by this test, so the game must turn the player to the login page
        // and finish.
        GameActivity game = open();

        assertEquals(main.getString(R.string.signin_first), ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
        ActivationProcessActivity activation = Device.next(game);
        assertEquals(1, activation.getIntent().getIntExtra("close_previous_activity", 0));
        assertTrue(activation.fragmentsInterfaceList.get(0) instanceof LoginFragment);
        assertEquals(Main.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLettersAreDealtAndTheTimerRuns() throws Exception {
        GameActivity game = signedInGame();

        // 25 single capital letters: a 5 by 5 board, the layout drag assumes.
        assertTrue(String.join("", board(game).getChars()).matches("[A-Z]{25}"));
        final TextView timer = (TextView) game.findViewById(R.id.game_timer);
        // Only a changed reading shows the timer is running; a stopped clock would hang this wait.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timer.getText().toString().equals("01:59");
            }
        });
        game.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDraggedDictionaryWordTurnsGreenAndIsListedOnce() throws Exception {
        GameActivity game = signedInGame();
        GameView2 board = board(game);
        TextView word = (TextView) game.findViewById(R.id.constructedWord);
        String[] found = spellable(board.getChars());
        TabLayout tabs = (TabLayout) game.findViewById(R.id.found_words_tab);
        // Found words are counted on tab 0 when the entry's language is KIS, else on tab 1.
        int tab = found[1].equals("KIS") ? 0 : 1;

        drag(board, found[0]);

        assertEquals(GREEN, color(word));
        assertTrue(tabs.getTabAt(tab).getText().toString().contains("(1/"));
        // The same word a second time is refused and not counted again.
        drag(board, found[0]);
        assertEquals(RED, color(word));
        // A single letter is never accepted.
        drag(board, board.getChars()[0]);
        assertEquals(RED, color(word));
        drag(board, notAWord(board.getChars()));
        assertEquals(RED, color(word));
        // Only the first drag counted, so the tab still reads one.
        assertTrue(tabs.getTabAt(tab).getText().toString().contains("(1/"));
        game.onBackPressed();
    }

    @Test
    public void tappingTheWordSavesTheGameAndShowsTheResult() throws Exception {
        GameActivity game = signedInGame();
        String[] found = spellable(board(game).getChars());
        drag(board(game), found[0]);
        final TextView timer = (TextView) game.findViewById(R.id.game_timer);
        final String before = timer.getText().toString();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !timer.getText().toString().equals(before);
            }
        });
        String time = timer.getText().toString();

        game.findViewById(R.id.constructedWord).performClick();
        game.findViewById(R.id.constructedWord).performClick();

        // Tapped twice, the game is saved once, and the timer stops at the tap, before the save's
        // reply arrives.
        Thread.sleep(1500);
        GameResultActivity result = Device.next(game);
        assertEquals(time, timer.getText().toString());
        String shown = ((TextView) result.findViewById(R.id.game_result)).getText().toString();
        assertTrue(shown, shown.contains(found[0].toLowerCase()));
        // Exactly one game was saved, so the first value is that game.
        JSONObject saved = service.games.values().iterator().next();
        assertEquals("u1", saved.getString("userid"));
        // The double tap started no second result screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aStartReplyThatIsNotJsonIsToldAndATapSavesNothing() throws Exception {
        new AppManag(Device.context()).updateOrInsert(AppManag.Keys.USER_ID, "u1");
        // The start reply is then not JSON, so no game starts and a tap has nothing to save.
        Device.pointAtAPage();
        GameActivity game = open();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(R.string.game_start_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        game.findViewById(R.id.constructedWord).performClick();

        Device.idle();
        assertFalse(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theMenuOpensEachScreenAndClosesTheGame() throws Exception {
        int[] items = {R.id.dictionary, R.id.info, R.id.new_game};
        Class<?>[] screens = {Main.class, ActivationProcessActivity.class, GameActivity.class};
        // Each round needs a new game, since every menu item finishes the one before.
        for (int i = 0; i < items.length; i++) {
            GameActivity game = signedInGame();

            shadowOf(game).clickMenuItem(items[i]);

            assertEquals(screens[i].getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            assertTrue(game.isFinishing());
        }
    }

    private GameActivity open() throws Exception {
        shadowOf(main).clickMenuItem(R.id.new_game);
        return Device.next(main);
    }

    private GameActivity signedInGame() throws Exception {
        new AppManag(Device.context()).updateOrInsert(AppManag.Keys.USER_ID, "u1");
        final GameActivity game = open();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The board exists before its letters do; getChars stays null until the start
                // reply deals them.
                return board(game) != null && board(game).getChars() != null;
            }
        });
        return game;
    }

    private static GameView2 board(Activity game) {
        return (GameView2) ((android.view.ViewGroup) game.findViewById(R.id.fragment_play)).getChildAt(0);
    }

    /**
     * Drags a finger across the cells that spell the word, drawing the board after each move as
     * the screen would.
     */
    private static void drag(GameView2 board, String word) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(560, 560, Bitmap.Config.ARGB_8888));
        // Drawn once before any touch, so the cells take their size from this 560 by 560 canvas.
        board.draw(canvas);
        List<String> left = new ArrayList<>(Arrays.asList(board.getChars()));
        for (int i = 0; i < word.length(); i++) {
            // The word must be spellable from the board, or indexOf gives -1 and set throws. A
            // used cell is nulled, so in BOB the second B takes another B cell.
            int cell = left.indexOf(word.substring(i, i + 1));
            left.set(cell, null);
            // 560 pixels give cells of 100, 10 apart, starting at 10.
            float x = 60 + cell % 5 * 110;
            float y = 60 + cell / 5 * 110;
            board.onTouch(board, MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            board.draw(canvas);
        }
        // The word is judged after the finger lifts; idle lets that check and the colour change
        // run.
        board.onTouch(board, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Device.idle();
    }

    private static int color(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Throws when the text has no colour span.
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /**
     * The first word of the dictionary that the letters spell, in capitals, and its language.
     */
    private static String[] spellable(String[] chars) throws Exception {
        // The first match in file order, so each run picks the same word for the same board.
        for (String[] entry : dictionary()) {
            if (spells(chars, entry[0])) {
                return entry;
            }
        }
        // A board that spells no word fails the test here, not in drag.
        throw new AssertionError("no word in " + Arrays.toString(chars));
    }

    /**
     * Two letters of the board that spell no word.
     */
    private static String notAWord(String[] chars) throws Exception {
        List<String> words = new ArrayList<>();
        for (String[] entry : dictionary()) {
            words.add(entry[0]);
        }
        // Pairs always start at cell 0; if every pair up to cell 24 were a word, chars[25] would
        // throw.
        for (int i = 1; ; i++) {
            if (!words.contains(chars[0] + chars[i])) {
                return chars[0] + chars[i];
            }
        }
    }

    private static List<String[]> dictionary() throws Exception {
        List<String[]> words = new ArrayList<>();
        BufferedReader dict = new BufferedReader(new InputStreamReader(
                Device.context().getResources().openRawResource(R.raw.dict)));
        for (String line; (line = dict.readLine()) != null; ) {
            // Lines read "word::language"; a line without "::" throws on entry[1].
            String[] entry = line.split("::");
            // Only lowercase words of two or more letters are kept, upper-cased to match the
            // board.
            if (entry[0].matches("[a-z]{2,}")) {
                words.add(new String[]{entry[0].toUpperCase(), entry[1]});
            }
        }
        return words;
    }

    private static boolean spells(String[] chars, String word) {
        List<String> left = new ArrayList<>(Arrays.asList(chars));
        for (int i = 0; i < word.length(); i++) {
            // remove drops one occurrence, so each cell is used once: BOOK needs two O cells.
            if (!left.remove(word.substring(i, i + 1))) {
                return false;
            }
        }
        return true;
    }
}
