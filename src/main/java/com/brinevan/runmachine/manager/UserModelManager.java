/*
 * Holds the one shared UserModel in memory; an empty model until a sign-in sets one.
 */
package com.brinevan.runmachine.manager;

import com.brinevan.runmachine.model.UserModel;

/**
 * 当前用户
 */
public class UserModelManager {
	private static UserModel userModel = new UserModel();

	public static UserModel getUserModel() {
		return userModel;
	}

	public static void setUserModel(UserModel model) {
		userModel = model;
	}
}
