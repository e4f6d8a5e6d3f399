package com.dalvoza.dictionary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.db.AppDB;
import com.dalvoza.dictionary.db.AppManag;

/**
 * The launcher: opens the dictionary database on a background thread, where the first open
 * creates the tables and loads the words, then starts Main. Its static helpers show a progress
 * indicator in place of a view while a fragment waits for the web service.
 */
public class LoadingActivity extends AppCompatActivity {

    /**
     * The view and id of the last inLineProgresShow call, so finishProgress can end that progress
     * without being told either. Being static, only one such progress is tracked at a time.
     */
    private static View lastView;
    private static int lastId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The database work runs off the main thread, since a first open that builds and fills the
        // tables would stall the screen.
        new Thread() {
            @Override
            public void run() {
                // Opening makes AppDB create and fill the tables on first use. The handle is
                // closed at once because only that effect is wanted.
                new AppDB(LoadingActivity.this).getReadableDatabase().close();
                // Set only after the open has returned, so the flag never claims the database is
                // loaded while its tables are still being built.
                new AppManag(LoadingActivity.this).updateOrInsert(AppManag.Keys.DATABASE_LOADED, "Y");
                // Back on the main thread, Main is started and this screen finishes, so the
                // launcher does not stay on the back stack.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LoadingActivity.this, Main.class));
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * Hides the view with that id inside view and shows a progress indicator with the text in
     * its place; the indicator is kept as the view's tag.
     */
    public static void inLineProgresShow(View view, int id, String text) {
        View target = view.findViewById(id);
        // The tag holds the indicator from an earlier call, so repeated calls reuse one indicator
        // instead of adding another to the parent.
        LinearLayout progress = (LinearLayout) target.getTag();
        if (progress == null) {
            Context context = view.getContext();
            progress = new LinearLayout(context);
            progress.setGravity(Gravity.CENTER_VERTICAL);
            progress.addView(new ProgressBar(context));
            progress.addView(new TextView(context));
            ViewGroup parent = (ViewGroup) target.getParent();
            // Inserted at the target's own index, so the indicator takes the target's place while
            // the target is hidden.
            parent.addView(progress, parent.indexOfChild(target));
            target.setTag(progress);
        }
        // inLineProgressShowTextOnly may have hidden the spinner, so it is shown again for a new
        // progress.
        progress.getChildAt(0).setVisibility(View.VISIBLE);
        ((TextView) progress.getChildAt(1)).setText(text);
        target.setVisibility(View.GONE);
        lastView = view;
        lastId = id;
    }

    /**
     * Ends the progress with a message in HTML and shows the view again, so the user can retry.
     */
    public static void inLineProgressShowTextOnly(View view, int id, String html) {
        // Goes through inLineProgresShow so the indicator exists. The spinner is then swapped for
        // the message, and the view comes back for a retry.
        inLineProgresShow(view, id, "");
        View target = view.findViewById(id);
        LinearLayout progress = (LinearLayout) target.getTag();
        progress.getChildAt(0).setVisibility(View.GONE);
        ((TextView) progress.getChildAt(1)).setText(Html.fromHtml(html));
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the indicator and its message and shows the view again.
     */
    public static void inLineProgressFinish(View view, int id) {
        View target = view.findViewById(id);
        View progress = (View) target.getTag();
        // With no progress shown there is nothing to remove, but the view is still made visible.
        if (progress != null) {
            ((ViewGroup) progress.getParent()).removeView(progress);
            target.setTag(null);
        }
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes the progress that was shown last.
     */
    public static void finishProgress() {
        // Does nothing before any progress has been shown. lastView is not cleared, so a second
        // call finds no tag and only shows the view again.
        if (lastView != null) {
            inLineProgressFinish(lastView, lastId);
        }
    }
}
