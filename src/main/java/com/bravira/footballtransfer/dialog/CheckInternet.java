/*
 * Shows a dialog from the dialog_checkinternet layout whose tvok view closes it when tapped; it
 * has no other behaviour.
 */
package com.bravira.footballtransfer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravira.footballtransfer.R;

public class CheckInternet extends Dialog implements
        View.OnClickListener {

    public Activity c;
    TextView tvok;

    public CheckInternet(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, which Android requires; requesting
        // them afterwards throws.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkinternet);
        initUI();
    }


    private void initUI() {
        tvok = findViewById(R.id.tvok);
        tvok.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only tvok has this listener, so the default branch is not reached from this dialog's own
        // views.
        switch (v.getId()) {
            case R.id.tvok:
                dismiss();
                break;

            default:
                break;
        }
    }

}
