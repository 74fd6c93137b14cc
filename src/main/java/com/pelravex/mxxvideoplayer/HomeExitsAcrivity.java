/*
 * An activity with no layout that finishes during its own creation; the player starts it when the
 * Home key is pressed.
 */
package com.pelravex.mxxvideoplayer;

import android.app.Activity;
import android.os.Bundle;

/**
 * This class is the screen that the Home key leads to. It closes itself, so that leaving the video
 * player with Home ends the app.
 */
public class HomeExitsAcrivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
