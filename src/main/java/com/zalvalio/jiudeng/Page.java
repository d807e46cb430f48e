/*
 * Sets up the app at the application level: it names the app config, starts crash reporting, sets
 * the server host, selects the database source and font, and starts JPush.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BasePage;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;

public class Page extends BasePage {
	private static final String TAG = "JPush";
	@Override
	protected void _OnInit() {
		setConfigAppName("shuiguo");
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		// Other pages build their request URLs from this host through
		// Page.getInstance().getHost(); a "host" system property overrides the built-in default.
		setHost(System.getProperty("host", "http://203.0.113.10"));

		setSqliteDbFrom(1);
		SystemFont.setFontPath("fonts/ltxc.TTF");
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
	}
	
}
