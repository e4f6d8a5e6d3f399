package com.dalvoza.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoza.dictionary.activity.ActivationProcessActivity;
import com.dalvoza.dictionary.db.AppDB;
import com.dalvoza.dictionary.fragement.WordListFragment;
import com.dalvoza.dictionary.prop.Statics;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The dictionary jobs on Main, done as a user does them.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private Activity main;
    private ListView list;

    @Before
    public void start() throws Exception {
        Device.setUp();
        main = Device.launch();
        list = (ListView) main.findViewById(android.R.id.list);
        Device.waitFor(Device.loaded(list));
    }

    @Test
    public void tabsListTheirWordsAndANotActivatedListStopsAt100() throws Exception {
        // A not activated app lists at most 100 words on a tab.
        assertEquals(100, list.getCount());
        assertEquals("about", word(0));

        tab("Kiswahili");

        assertEquals(82, list.getCount());
        assertEquals("asante", word(0));
        // Changing tab logs a usage entry whose first field is "Kis" and whose fourth is "TC".
        JSONArray logged = Statics.USAGE_WORDS.getJSONArray(Statics.USAGE_WORDS.length() - 1);
        assertEquals("Kis", logged.getString(0));
        assertEquals("TC", logged.getString(3));
    }

    @Test
    public void typingScrollsToTheFirstWordThatStartsWithIt() throws Exception {
        // The fifth field "Y" means a word starts with "lio". The list scrolls to it and is not
        // filtered.
        assertEquals("Y", search("lio").getString(4));

        assertEquals("lion", word(list.getFirstVisiblePosition()));
    }

    @Test
    public void aSearchWithASpaceFindsTheWordOfTwoPartsAsTypedAndOnATab() throws Exception {
        // The space is kept, so the two-part word matches as typed.
        assertEquals("Y", search("ice cream").getString(4));
        assertEquals("ice cream", word(list.getFirstVisiblePosition()));

        // Leaving the tab and coming back keeps the English list scrolled to the match.
        tab("Kiswahili");
        tab("English");

        assertEquals("ice cream", word(list.getFirstVisiblePosition()));
    }

    @Test
    public void aMisspelledWordShowsSuggestionsUntilASearchMatches() throws Exception {
        WebView status = (WebView) main.findViewById(R.id.list_status);

        // The sixth field "Y" means suggestions showed. The list then holds only the suggestion,
        // with the status note shown.
        assertEquals("Y", search("famly").getString(5));

        assertEquals(1, list.getCount());
        assertEquals("family", word(0));
        assertEquals(View.VISIBLE, status.getVisibility());
        assertTrue(shadowOf(status).getLastLoadData().data.contains("Did you mean:"));

        // A search that matches brings back the full list and hides the note.
        search("lio");

        assertEquals(100, list.getCount());
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void aPrefixMatchWinsOverSuggestions() throws Exception {
        // "bod" starts "body" and is spelled near "bad" and "bed".
        JSONArray logged = search("bod");

        // With a prefix match the suggestions do not replace the list, which keeps all 100 words.
        assertEquals("Y", logged.getString(4));
        assertEquals(100, list.getCount());
        assertEquals("body", word(list.getFirstVisiblePosition()));
    }

    @Test
    public void theSearchReachesTheLastWordsOfAList() throws Exception {
        tab("Kiswahili");

        assertEquals("Y", search("ziw").getString(4));

        // Kiswahili has 82 words, so position 81 is the last one.
        assertEquals(81, list.getLastVisiblePosition());
    }

    @Test
    public void aTappedWordShowsItsMeaningAndHistoryListsItFirst() throws Exception {
        // An earlier viewing day puts bird after the word viewed now.
        viewedOn("bird", "2020-01-05");

        tap("lion");

        TextView word = (TextView) main.findViewById(R.id.meaning_word);
        assertTrue(word.isShown());
        assertEquals("lion", word.getText().toString());
        WebView meaning = (WebView) main.findViewById(R.id.meaning_webview);
        assertEquals("<i>n.</i> simba", shadowOf(meaning).getLastLoadData().data);
        tab("History");
        assertEquals(2, list.getCount());
        assertEquals("lion", word(0));
        assertEquals("bird", word(1));
    }

    @Test
    public void theStarMarksAFavourite() throws Exception {
        tap("lion");
        ImageView star = (ImageView) main.findViewById(R.id.favorite_star);

        // Each click on the star turns the favourite on or off.
        star.performClick();

        assertEquals(R.drawable.star_fill, shadowOf(star.getDrawable()).getCreatedFromResId());
        tab("Favourites");
        assertEquals(1, list.getCount());
        assertEquals("lion", word(0));
        tap("lion");
        star.performClick();
        assertEquals(R.drawable.star_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSpeakerPlaysAWordThatHasASound() throws Exception {
        final MediaPlayer[] played = new MediaPlayer[1];
        // Robolectric needs media info for a source before a player can play it. The listener
        // catches the player that the app creates.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                played[0] = player;
            }
        });
        tab("Kiswahili");
        View speaker = main.findViewById(R.id.speaker);

        tap("habari");
        // habari has a sound and asante has none. The speaker is then INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, speaker.getVisibility());
        speaker.performClick();
        assertTrue(played[0].isPlaying());

        // Back returns from the meaning to the list before the next tap.
        main.onBackPressed();
        tap("asante");
        assertEquals(View.INVISIBLE, speaker.getVisibility());
    }

    @Test
    public void theActivationNoteOpensTheActivationScreen() throws Exception {
        WebView note = (WebView) main.findViewById(R.id.activation_msg);
        assertTrue(note.isShown());
        assertTrue(shadowOf(note).getLastLoadData().data.contains("not activated"));

        main.findViewById(R.id.activation_button).performClick();

        assertEquals(ActivationProcessActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Main finishes as it starts the activation screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsOneListThatASearchStillScrolls() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        // Recreates Main. The restored fragments must not be joined by new ones.
        Device.controller.configurationChange();
        main = Device.controller.get();

        int lists = 0;
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof WordListFragment ? 1 : 0;
        }
        assertEquals(1, lists);
        assertEquals("Y", search("lio").getString(4));
        assertEquals("lion", word(list.getFirstVisiblePosition()));
    }

    @Test
    public void aScreenRecreatedInDarkModeKeepsTheMeaningAndItsListStillSearches() throws Exception {
        tap("lion");

        RuntimeEnvironment.setQualifiers("+night");
        main = Device.controller.configurationChange().visible().get();
        // The list is looked up again because the recreated screen has new views.
        list = (ListView) main.findViewById(android.R.id.list);
        Device.idle();

        TextView word = (TextView) main.findViewById(R.id.meaning_word);
        assertTrue(word.isShown());
        assertEquals("lion", word.getText().toString());
        // Back leaves the restored meaning for the list, which must still load and search.
        main.onBackPressed();
        Device.waitFor(Device.loaded(list));
        assertEquals("Y", search("lio").getString(4));
        assertEquals("lion", word(list.getFirstVisiblePosition()));
    }

    private String word(int position) {
        return ((Cursor) list.getItemAtPosition(position)).getString(1);
    }

    private void tab(String text) throws Exception {
        // Tabs are found by their text, so these labels must match the layout's.
        for (View button : main.findViewById(R.id.main_tabs).getTouchables()) {
            if (((TextView) button).getText().toString().equals(text)) {
                button.performClick();
            }
        }
        // Waits for the new tab's list before anything reads it.
        Device.waitFor(Device.loaded(list));
    }

    private void tap(String word) {
        for (int i = 0; i < list.getCount(); i++) {
            if (word(i).equals(word)) {
                // Every row with that word is clicked, not only the first.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        Device.idle();
    }

    /**
     * Types the text as the search, and answers the usage entry that the search logs: its fifth
     * field tells whether a word starts with the text, its sixth whether suggestions showed.
     */
    private JSONArray search(final String text) throws Exception {
        ((EditText) main.findViewById(R.id.search_word)).setText(text);
        final JSONArray[] logged = new JSONArray[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                int last = Statics.USAGE_WORDS.length() - 1;
                logged[0] = last < 0 ? null : Statics.USAGE_WORDS.getJSONArray(last);
                // Waits for an entry for this very text, so an earlier search's entry is never
                // taken.
                return logged[0] != null && logged[0].getString(0).equals(text);
            }
        });
        // One more idle lets what the search posted run before the list is read.
        Device.idle();
        return logged[0];
    }

    /**
     * Marks a word as viewed on an earlier day.
     */
    private static void viewedOn(String word, String date) {
        ContentValues values = new ContentValues();
        values.put("DATE_VIEWED", date);
        // Writes straight to the table, matched by WORD, outside the app's own viewing path.
        new AppDB(Device.context()).getWritableDatabase().update("EMPALLADICT", values, "WORD=?", new String[]{word});
    }
}
