package com.brinevan.runmachine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brinevan.runmachine.TestSupport;
import com.brinevan.runmachine.model.MachineModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeClassTest {
	@Rule
	public Treadmill treadmill = new Treadmill();

	@Test
	public void linkSubscribesDecodesFramesWithStepsAndPolls() throws Exception {
		final List<MachineModel> models = new ArrayList<MachineModel>();
		BluetoothLeClass ble = BluetoothLeClass.getBleClass();
		ble.setRefreshView((m, connected) -> models.add(m));
		InterpretingDataBle.getInterpretingDataBle().setTemp2(0);
		InterpretingDataBle.getInterpretingDataBle().setmStep(0);
		treadmill.connect(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(treadmill.written.contains("01 00"));

		treadmill.report("ff a2 01 32 78 01 2c 04 d2 00 64 01 00 00 00");
		treadmill.report("ff a2 01 32 78 01 36 04 d2 00 64 01 00 00 00");
		MachineModel m = models.get(1);
		assertEquals(1, m.getModel());
		assertEquals(5.0, m.getSpeed(), 0);
		assertEquals(120, m.getHeart());
		assertEquals(310, m.getTime(), 0);
		assertEquals(12.34, m.getDistance(), 1e-9);
		assertEquals(100, m.getCal(), 0);
		assertEquals(1, m.getSound());
		assertEquals(1076, m.getStep()); // 310 s at 5.0: 310/3600*5/0.0004

		treadmill.report("ff a2 01 32 78 01 36 04 d2 00 64 01 00 00");
		assertNull(models.get(2));
		TestSupport.idleUntil(() -> treadmill.written.contains(Treadmill.POLL));
	}
}
