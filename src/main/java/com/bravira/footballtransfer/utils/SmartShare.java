/*
 * Opens the system share chooser with a plain-text send intent, so the user picks which app
 * receives the text under the given title.
 */
package com.bravira.footballtransfer.utils;

import android.app.Activity;
import android.content.Intent;

public class SmartShare {

    /**
     * Sends text through a share chooser titled title.
     */
    public static void share(Activity activity, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
