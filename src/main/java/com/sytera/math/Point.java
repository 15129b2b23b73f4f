package com.sytera.math;

/**
 * A pair of ints, such as a width and height.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
