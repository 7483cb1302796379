/*
 * Wraps a caller-supplied SharedPreferences and stores login and session values under fixed keys:
 * phone number, JF, register date, first-run and login flags, BLD and MD ids, welcome bit and
 * search key. Each setter writes a single key and commits it synchronously. String getters return
 * "" and boolean getters return false when the key was never written, so an unset value cannot be
 * told apart from a stored empty or false one.
 */
package com.m.buyfujin.utils;

import android.content.SharedPreferences;

public class MfConstants {

	private SharedPreferences sharedPreferences;

	public MfConstants(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	public void setPhone_num(String phone_num) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("PHONE_NUM", phone_num);
		// commit() writes before returning; its boolean success result is ignored by every setter
		// here.
		edt.commit();
	}
	
	public String getJf() {
		return sharedPreferences.getString("JF", "");
	}
	
	public void setJf(String jf) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("JF", jf);
		edt.commit();
	}

	public String getPhone_num() {
		return sharedPreferences.getString("PHONE_NUM", "");
	}

	public void setRegister_date(String register_date) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("REGISTER_DATE", register_date);
		edt.commit();
	}

	public String getRegister_date() {
		return sharedPreferences.getString("REGISTER_DATE", "");
	}

	public void setFirst(boolean is_first) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putBoolean("IS_FIRST", is_first);
		edt.commit();
	}

	public boolean getFirst() {
		// A never-written IS_FIRST reads as false.
		return sharedPreferences.getBoolean("IS_FIRST", false);
	}

	public void setIsLogin(boolean is_login) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putBoolean("IS_LOGIN", is_login);
		edt.commit();
	}

	public boolean getIsLogin() {
		// Reads false until setIsLogin(true) has been committed.
		return sharedPreferences.getBoolean("IS_LOGIN", false);
	}

	public void setBLD_id(String BLD_id) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("BLD_ID", BLD_id);
		edt.commit();
	}

	public String getBLD_id() {
		// Returns "" when no BLD id has been saved.
		return sharedPreferences.getString("BLD_ID", "");
	}

	public void setMD_id(String MD_id) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("MD_ID", MD_id);
		edt.commit();
	}

	public String getMD_id() {
		return sharedPreferences.getString("MD_ID", "");
	}

	public void setWelcome_Bit(String Welcome_Bit) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("WELCOME_BIT", Welcome_Bit);
		edt.commit();
	}

	public String getWelcome_Bit() {
		return sharedPreferences.getString("WELCOME_BIT", "");
	}

	public void setSearch_Key(String Search_Key) {
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("SEARCH_KEY", Search_Key);
		edt.commit();
	}

	public String getSearch_Key() {
		return sharedPreferences.getString("SEARCH_KEY", "");
	}

}
