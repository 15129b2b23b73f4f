/*
 * Holds one level's id, star count and recorded time as stored in the Levels table; GameData
 * builds these and updates them in memory.
 */
package com.sytera.toptruckfree;

public class LevelData {

	private int time;
	private int stars, id;
	
	public LevelData(int id, int time, int stars) {
		this.id = id;
		this.time = time;
		this.stars = stars;
	}
	
	
	public int getID() {
		return id;
	}
	
	public int getStars() {
		return stars;
	}
	
	public int getTime() {
		return time;
	}

	public void setTime(int t) {
		this.time = t;
	}
	
	public String toString () {
		return "id = " + id + " time = " + time + " stars = " + stars;
	}


	public void setStars(int stars) {
		this.stars = stars;
	}

	
}
