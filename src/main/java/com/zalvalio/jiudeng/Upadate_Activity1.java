/*
 * Lets a user reset their password by phone: the screen fills in the stored phone number, sends a
 * four-digit code by SMS, then submits the new password to the server's EditPwd endpoint. Tapping
 * the code button starts a background thread that posts a tick to handler once a second for sixty
 * seconds. The handler runs on the main thread, so it updates the button label and re-enables the
 * button when the ticks end. sendOnce stores the generated code in number before the request goes
 * out. The submit button calls EditPwd only when the typed code equals number and the account
 * field still equals phone, the number the code was sent to.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;

import java.security.SecureRandom;

public class Upadate_Activity1 extends BaseActivity{

    /**
     * Length of the resend countdown in seconds; i is the value shown on the button, which each -9
     * tick counts down and -8 resets to max.
     */
    int max = 60;
    int i = max;
    /**
     * Number the last code was requested for, set on each tap of the code button; it is null until
     * the first request, so a submit before then fails the code check.
     */
    String phone;
    /**
     * Last code made by sendOnce; it stays empty until a code is requested, and since an empty
     * code field is rejected earlier, a submit with no request never matches it.
     */
    String number = "";
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views even though the ticks come from the countdown thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // -9 is one countdown tick: with i at 59 the label reads 重新获取(59) and i becomes 58.
            if (msg.what == -9) {
                __.setText("发送验证码", "重新获取(" + i-- + ")");
            } else if (msg.what == -8) {
                __.setText("发送验证码", "获取验证码");
                __.get("发送验证码").setClickable(true);
                i = max;
            } else {
                int event = msg.arg1;
                Log.e("event", "event=" + event);
            }
        }

    };

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void _OnInit() {
        setContentView(R.layout.activity_update1);
        // Packs each event, its result and its data into a Message so they reach handler on the
        // main thread.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        __.get(R.id.text1).setVisibility(View.GONE);
        // getInfo never returns null, so only the phone field needs a null check before it is
        // copied into the account field.
        if (User_Common.getInfo(CurrContext).手机号 != null) {
            ((TextView) __.get(R.id.accountEdit)).setText(User_Common.getInfo(CurrContext).手机号 + "");
        }
        __.get(R.id.getYZ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = __.getText("手机号码");
                // An empty entry only shows a prompt; no countdown starts and nothing is sent.
                if (phone.isEmpty()) {
                    UtilHelper.MessageShow(CurrContext, "请输入手机号码");
                } else {
                    // The button is disabled first so a second tap cannot start another countdown
                    // thread and another SMS while one is running.
                    __.get("发送验证码").setClickable(false);
                    __.setText("发送验证码", "重新发送(" + i-- + ")");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Posts sixty -9 ticks one second apart, then a single -8; the local i
                            // shadows the field, so the number of ticks does not depend on what
                            // the label shows, and an interrupt only cuts one sleep short.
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
                    // The code is made here and passed as the message content, so number holds it
                    // as soon as the request starts, whatever the server answers.
                    sendOnce(CommonUtily.ac, CommonUtily.authkey, CommonUtily.cgid, randomCode() + "", phone);
                }
            }
        });
        __.get(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, each with its own
                // message: account present and eleven characters, both passwords present and
                // equal, code present, then code and number equal to the last request.
                if (__.getText(R.id.accountEdit).isEmpty()) {
                    UtilHelper.MessageShow("手机号码不能为空~");
                } else if (__.getText(R.id.accountEdit).length() != 11) {
                    UtilHelper.MessageShow("手机号必须11位~");
                } else if (__.getText(R.id.passwordEdit).isEmpty()) {
                    UtilHelper.MessageShow("新密码不能为空~");
                } else if (__.getText(R.id.truepasswordEdit).isEmpty()) {
                    UtilHelper.MessageShow("确认密码不能为空~");
                } else if (!__.getText(R.id.passwordEdit).equals(__.getText(R.id.truepasswordEdit))) {
                    UtilHelper.MessageShow("新密码与确认密码不一致~");
                } else if (__.getText(R.id.yzEdit).isEmpty()) {
                    UtilHelper.MessageShow("验证码不能为空~");
                } else if (!__.getText(R.id.yzEdit).equals(number) || !__.getText(R.id.accountEdit).equals(phone)) {
                    UtilHelper.MessageShow("验证码不一致~");
                } else {
                    EditPwd(((TextView) __.get(R.id.accountEdit)).getText().toString(), ((EditText) __.get(R.id.passwordEdit)).getText().toString());
                }
            }
        });
        __.get(R.id.fanhui2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void _OnResume() {
    }

    // 产生4位数字随机数
    private int randomCode() {
        // 随机产生一个1000至9998的数字
        return new SecureRandom().nextInt(8999) + 1000;
    }

    /**
     * Records content as the expected code, then sends it to phone through the SMS gateway using
     * the account values from CommonUtily; success only shows a wait toast, fail shows a failure
     * toast, and finish hides the progress indicator.
     */
    private void sendOnce(String ac, String authkey, String cgid, String content,
                          String phone) {
        // This is set before the request, so a failed send still leaves this code as the expected
        // one.
        number = content;
        String url = "http://smsapi.c123.cn/OpenPlatform/OpenApi?action=sendOnce&ac=" + ac + "&authkey=" + authkey + "&cgid=" + cgid + "&c=" + content + "&m=" + Uri.encode(phone);
        new Connect(CurrContext).get(
                url,
                new Connect.HttpListener() {
                    @Override
                    public void success(String response) {
                        Toast.makeText(CurrContext, "请稍等...", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void progress(int progress, int max) {

                    }
                    @Override
                    public void finish() {
                        UtilHelper.MessageShowProHide();
                    }
                    @Override
                    public void fail(int type, String error) {
                        Toast.makeText(CurrContext, "发送失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shape of the EditPwd reply, filled from the JSON text by JsonHelper.JSON; state 0 is success
     * and info holds the message shown to the user.
     */
    public static class Response {
        public int state;
        public String info;
    }

    /**
     * Shows a progress indicator, then sends the phone and new password, both URL-encoded, as
     * query parameters of a GET to the host's /User/EditPwd; finish hides the indicator.
     */
    public void EditPwd(String phone, String pas) {
        UtilHelper.MessageShowPro("正在修改");
        String url = Page.getInstance().getHost() + "/User/EditPwd?phone="
                + Uri.encode(phone) + "&newpwd=" + Uri.encode(pas);
        new Connect(CurrContext).get(
                url,
                new Connect.HttpListener() {
                    @Override
                    public void success(String response) {
                        Response s = new Response();
                        JsonHelper.JSON(s, response);
                        // Only state 0 shows the server's info and closes the screen; any other
                        // state keeps the screen open with a failure toast.
                        if (s.state == 0) {
                            Toast.makeText(CurrContext, s.info + "", Toast.LENGTH_LONG).show();
                            // Qualified with the outer class because the listener has its own
                            // finish().
                            Upadate_Activity1.this.finish();
                        } else {
                            Toast.makeText(CurrContext, "修改失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void progress(int progress, int max) {

                    }
                    @Override
                    public void finish() {
                        UtilHelper.MessageShowProHide();
                    }
                    @Override
                    public void fail(int type, String error) {
                        Toast.makeText(CurrContext, "修改失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 判断手机号码是否合理
     */
    private boolean judgePhoneNums(String phoneNums) {
        // Emptiness is tested on the current screen entry, while length and format are tested on
        // phoneNums; an empty entry shows a prompt and returns false.
        String phone = __.getText("手机号码");
        boolean isValid = false;
        if (phone.isEmpty()) {
            UtilHelper.MessageShow(CurrContext, "请输入手机号码");
        } else if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
            isValid = true;
        } else {
            Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * 判断一个字符串的位数
     */
    public static boolean isMatchLength(String str, int length) {
        // Empty input gives false whatever length is asked for.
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
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Null or empty input returns false without running the pattern; 13800000000 matches,
        // while 12800000000 fails on its second digit.
        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

}
