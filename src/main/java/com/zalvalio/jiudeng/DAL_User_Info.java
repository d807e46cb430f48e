/*
 * Data access for User_Model.Info rows through the DataModel SQLite base.
 */
package com.zalvalio.jiudeng;

import Fast.SQLite.DataModel;

import android.content.Context;

public class DAL_User_Info extends DataModel<User_Model.Info> {

	public DAL_User_Info(Context context) {
		super(context);		

	}

}
