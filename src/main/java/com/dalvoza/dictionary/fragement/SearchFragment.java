package com.dalvoza.dictionary.fragement;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabWidget;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.activity.ActivationProcessActivity;
import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.db.FileRead;
import com.dalvoza.dictionary.prop.Statics;

/**
* Fragment holding the search word field and the tabs.
* Search, tab change and search field click events are
* passed on to the registered listeners.
*/

public class SearchFragment extends Fragment implements
		TextWatcher {
	Main main;

	private String ARG_CURRENT_TAB = "current_tab";
	private String CURRENT_TAB;

	/* Bind to listen of search word text box */
	private SearchFragementListener searchFragementListener;

	/* Bind to listen the tab changed event */
	private TabChangedFragementListener tabChangedFragementListener;

	/* Bind to searchtextbox clicked events */
	private SearchFieldClickedFragementListener searchFieldClickedFragementListener;

	Thread thread = null;

	public void setMain(Main main) {
		this.main = main;
	}
	
	public SearchFragment() {
		// Required empty public constructor
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/*
		 * Setting clicked event on the search word text box
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		final EditText et = ((EditText) getView().findViewById(
				R.id.search_word));
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener must be set before the field is clicked. If it is not, this
				// line throws a NullPointerException.
				searchFieldClickedFragementListener.searchFieldClicked(v);
			}
		});

		/*
		 * Also we wish to listen text changes
		 */
		et.addTextChangedListener(this);

		WebView activation_msg = (WebView) getView().findViewById(
				R.id.activation_msg);
		// Status "A" hides the whole activation frame. Any other status loads the short activation
		// text and wires up the activation button.
		if (Statics.APP_STATUS.equals("A")) {
			FrameLayout fl = ((FrameLayout) activation_msg
					.getParent());
			fl.setVisibility(android.view.View.GONE);
		} else {
			FileRead fr = new FileRead();
			String myData = fr
					.getText(getResources().openRawResource(R.raw.activation_short));

			activation_msg.setBackgroundColor(Color.TRANSPARENT);
			activation_msg.loadData(myData, "text/html; charset=UTF-8", null);
			getView().findViewById(R.id.activation_button).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ActivationProcessActivity.class);
							getActivity().startActivity(intent);
							// The current activity is finished after the activation screen starts,
							// so going back does not return here.
							getActivity().finish();
						}
					});
		}

		/*
		 * Set action bar
		 */
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
		toolbar.setTitle("");
		// The action bar is only set when setMain was called before the activity was created.
		if (main != null) {
			main.setSupportActionBar(toolbar);
		}

	}

	/* Event triggers when tab changes */
	public void onTabClicked(View v) {
		RadioButton rb = ((RadioButton) v);
		EditText et = ((EditText) getView().findViewById(R.id.search_word));

		TabWidget tab = (TabWidget) getView().findViewById(R.id.main_tabs);
		int size = tab.getChildCount();
		// Clears the highlight from every tab first, so only the clicked tab's parent layout keeps
		// the background.
		for (int i = 0; i < size; i++) {
			LinearLayout ll = ((LinearLayout) tab.getChildAt(i));
			ll.setBackground(null);
		}

		LinearLayout ll = (LinearLayout) rb.getParent();
		Drawable draw = ContextCompat.getDrawable(getView().getContext(),
				R.drawable.layout_bg);
		ll.setBackground(draw);

		// The listener receives the tab text before CURRENT_TAB changes, so it can compare the new
		// tab against the previous one.
		tabChangedFragementListener.onTabChanged(rb.getText().toString(), et
				.getText().toString());
		// The tab key is the first three letters in upper case. Tab text shorter than three
		// characters throws StringIndexOutOfBoundsException.
		Main.CURRENT_TAB = rb.getText().toString().substring(0, 3)
				.toUpperCase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before,
			int count) {
		// Each keystroke cancels the pending search thread, so only the text that stays unchanged
		// for 500 ms is searched. An interrupted thread ends in the catch block without calling
		// the listener.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		// The listener is called on this background thread, not on the UI thread, so it must post
		// its own UI work.
		thread = new Thread() {
			public void run() {
				try {
					// Debounce delay in milliseconds. Typing five letters 100 ms apart runs one
					// search, 500 ms after the last letter.
					sleep(500);
					if (searchFragementListener != null)
						searchFragementListener.search(s.toString().trim());
				} catch (InterruptedException e) {
				}
			};
		};

		thread.start();
	}

	public void setSearchFragementListener(
			SearchFragementListener searchFragementListener) {
		this.searchFragementListener = searchFragementListener;
	}

	public void setTabChangedFragementListener(
			TabChangedFragementListener tabChangedFragementListener) {
		this.tabChangedFragementListener = tabChangedFragementListener;
	}

	public void setSearchFieldClickedFragementListener(
			SearchFieldClickedFragementListener searchFieldClickedFragementListener) {
		this.searchFieldClickedFragementListener = searchFieldClickedFragementListener;
	}

	/**
	 * Use to inform the listener of the search word
	 */
	public interface SearchFragementListener {
		void search(String search_word);
	}

	/**
	 * Use to inform the listener when the tab changes
	 */
	public interface TabChangedFragementListener {
		void onTabChanged(String tabText, String search_word);
	}

	/**
	 * Use to inform the listener when user clicks on search word field
	 */
	public interface SearchFieldClickedFragementListener {
		public void searchFieldClicked(View v);
	}

}
