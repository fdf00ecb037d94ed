/*
 * Keeps win, draw and loss tallies as strings in the app's private "TicTacToe" preferences file.
 * Getters return an empty string until a value is saved, and each setter writes its one key at
 * once with commit, which blocks until the write finishes.
 */
package com.privador.tictactoe.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceSetting {

	SharedPreferences pref;
	SharedPreferences.Editor editor;

	private String GAME_WIN="game_win";
	private String GAME_DRAW="game_draw";
	private String GAME_LOSS="game_loss";

	private static final String PREF_NAME = "TicTacToe";


	private Context mContext;

	/**
	 * Zero is Context.MODE_PRIVATE, so only this app can read the file.
	 */
	int PRIVATE_MODE = 0;

	public PreferenceSetting(Context context) {
		mContext = context;
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}



	public String getGAME_WIN() {
		return pref.getString(GAME_WIN, "");
	}


	public void setGAME_WIN(String GAME_WIN) {
		pref.edit().putString(this.GAME_WIN, GAME_WIN).commit();
	}



	public String getGAME_DRAW() {
		return pref.getString(GAME_DRAW, "");
	}


	public void setGAME_DRAW(String GAME_DRAW) {
		pref.edit().putString(this.GAME_DRAW, GAME_DRAW).commit();
	}



	public String getGAME_LOSS() {
		return pref.getString(GAME_LOSS, "");
	}


	public void setGAME_LOSS(String GAME_LOSS) {
		pref.edit().putString(this.GAME_LOSS, GAME_LOSS).commit();
	}

}
