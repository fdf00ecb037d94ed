/*
 * Launcher screen that stores itself in the static field activity, where other code can reach it
 * to finish it, then at once starts the game screen on top of itself.
 */
package com.privador.tictactoe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        startActivity(new Intent(this, GameActivity.class));
    }
}
