/*
 * Checks the status-frame decoder on raw bytes: its length and header checks, its field offsets
 * and byte order, and the step total it keeps between frames.
 */
package com.brinevan.runmachine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinevan.runmachine.model.MachineModel;
import com.brinevan.runmachine.util.ByteUtils;

import org.junit.Before;
import org.junit.Test;

public class InterpretingDataBleTest {
	private final InterpretingDataBle data = InterpretingDataBle.getInterpretingDataBle();

	@Before
	public void resetSteps() {
		data.setLastRunTime(0);
		data.setmStep(0);
	}

	private MachineModel frame(String hex) {
		return data.interpreting(ByteUtils.hexStringToBytes(hex));
	}

	@Test
	public void rejectsWrongLengthAndHeader() {
		// Each of these is rejected: 16 bytes instead of 15, a first byte of fe, and a second byte
		// of 22.
		assertNull(frame("ff a2 01 24 00 00 64 00 00 00 00 00 00 00 00 00"));
		assertNull(frame("fe a2 01 24 00 00 64 00 00 00 00 00 00 00 00"));
		assertNull(frame("ff 22 01 24 00 00 64 00 00 00 00 00 00 00 00"));
	}

	@Test
	public void readsBigEndianUnsignedFieldsModelAndSoundBit() {
		// Time 01 ff = 511, distance ff fe = 655.34 and calories 80 00 = 32768 all stay positive,
		// so the two-byte fields are unsigned; sound byte 03 still gives 1.
		MachineModel m = frame("ff a2 f0 24 00 01 ff ff fe 80 00 03 00 00 00");
		assertEquals(-1, m.getModel());
		assertEquals(511, m.getTime(), 0);
		assertEquals(655.34, m.getDistance(), 1e-9);
		assertEquals(32768, m.getCal(), 0);
		assertEquals(1, m.getSound());
	}

	@Test
	public void stepsAddEachIntervalAtItsFrameSpeed() {
		assertEquals(243, frame("ff a2 01 23 00 00 64 00 00 00 00 00 00 00 00").getStep()); // 100 s at 3.5: 243.1
		// The same time again adds no interval, so the total stays 243.
		assertEquals(243, frame("ff a2 01 23 00 00 64 00 00 00 00 00 00 00 00").getStep());
		assertEquals(729, frame("ff a2 01 46 00 00 c8 00 00 00 00 00 00 00 00").getStep()); // +100 s at 7.0: +486.1
	}
}
