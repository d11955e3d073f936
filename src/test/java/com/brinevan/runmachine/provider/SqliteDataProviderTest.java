package com.brinevan.runmachine.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinevan.runmachine.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteDataProviderTest {

	@Test
	public void userRowRoundTripsAndUnknownIdsGiveEmptyLists() {
		SqliteDataProvider db = new SqliteDataProvider(RuntimeEnvironment.getApplication());
		assertTrue(db.searchUserByModel(null).isEmpty());
		assertTrue(db.searchUserByModel("u1").isEmpty());
		UserModel u = new UserModel();
		u.setUserId("u1");
		u.setPhone("13712340000");
		u.setTargetStepNum(8000);
		u.setOpenSteps(true);
		db.createUserByModel(u);
		u.setTargetTimeNum(40);
		db.updateUserByModel(u);
		UserModel back = db.searchUserByModel("u1").get(0);
		assertEquals("13712340000", back.getPhone());
		assertEquals(8000, back.getTargetStepNum());
		assertEquals(40, back.getTargetTimeNum());
		assertTrue(back.isOpenSteps());
		assertFalse(back.isOpenTimes());
		assertEquals(1, db.searchUserByModel("u1").size());
	}
}
