/*
 * Settings screen whose five rows each launch one action: sharing the app's store link, opening
 * its store page, composing a feedback email, searching the publisher's apps in the store, or
 * showing the privacy dialog. The share, rating and feedback rows first check connectivity through
 * SmartNetworkUtility and show the CheckInternet dialog when offline; the more-apps and privacy
 * rows run without that check. All five rows use this fragment as their click listener, and
 * onClick dispatches on the view id.
 */
package com.bravira.footballtransfer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.dialog.CheckInternet;
import com.bravira.footballtransfer.dialog.PrivateDialog;
import com.bravira.footballtransfer.utils.SmartNetworkUtility;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private MainActivity parentActivity;
    private View parentView;
    /**
     * Each layout row maps to one case in onClick; the field names follow the layout ids.
     */
    private RelativeLayout rlchiase,rldanhgia,rlphanhoi,rlmoreapp,rlprivate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_setting, container, false);
        parentActivity = (MainActivity) getActivity();
        initUI(parentView);
        return parentView;
    }


    private void initUI(View v) {
        rlchiase = v.findViewById(R.id.rlchiase);
        rldanhgia = v.findViewById(R.id.rldanhgia);
        rlphanhoi = v.findViewById(R.id.rlphanhoi);
        rlmoreapp = v.findViewById(R.id.rlmoreapp);
        rlprivate = v.findViewById(R.id.rlprivate);
        rlchiase.setOnClickListener(this);
        rldanhgia.setOnClickListener(this);
        rlphanhoi.setOnClickListener(this);
        rlmoreapp.setOnClickListener(this);
        rlprivate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlchiase:
                // The shared link is built from getPackageName, so it always names the installed
                // app's own store entry.
                if (SmartNetworkUtility.isConnected(parentActivity)) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getResources().getString(R.string.share_title));
                    sendIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Applications \"Football Transfer News\": https://play.google.com/store/apps/details?id="
                                            + parentActivity
                                            .getPackageName());
                    // createChooser makes the user pick the target app and uses R.string.share as
                    // the chooser title.
                    startActivity(Intent.createChooser(
                            sendIntent,
                            getResources().getString(R.string.share)));
                } else {
                    CheckInternet phanhoi = new CheckInternet(parentActivity);
                    phanhoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    phanhoi.setCanceledOnTouchOutside(true);
                    phanhoi.getWindow().getAttributes().gravity = Gravity.CENTER;
                    phanhoi.show();
                }
                break;
            case R.id.rldanhgia:
                if (SmartNetworkUtility.isConnected(parentActivity)) {
                    // ACTION_VIEW on the https store URL opens whichever app handles that link.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + parentActivity.getPackageName())));
                } else {
                    CheckInternet phanhoi = new CheckInternet(parentActivity);
                    phanhoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    phanhoi.setCanceledOnTouchOutside(true);
                    phanhoi.getWindow().getAttributes().gravity = Gravity.CENTER;
                    phanhoi.show();
                }

                break;
            case R.id.rlphanhoi:
                if (SmartNetworkUtility.isConnected(parentActivity)) {
                    // ACTION_SENDTO with a mailto URI narrows the handlers to email apps. The
                    // address comes from R.string.email_support and the subject from
                    // R.string.feedback_title.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", getResources().getString(R.string.email_support), null));
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                            .getString(R.string.feedback_title));
                    startActivity(Intent.createChooser(mailIntent, "Send email..."));
                } else {
                    CheckInternet phanhoi = new CheckInternet(parentActivity);
                    phanhoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    phanhoi.setCanceledOnTouchOutside(true);
                    phanhoi.getWindow().getAttributes().gravity = Gravity.CENTER;
                    phanhoi.show();
                }
                break;
            case R.id.rlmoreapp:
                try {
                    // The market: scheme is tried first. If no installed app handles it,
                    // ActivityNotFoundException triggers the http search URL below, which a
                    // browser can open.
                    parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:EXAMPLE+STUDIO")));
                } catch (ActivityNotFoundException anfe) {
                    parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:EXAMPLE+STUDIO")));
                }
                break;
            case R.id.rlprivate:
                // The privacy dialog needs no network, so it opens without the connectivity check;
                // its local name simply reuses the one from the other cases.
                PrivateDialog phanhoi = new PrivateDialog(parentActivity);
                phanhoi.setCanceledOnTouchOutside(true);
                phanhoi.getWindow().getAttributes().gravity = Gravity.CENTER;
                phanhoi.show();
                break;
        }

    }

}
