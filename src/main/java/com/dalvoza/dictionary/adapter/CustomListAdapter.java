/*
 * Binds rows of a cursor over the word table to custom_list_row views, reading the WORD and
 * MEANING columns by name. CursorAdapter calls newView only when no recycled row is available,
 * then calls bindView to fill each row, so all per-row text is set in bindView. The word is shown
 * bold in black, and the meaning is rendered from its own HTML with no added color.
 */
package com.dalvoza.dictionary.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.db.AppDB;

import org.xml.sax.XMLReader;

public class CustomListAdapter extends CursorAdapter {

    private LayoutInflater cursorInflater;


    /**
     * The cursor must hold WORD and MEANING columns, plus the _id column that CursorAdapter
     * requires.
     */
    public CustomListAdapter (Context context, Cursor cursor, int inFlag) {
            super(context, cursor, inFlag);
            cursorInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {


        return cursorInflater.inflate(R.layout.custom_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView top_text = (TextView) view.findViewById(R.id.top_text);
        String word = cursor.getString(
                cursor.getColumnIndex(AppDB.WordTB.COL_WORD));

        top_text.setText(Html.fromHtml("<font color='black'><b>" + word + "</b></font>", null, th));

        TextView bottom_text = (TextView) view.findViewById(R.id.bottom_text);
        String meaning = cursor.getString(
                cursor.getColumnIndex(AppDB.WordTB.COL_MEANING));
        // The 200-character cut counts the raw text with its tags, so the visible part can be
        // shorter.
        if(meaning.length() > 200){
            meaning = meaning.substring(0, 200);
        }
        bottom_text.setText(Html.fromHtml(meaning, null, th));


    }



    /**
     * Tags Html does not know are passed here and ignored, so they vanish while their text stays.
     */
    final Html.TagHandler th = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
        }
    };

}
