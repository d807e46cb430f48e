/*
 * Data access for User_Model.Info1 rows through the DataModel SQLite base.
 */
package com.zalvalio.jiudeng;

import Fast.SQLite.DataModel;

import android.content.Context;

public class DAL_User_Info1 extends DataModel<User_Model.Info1> {

	public DAL_User_Info1(Context context) {
		super(context);		

	}

}
