/*
 * Shows a list of WordMeaning objects as custom_list_row rows. The word is shown in black on top,
 * and its meaning, cut to 200 characters, is shown in red below. Both lines go through
 * Html.fromHtml, so any markup inside the word or meaning is rendered rather than shown as text.
 */
package com.dalvoza.dictionary.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.objects.WordMeaning;

import java.util.List;

import org.xml.sax.XMLReader;

public class CustomArrayAdapter extends ArrayAdapter<WordMeaning> {

    public CustomArrayAdapter(Context context, List<WordMeaning> wordMeanings){
        // The layout resource is 0 because getView inflates its own row layout and never uses the
        // base class's default view.
        super(context, 0, wordMeanings);

    }

    public View getView(int pos, View convertView, ViewGroup parent){

        WordMeaning curWord = getItem(pos);

        // A recycled row is reused as it is, and a row is inflated only when none is offered.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_list_row, parent, false);
        }

        TextView top_text = (TextView) convertView.findViewById(R.id.top_text);
        top_text.setText(Html.fromHtml("<font color='black'>" + curWord.getWord() + "</font>", null, th));

        TextView bottom_text = (TextView) convertView.findViewById(R.id.bottom_text);
        String meaning = curWord.getMeaning();
        if(meaning.length() > 200){
            meaning = meaning.substring(0, 200);
        }

        bottom_text.setText(Html.fromHtml("<font color='red'>" + meaning + "</font>", null, th));

        return convertView;
    }


    /**
     * Html passes tags it does not know to this handler. Doing nothing drops the tag but keeps its
     * inner text.
     */
    final Html.TagHandler th = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
        }
    };

}
