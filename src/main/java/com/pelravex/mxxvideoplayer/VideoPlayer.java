/*
 * Plays one entry of the shared list AppConstants.videoDetails, chosen by
 * AppConstants.currentPlayPos, by turning its id into a MediaStore content URI for the VideoView.
 * The previous and next buttons shift that shared index and call playVideo again, and the
 * completion listener moves on through the next button. A ProgressBarUpdater thread polls the play
 * position while playFlag is true and writes it to the seek bar and the current-time label, so
 * playFlag and pbarUpdater are shared between the UI thread and that thread. The activity also
 * loads banner and interstitial ads, toggles fullscreen and posts a share message.
 */
package com.pelravex.mxxvideoplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * This class defines the video player.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoPlayer extends Activity implements View.OnClickListener {

	VideoView videoView;
	SeekBar sb_player;
	ImageView iv_play, iv_prv, iv_next, iv_Share;
	Button bt_max;
	RelativeLayout rl_layer;
	RelativeLayout rl_top_layer;
	/**
	 * The list entry now playing; prev, next and onCreate replace it before calling playVideo,
	 * which reads its duration.
	 */
	GetInfoVideo video_info;
	TextView tvTotalTime, tvCurrentTime;
	/**
	 * Duration in milliseconds of the current video, used by ProgressBarUpdater as the seek bar
	 * maximum so progress and position share one scale.
	 */
	int vDuration;
	/**
	 * Read by the updater thread as its loop condition and by the play button as the play/pause
	 * state; clearing it stops the polling loop.
	 */
	public boolean playFlag;
	ProgressBarUpdater pbarUpdater;
	ImageView iv_hide;

	// max up
	int uiOptions;
	View decorView;

	/**
	 * Google Ad.
	 */
	AdView mAdView;

	/**
	 * Ad Fullscreen
	 */
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_player);

		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);

		// max up
		decorView = getWindow().getDecorView();
		// Hide the status bar and the navigation bar.
		try {
			// Both flags together; the visibility listener treats the window as fullscreen only
			// when its visibility equals this exact combination.
			uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ad Section
		try {
			interstitial = new InterstitialAd(VideoPlayer.this);

			// Insert the Ad Unit ID
			interstitial.setAdUnitId(getResources().getString(R.string.videoScreenExit));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mAdView = (AdView) findViewById(R.id.adView_video);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			// The second request marks the emulator as a test device; it is loaded into the banner
			// and also into the interstitial that displayInterstitial shows.
			adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			// Request for Ads
			mAdView.loadAd(adRequest);

			interstitial.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Playing Video
		videoView = (VideoView) findViewById(R.id.vv_videoPlayer);
		sb_player = (SeekBar) findViewById(R.id.sb_player);
		iv_play = (ImageView) findViewById(R.id.iv_video_play);
		iv_play.setOnClickListener(this);

		iv_next = (ImageView) findViewById(R.id.iv_video_next);
		iv_next.setOnClickListener(this);

		iv_prv = (ImageView) findViewById(R.id.iv_video_prv);
		iv_prv.setOnClickListener(this);

		bt_max = (Button) findViewById(R.id.bt_videomax);
		bt_max.setOnClickListener(this);

		iv_Share = (ImageView) findViewById(R.id.iv_share_video_player);
		iv_Share.setOnClickListener(this);

		rl_layer = (RelativeLayout) findViewById(R.id.rl_layer);
		rl_top_layer = (RelativeLayout) findViewById(R.id.rl_top_layer);

		// max up
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Exact equality means any extra or missing visibility flag counts as not
				// fullscreen, and the control overlays are shown again.
				if (decorView.getSystemUiVisibility() == uiOptions) {
					rl_layer.setVisibility(View.INVISIBLE);
					rl_top_layer.setVisibility(View.INVISIBLE);
				} else {
					rl_layer.setVisibility(View.VISIBLE);
					rl_top_layer.setVisibility(View.VISIBLE);
				}
			}
		});

		//Click on VideoView
		videoView.setOnTouchListener(new View.OnTouchListener() {
			// Raw x and y of the last press, kept across events so a later move can be measured
			// from it.
			int in_drag_x, in_drag_y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.i(" MotionEvent " + "ACTION_DOWN ", "X=" + event.getRawX() + "  " + "Y=" + event.getRawY());
						in_drag_x = (int) event.getRawX();
						in_drag_y = (int) event.getRawY();
						// A press and a release each perform a click on the play button, so each
						// one toggles playback through onClick.
						iv_play.performClick();
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						iv_play.performClick();
						Log.i(" MotionEvent " + "ACTION_UP ", "X=" + event.getRawX() + "  " + "Y=" + event.getRawY());
					}
					// Drag seeking adds 100 ms per pixel moved from the press point to the seek
					// bar position; a drag from x=200 to x=250 seeks to progress + 5000 ms, and a
					// drag left subtracts the same way.
					if (in_drag_x < (int) event.getRawX()) {
						videoView.seekTo(sb_player.getProgress() + 100 * (((int) event.getRawX() - in_drag_x)));
					} else if (in_drag_x > (int) event.getRawX()) {
						videoView.seekTo(sb_player.getProgress() - 100 * ((in_drag_x - (int) event.getRawX())));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		// Starting to play video which user has selected
		video_info = AppConstants.videoDetails.get(AppConstants.currentPlayPos);
		// The media id as text; for id 42 the URI built below is EXTERNAL_CONTENT_URI followed by
		// "/42".
		String uri = video_info.getId() + "";
		vDuration = video_info.getDuration();
		Log.i("Diration.", "......." + video_info.getDuration());
		sb_player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking happens only when the finger lifts, so dragging the bar does not seek on
				// every change.
				videoView.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		playVideo(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + uri);

	}

	/**
	 * This method starts playing video.
	 * 
	 * 
	 * @param videoUri
	 */
	private void playVideo(String videoUri) {

		Uri uri = Uri.parse(videoUri);
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		videoView.setVideoURI(uri);
		videoView.start();
		try {
			int millis = video_info.getDuration();
			// Each unit is taken modulo its range; 3,725,000 ms gives 5 seconds, 2 minutes and 1
			// hour, shown as "01:02:05", and hours wrap at 24.
			int seconds = millis / 1000 % 60;
			int minutes = millis / 60000 % 60;
			int hours = millis / 3600000 % 24;
			String s_sec, s_mint, s_hour;
			if (seconds < 10) {
				s_sec = "0" + seconds;
			} else {
				s_sec = seconds + "";
			}
			if (minutes < 10) {
				s_mint = "0" + minutes;
			} else {
				s_mint = minutes + "";
			}
			if (hours < 10) {
				s_hour = "0" + hours;
			} else {
				s_hour = hours + "";
			}
			tvTotalTime.setText(s_hour + ":" + s_mint + ":" + s_sec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Constructing the updater sets playFlag and starts a new polling thread. Each call starts
		// another thread and stops the one before it.
		pbarUpdater = new ProgressBarUpdater();
		// The listener is set again on every playVideo call, replacing the earlier one.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clears the flag so the updater loop ends before the next video starts its own
				// updater.
				playFlag = false;
				iv_next.performClick();
			}
		});
		Log.i("mvp", "player started...");

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the updater loop within about a second so it no longer reads the destroyed
		// VideoView.
		playFlag = false;
		videoView.stopPlayback();
	}

	@Override
	protected void onPause() {

		super.onPause();
		videoView.pause();
		playFlag = false;
	}

	@Override
	protected void onResume() {

		super.onResume();
		videoView.start();
		// The new updater sets playFlag back to true and interrupts the one created by playVideo,
		// so after onCreate and onResume only the later thread keeps polling.
		pbarUpdater = new ProgressBarUpdater();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_video_prv:
			try {
				// The index is moved first and restored in the else branch when it would go below
				// zero, so at position 0 it goes to -1 and back to 0 and nothing new plays.
				AppConstants.currentPlayPos--;
				if (AppConstants.currentPlayPos >= 0) {
					Log.d("AppConstants.currentPlayPos", AppConstants.currentPlayPos + "");
					video_info = AppConstants.videoDetails.get(AppConstants.currentPlayPos);
					String uri = video_info.getId() + "";
					vDuration = video_info.getDuration();
					Log.i("Diration.", "......." + video_info.getDuration());
					// Clearing the flag and stopping playback before playVideo lets the old
					// updater end; playVideo then creates a new one.
					playFlag = false;
					videoView.stopPlayback();
					iv_play.setImageResource(R.drawable.pausef);
					playVideo(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + uri);

				} else {
					AppConstants.currentPlayPos++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_video_play:
			// Pausing clears playFlag, which ends the updater loop, so resuming must create a new
			// ProgressBarUpdater to restart progress updates.
			if (playFlag) {
				iv_play.setImageResource(R.drawable.playf);
				videoView.pause();
				playFlag = false;
			} else {
				iv_play.setImageResource(R.drawable.pausef);
				playFlag = true;
				videoView.start();
				pbarUpdater = new ProgressBarUpdater();
			}
			break;
		case R.id.iv_video_next:
			try {

				// With a list of 3 and position 2, the index becomes 3, fails the size check and
				// is set back to 2, so the last video does not wrap to the first; completion at
				// the end therefore leaves playback stopped.
				AppConstants.currentPlayPos++;
				Log.d("AppConstants.currentPlayPos", AppConstants.currentPlayPos + "");
				if (AppConstants.videoDetails.size() > AppConstants.currentPlayPos) {
					video_info = AppConstants.videoDetails.get(AppConstants.currentPlayPos);

					String uri = video_info.getId() + "";
					vDuration = video_info.getDuration();
					Log.i("Diration.", "......." + video_info.getDuration());
					playFlag = false;
					videoView.stopPlayback();
					iv_play.setImageResource(R.drawable.pausef);
					playVideo(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + uri);
				} else {
					AppConstants.currentPlayPos--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_share_video_player:
			try {

				// The message is built from string resources: a lead-in, the app name, then a line
				// break and the source text.
				String share_msg = getResources().getString(R.string.share_before_msg) + " "
						+ getResources().getString(R.string.app_name) + "\n "
						+ getResources().getString(R.string.get_app_from);

				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, share_msg);
				startActivity(Intent.createChooser(i, getResources().getString(R.string.share_title)));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case R.id.bt_videomax:

			try {
				// max up
				Log.i("uiOptions", uiOptions + "");
				Log.i("decorView", decorView.getSystemUiVisibility() + "");
				decorView.setSystemUiVisibility(uiOptions);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Updates the progress bar.
	 * 
	 * 
	 */
	private class ProgressBarUpdater extends Thread {

		/**
		 * Runs inside playVideo or onResume before the assignment to pbarUpdater completes, so
		 * pbarUpdater here still refers to the previous thread, which is interrupted to stop it.
		 */
		public ProgressBarUpdater() {
			playFlag = true;
			if (pbarUpdater != null) {
				pbarUpdater.interrupt();
			}
			// The thread is started before the seek bar maximum is set here on the calling thread.
			start();
			Log.i("mvp", "Max Duration set to " + vDuration);
			sb_player.setMax(vDuration);
			Log.i("mvp", "Starting progress bar updater thread...");
		}

		@Override
		public void run() {
			// The loop polls the position once a second. It exits within about a second of
			// playFlag being cleared by pause, completion, destroy or a play/pause toggle, and at once
			// when a newer updater interrupts it.
			while (playFlag) {
				Log.i("mvp", "current position is " + videoView.getCurrentPosition());
				try {
					// Progress is in milliseconds, matching the maximum vDuration set in the
					// constructor.
					sb_player.setProgress(videoView.getCurrentPosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					long millis = videoView.getCurrentPosition();
					// The same hours, minutes and seconds split as playVideo, but done on the
					// current position; 65,000 ms shows "00:01:05".
					int seconds = (int) (millis / 1000) % 60;
					int minutes = (int) ((millis / 1000 / 60) % 60);
					// Hours wrap at 24, the same as the total time shown in playVideo.
					int hours = (int) ((millis / 1000 / 3600) % 24);
					String s_sec, s_mint, s_hour;
					if (seconds < 10) {
						s_sec = "0" + seconds;
					} else {
						s_sec = seconds + "";
					}
					if (minutes < 10) {
						s_mint = "0" + minutes;
					} else {
						s_mint = minutes + "";
					}
					if (hours < 10) {
						s_hour = "0" + hours;
					} else {
						s_hour = hours + "";
					}
					// Views may be changed on the UI thread alone.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvCurrentTime.setText(s_hour + ":" + s_mint + ":" + s_sec);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Thread.sleep(1000);

				} catch (Exception e) {
					// Interruption during sleep means a newer updater replaced this one, so the
					// loop ends at once instead of waiting for playFlag.
					Log.i("mvp", "progress bar updater thread interrupted.");
					break;
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home opens HomeExitsAcrivity and back opens MainActivity; both then finish this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.i("Home Button", "Clicked");
			try {

				startActivity(new Intent(VideoPlayer.this, HomeExitsAcrivity.class));

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(VideoPlayer.this, MainActivity.class));
			finish();
		}
		// Returning false leaves the key unconsumed, so default handling for it still runs.
		return false;
	}

	/**
	 * The activity finishes in both branches; the interstitial is shown first only when it has
	 * finished loading.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			finish();
		} else {
			finish();
		}
	}

}
