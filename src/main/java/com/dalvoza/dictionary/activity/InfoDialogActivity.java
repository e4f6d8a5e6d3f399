package com.dalvoza.dictionary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalvoza.dictionary.R;

/**
 * A dialog that shows the extra "INFO" as HTML, with a button that closes it.
 */
public class InfoDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_dialog);

        TextView info = (TextView) findViewById(R.id.info_text);
        // INFO must hold HTML text, such as the app info that Main passes.
        info.setText(Html.fromHtml(getIntent().getStringExtra("INFO")));
        // Close only finishes this dialog, which uncovers the screen that opened it.
        findViewById(R.id.info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
