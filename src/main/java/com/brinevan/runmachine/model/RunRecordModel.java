/*
 * One bar of the run records (day, week or month), filled by Gson from the server's "data" array.
 */
package com.brinevan.runmachine.model;

/**
 * 运动记录
 */
public class RunRecordModel {
	private int steps;
	private String day;// x轴标签
	private String week;
	private String month;
	private String distance;// km
	private String calories;// kcal
	private String stime;// min

	public int getSteps() {
		return steps;
	}

	public String getDay() {
		return day;
	}

	public String getWeek() {
		return week;
	}

	public String getMonth() {
		return month;
	}

	public String getDistance() {
		return distance;
	}

	public String getCalories() {
		return calories;
	}

	public String getStime() {
		return stime;
	}
}
