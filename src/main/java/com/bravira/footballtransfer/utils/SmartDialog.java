/*
 * Keeps at most one cancelable progress dialog in a static field. Showing a new one first
 * dismisses any earlier one, and hiding clears the field, so hiding twice does nothing the second
 * time.
 */
package com.bravira.footballtransfer.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.bravira.footballtransfer.R;

/**
 * One progress dialog shared by the screens that load a page.
 */
public class SmartDialog {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
