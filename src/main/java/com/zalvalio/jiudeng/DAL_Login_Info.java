/*
 * Binds the inherited DataModel storage to User_Model.LoginInfo records.
 */
package com.zalvalio.jiudeng;

import Fast.SQLite.DataModel;

import android.content.Context;

public class DAL_Login_Info extends DataModel<User_Model.LoginInfo> {
    public DAL_Login_Info(Context context) {
        super(context);
    }
}
