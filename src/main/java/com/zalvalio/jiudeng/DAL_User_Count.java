/*
 * Data access for User_Model.Count rows through the DataModel SQLite base.
 */
package com.zalvalio.jiudeng;

import Fast.SQLite.DataModel;

import android.content.Context;

public class DAL_User_Count extends DataModel<User_Model.Count> {

	public DAL_User_Count(Context context) {
		super(context);		

	}

}
