/*
 * Runs a timed word game: it fetches a letter grid from the server and lets the player build words
 * on it. Each word is checked against the dictionary and hits are filed under Kiswahili or
 * English; at the end the results are sent and the result screen opens. onCreate sends the start
 * request through ServerTask, and getChars fills the grid from the reply and starts a two-minute
 * timer thread. The GameView2 callbacks update the word label and the two lists, whose sizes the
 * tabs show against the totals from the start reply. The reply JSON kept in json becomes the save
 * body in prepareResults, which runs when the timer ends or the word label is tapped.
 */
package com.dalvoza.dictionary.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.adapter.CustomArrayAdapter;
import com.dalvoza.dictionary.connect.HttpRequest;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.fragement.WordListFragment;
import com.dalvoza.dictionary.fragement.wordplay.GameFragement;
import com.dalvoza.dictionary.fragement.wordplay.GameView2;
import com.dalvoza.dictionary.objects.WordMeaning;
import com.dalvoza.dictionary.prop.JsonStatic;
import com.dalvoza.dictionary.prop.Statics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class GameActivity extends AppCompatActivity implements GameView2.WordComposingLister {
    /**
     * Static so the timer's handler can reach the UI thread; the constructor points it at the
     * newest instance.
     */
    private static Activity activity;
    private  static TextView timerView;

    private int RC_SIGN_IN=20;
    private TextView wordView;
    private ViewPager mViewPager;
    private  TabLayout tabLayout;
    private WordListFragment swList;
    private WordListFragment engList;
    private GameFragement gameFragement;
    /**
     * Counts the game down; interrupting it ends the countdown without saving.
     */
    private Thread timerThread;
    private String TAG = "error";
    private List<WordMeaning> engWords;
    private List<WordMeaning> swWords;
    /**
     * Word totals for the dealt grid, taken from the eng and kis fields of the start reply; they
     * stay zero until it arrives.
     */
    private int eng_all_words = 0;
    private int kis_all_words = 0;
    /**
     * Every accepted word in either language, so the same word cannot score twice.
     */
    private List<String> words;
    private ServerTask serverTask;
    private String userid;
    private View gameLayout;
    private View progressView;
    /**
     * Start reply, reused by prepareResults as the save body.
     */
    JSONObject json = null;

    private MessageHandler handler;

    /**
     * The static activity reference and the handler are set here, before onCreate, so both exist
     * before the timer thread can use them.
     */
    public GameActivity() {
        this.activity = this;
        this.handler = new MessageHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Statics.CURRENT_ACTIVITY = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        AppManag appManag = new AppManag(this);
        userid = appManag.getValues(AppManag.Keys.USER_ID);

        // Without a user id the activation screen opens on its Login page and this one finishes.
        if (userid == null) {
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);
            Intent activationIntent = new Intent(this, ActivationProcessActivity.class);
            activationIntent.putExtra("close_previous_activity", 1);
            startActivity(activationIntent);
            finish();
            Toast.makeText(this, this.getResources().getString(R.string.signin_first), Toast.LENGTH_LONG).show();
            return;
        }

        // The game board goes into fragment_play through the platform fragment manager, while the
        // word lists use the support manager through the pager.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        gameFragement = GameFragement.instance(this, this, null);
        ft.replace(R.id.fragment_play, gameFragement);
        ft.commit();

        timerView  = (TextView) findViewById(R.id.game_timer);
        timerView.setBackgroundColor(Color.TRANSPARENT);
        wordView = (TextView) findViewById(R.id.constructedWord);
        wordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap ends the game before time is up, so the timer must not save it again.
                if (timerThread != null && timerThread.isAlive()) {
                    timerThread.interrupt();
                }
                prepareResults();
            }
        });
        wordView.setAlpha(0.8f);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));


        gameLayout=findViewById(R.id.fragment_play);
        progressView=findViewById(R.id.progress_view);

        engWords = new ArrayList<WordMeaning>();
        swWords = new ArrayList<WordMeaning>();
        words = new ArrayList<String>();

        // Each list gets an adapter over its found-word list; endComposing sets a new adapter
        // after each hit.
        swList = WordListFragment.newInstance(true, 0.8f);
        swList.setHeader("Kiswahili");
        swList.setAdapter(new CustomArrayAdapter(this, swWords));

        engList = WordListFragment.newInstance(true, 0.8f);
        engList.setHeader("English");
        engList.setAdapter(new CustomArrayAdapter(this, engWords));

        tabLayout = (TabLayout) findViewById(R.id.found_words_tab);
        // setupWithViewPager builds one tab per page; the next two lines replace the tab text with
        // found/total counts, which read Kiswahili (0/0) before the start reply arrives.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.getTabAt(0).setText("Kiswahili (" + swWords.size() + "/" + kis_all_words + ")");
        tabLayout.getTabAt(1).setText("English (" + engWords.size() + "/" + eng_all_words + ")");

        sync();
        // The label reads 00:00 and only starts counting once getChars has dealt the letters.
        timerView.setText(Html.fromHtml("<font color='#125688'><b>00:00</b></font>", null, th));
    }

    /**
     * Sends the URL-encoded user id to ws/game/start and keeps the board hidden behind the
     * progress view until onPostExecute passes the reply to getChars.
     */
    public void sync() {
        showProgress(true);
        String data = "data=" + Statics.urlEncode(userid);
        serverTask = new ServerTask(Statics.DOMAIN + "ws/game/start", data, "GET_CHARS");
        serverTask.execute((Void) null);
    }

    @Override
    public void composingWord(String word) {
        wordView.setText(Html.fromHtml("<font color='#125688'><b>" + word + "</b></font>", null, th));
    }

    /**
     * Accepts a word only if it has at least two characters, was not found before and the
     * dictionary search returns a match. A match turns the label green, goes to the top of its
     * language list and moves the pager to that tab. Anything else turns the label red and returns
     * false.
     */
    @Override
    public boolean endComposing(String word) {
        if (word.length() > 1 && !words.contains(word)) {
            // make search
            Search search = Search.instance(this);
            WordMeaning wordMeaning = search.matchWord(word, null);
            if (wordMeaning != null) {
                wordView.setText(Html.fromHtml("<font color='#037701'><b>" + word + "</b></font>", null, th));
                // Only entries whose language is KIS go to the Kiswahili list; every other
                // language counts as English.
                if (wordMeaning.getLang().equals("KIS")) {
                    swWords.add(0, wordMeaning);
                    swList.setAdapter(new CustomArrayAdapter(this, swWords));
                    mViewPager.setCurrentItem(0, true);
                    words.add(word);

                } else {
                    engWords.add(0, wordMeaning);
                    engList.setAdapter(new CustomArrayAdapter(this, engWords));
                    mViewPager.setCurrentItem(1, true);
                    words.add(word);

                }
                // Refreshes both tab counts; after the third Kiswahili hit out of 12 possible, the
                // tab reads Kiswahili (3/12).
                tabLayout.getTabAt(0).setText("Kiswahili (" + swWords.size() + "/" + kis_all_words + ")");
                tabLayout.getTabAt(1).setText("English (" + engWords.size() + "/" + eng_all_words + ")");
                return true;
            }
        }

        wordView.setText(Html.fromHtml("<font color='red'><b>" + word + "</b></font>", null, th));
        return false;
    }

    @Override
    public void startComposing() {
        wordView.setText(Html.fromHtml("<font color='#037701'><b></b></font>", null, th));
    }

    /**
     * Reads the eng and kis totals from the start reply. When chars is present, its first 25
     * characters become the grid letters, so chars needs at least 25, and only then does the timer
     * start. A reply that is not valid JSON shows the game_start_failed toast and the timer stays
     * stopped.
     */
    private void getChars(String result) {
        String[] letters = new String[25];
        try {
            json = new JSONObject(result);
            String chars = JsonStatic.jsonGet(json, "chars");
            eng_all_words = JsonStatic.jsonGetInt(json, "eng");
            kis_all_words = JsonStatic.jsonGetInt(json, "kis");

            if (chars != null) {
                for (int i = 0; i < letters.length; i++) {
                    letters[i] = chars.substring(i, i + 1);
                }
                gameFragement.getGameView().setChar(letters);
                startTimer();
            }

            tabLayout.getTabAt(0).setText("Kiswahili (" + swWords.size() + "/" + kis_all_words + ")");
            tabLayout.getTabAt(1).setText("English (" + engWords.size() + "/" + eng_all_words + ")");

        } catch (JSONException e) {
            // The game cannot start without valid JSON, so the player is told it failed.
            e.printStackTrace();
            Toast.makeText(this, R.string.game_start_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses the start reply as the save body, adding counts, game_id taken from its "id" and the
     * found words. It runs on the UI thread, where the found words are added; when time runs out
     * the timer posts it there.
     */
    private void prepareResults() {
        // No game was dealt yet, or it is already sent: there is nothing to save.
        if (json == null) {
            return;
        }
        AppManag appManag  = new AppManag(this);
        JSONArray engArray = new JSONArray();
        JSONObject foundWords = new JSONObject();
        try {
            for (WordMeaning wm : engWords) {
                engArray.put(wm.getWord());
            }
            foundWords.put("eng", engArray);

            JSONArray kisArray = new JSONArray();
            for (WordMeaning wm : swWords) {
                // Kiswahili words are cut down to ASCII letters and underscores, so ng'ombe is
                // sent as ngombe.
                kisArray.put(wm.getWord().replaceAll("[^A-Za-z_]", ""));
            }
            foundWords.put("kis", kisArray);

            // The eng and kis totals from the start reply are overwritten with the found counts.
            // game_id copies the reply's id; if the reply has none, get throws and the catch below
            // ends the call before anything is sent.
            json.put("eng", engWords.size());
            json.put("kis", swWords.size());
            json.put("game_id", json.get("id"));
            json.put("userid", appManag.getValues(AppManag.Keys.USER_ID));
            // words is a JSON string nested inside the JSON body, such as
            // {"eng":["cat"],"kis":["paka"]}.
            json.put("words", foundWords.toString());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(true);
                }
            });
            // json is cleared before the request goes out, so a second trigger (a tap after the
            // timer fired, or the other way round) returns early instead of saving twice.
            String data = json.toString();
            json = null;
            data = Statics.urlEncode(data);
            serverTask = new ServerTask(Statics.DOMAIN + "ws/game/save", ("data=" + data), "GAME_SAVE");
            serverTask.execute((Void) null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the raw save reply to GameResultActivity under the results extra and closes the game.
     */
    private void resultGameSave(String response) {
        Intent intent = new Intent(this, GameResultActivity.class);
        intent.putExtra("results", response);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a fresh countdown, interrupting any that is still running first.
     */
    private void startTimer() {
        if( timerThread!=null && timerThread.isAlive()){
            timerThread.interrupt();
        }
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try {
                    // The count drops before each label is built, so the first label shows 01:59
                    // and the last shows 00:00 after two minutes.
                    int secs = 120;
                    do {
                        Thread.sleep(1000);
                        secs--;
                        String timeLabel = "<font style='bold' ";

                            // Labels are minutes:seconds with zero padding: 75 gives 01:15, 65
                            // gives 01:05 and 8 gives 00:08; from 9 down the colour is red.
                            if(secs>9) {
                                timeLabel += "color='#125688'>" + "0" + ((secs >= 60)?1:0) + ":" + ((secs >= 60) ? (((secs - 60) > 9) ? (secs - 60) : ("0" + (secs - 60))) : ((secs > 9) ? secs : ("0" + secs))) + "</font>";
                            }else{
                                timeLabel += "color='red'>" + "0" + ((secs >= 60)?1:0) + ":" + ((secs >= 60) ? (((secs - 60) > 9) ? (secs - 60) : ("0" + (secs - 60))) : ((secs > 9) ? secs : ("0" + secs))) + "</font>";
                            }

                        // One Message and Bundle are reused for every tick; dispatchMessage runs
                        // handleMessage at once on this thread, which is why MessageHandler moves
                        // the update to the UI thread itself.
                        bundle.putCharSequence("timer_view", timeLabel);
                        msg.setData(bundle);
                        handler.dispatchMessage(msg);

                    } while (secs != 0);
                    // At zero the save is posted to the UI thread, where the found-word lists are
                    // changed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareResults();
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt wakes the sleep with this exception and skips the save; this is
                    // how a tap, back or a menu choice stops the countdown.
                    e.printStackTrace();
                }
            }
        });
        timerThread.start();
    }

    /**
     * Runs on whichever thread calls dispatchMessage, here the timer thread, so it posts the label
     * text to the UI thread through the static activity.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            GameActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerView.setText(Html.fromHtml("" + bundle.get("timer_view"), null, th));
                }
            });
        }
    }

    /**
     * Two pages: position 0 is the Kiswahili list and any other position is the English list.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (position == 0)?GameActivity.this.swList:engList;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * onCreate replaces these titles on the tabs right after setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

    /**
     * Passed to every Html.fromHtml call; it does nothing, so tags that Html does not handle
     * itself are dropped.
     */
    Html.TagHandler th = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        }
    };

    /**
     * Stops the timer so the game is not saved, then returns to Main.
     */
    @Override
    public void onBackPressed() {
        if (timerThread != null && timerThread.isAlive()) {
            timerThread.interrupt();
        }
        startActivity(new Intent(this, Main.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three items opens its screen, and new_game opens a fresh GameActivity that
        // deals a new grid; for any item, the timer is then stopped and this game closes without
        // saving.
        int id = item.getItemId();

        if (id == R.id.dictionary) {
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);
        }

        if (id == R.id.info) {
            Intent intent = new Intent(this, ActivationProcessActivity.class);
            startActivity(intent);
        }

        if (id == R.id.new_game) {
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }

        if (timerThread != null && timerThread.isAlive()) {
            timerThread.interrupt();
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    public class ServerTask extends AsyncTask<Void, Void, String> {
        private final String data;
        private String url;
        private String taskType;

        /**
         * taskType decides what onPostExecute does with the reply: GET_CHARS deals the grid and
         * GAME_SAVE opens the result screen.
         */
        ServerTask(String url, String data, String taskType) {
            this.url = url;
            this.data = data;
            this.taskType = taskType;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpRequest.Post(url, data, false);
        }

        @Override
        protected void onPostExecute(final String response) {
            // For GAME_SAVE the progress view stays up, since resultGameSave closes the activity.
            serverTask = null;

            if (taskType.equals("GET_CHARS")) {
                showProgress(false);
                getChars(response);
            } else if (taskType.equals("GAME_SAVE")) {
                resultGameSave(response);
            }
        }

        /**
         * A cancelled task hides the progress view so the board shows again.
         */
        @Override
        protected void onCancelled() {
            serverTask = null;
            showProgress(false);
        }
    }

    /**
     * Swaps the board and the progress view; show true hides the board. On API 13 and up both fade
     * over the short animation time, and each view's visibility is set again when its fade ends.
     * Older versions only switch visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            gameLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            gameLayout.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            gameLayout.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            gameLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


}
