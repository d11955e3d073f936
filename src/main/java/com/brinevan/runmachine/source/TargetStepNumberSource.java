/*
 * Values of the target pickers (index 0..100): steps 500 x (i + 1), minutes i + 1.
 */
package com.brinevan.runmachine.source;

/**
 * 运动目标选项
 */
public class TargetStepNumberSource {
	public static String[] targetStepStr = new String[101];
	public static int[] targetStepInt = new int[101];
	public static String[] targetTimeStr = new String[101];

	static {
		for (int i = 0; i < 101; i++) {
			targetStepInt[i] = 500 * (i + 1);
			targetStepStr[i] = "" + targetStepInt[i];
			targetTimeStr[i] = "" + (i + 1);
		}
	}
}
