package com.brinevan.runmachine.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IsMobileUtilsTest {

	@Test
	public void isMobileNOTakesElevenDigitsStartingWithOne() {
		assertTrue(IsMobileUtils.isMobileNO("13712340000"));
		assertFalse(IsMobileUtils.isMobileNO("23712340000"));
		assertFalse(IsMobileUtils.isMobileNO("1371234000"));
		assertFalse(IsMobileUtils.isMobileNO("137123400001"));
		assertFalse(IsMobileUtils.isMobileNO("1371234000a"));
	}
}
