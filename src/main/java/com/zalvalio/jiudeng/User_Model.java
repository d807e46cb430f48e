/*
 * Plain records read through User_Common, each keyed by its @DbKEY id. Info and LoginInfo carry
 * the same phone, password, wx昵称 and wx头像 fields, while Count holds a single 关键词 and Info1 a
 * single 类别编号.
 */
package com.zalvalio.jiudeng;

import Fast.SQLite.DbKEY;

public class User_Model {
    public static class Info {
        @DbKEY // 设置主键验证
        public String id;
        public String 手机号;
        public String password;
        public String wx昵称;
        public String wx头像;
    }

    public static class LoginInfo {
        @DbKEY // 设置主键验证
        public String id;
        public String 手机号;
        public String password;
        public String wx昵称;
        public String wx头像;
    }

    public static class Count {
        @DbKEY // 设置主键验证
        public String id;
        public String 关键词;
    }

    public static class Info1 {
        @DbKEY // 设置主键验证
        public String id;
        public String 类别编号;
    }
}
