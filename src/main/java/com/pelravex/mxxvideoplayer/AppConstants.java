package com.pelravex.mxxvideoplayer;

import java.util.ArrayList;

/**
 * 
 * This class defines the constants that are used by this video player.
 * 
 */
public class AppConstants {

	/**
	 * ArrayList object containing all the details of video files in the device.
	 */
	public static ArrayList<GetInfoVideo> videoDetails;

	/**
	 * current playing position
	 */
	public static int currentPlayPos;

}
