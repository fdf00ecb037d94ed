/*
 * Runs one tic-tac-toe screen around a CanvasView1E board, which it drives through four app
 * broadcasts: turn text, the current symbol, touch locking, and the game result. Receivers exist
 * only between onResume and onPause. A result bumps a win, draw or loss counter kept as a string
 * in PreferenceSetting, requests a full-screen ad and shows a "Continue!" dialog that restarts the
 * activity. Restarting works by starting a fresh GameActivity and finishing the current one, which
 * also resets the board. A banner ad, rate, share, reset and an exit dialog complete the screen.
 */
package com.privador.tictactoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privador.tictactoe.common.Common;
import com.privador.tictactoe.common.PreferenceSetting;
import com.privador.tictactoe.game.CanvasView1E;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GameActivity extends AppCompatActivity implements View.OnClickListener {
    private GameActivity activity;
    private AdView mAdView;
    /**
     * Each receiver is rebuilt and registered in every onResume and unregistered in onPause, so
     * the fields always hold the latest instances.
     */
    private BroadcastReceiver mReceiverTextType,mReceiverIconTextType,mReceiverTouchType,mReceiverResultType;
    /**
     * data keeps the last turn/status text received; dialogOpen shows it as the result message.
     */
    private String data,iconData;
    private TextView txtData,txtIcon;
    private TextView txtWin,txtDraw,txtLoss;
    private PreferenceSetting preferenceSetting;
    private RelativeLayout rlBottom;
    private CanvasView1E canvasView;
    /**
     * True from a result broadcast until the activity resumes (after the interstitial closes) or
     * the interstitial fails to load; while true and online, "Continue!" does nothing.
     */
    private boolean viewAdd=false;
    /**
     * Static handle to the latest created instance, used by the result dialog to restart the game.
     */
    public static Activity act_1e;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act_1e=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        activity=this;

        preferenceSetting = new PreferenceSetting(activity);
        TextView txtReset = findViewById(R.id.txt_reset);
        txtReset.setOnClickListener(this);
        ImageView imgRate=findViewById(R.id.img_rate);
        imgRate.setOnClickListener(this);
        ImageView imgShare=findViewById(R.id.img_share);
        imgShare.setOnClickListener(this);
        canvasView=findViewById(R.id.canvas_view);
        txtData=findViewById(R.id.txt_turn);
        // Seeds the labels from CanvasView1E's static text so they are filled before any broadcast
        // arrives.
        txtData.setText(CanvasView1E.text);
        txtIcon=findViewById(R.id.txt_icon);
        txtIcon.setText(CanvasView1E.iconText);

        mAdView=findViewById(R.id.adView);
        rlBottom = findViewById(R.id.rl_bottom);
        displayAdMod();

        // Counters are parsed with Integer.valueOf when a result arrives, so a missing or empty
        // value is seeded as "0" first.
        if(preferenceSetting.getGAME_WIN() == null || preferenceSetting.getGAME_WIN().equalsIgnoreCase("")){
            preferenceSetting.setGAME_WIN("0");
        }
        if(preferenceSetting.getGAME_DRAW() == null || preferenceSetting.getGAME_DRAW().equalsIgnoreCase("")){
            preferenceSetting.setGAME_DRAW("0");
        }
        if(preferenceSetting.getGAME_LOSS() == null || preferenceSetting.getGAME_LOSS().equalsIgnoreCase("")){
            preferenceSetting.setGAME_LOSS("0");
        }
        txtWin = findViewById(R.id.txt_win);
        txtDraw = findViewById(R.id.txt_draw);
        txtLoss = findViewById(R.id.txt_loss);

        txtWin.setText(preferenceSetting.getGAME_WIN());
        txtDraw.setText(preferenceSetting.getGAME_DRAW());
        txtLoss.setText(preferenceSetting.getGAME_LOSS());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(viewAdd){
            viewAdd=false;
        }
        if(mAdView != null){
            mAdView.resume();
        }
        // Each payload is a string extra whose key differs per action: "text", "iconText", "touch"
        // and "RESULT".
        IntentFilter intentTextType = new IntentFilter("android.intent.action.TEXT");
        mReceiverTextType = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                data = intent.getExtras().getString("text");
                txtData.setText(data);
            }
        };
        registerReceiver(mReceiverTextType,intentTextType);

        IntentFilter intentIconTextType = new IntentFilter("android.intent.action.ICON_TEXT");
        mReceiverIconTextType = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                iconData = intent.getExtras().getString("iconText");
                // Colours the symbol: "X" red, "O" green, anything else white; comparison ignores
                // case.
                if (iconData.equalsIgnoreCase("X")){
                    txtIcon.setTextColor(getResources().getColor(R.color.red_new));
                }else if (iconData.equalsIgnoreCase("O")){
                    txtIcon.setTextColor(getResources().getColor(R.color.green_new));
                }else{
                    txtIcon.setTextColor(getResources().getColor(R.color.white));
                }
                txtIcon.setText(iconData);
            }
        };
        registerReceiver(mReceiverIconTextType,intentIconTextType);

        IntentFilter intentTouchType = new IntentFilter("android.intent.action.TOUCH");
        mReceiverTouchType = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getExtras().getString("touch");
                // "YES" locks the board and "NO" unlocks it; any other value leaves touchability
                // unchanged.
                if (data.equalsIgnoreCase("YES")){
                    canvasView.setTouchable(false);
                }else if (data.equalsIgnoreCase("NO")){
                    canvasView.setTouchable(true);
                }
            }
        };
        registerReceiver(mReceiverTouchType,intentTouchType);

        IntentFilter intentResultType = new IntentFilter("android.intent.action.RESULT");
        mReceiverResultType = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getExtras().getString("RESULT");
                // The interstitial is requested before the dialog opens, and viewAdd blocks
                // "Continue!" until it has been shown and closed or has failed.
                initInterstitialAd();
                viewAdd=true;
                if (result.equalsIgnoreCase("WIN")){
                    // Example: a stored "3" parses to 3, becomes 4, is saved as "4" and shown. An
                    // unrecognised result changes no counter and opens no dialog.
                    int win = Integer.valueOf(preferenceSetting.getGAME_WIN());
                    win++;
                    preferenceSetting.setGAME_WIN(String.valueOf(win));
                    txtWin.setText(preferenceSetting.getGAME_WIN());
                    dialogOpen();
                }else if (result.equalsIgnoreCase("DRAW")){
                    int draw = Integer.valueOf(preferenceSetting.getGAME_DRAW());
                    draw++;
                    preferenceSetting.setGAME_DRAW(String.valueOf(draw));
                    txtDraw.setText(preferenceSetting.getGAME_DRAW());
                    dialogOpen();
                }else if(result.equalsIgnoreCase("LOSS")){
                    int loss = Integer.valueOf(preferenceSetting.getGAME_LOSS());
                    loss++;
                    preferenceSetting.setGAME_LOSS(String.valueOf(loss));
                    txtLoss.setText(preferenceSetting.getGAME_LOSS());
                    dialogOpen();
                }
            }
        };
        registerReceiver(mReceiverResultType,intentResultType);
    }

    /**
     * Result dialog; it cannot be cancelled with back or an outside tap, so "Continue!" is the
     * only way out.
     */
    private void dialogOpen(){
        try{
            if(!isFinishing()) {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final TextView txtDialogData = dialog.findViewById(R.id.txt_dialog_data);
                // Shows the last text broadcast, so the board is expected to send its status text
                // before the result.
                txtDialogData.setText(data);

                TextView txtDialogNO = dialog.findViewById(R.id.txt_dialog_no);
                txtDialogNO .setText("NO");
                // The "NO" button is hidden, leaving a single action.
                txtDialogNO.setVisibility(View.GONE);
                txtDialogNO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView txtDialogYes = dialog.findViewById(R.id.txt_dialog_yes);
                txtDialogYes.setText("Continue!");
                txtDialogYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Online, the restart waits until viewAdd is false, so an ad that is
                        // loading can show first. Offline, no ad can load, so the restart is
                        // immediate.
                        if(Common.isNetworkConnected(activity)){
                            if(!viewAdd){
                                dialog.dismiss();
                                Intent intentGame = new Intent(activity,GameActivity.class);
                                act_1e.startActivity(intentGame);
                                act_1e.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                act_1e.finish();
                            }
                        }else{
                            dialog.dismiss();
                            Intent intentGame = new Intent(activity,GameActivity.class);
                            act_1e.startActivity(intentGame);
                            act_1e.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                            act_1e.finish();
                        }
                    }
                });
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pairs with onResume: the banner is paused and all four receivers are removed, so broadcasts
     * sent while in the background are not received.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            if(mAdView != null){
                mAdView.pause();
            }
            unregisterReceiver(mReceiverTextType);
            unregisterReceiver(mReceiverIconTextType);
            unregisterReceiver(mReceiverTouchType);
            unregisterReceiver(mReceiverResultType);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receivers were normally already removed in onPause; Android's unregisterReceiver throws
     * IllegalArgumentException for an unregistered receiver, and the catch absorbs it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(mAdView != null){
                mAdView.destroy();
            }
            unregisterReceiver(mReceiverTextType);
            unregisterReceiver(mReceiverIconTextType);
            unregisterReceiver(mReceiverTouchType);
            unregisterReceiver(mReceiverResultType);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the banner ad; the bottom area holding it is revealed only once an ad has loaded.
     */
    void displayAdMod(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("C08814DA08415DC30AACF0FE1DE40FBF")
                .build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                rlBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }
        });
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_rate:
                // Opens the store app's page for this package; if no activity handles the market
                // scheme, it falls back to the web page.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            // Zeroes all three counters, then restarts the activity so onCreate reads and displays
            // the new values.
            case R.id.txt_reset:
                preferenceSetting.setGAME_WIN("0");
                preferenceSetting.setGAME_DRAW("0");
                preferenceSetting.setGAME_LOSS("0");
                Intent intentGame = new Intent(activity,GameActivity.class);
                startActivity(intentGame);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                finish();
                break;
            case R.id.img_share:
                // Shares plain text with the app name and its store link through a system chooser.
                String shareBody = "Check out " + getString(R.string.app_name) + " Game...!"+"\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "TEXT"));
                break;
        }
    }

    /**
     * Back does not leave directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        backDialog();
    }

    private void backDialog(){
        try{
            if(!isFinishing()) {
                // Unlike the result dialog, this one stays cancelable, so back or an outside tap
                // simply closes it.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final TextView txtDialogData = dialog.findViewById(R.id.txt_dialog_data);
                txtDialogData.setText("ARE YOU SURE YOU WANT TO EXIT FROM GAME?");

                TextView txtDialogNO = dialog.findViewById(R.id.txt_dialog_no);
                txtDialogNO .setText("NO");
                txtDialogNO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView txtDialogYes = dialog.findViewById(R.id.txt_dialog_yes);
                txtDialogYes.setText("YES");
                txtDialogYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Also finishes the splash activity, if it is still held, so leaving does
                        // not return to it.
                        if(SplashActivity.activity != null){
                            SplashActivity.activity.finish();
                        }
                        finish();
                    }
                });
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A new interstitial is created and requested for every result, replacing any previous one.
     */
    void initInterstitialAd(){
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("C08814DA08415DC30AACF0FE1DE40FBF")
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it loads; closing it resumes this activity, which clears
                // viewAdd.
                showInterstitial();
            }
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clears viewAdd so "Continue!" works even though no ad will appear.
                viewAdd=false;
            }
        });
    }

    /**
     * Shows the ad only if it has actually loaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
