/*
 * Fills a two-button dialog from string resource ids passed as intent extras. Both buttons go
 * through onSelection, which sets the result and finishes the activity, so the caller reads the
 * choice in onActivityResult.
 */
package com.vallaria.tv.ui.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallaria.tv.R;

/**
 * 确认对话框: the extras arg_title, arg_desc, arg_yes and arg_no are string resource ids. Yes
 * gives RESULT_OK; no or back cancels.
 */
public class TVDialogActivity extends Activity implements DialogContract {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(getIntent().getIntExtra("arg_title", 0));
        ((TextView) findViewById(R.id.tv_dialog_desc)).setText(getIntent().getIntExtra("arg_desc", 0));
        Button yes = findViewById(R.id.bt_dialog_yes);
        Button no = findViewById(R.id.bt_dialog_no);
        // A missing extra gives the default 0, which is passed straight to setText as a resource
        // id, so callers must supply all four.
        yes.setText(getIntent().getIntExtra("arg_yes", 0));
        no.setText(getIntent().getIntExtra("arg_no", 0));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelection(true);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelection(false);
            }
        });
        // Focus starts on the no button, so pressing select right away cancels instead of
        // confirming.
        no.requestFocus();
    }

    @Override
    public void onSelection(boolean yes) {
        // The back key finishes without calling this, leaving the activity's default
        // RESULT_CANCELED.
        setResult(yes ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
