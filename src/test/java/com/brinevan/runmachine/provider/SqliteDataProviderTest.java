/*
 * Runs the user table through Robolectric's SQLite: two users are created, one is updated by id,
 * and lookups by id are checked, including unknown and null ids.
 */
package com.brinevan.runmachine.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinevan.runmachine.model.UserModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteDataProviderTest {

	@Test
	public void aRowIsCreatedUpdatedByItsUserIdAndFoundAgainWhileAnUnknownOrMissingIdFindsNothing() {
		SqliteDataProvider db = new SqliteDataProvider(RuntimeEnvironment.getApplication());
		db.createUserByModel(user("7", "Lee"));
		db.createUserByModel(user("8", "Wang"));
		UserModel changed = user("7", "Zhao");
		changed.setTargetStepNum(6000);
		changed.setOpenTimes(true);
		// The update finds the row by user id 7 and leaves user 8 as it was.
		db.updateUserByModel(changed);
		List<UserModel> found = db.searchUserByModel("7");
		assertEquals(1, found.size());
		// openSteps was never set, so it reads back false; the other three fields come from the
		// update.
		assertEquals("Zhao 6000 false true", found.get(0).getUserName() + " " + found.get(0).getTargetStepNum() + " "
				+ found.get(0).isOpenSteps() + " " + found.get(0).isOpenTimes());
		assertEquals("Wang", db.searchUserByModel("8").get(0).getUserName());
		assertTrue(db.searchUserByModel("9").isEmpty());
		// A null id gives an empty list, not null and not an exception.
		assertTrue(db.searchUserByModel(null).isEmpty());
	}

	private static UserModel user(String id, String name) {
		UserModel model = new UserModel();
		model.setUserId(id);
		model.setUserName(name);
		return model;
	}
}
