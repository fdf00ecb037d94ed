/*
 * Robolectric tests that drive the whole app as a user would: they launch it through its launcher
 * entry, follow the splash into the game screen, tap board cells through the window and step the
 * main looper so broadcasts and the delayed computer move run. They then check the shown texts,
 * the stored win, draw and loss counts, dialogs and the intents started for a new game, rating and
 * sharing. The interstitial's load follows the emulated connectivity, which the Continue test
 * switches off and on.
 */
package com.privador.tictactoe.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privador.tictactoe.GameActivity;
import com.privador.tictactoe.R;
import com.privador.tictactoe.SplashActivity;
import com.privador.tictactoe.common.PreferenceSetting;
import com.privador.tictactoe.fontcontrol.TextViewControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Built on the same application as the activity, so counts set here before start() are what
     * the game screen reads, and counts stay across several start() calls within one test.
     */
    private final PreferenceSetting preferences = new PreferenceSetting(RuntimeEnvironment.getApplication());
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    /** Ends the last game screen, as Android does once it finishes, then starts the app from its launcher. */
    @SuppressWarnings("unchecked")
    private void start() throws Exception {
        if (controller != null) {
            // The old screen goes through pause, stop and destroy in that order before another is
            // launched, so only one game screen is live at a time.
            controller.pause().stop().destroy();
        }
        // The launcher class comes from the package manager's launch intent, so the test follows
        // whatever the manifest declares as the entry screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privador.tictactoe");
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the splash's whole lifecycle; its onCreate starts the game screen, which
        // Robolectric records instead of launching.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // getNextStartedActivity both returns and consumes the splash's intent, so a later
        // assertNewGameStarted sees only intents the game screen itself starts.
        controller = Robolectric.buildActivity(GameActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CanvasView1E board() {
        return activity.findViewById(R.id.canvas_view);
    }

    /** Taps each cell's centre through the window and lets the broadcasts arrive, without the computer's delay. */
    private void tap(int... cells) {
        View view = board();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Mirrors the view's onTouchEvent arithmetic. For a 900x1200 view at window origin, cell 4
        // is tapped at x 0+0+1.5*300 = 450 and y 0+150+1.5*300 = 600.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        for (int i : cells) {
            float x = at[0] + (view.getWidth() - 3 * cell) / 2 + (i % 3 + 0.5f) * cell;
            float y = at[1] + (view.getHeight() - 3 * cell) / 2 + (i / 3 + 0.5f) * cell;
            // Dispatching at the root view, offset by the view's window position, makes the touch
            // pass through normal hit testing instead of calling the view directly.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            // idle() runs only tasks already due, so the broadcasts arrive while the computer's
            // 500 ms move stays pending.
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Plays each cell in turn, letting the computer answer after each. */
    private void play(int... cells) {
        for (int cell : cells) {
            tap(cell);
            // Advancing the clock by the view's COMPUTER_DELAY lets the posted computer move run;
            // if the tap ended the game, nothing was posted and this only idles.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    private String cells() {
        // Empty cells show as dots, for example "....X...." after a tap on the centre.
        return new String(board().board).replace('\0', '.');
    }

    private TextView dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void assertNewGameStarted() {
        // A new game means the game screen started itself again and is finishing the current
        // instance.
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startOpensGameScreenWithStoredCounts() throws Exception {
        preferences.setGAME_WIN("2");
        start();
        // Draw and loss were never stored in this fresh run, so they show 0.
        assertEquals("2", text(R.id.txt_win));
        assertEquals("0", text(R.id.txt_draw));
        assertEquals("0", text(R.id.txt_loss));
        assertEquals("YOUR TURN", text(R.id.txt_turn));
        assertEquals("X", text(R.id.txt_icon));
    }

    @Test
    public void playerMovesThenComputerAnswersWhileBoardIsLocked() throws Exception {
        start();
        tap(4);
        // Right after the tap only X is placed, because the computer's move waits for its delay.
        assertEquals("....X....", cells());
        assertEquals("COMPUTER'S TURN", text(R.id.txt_turn));
        assertEquals("O", text(R.id.txt_icon));
        // The O icon is shown in the computer's colour while it is the computer's turn.
        assertEquals(activity.getColor(R.color.green_new), ((TextView) activity.findViewById(R.id.txt_icon)).getCurrentTextColor());
        // A tap during the computer's turn is refused, so the board stays unchanged.
        tap(0);
        assertEquals("....X....", cells());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // With one X in the centre no line can be made or blocked, so the computer takes the first
        // free cell, 0.
        assertEquals("O...X....", cells());
        assertEquals("YOUR TURN", text(R.id.txt_turn));
        assertEquals("X", text(R.id.txt_icon));
        // Both cells are already taken, so neither tap changes the board or the turn.
        tap(0, 4);
        assertEquals("O...X....", cells());
        assertEquals("YOUR TURN", text(R.id.txt_turn));
    }

    @Test
    public void resultIsCountedShownAndContinueStartsNewGame() throws Exception {
        start();
        // Trace: X0, O1 (first free); X6, O3 blocks 0-3-6; X8, O4 blocks 0-4-8, the lowest
        // blocking cell; X7 completes 6-7-8.
        play(0, 6, 8, 7);
        assertEquals("1", text(R.id.txt_win));
        assertEquals("1", preferences.getGAME_WIN());
        assertEquals("YOU WIN!", dialogView(R.id.txt_dialog_data).getText().toString());
        // Taps after the game ended are ignored, so cell 5 stays empty.
        tap(5);
        assertEquals("XO.OO.XXX", cells());
        // Online, Continue waits until the interstitial has covered the screen and given it back.
        dialogView(R.id.txt_dialog_yes).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Pausing and resuming stands for the interstitial covering the screen and handing it
        // back.
        controller.pause().resume();
        dialogView(R.id.txt_dialog_yes).performClick();
        assertNewGameStarted();

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the interstitial load fails, so Continue starts a new game at
        // once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        // Trace: X3, O0; X6, O1 (0-3-6 is already blocked); X4 threatens 2 and 5, but O2 completes
        // 0-1-2 and wins first.
        play(3, 6, 4);
        assertEquals("1", preferences.getGAME_LOSS());
        assertEquals("YOU LOSE!", dialogView(R.id.txt_dialog_data).getText().toString());
        dialogView(R.id.txt_dialog_yes).performClick();
        assertNewGameStarted();

        // An interstitial that failed to load offline doesn't hold Continue back once back online.
        start();
        play(3, 6, 4);
        // The network comes back only after the load has already failed.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialogView(R.id.txt_dialog_yes).performClick();
        assertNewGameStarted();
    }

    @Test
    public void everyLineWinsFullBoardDrawsAndComputerWinsBeforeBlocking() throws Exception {
        // Each row holds the moves, the final board, then the win, draw and loss counts, which add
        // up across rows because stored counts persist between start() calls. The rows cover a win
        // on a row, a column and a diagonal, a full-board draw, and a loss where O wins at 2
        // instead of blocking X.
        String[][] games = {
                {"0687", "XO.OO.XXX", "1", "0", "0"},
                {"0285", "XOXOOX..X", "2", "0", "0"},
                {"0248", "XOXOX.O.X", "3", "0", "0"},
                {"02457", "XOXOXXOXO", "3", "1", "0"},
                {"364", "OOOXX.X..", "3", "1", "1"},
        };
        for (String[] game : games) {
            start();
            for (char cell : game[0].toCharArray()) {
                // A digit char minus '0' gives its cell index, so '7' becomes 7.
                play(cell - '0');
            }
            assertEquals(game[1], cells());
            assertEquals(game[2], text(R.id.txt_win));
            assertEquals(game[3], text(R.id.txt_draw));
            assertEquals(game[4], text(R.id.txt_loss));
        }
    }

    @Test
    public void resetPutsCountsBackToZeroAndStartsNewGame() throws Exception {
        preferences.setGAME_WIN("3");
        preferences.setGAME_LOSS("1");
        start();
        // Stored counts of 3 wins and 1 loss must all go back to 0, and a new game must start.
        activity.findViewById(R.id.txt_reset).performClick();
        assertEquals("0", preferences.getGAME_WIN());
        assertEquals("0", preferences.getGAME_DRAW());
        assertEquals("0", preferences.getGAME_LOSS());
        assertNewGameStarted();
    }

    @Test
    public void rateOpensStoreOrWebAddressWhenNoStoreAnswers() throws Exception {
        start();
        activity.findViewById(R.id.img_rate).performClick();
        // With Robolectric's default, starting an intent that no activity answers is still
        // recorded, so the store address is what comes out.
        assertEquals(Uri.parse("market://details?id=com.privador.tictactoe"), shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.privador.tictactoe");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes starting an intent nothing resolves throw, so the store
        // intent fails and only the registered browser answers the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.img_rate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareOpensChooserNamingAppAndStoreAddress() throws Exception {
        start();
        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.contains("Tic Tac Toe"));
        assertTrue(message.contains("https://play.google.com/store/apps/details?id=com.privador.tictactoe"));
    }

    @Test
    public void backAsksBeforeEndingGameAndSplash() throws Exception {
        start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No must close the dialog and leave the game running.
        dialogView(R.id.txt_dialog_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialogView(R.id.txt_dialog_yes).performClick();
        assertTrue(activity.isFinishing());
        // Yes finishes both the game screen and the splash reached through its static field.
        assertTrue(SplashActivity.activity.isFinishing());
    }

    @Test
    public void bannerShowsOnceLoadedAndResultAsksForInterstitial() throws Exception {
        // Only created, never started or resumed, the screen keeps its bottom banner area hidden.
        GameActivity unshown = Robolectric.buildActivity(GameActivity.class).create().get();
        assertEquals(View.GONE, unshown.findViewById(R.id.rl_bottom).getVisibility());
        start();
        // After full setup the banner has reported its load, and the area is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        // The interstitial field is private, so reflection reads it: it stays null until a game
        // result asks for one.
        java.lang.reflect.Field interstitial = GameActivity.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        assertNull(interstitial.get(activity));
        play(0, 6, 8, 7);
        assertNotNull(interstitial.get(activity));
    }

    @Test
    public void textViewsUseFontNamedInLayout() throws Exception {
        start();
        Typeface font = ((TextView) activity.findViewById(R.id.txt_turn)).getTypeface();
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(font).getFontDescription().getFamilyName());
        // A TextViewControl built without layout attributes gets a different typeface, so the font
        // comes from the layout's attribute.
        assertNotEquals(font, new TextViewControl(activity, null).getTypeface());
    }
}
