/*
 * The signed-in user, filled by Gson from the server's "data" object (JSON names = field names)
 * and kept as a row of the local user table.
 */
package com.brinevan.runmachine.model;

/**
 * 用户信息
 */
public class UserModel {
	/**
	 * Key of the local table: SqliteDataProvider looks rows up and updates them by this value.
	 */
	private String userId;
	private String phone;
	private String password;
	private String userName;
	/**
	 * Saved as a column of the local row, so it is still there after the app restarts.
	 */
	private String token;
	private String weight;
	private String height;
	private String email;
	private String address;
	private String sex;// "0" 女, "1" 男
	private String age;
	/**
	 * Saved as its encoded text in the local row, in the selfIcons column.
	 */
	private String selfIcons;// 头像(Base64)
	/**
	 * Has no setter and no table column, so it only holds what Gson filled from the server reply.
	 */
	private String totalDistance;
	/**
	 * The local table keeps this as an INTEGER column; with the target picker values it is 500 ×
	 * (index + 1).
	 */
	private int targetStepNum;
	private int targetTimeNum;
	/**
	 * Like totalDay, it has only a getter and no local column, so its value comes only from the
	 * server.
	 */
	private int totalStep;
	private int totalDay;
	/**
	 * The table keeps this as INTEGER 1 or 0, and it is turned back into a boolean when read.
	 */
	private boolean openSteps;
	private boolean openTimes;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSelfIcons() {
		return selfIcons;
	}

	public void setSelfIcons(String selfIcons) {
		this.selfIcons = selfIcons;
	}

	public String getTotalDistance() {
		return totalDistance;
	}

	public int getTargetStepNum() {
		return targetStepNum;
	}

	public void setTargetStepNum(int targetStepNum) {
		this.targetStepNum = targetStepNum;
	}

	public int getTargetTimeNum() {
		return targetTimeNum;
	}

	public void setTargetTimeNum(int targetTimeNum) {
		this.targetTimeNum = targetTimeNum;
	}

	public int getTotalStep() {
		return totalStep;
	}

	public int getTotalDay() {
		return totalDay;
	}

	public boolean isOpenSteps() {
		return openSteps;
	}

	public void setOpenSteps(boolean openSteps) {
		this.openSteps = openSteps;
	}

	public boolean isOpenTimes() {
		return openTimes;
	}

	public void setOpenTimes(boolean openTimes) {
		this.openTimes = openTimes;
	}
}
