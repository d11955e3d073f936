/*
 * Checks that bytes become space-separated, two-digit lowercase hex, so 0x01 gives 01, and that
 * null input gives null.
 */
package com.brinevan.runmachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteUtilsTest {
	@Test
	public void bytesToHexStringPadsAndIsNullSafe() {
		assertEquals("fa 01 00", ByteUtils.bytesToHexString(new byte[] { (byte) 0xfa, 0x01, 0x00 }));
		assertNull(ByteUtils.bytesToHexString(null));
	}
}
