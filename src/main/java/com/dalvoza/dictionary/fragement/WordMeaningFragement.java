package com.dalvoza.dictionary.fragement;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.activity.Search;
import com.dalvoza.dictionary.db.AppDB;
import com.dalvoza.dictionary.objects.WordMeaning;
import com.dalvoza.dictionary.thread.UsageThread;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

public class WordMeaningFragement extends Fragment implements View.OnClickListener {

	/* Search helper used to load word meanings. */
	private Search search;

	/* Index to identify word to be shown in this instance */
	private int index;

	/* Id of the resource where word pronounciation is available */
	private int pronounce = 0;
	private WordMeaning wordMeaning = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A meaning saved on rotation is restored here, and onActivityCreated then reloads it from
		// the database through showMeaning, by the saved index.
		Object wordmeaning=null;
		if(savedInstanceState != null){
			wordmeaning = savedInstanceState.get("meaning");
			index = savedInstanceState.getInt("index");
		}
		
		if(wordmeaning != null)
			wordMeaning = (WordMeaning) wordmeaning;
		
		return inflater.inflate(R.layout.fragment_meaning, container,
				false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Show the meaning of the current index
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/* Create an object for search class */
		search = Search.instance(getView().getContext());
		// The index defaults to 0 unless showMeaning was called before the view was created, or
		// the fragment is recreated.
		showMeaning(index);
	}

	/**
	 * Show meaning of a word based on the position provided
	 * 
	 * @param index
	 *            Position where the word resides.
	 */
	public void showMeaning(int index) {
		// The index is stored first, so a recreated view shows the same word.
		this.index = index;

		Html.TagHandler th = new Html.TagHandler() {
			@Override
			public void handleTag(boolean opening, String tag,
					Editable output, final XMLReader xmlReader) {
				// nothing
			}
		};
		/* Load WordMeaning object from the db */
		wordMeaning = search.getMeaning(index, Main.CURRENT_TAB);

		if (wordMeaning != null) {

			WebView meaning_webview = (WebView) getView().findViewById(
					R.id.meaning_webview);
			// The meaning is rendered as HTML in the WebView. The word itself goes through
			// Html.fromHtml with a tag handler that ignores unknown tags.
			meaning_webview.loadData(wordMeaning.getMeaning(),
					"text/html; charset=UTF-8", null);

			TextView tv = (TextView) getView().findViewById(R.id.meaning_word);
			tv.setText(Html.fromHtml("<font color='black'><b>"
					+ wordMeaning.getWord() + "</b></font>", null, th));

			getView().findViewById(R.id.speaker).setOnClickListener(this);
			pronounce = pronounciationList(wordMeaning.getWord());
			// A return of -1 means no raw sound resource matches the word, so the speaker is
			// hidden but still takes space.
			if (pronounce == -1) {
				getView().findViewById(R.id.speaker).setVisibility(View.INVISIBLE);
			} else {
				getView().findViewById(R.id.speaker).setVisibility(View.VISIBLE);
			}

			ImageView fav = (ImageView) getView().findViewById(R.id.favorite_star);
			fav.setOnClickListener(this);
			// A favourite value of null or anything other than "Y" counts as not favourite.
			if (wordMeaning.getIsFavorite() != null && wordMeaning.getIsFavorite().equals("Y")) {
				fav.setImageResource(R.drawable.star_fill);
			} else {
				fav.setImageResource(R.drawable.star_empty);
			}

			/* Mark the page as viewed for the value of word */
			UsageThread.addWord(getActivity(), wordMeaning.getWord(), "VW",
					true, false);
			
			/* Clear the webview cache, matches and history */
			meaning_webview.clearCache(true);
			meaning_webview.clearMatches();
			meaning_webview.clearHistory();
		}
	}

	/**
	 * This method is to save the word meaning object on fragments rotation
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("meaning", wordMeaning);
		outState.putInt("index", index);
	}

	/**
	 * To handle events like pronounce, favorite word
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.speaker) {
			/* Play pronounciation sound if the speaker image is clicked */
			MediaPlayer mMediaPlayer = MediaPlayer.create(getView()
					.getContext(), pronounce);
			// Each player is released once its sound has played.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.start();
		} else if (v.getId() == R.id.favorite_star) {
			
			/* Toggle the favorite mark of the word */
			String isFAV = "Y";
			AppDB dictdatabase = new AppDB(getView().getContext());
			SQLiteDatabase db = dictdatabase.getWritableDatabase();
			// The toggle treats null as not favourite, so the first click sets "Y".
			if (wordMeaning.getIsFavorite() != null
					&& wordMeaning.getIsFavorite().equals("Y")) {
				isFAV = "N";
			}
			ContentValues values = new ContentValues();
			values.put("isFAV", isFAV);
			db.update("EMPALLADICT", values, "_id=?", new String[] { wordMeaning.getId() });
			dictdatabase.close();
			// The in-memory object is updated after the database row, so the star icon follows the
			// stored value.
			wordMeaning.setIsFavorite(isFAV);

			if (wordMeaning.getIsFavorite().equals("Y")) {
				((ImageView) v).setImageResource(R.drawable.star_fill);
			} else {
				((ImageView) v).setImageResource(R.drawable.star_empty);
			}
		}
	}

	/**
	 * Get the resource id of the pronounciation file
	 * 
	 * @param searchword
	 *            Pronounciation required for this word.
	 * @return Integer value of the resouce id which has the pronounciation data
	 */
	private int pronounciationList(String searchword) {

		Class<R.raw> rawClass = R.raw.class;
		R.raw rawInstance = new R.raw();

		Field[] rawFields = rawClass.getDeclaredFields();
		for (Field field : rawFields) {
			// Only letters and apostrophes are kept before matching a raw resource name, ignoring
			// case. For example, "Ice-cream" becomes "Icecream".
			if (field.getName().equalsIgnoreCase(
					searchword.replaceAll("[^A-Za-z']", ""))) {
				try {
					return field.getInt(rawInstance);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		// -1 is never a valid resource id, so it marks the case where no sound was found.
		return -1;
	}
}
