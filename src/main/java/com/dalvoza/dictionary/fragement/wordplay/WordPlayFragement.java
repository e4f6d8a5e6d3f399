/*
 * Shows 16 letters in a GridView and builds a word from the cells a finger passes over. The grid's
 * touch listener resets state on press and forwards each move event to every created cell. On lift
 * it restores the cell backgrounds and looks the word up through Search. Each cell checks whether
 * the move falls inside it; if so, it highlights itself and calls constructWord, which appends its
 * letter once per cell id and shows the growing word in blue. A word the lookup finds turns green
 * and goes first in the list of created words; one it does not find turns red.
 */
package com.dalvoza.dictionary.fragement.wordplay;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.activity.Search;
import com.dalvoza.dictionary.adapter.CustomArrayAdapter;
import com.dalvoza.dictionary.objects.WordMeaning;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class WordPlayFragement extends Fragment{
    /**
     * Replaced on every randomize; TouchListener reads this field on each event, so it always
     * walks the current adapter's cells.
     */
    GridAdapter gridAdapter;
    int i = 0;
    TextView wordView;
    String chars[] = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P"};
    String word = "";
    /**
     * Ids of the cells already in word, so a cell adds its letter only once per drag.
     */
    List<Integer> hoveredChars = new ArrayList<>();
    /**
     * Words the lookup found, newest first; reset each time the activity is created.
     */
    private List<WordMeaning> wordsCreated;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_play, container, false);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        wordsCreated = new ArrayList<>();
        super.onActivityCreated(savedInstanceState);
        CharacterGenerator cg = new CharacterGenerator();
        final GridView gridview = (GridView) getView().findViewById(R.id.grid_word);
        gridAdapter = new GridAdapter(getView().getContext());
        gridview.setAdapter(gridAdapter);
        gridview.setOnTouchListener(new TouchListener());
        wordView = (TextView)getView().findViewById(R.id.constructedWord);

        Button randomizeBtn = (Button)getView().findViewById(R.id.randomize);
        randomizeBtn.setText("Randomize");
        // getView reads chars when it binds a cell, so a new adapter is built to redraw every cell
        // with the 16 new letters and to start with an empty views list.
        randomizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chars = cg.generate(16);
                gridAdapter = new GridAdapter(getView().getContext());

                gridview.setAdapter(gridAdapter);
            }
        });



    }


    public void constructWord(View v){
        Html.TagHandler th = new Html.TagHandler() {
            @Override
            public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {

            }
        };
        int id = v.getId();
        // Cell ids start at 1 and are distinct, so looking up the view id tells whether this cell
        // is already in the current drag.
        if(hoveredChars.indexOf(id) == -1) {
            word = word + ((TextView) v).getText();
            wordView.setText(Html.fromHtml("<font size='13' color='blue'>"+word+"</font>",null,th));
            hoveredChars.add(id);
        }
    }
    public class GridAdapter extends BaseAdapter {
        private Context mContext;
        public List<View> views;
        Html.TagHandler th = new Html.TagHandler() {
            @Override
            public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {

            }
        };

        public GridAdapter(Context c) {
            mContext = c;
            views = new ArrayList<>();
        }

        /**
         * The cell count follows chars: 16 at start and after randomize.
         */
        public int getCount() {
            return chars.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new text view for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomTextView textView;
            // Only newly created views go into views, so move forwarding reaches the cells this
            // adapter made; a recycled view is rebound but not added again.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                textView = new CustomTextView(mContext);
                // Each new view takes the next id, counted from 1, so no two cells share one.
                textView.setId(views.size() + 1);
                textView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
                views.add(textView);
            } else {
                textView = (CustomTextView) convertView;
            }

            // Setting the plain background on every bind also clears any hover highlight left on a
            // recycled cell.
            final Drawable d = ContextCompat.getDrawable(mContext, R.drawable.textbox);
            textView.setBackground(d);
            String t = "<font color='#ffffff' size='80'>"+ chars[position] +"</font>";

            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTextSize(60);
            textView.setText(Html.fromHtml(t,null,th));
            return textView;
        }

        public class CustomTextView extends TextView{



            public CustomTextView(Context context) {
                super(context);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {

                // Raw screen coordinates are compared with getX and getY, which are relative to
                // the grid, and y is first shifted up by half the cell height. With a 200 px cell
                // and rawY 500 the test uses 400, so a cell at y 300 matches, because 300 < 400 <
                // 500.
                float findY = event.getRawY()-this.getHeight()/2;

                if (getX()<event.getRawX()) {
                    if((getX()+getWidth()) > event.getRawX()) {
                        if (getY() < findY) {
                            if(getY()+getHeight() > findY) {
                                final Drawable d = ContextCompat.getDrawable(mContext, R.drawable.onhover);
                                this.setBackground(d);
                                constructWord(this);
                            }
                        }

                    }
                }


                // Returning false leaves the event unconsumed; TouchListener does not read the
                // result.
                return false;
            }
        }
    }

    public class TouchListener implements View.OnTouchListener{
        Html.TagHandler th = new Html.TagHandler() {
            @Override
            public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {

            }
        };
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Press only resets state and tests no cell, so the first letter is added on the first
            // move.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                wordView.setText("");
                hoveredChars.clear();
                word = "";
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each move goes to every cell, and each cell decides for itself whether the
                // finger is over it.
                for(View v: gridAdapter.views){
                    v.onTouchEvent(event);
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP) {
                // One drawable instance becomes the background of all cells, removing every hover
                // highlight at once.
                final Drawable d = ContextCompat.getDrawable(getView().getContext(), R.drawable.textbox);
                for(View v: gridAdapter.views){
                    v.setBackground(d);
                }
                Search s = Search.instance(getView().getContext());
                // The result decides the outcome: null shows the word in red, anything else shows
                // it in green and records it.
                WordMeaning wm = s.searchWord(word,"KIS");
                if(wm != null) {
                    wordView.setText(Html.fromHtml("<font size='14' color='green'>" + word + "</font>", null, th));
                    // Inserting at index 0 keeps the newest word first; a new CustomArrayAdapter
                    // is set on the list after each hit.
                    wordsCreated.add(0,wm);
                    ListView lv = (ListView) getView().findViewById(R.id.play_list_words);
                    lv.setAdapter(new CustomArrayAdapter(getView().getContext(),wordsCreated));

                }else{
                    wordView.setText(Html.fromHtml("<font size='13' color='red'>"+word+"</font>",null,th));
                }

            }
            // Returning true for every action, including press, keeps the grid receiving the move
            // and lift events of the same gesture.
            return true;
        }
    }


}
