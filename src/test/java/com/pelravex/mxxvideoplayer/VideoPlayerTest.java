/*
 * Robolectric tests that drive the app through its launcher intent. launch() inserts two videos
 * into the media store and builds MainActivity. open() taps a row and builds the VideoPlayer from
 * the intent that the tap started. Each test then checks one feature through VideoPlayer's
 * package-visible fields. The controller kept in player is destroyed after every test.
 * AppConstants is static state that every MainActivity creation refills.
 */
package com.pelravex.mxxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests each job of the app, started from the launcher as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	/**
	 * Prefix of the content URIs the player should play; the row id of the inserted video is
	 * appended to it.
	 */
	static final String VIDEOS = "content://media/external/video/media/";

	Application app = RuntimeEnvironment.getApplication();
	ActivityController<VideoPlayer> player;
	/**
	 * Row ids that the media store assigned on insert, kept as strings for comparing URIs and ids.
	 */
	String zooId, beachId;

	/**
	 * Puts Zoo (59999 ms) and Beach (3725000 ms) in the media store and starts the launcher
	 * activity.
	 */
	MainActivity launch() {
		zooId = insert("Zoo", 59999);
		beachId = insert("Beach", 3725000);
		// Resolving the launch intent also checks that the manifest makes MainActivity the
		// launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs create, start and resume, so the query in onCreate has already filled the
		// list.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	String insert(String title, int duration) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, title);
		values.put(MediaStore.Video.Media.DURATION, duration);
		// The last path segment of the returned row URI is the id of the new row.
		return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
				.getLastPathSegment();
	}

	/**
	 * Taps the row at position in the list and opens the player that it starts.
	 */
	VideoPlayer open(int position) {
		MainActivity main = launch();
		// The position is also passed as the id; MainActivity only reads the position.
		main.getListView().performItemClick(null, position, position);
		// The player is built from the exact intent that the tap started, as the system would
		// start it.
		player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(main).getNextStartedActivity()).setup();
		return player.get();
	}

	@After
	public void destroyPlayer() {
		if (player != null) {
			// Ends the player built by open() so that it cannot run on into the next test.
			player.destroy();
		}
	}

	static int imageOf(ImageView view) {
		// Icons are compared by the R.drawable id their drawable was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String playing(VideoPlayer p) {
		// The URI most recently given to the shadow VideoView.
		return shadowOf(p.videoView).getVideoURIString();
	}

	static void touch(View view, int action, float x) {
		// Only x varies between the tests' touches; y is fixed at 200.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
	}

	@Test
	public void listShowsEachVideoAndTappingOpensThePlayer() {
		MainActivity main = launch();
		ListAdapter rows = main.getListView().getAdapter();
		assertEquals(2, rows.getCount());
		// 59999 ms shows as 00:59 because the seconds are truncated. 3725000 ms, which is 62 min 5
		// s, shows as 62:05, so list minutes can pass 59.
		assertEquals("Zoo\n00:59", rows.getItem(0));
		assertEquals("Beach\n62:05", rows.getItem(1));
		// Checks that the stored list keeps query order by matching its second id with Beach's.
		assertEquals(beachId, AppConstants.videoDetails.get(1).getId() + "");

		main.getListView().performItemClick(null, 1, 1);
		assertEquals(1, AppConstants.currentPlayPos);
		assertEquals(VideoPlayer.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noVideosGiveAnEmptyList() {
		// Built without launch(), so nothing was inserted and the query finds no rows.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, main.getListView().getAdapter().getCount());
		// To pass, the static list must be replaced on creation and must not keep videos from
		// earlier tests.
		assertEquals(0, AppConstants.videoDetails.size());
	}

	@Test
	public void playbackShowsTotalTimeAndFollowsThePosition() throws Exception {
		VideoPlayer p = open(1);
		assertEquals(VIDEOS + beachId, playing(p));
		// The player adds hours: 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05, unlike the list's
		// 62:05.
		assertEquals("01:02:05", p.tvTotalTime.getText().toString());
		// The seek bar's range is the duration in milliseconds.
		assertEquals(3725000, p.sb_player.getMax());
		// The label may only be changed on the main thread, which is the test's own.
		final Thread[] changedOn = new Thread[1];
		p.tvCurrentTime.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				changedOn[0] = Thread.currentThread();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// A pause stops the updater; after the resume the position is followed again.
		player.pause();
		((Thread) p.pbarUpdater).join();
		player.resume();

		p.videoView.seekTo(65000);
		// Polls up to 50 times, 100 ms apart. Each pass idles the main looper so that updates
		// posted from the updater thread run here.
		for (int i = 0; i < 50 && !"00:01:05".equals(p.tvCurrentTime.getText().toString()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("00:01:05", p.tvCurrentTime.getText().toString());
		assertEquals(65000, p.sb_player.getProgress());
		assertEquals(Thread.currentThread(), changedOn[0]);
	}

	@Test
	public void playButtonAndPressOnTheVideoTogglePlayback() throws Exception {
		VideoPlayer p = open(0);
		// Kept so the end of the test can check that it stops after playback restarts.
		Thread first = (Thread) p.pbarUpdater;
		p.iv_play.performClick();
		assertEquals(R.drawable.playf, imageOf(p.iv_play));
		assertFalse(p.videoView.isPlaying());
		p.iv_play.performClick();
		assertEquals(R.drawable.pausef, imageOf(p.iv_play));
		assertTrue(p.videoView.isPlaying());

		// Pressing on the video pauses and releasing resumes, the same as two taps on the play
		// button.
		touch(p.videoView, MotionEvent.ACTION_DOWN, 100);
		assertEquals(R.drawable.playf, imageOf(p.iv_play));
		assertFalse(p.videoView.isPlaying());
		touch(p.videoView, MotionEvent.ACTION_UP, 100);
		assertEquals(R.drawable.pausef, imageOf(p.iv_play));
		assertTrue(p.videoView.isPlaying());
		// Playing again starts a new updater, and the one before it stops.
		first.join(500);
		assertFalse(first.isAlive());
	}

	@Test
	public void previousAndNextStepThroughTheListAndStayAtItsEnds() {
		VideoPlayer p = open(0);
		// Previous on the first video keeps position 0 and plays Zoo again.
		p.iv_prv.performClick();
		assertEquals(0, AppConstants.currentPlayPos);
		assertEquals(VIDEOS + zooId, playing(p));

		p.iv_next.performClick();
		assertEquals(VIDEOS + beachId, playing(p));
		// Switching videos also reloads the total time and the seek bar range.
		assertEquals("01:02:05", p.tvTotalTime.getText().toString());
		assertEquals(3725000, p.sb_player.getMax());
		// Next on the last video keeps position 1 and does not wrap to the first.
		p.iv_next.performClick();
		assertEquals(1, AppConstants.currentPlayPos);
		assertEquals(VIDEOS + beachId, playing(p));

		p.iv_prv.performClick();
		assertEquals(VIDEOS + zooId, playing(p));
		assertEquals("00:00:59", p.tvTotalTime.getText().toString());
	}

	@Test
	public void completionPlaysTheNextVideoUntilTheLast() {
		VideoPlayer p = open(0);
		// The completion listener is called by hand with a null MediaPlayer, so the handler must
		// not need its argument.
		shadowOf(p.videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(VIDEOS + beachId, playing(p));
		// Completion of the last video replays it and does not wrap to the first.
		shadowOf(p.videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(1, AppConstants.currentPlayPos);
		assertEquals(VIDEOS + beachId, playing(p));
	}

	@Test
	public void releasingTheSeekBarAndDraggingOnTheVideoSeek() throws Exception {
		VideoPlayer p = open(1);
		// The press pauses playback; once the updater has stopped, the seek bar keeps its progress.
		touch(p.videoView, MotionEvent.ACTION_DOWN, 100);
		((Thread) p.pbarUpdater).join();

		// setProgress alone does not seek; the stop-tracking callback is fired by hand, as a
		// finger lifting off would fire it.
		p.sb_player.setProgress(10000);
		shadowOf(p.sb_player).getOnSeekBarChangeListener().onStopTrackingTouch(p.sb_player);
		assertEquals(10000, p.videoView.getCurrentPosition());

		// Both moves follow the same press at x 100 with no new ACTION_DOWN, one 30 pixels to each
		// side.
		touch(p.videoView, MotionEvent.ACTION_MOVE, 130);
		assertEquals(13000, p.videoView.getCurrentPosition());
		touch(p.videoView, MotionEvent.ACTION_MOVE, 70);
		assertEquals(7000, p.videoView.getCurrentPosition());
	}

	@Test
	public void shareOpensAChooserWithTheMessage() {
		VideoPlayer p = open(0);
		p.iv_Share.performClick();
		// The share button starts a chooser that wraps the send intent.
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(p.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text is share_before_msg, a space, app_name, a newline and a space, then
		// get_app_from.
		assertEquals(p.getString(R.string.share_before_msg) + " " + p.getString(R.string.app_name) + "\n "
				+ p.getString(R.string.get_app_from), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fullScreenHidesTheOverlaysOnlyForItsExactFlags() {
		VideoPlayer p = open(0);
		// Only this exact pair of flags counts as full screen.
		int fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		p.bt_max.performClick();
		assertEquals(fullScreen, p.decorView.getSystemUiVisibility());
		// The system reports the change back to the window.
		p.decorView.dispatchSystemUiVisibilityChanged(fullScreen);
		assertEquals(View.INVISIBLE, p.rl_layer.getVisibility());
		assertEquals(View.INVISIBLE, p.rl_top_layer.getVisibility());

		// FULLSCREEN without HIDE_NAVIGATION brings the overlays back.
		p.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		p.decorView.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(View.VISIBLE, p.rl_layer.getVisibility());
		assertEquals(View.VISIBLE, p.rl_top_layer.getVisibility());
	}

	@Test
	public void backAndHomeLeaveThePlayer() {
		VideoPlayer p = open(0);
		// Back starts the list again and finishes the player.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(p.isFinishing());

		player.destroy();
		// Built without the list's intent; only the handling of Home is checked here.
		player = Robolectric.buildActivity(VideoPlayer.class).setup();
		p = player.get();
		p.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		Intent home = shadowOf(p).getNextStartedActivity();
		assertEquals(HomeExitsAcrivity.class.getName(), home.getComponent().getClassName());
		assertTrue(p.isFinishing());
		// The Home target finishes itself as soon as it is created.
		assertTrue(Robolectric.buildActivity(HomeExitsAcrivity.class, home).setup().get().isFinishing());
	}

	@Test
	public void theAdsNeverLoadAndTheExitAdStillFinishesThePlayer() {
		VideoPlayer p = open(0);
		// The layout inflates the banner class, here the stub, which loads nothing.
		assertTrue(p.findViewById(R.id.adView_video) instanceof com.google.android.gms.ads.AdView);
		assertTrue(p.videoView.isPlaying());
		// No interstitial ever loads, and the player still finishes.
		p.displayInterstitial();
		assertTrue(p.isFinishing());
	}
}
