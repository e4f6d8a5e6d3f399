package com.dalvoza.dictionary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.prop.JsonStatic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a finished game from the extra "results", the reply of ws/game/save: the Kiswahili and
 * English words found, or the reply's desc when the game was not saved.
 */
public class GameResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result);

        TextView result = (TextView) findViewById(R.id.game_result);
        try {
            JSONObject results = new JSONObject(getIntent().getStringExtra("results"));
            // A reply without a words object means the game was not saved, and its desc is shown
            // instead.
            JSONObject words = JsonStatic.jsonGetJO(results, "words");
            if (words == null) {
                result.setText(Html.fromHtml(JsonStatic.jsonGet(results, "desc")));
            } else {
                // The counts come from the top level of the reply and the word lists from its
                // words object. Any missing key throws JSONException, and the text then stays as
                // the layout has it.
                result.setText(Html.fromHtml(
                        "<b>Kiswahili (" + results.getInt("kis") + ")</b><br/>"
                                + list(words.getJSONArray("kis"))
                                + "<br/><br/><b>English (" + results.getInt("eng") + ")</b><br/>"
                                + list(words.getJSONArray("eng"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the words with ", ". For example, [a, b, c] gives "a, b, c", and an empty array gives
     * "".
     */
    private static String list(JSONArray words) {
        String list = "";
        for (int i = 0; i < words.length(); i++) {
            list += (i > 0 ? ", " : "") + JsonStatic.jsonGet(words, i);
        }
        return list;
    }

    /**
     * Back always opens Main and closes this screen, rather than going back to whatever started
     * it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Main.class));
        finish();
    }
}
