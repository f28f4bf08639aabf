package com.welmerex.gaea.client.html.view;

/** The handwriting modes and the pen size chosen. */
public class InfoConstants {
	public static final int HANDWRITINGIMAGE = 1;
	public int signPenSize;

	public void setSignPenSize(int size) {
		signPenSize = size;
	}
}
