package com.welmerex.gaea.client.os;

/** A point or rectangle in pixels. */
public class Rect_ {
	/**
	 * All fields start at 0. x_ and y_ are the left and top edges.
	 */
	public int x_;
	public int y_;
	public int width_;
	public int height_;
}
