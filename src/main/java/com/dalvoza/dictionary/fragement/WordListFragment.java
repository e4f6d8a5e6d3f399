/*
 * Shows a word list fed by Search and reacts to the search field and tab callbacks that
 * SearchFragment relays. A clicked word is passed to the registered WordListFragmentLister and its
 * DATE_VIEWED is stamped in EMPALLADICT. The static opacity and SPELL_CHECK_VIEW values are shared
 * by every instance, and Main.CURRENT_TAB selects the language both for loading rows and for
 * updating them.
 */
package com.dalvoza.dictionary.fragement;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.activity.Search;
import com.dalvoza.dictionary.db.AppDB;
import com.dalvoza.dictionary.thread.UsageThread;

import java.text.SimpleDateFormat;

import org.xml.sax.XMLReader;

public class WordListFragment extends ListFragment implements
		AdapterView.OnItemClickListener,
		SearchFragment.SearchFragementListener,
		SearchFragment.TabChangedFragementListener {

	private boolean external_list=true;
	private Search search;

	/**
	 * Static, so each newInstance call resets the alpha that every instance applies later in
	 * onActivityCreated.
	 */
	private static float opacity = 1;

	/* To listen word selection from the list */
	private WordListFragmentLister wordListFragmentLister;

	private WebView header;

	public static boolean SPELL_CHECK_VIEW = false;

	/**
	 * Return fragment word list.
	 * @param external_list is true when list wish to be avoided from interact
	 */
	public static WordListFragment newInstance(boolean external_list, float opa) {
		WordListFragment fragment = new WordListFragment();
		// The flag is also kept in the arguments Bundle, so a recreated fragment reads it again.
		fragment.external_list = external_list;
		Bundle args = new Bundle();
		args.putBoolean("external_list", external_list);
		fragment.setArguments(args);
		opacity = opa;
		return fragment;
	}

	
	public WordListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored flag wins over the field that newInstance set, and it defaults to true when
		// the key is absent.
		external_list = getArguments().getBoolean("external_list", true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_wordlist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a non-external list creates the Search helper, loads rows for the current tab and
		// listens for item clicks, so search stays null otherwise.
		if(!external_list){
			search = Search.instance(getView().getContext());			
			search.getList(this, this.getListView(), Main.CURRENT_TAB, null);
			showListStatus(null);		
			getListView().setOnItemClickListener(this);
		}
		header = (WebView) getView().findViewById(R.id.list_status);
		// The alpha goes on both the list and its parent layout.
		getListView().setAlpha(opacity);
		LinearLayout ll = (LinearLayout) getListView()
				.getParent();
		ll.setAlpha(opacity);
		header.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Set the list data
	 */
	public void setAdapter(ListAdapter adapter) {
		this.setListAdapter(adapter);
	}

	/**
	 * Explains the list if header is provided
	 */
	public void setHeader(String data) {
		// The text is wrapped in black font markup, and it is only loaded once a view exists,
		// since header is assigned in onActivityCreated.
		data = "<font size='3' style='bold' color='black'>" + (data) + "</font>";
		if(getView() != null)
		header.loadData(data, "text/html; charset=UTF-8", null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		wordListFragmentLister.onWordSelected(id);

		AppDB dictdatabase = new AppDB(getView().getContext());
		SQLiteDatabase db = dictdatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DATE_VIEWED", sdf.format(new java.util.Date()));
		// Only the row whose _id is the clicked item id and whose LANG is the current tab code is
		// updated. The date is written as a four-digit year, then month, then day.
		db.update("EMPALLADICT", values, "_id=? and LANG=?", new String[] {
				id + "", Main.CURRENT_TAB });
		dictdatabase.close();
	}

	@Override
	public void onTabChanged(String tabText, String search_word) {
		// SearchFragment calls this before it updates Main.CURRENT_TAB, so the comparison is
		// against the previous tab. For example, tabText "Abcdef" becomes "ABC", and the list
		// reloads only if that code differs; tabText needs at least three characters.
		SPELL_CHECK_VIEW = false;
		showListStatus(null);
		if (!tabText.substring(0, 3).equalsIgnoreCase(Main.CURRENT_TAB))
			search.getList(this, this.getListView(), tabText.substring(0, 3).toUpperCase(), search_word);

		/* Log a tab viewing word */
		UsageThread.addWord(getActivity(), tabText.substring(0, 3), "TC",
				false, false);
	}

	@Override
	public void search(String search_word) {
		// A status of 1 or 2 sets the matching boolean flag on the logged usage entry.
		int status = search.searchWord(this, this.getListView(),
				search_word, false);
		/* Log the word which is searched */
		UsageThread.addWord(getActivity(), search_word, "SE", status == 1,
				status == 2);

		showListStatus(search_word);
	}

	/**
	 * Use this method to show spelling hints if selected
	 * 
	 * @param search_word
	 */
	public void showListStatus(String search_word) {
		final WebView web = (WebView) getView().findViewById(
				R.id.list_status);

		if (getActivity() != null) {
			// search() arrives from SearchFragment's delay thread, so changes to the WebView are
			// posted to the UI thread; the view lookup above still runs on the caller's thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// While spelling hints are on, the WebView is cleared, shows the prompt and is
					// made visible; otherwise it is hidden.
					if (SPELL_CHECK_VIEW) {
						web.clearCache(true);
						web.clearMatches();
						web.clearHistory();
						web.loadData("<p style='color:green;font-size:1.2em;'>Did you mean:</p>", "text/html; "
								+ "charset=UTF-8", null);
					}
					if (SPELL_CHECK_VIEW)
						web.setVisibility(View.VISIBLE);
					else
						web.setVisibility(View.GONE);
				}
			});
		}
	}

	public void setWordListFragmentLister(
			WordListFragmentLister wordListFragmentLister) {
		this.wordListFragmentLister = wordListFragmentLister;
	}

	public interface WordListFragmentLister {
		void onWordSelected(long ROW_ID);
	}

	/*
	 * Tag handler for Html.fromHtml that ignores unknown tags.
	 */
	Html.TagHandler th = new Html.TagHandler() {
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				final XMLReader xmlReader) {
			// nothing
		}
	};
}
