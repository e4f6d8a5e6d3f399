package com.dalvoza.dictionary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.fragement.SearchFragment;
import com.dalvoza.dictionary.fragement.WordListFragment;
import com.dalvoza.dictionary.fragement.WordMeaningFragement;
import com.dalvoza.dictionary.prop.Statics;
import com.dalvoza.dictionary.service.CBWatcherService;

/**
 * The dictionary screen, which the other screens return to: the search field and tabs above the
 * word list, which gives way to a word's meaning when the word is tapped.
 */
public class Main extends AppCompatActivity implements
        SearchFragment.SearchFieldClickedFragementListener,
        WordListFragment.WordListFragmentLister {

    /**
     * The tab shown: the first three letters of its text in capitals (ENG, KIS, FAV, HIS).
     */
    public static String CURRENT_TAB = "ENG";

    private SearchFragment searchFragment;
    private WordListFragment wordListFragment;
    private WordMeaningFragement wordMeaningFragement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Statics keeps this activity as the current one.
        Statics.CURRENT_ACTIVITY = this;
        // A stored status replaces the one in Statics only when one was saved.
        String status = new AppManag(this).getValues(AppManag.Keys.STATUS);
        if (status != null) {
            Statics.APP_STATUS = status;
        }
        Statics.startServerService();
        startService(new Intent(this, CBWatcherService.class));

        // The layout opens on the English tab.
        CURRENT_TAB = "ENG";
        setContentView(R.layout.activity_main);

        // Fragments are made only on a fresh start. When Android recreates the screen it restores
        // them itself, and adding new ones would put a second list into word_fragment.
        if (savedInstanceState == null) {
            searchFragment = new SearchFragment();
            wordListFragment = WordListFragment.newInstance(false, 1);
            wordMeaningFragement = new WordMeaningFragement();
            // The search fragment lives in the framework fragment manager, and the list and
            // meaning in the support one. Each must be looked up in its own manager.
            getFragmentManager().beginTransaction()
                    .add(R.id.search_fragment, searchFragment)
                    .commit();
            // List and meaning share one container and are switched by hide and show, with the
            // meaning hidden at first. Their tags "list" and "meaning" are how they are found
            // after recreation.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.word_fragment, wordListFragment, "list")
                    .add(R.id.word_fragment, wordMeaningFragement, "meaning")
                    .hide(wordMeaningFragement)
                    .commit();
        } else {
            // Android has brought back the fragments of the screen that it recreates.
            searchFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
            wordListFragment = (WordListFragment) getSupportFragmentManager().findFragmentByTag("list");
            wordMeaningFragement = (WordMeaningFragement) getSupportFragmentManager().findFragmentByTag("meaning");
        }
        // Wired on both paths, since this activity is always a new object.
        searchFragment.setMain(this);
        searchFragment.setSearchFragementListener(wordListFragment);
        searchFragment.setTabChangedFragementListener(wordListFragment);
        searchFragment.setSearchFieldClickedFragementListener(this);
        wordListFragment.setWordListFragmentLister(this);
    }

    @Override
    public void searchFieldClicked(View v) {
        showList();
    }

    @Override
    public void onWordSelected(long ROW_ID) {
        getSupportFragmentManager().beginTransaction()
                .hide(wordListFragment)
                .show(wordMeaningFragement)
                .commit();
        // The row id is narrowed to int for showMeaning.
        wordMeaningFragement.showMeaning((int) ROW_ID);
    }

    /**
     * Called by the tabs' RadioButtons (android:onClick in fragment_search).
     */
    public void onTabClicked(View v) {
        showList();
        searchFragment.onTabClicked(v);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a shown meaning for the list. Only from the list does it leave the
        // screen.
        if (!wordMeaningFragement.isHidden()) {
            showList();
        } else {
            super.onBackPressed();
        }
    }

    private void showList() {
        getSupportFragmentManager().beginTransaction()
                .hide(wordMeaningFragement)
                .show(wordListFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_game, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.new_game) {
            // GameActivity starts Main again when it closes.
            startActivity(new Intent(this, GameActivity.class));
            finish();
        }

        if (id == R.id.info) {
            Intent intent = new Intent(this, InfoDialogActivity.class);
            intent.putExtra("INFO", Statics.getAppInfo(this));
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
