package com.pelravex.mxxvideoplayer;

/**
 * This is the object class for setting and getting video file details.
 * 
 * 
 */
public class GetInfoVideo {

	/**
	 * Variable for storing id of the video file.
	 */
	private int id;

	/**
	 * Variable for storing title of video file.
	 */
	String title;

	/**
	 * Variable for storing duration of video file.
	 */
	int duration;

	/**
	 * Variable for storing display duration of video file.
	 */
	String displayDuration;

	
	/**
	 * 
	 * @return id of the video file.
	 */
	public int getId() {
		return id;
	}

	public String getDisplayDuration() {
		return displayDuration;
	}

	//Constructor
	public GetInfoVideo(int id, String title, int duration) {
		this.id = id;
		this.title = title;
		this.duration = duration;
		displayDuration = formatDuration(duration); // calling function to
														// format the duration
	}

	//Getters
	public String getTitle() {
		return title;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Takes milliseconds and returns MM:SS. Minutes are not capped at 60, so 3725000 ms gives
	 * "62:05".
	 */
	public String formatDuration(int millis) {

		// Integer division drops any partial second, so 59999 ms gives 59 s.
		int totalSeconds = millis / 1000; // Converting the milliseconds into seconds

		// Converting seconds into MM:SS format
		int min = totalSeconds / 60;
		int sec = totalSeconds % 60;

		String smin = Integer.toString(min); // MM
		if (min < 10) {
			smin = "0" + Integer.toString(min);
		}

		String ssec = Integer.toString(sec); // SS
		if (sec < 10) {
			ssec = "0" + Integer.toString(sec);
		}

		return smin + ":" + ssec; // return MM:SS format
	}

}
