/*
 * Holds a video's location track: start and end times, a sampling interval, and a list of samples,
 * each with a position, x, y and angel value.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

import java.util.List;

public class VideoLocation {
	/**
	 * video_info: {"starttime":1464780587,
	 * "endtime":1464780669,
	 * "timeinterval":1,
	 * "items":[{"position":1,
	 * "x":336631.130638,
	 * "y":3411557.766307,"angel":0},
	 * {"position":2,"x":336631.1305,"y":3411557.8352,"angel":78},
	 * {"position":3,"x":336631.503856,
	 * "y":3411557.720555,"angel":0},
	 * {"position":4,"x":336631.611576,
	 * "y":3411557.70823,"angel":0}]}
	 */
	public double starttime;
	
	public double endtime;
	
	public int timeinterval;
	
	public List<Item> itemsList;
	
	/**
	 * Item is an inner, non-static class, so creating one in Java code needs an enclosing
	 * VideoLocation instance.
	 */
	public class Item{
		
		public int position;
		
		public double x;
		
		public double y;
		
		public double angel;
		
	}
}
