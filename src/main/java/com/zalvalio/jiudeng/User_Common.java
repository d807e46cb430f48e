/*
 * Loads the locally stored user records, with one static getter per model type, each asking its
 * DAL class for the row matching the always-true condition "1=1". A lookup that throws is logged
 * and treated like an empty table. An empty result is replaced by a fresh model with every field
 * null, so callers can read fields without first checking the record for null.
 */
package com.zalvalio.jiudeng;

import android.content.Context;

public class User_Common {

	public static User_Model.Info getInfo(Context context) {
		User_Model.Info info = null;
		try {
			info = new DAL_User_Info(context).findWhere("1=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new User_Model.Info();
		}
		return info;
	}

	public static User_Model.Info1 getInfo1(Context context) {
		User_Model.Info1 info = null;
		try {
			info = new DAL_User_Info1(context).findWhere("1=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new User_Model.Info1();
		}
		return info;
	}

	public static User_Model.Count getCount(Context context) {
		User_Model.Count count = null;
		try {
			count = new DAL_User_Count(context).findWhere("1=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (count == null) {
			count = new User_Model.Count();
		}
		return count;
	}

	public static User_Model.LoginInfo getLoginInfo(Context context) {
		User_Model.LoginInfo info = null;
		try {
			info = new DAL_Login_Info(context).findWhere("1=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new User_Model.LoginInfo();
		}
		return info;
	}

}
