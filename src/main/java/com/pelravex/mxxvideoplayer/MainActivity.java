/*
 * Queries the media store for each external video's id, title and duration, keeps each one as a
 * GetInfoVideo in the shared AppConstants.videoDetails list, and shows one text row per video. A
 * tap stores the row position in AppConstants.currentPlayPos and then starts VideoPlayer, which
 * reads both shared fields. Row i and element i of videoDetails must stay the same video.
 */
package com.pelravex.mxxvideoplayer;

import java.util.ArrayList;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * This class lists the video files in the device and opens the chosen one in the video player.
 */
public class MainActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list is replaced on each creation rather than appended to, so a recreated screen
		// never keeps videos from an earlier query.
		AppConstants.videoDetails = new ArrayList<GetInfoVideo>();
		ArrayList<String> rows = new ArrayList<String>();
		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DURATION };
		try {
			// A null sort order leaves the row order to the provider. Any failure here, including
			// a null cursor, is caught below and leaves the list empty.
			Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, null);
			while (cursor.moveToNext()) {
				GetInfoVideo video = new GetInfoVideo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				AppConstants.videoDetails.add(video);
				// For example, a video titled Zoo lasting 59999 ms becomes the row "Zoo\n00:59",
				// as the tests expect.
				rows.add(video.getTitle() + "\n" + video.getDisplayDuration());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AppConstants.currentPlayPos = position;
		startActivity(new Intent(MainActivity.this, VideoPlayer.class));
	}

}
