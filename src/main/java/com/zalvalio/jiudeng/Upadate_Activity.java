/*
 * Resets a password after an SMS check. The code button sends a random four-digit code to the
 * entered phone and runs a 60-second countdown on a worker thread. The submit button validates the
 * form, matches the typed code and account against the stored ones, and sends the new password to
 * the server. Countdown ticks reach the UI only through handler messages -9 and -8, while number
 * and phone carry the sent code and its target from the send step to the submit check.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;

import java.security.SecureRandom;

public class Upadate_Activity extends BaseActivity {
    @Override
    protected void _OnInit() {
        setContentView(R.layout.activity_update);

        // Repacks SDK callback arguments into a Message for handler; what stays 0, so
        // handleMessage would only log the event.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };

        this.__.get(R.id.text1).setVisibility(View.GONE);
        this.__.get(R.id.getYZ).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read from the field keyed by its label text; this value becomes the send target
                // that the submit check later compares with the account field.
                phone = __.getText("手机号码");
                if (phone.isEmpty())
                    UtilHelper.MessageShow(CurrContext,"请输入手机号码");
                else {
                    __.get("发送验证码").setClickable(false);
                    // Displays 60 and leaves i at 59 before the thread starts, so the handler
                    // ticks then show 59 down to 0 before the reset.
                    __.setText("发送验证码", "重新发送(" + i-- + ")");
                    new Thread(new Runnable() {
                        public void run() {
                            for (int i = max; i > 0; i--) {
                                handler.sendEmptyMessage(-9);
                                if (i <= 0) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.sendEmptyMessage(-8);
                        }
                    }).start();
                    // The code generated here is sent as the SMS text and stored in number for the
                    // submit check.
                    sendOnce(CommonUtily.ac, CommonUtily.authkey, CommonUtily.cgid, String.valueOf(randomCode()), phone);
                }
            }
        });
        this.__.get(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (__.getText(R.id.accountEdit).isEmpty()) {
                    UtilHelper.MessageShow("手机号码不能为空~");
                    return;
                }
                if (__.getText(R.id.accountEdit).length() != 11) {
                    UtilHelper.MessageShow("手机号必须11位~");
                    return;
                }
                if (__.getText(R.id.passwordEdit).isEmpty()) {
                    UtilHelper.MessageShow("新密码不能为空~");
                    return;
                }
                if (__.getText(R.id.truepasswordEdit).isEmpty()) {
                    UtilHelper.MessageShow("确认密码不能为空~");
                    return;
                }
                // Here the passwords are compared before the code checks, so a mismatch is
                // reported even when the code is also wrong.
                if (!__.getText(R.id.passwordEdit).equals(__.getText(R.id.truepasswordEdit))) {
                    UtilHelper.MessageShow("新密码与确认密码不一致~");
                    return;
                }
                if (__.getText(R.id.yzEdit).isEmpty()) {
                    UtilHelper.MessageShow("验证码不能为空~");
                    return;
                }
                // Requires both the sent code and an unchanged phone; editing the account after
                // requesting a code makes the check fail.
                if (!__.getText(R.id.yzEdit).equals(number) || !__.getText(R.id.accountEdit).equals(phone)) {
                    UtilHelper.MessageShow("验证码不一致~");
                    return;
                } else {
                    // Reads the EditText contents directly, the same texts the checks above just
                    // validated.
                    EditPwd(((EditText) __.get(R.id.accountEdit)).getText().toString(), ((EditText) __.get(R.id.passwordEdit)).getText().toString());
                }
            }
        });
        this.__.get(R.id.fanhui2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void _OnResume() {

    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * max is the countdown length in seconds; i is the next value displayed; number is the last
     * code sent, empty until a send; phone is the number it went to.
     */
    int max = 60;
    int i = max;
    String number = "";
    String phone;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                // Shows i and then decrements it, one step per tick from the countdown thread.
                __.setText("发送验证码", "重新获取(" + i-- + ")");
            } else if (msg.what == -8) {
                __.setText("发送验证码", "获取验证码");
                __.get("发送验证码").setClickable(true);
                // Resetting i lets the next countdown start again at max.
                i = max;
            } else {
                int event = msg.arg1;
                Log.e("event", "event=" + event);
            }
        }

    };

    private int randomCode() {
        // nextInt(8999) gives 0 to 8998; adding 1000 gives a four-digit code from 1000 to 9998.
        return new SecureRandom().nextInt(8999) + 1000;
    }

    private void sendOnce(String ac, String authkey, String cgid, String content, String phone) {
        // Only the code is stored here; phone was already set by the click handler before this
        // call.
        number = content;
        new Connect(CurrContext).get("http://smsapi.c123.cn/OpenPlatform/OpenApi?action=sendOnce&ac=" + ac + "&authkey=" + authkey + "&cgid=" + cgid + "&c=" + content + "&m=" + Uri.encode(phone), new Connect.HttpListener() {
            @Override
            public void success(String body) {
                Toast.makeText(CurrContext, "请稍等...", Toast.LENGTH_LONG).show();
            }

            @Override
            public void progress(int percent, int bytesCount) {

            }

            @Override
            public void fail(int statusCode, String errorMessage) {
                Toast.makeText(CurrContext, "发送失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void finish() {
                UtilHelper.MessageShowProHide();
            }
        });
    }

    public void EditPwd(String phone, String pas) {
        UtilHelper.MessageShowPro("正在修改");
        // Phone and new password are URL-encoded into the query; the reply is parsed into
        // Response.
        new Connect(CurrContext).get(Page.getInstance().getHost() + "/User/EditPwd?phone=" + Uri.encode(phone) + "&newpwd=" + Uri.encode(pas), new Connect.HttpListener() {
            @Override
            public void success(String body) {

                Response rep = new Response();
                JsonHelper.JSON(rep, body);
                // State 0 shows the server's own message and closes the screen; any other state
                // shows a fixed failure text and keeps the form.
                if (rep.state == 0) {
                    Toast.makeText(CurrContext, rep.info + "", Toast.LENGTH_LONG).show();
                    Upadate_Activity.this.finish();
                } else {
                    Toast.makeText(CurrContext, "修改失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void progress(int percent, int bytesCount) {

            }

            @Override
            public void fail(int statusCode, String errorMessage) {
                Toast.makeText(CurrContext, "修改失败", Toast.LENGTH_LONG).show();

            }

            @Override
            public void finish() {

                // Runs whatever the outcome, so the dialog shown at the start of EditPwd is always
                // hidden.
                UtilHelper.MessageShowProHide();
            }

        });
    }

    /**
     * True only when the field keyed by its label text is non-empty and phoneNums is 11 characters
     * and matches the mobile pattern; otherwise a message is shown.
     */
    private boolean judgePhoneNums(String phoneNums) {
        boolean isMatch = false;

        String mobileTxt = __.getText("手机号码");
        if (mobileTxt.isEmpty())
            UtilHelper.MessageShow(this.CurrContext, "请输入手机号码");
        else if (this.isMatchLength(phoneNums, 11)
                && this.isMobileNO(phoneNums)) {
            isMatch = true;
        } else {
            Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        }

        return isMatch;
    }

    /**
     * 判断手机号码位数
     */
    public static boolean isMatchLength(String str, int length) {
        // Empty input always returns false, regardless of the requested length.
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length ? true : false;
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobileNums) {
		/*
		 * 第一位必定为1，第二位必定为3或5或8，其他位置的可以为0-9
		 */
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Because matches covers the whole string, 13912345678 passes but 12912345678 or a
        // 10-digit string fails.
        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

    /**
     * Filled from the reply body by JsonHelper.JSON; state is the result code and info the
     * server's message.
     */
    public static class Response {
        public int state;
        public String info;
    }
}
