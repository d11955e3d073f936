package com.brinevan.runmachine.source;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TargetStepNumberSourceTest {

	@Test
	public void indexIGivesFiveHundredTimesIPlusOneStepsAndIPlusOneMinutesOverOneHundredAndOneEntries() {
		assertEquals(101, TargetStepNumberSource.targetStepInt.length);
		for (int i = 0; i < 101; i++) {
			assertEquals(500 * (i + 1), TargetStepNumberSource.targetStepInt[i]);
			assertEquals(String.valueOf(500 * (i + 1)), TargetStepNumberSource.targetStepStr[i]);
			assertEquals(String.valueOf(i + 1), TargetStepNumberSource.targetTimeStr[i]);
		}
	}
}
