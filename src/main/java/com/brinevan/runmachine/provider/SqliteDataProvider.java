/*
 * The local user table. The database is opened only when a method runs, so building the provider
 * with a null Context (RunMachineHomeActivity) is harmless as long as nothing is queried.
 */
package com.brinevan.runmachine.provider;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinevan.runmachine.model.UserModel;

/**
 * 本地用户表
 */
public class SqliteDataProvider extends SQLiteOpenHelper {
	/**
	 * Together these fix the file name and schema version. onCreate runs only when this file does
	 * not exist yet.
	 */
	private static final String DB_NAME = "runmachine.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_USER = "user";

	public SqliteDataProvider(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key or unique constraint, so the same userId can be inserted more
		// than once.
		db.execSQL("CREATE TABLE " + TABLE_USER + " (userId TEXT, phone TEXT, password TEXT,"
				+ " userName TEXT, token TEXT, weight TEXT, height TEXT, email TEXT, address TEXT,"
				+ " sex TEXT, age TEXT, targetStepNum INTEGER, targetTimeNum INTEGER,"
				+ " selfIcons TEXT, openSteps INTEGER, openTimes INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 按userId查询用户, 没有时返回空列表 */
	public List<UserModel> searchUserByModel(String userId) {
		List<UserModel> list = new ArrayList<UserModel>();
		// A null id returns before the database is opened, so nothing touches the Context.
		if (userId == null) {
			return list;
		}
		// The id goes in as a bound argument and is never pasted into the SQL text.
		Cursor cursor = getReadableDatabase().query(TABLE_USER, null, "userId = ?",
				new String[] { userId }, null, null, null);
		try {
			// Every matching row becomes a model, so a userId inserted twice comes back as two
			// entries.
			while (cursor.moveToNext()) {
				UserModel model = new UserModel();
				model.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				model.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				model.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				model.setToken(cursor.getString(cursor.getColumnIndex("token")));
				model.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
				model.setHeight(cursor.getString(cursor.getColumnIndex("height")));
				model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				model.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				model.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				model.setAge(cursor.getString(cursor.getColumnIndex("age")));
				model.setTargetStepNum(cursor.getInt(cursor.getColumnIndex("targetStepNum")));
				model.setTargetTimeNum(cursor.getInt(cursor.getColumnIndex("targetTimeNum")));
				model.setSelfIcons(cursor.getString(cursor.getColumnIndex("selfIcons")));
				// Stored as 0 or 1; any non-zero value reads as true.
				model.setOpenSteps(cursor.getInt(cursor.getColumnIndex("openSteps")) != 0);
				model.setOpenTimes(cursor.getInt(cursor.getColumnIndex("openTimes")) != 0);
				list.add(model);
			}
		} finally {
			// Closed in finally, so the cursor is released even if a column read throws.
			cursor.close();
		}
		return list;
	}

	/** 新增用户 */
	public void createUserByModel(UserModel model) {
		// Always adds a new row, even if a row with this userId is already there.
		getWritableDatabase().insert(TABLE_USER, null, toValues(model));
	}

	/** 按userId更新用户 */
	public void updateUserByModel(UserModel model) {
		// Overwrites every row with this userId. If none match, the update changes nothing and no
		// row is added.
		getWritableDatabase().update(TABLE_USER, toValues(model), "userId = ?",
				new String[] { model.getUserId() });
	}

	/**
	 * The column set matches onCreate's table. totalDistance, totalStep and totalDay are not
	 * written, so they never reach the local row.
	 */
	private ContentValues toValues(UserModel model) {
		ContentValues values = new ContentValues();
		values.put("userId", model.getUserId());
		values.put("phone", model.getPhone());
		values.put("password", model.getPassword());
		values.put("userName", model.getUserName());
		values.put("token", model.getToken());
		values.put("weight", model.getWeight());
		values.put("height", model.getHeight());
		values.put("email", model.getEmail());
		values.put("address", model.getAddress());
		values.put("sex", model.getSex());
		values.put("age", model.getAge());
		values.put("targetStepNum", model.getTargetStepNum());
		values.put("targetTimeNum", model.getTargetTimeNum());
		values.put("selfIcons", model.getSelfIcons());
		// Booleans go in as 1/0 to fit the INTEGER columns that searchUserByModel reads back.
		values.put("openSteps", model.isOpenSteps() ? 1 : 0);
		values.put("openTimes", model.isOpenTimes() ? 1 : 0);
		return values;
	}
}
