/*
 * Runs the login screen, which offers phone-number sign-up and the QQ and WeChat authorization
 * flows. A valid phone number is sent for an SMS code on a worker thread, and success opens
 * PhoneNumberReAct. On the QQ path, onActivityResult hands the SDK result to BaseUiListener. That
 * listener stores the openid and token, asks for the profile, and posts GETINFOFROMQQ so the
 * main-thread handler can build a RegisterUserInfo and register it on a worker thread. Worker
 * threads report back only through handler messages: USERREGISTER opens MainActivity and closes
 * both login screens, and REERRO or SENDCODEERRO shows a toast.
 */
package com.telvozo.jia.heartbeatgameline;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvozo.jia.heartbeatgameline.bean.RegisterUserInfo;
import com.telvozo.jia.heartbeatgameline.bean.UserInfo;
import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.telvozo.jia.heartbeatgameline.util.NetUtil;
import com.telvozo.jia.heartbeatgameline.util.StringUtil;
import com.telvozo.jia.heartbeatgameline.util.UserInfoUitl;
import com.telvozo.jia.heartbeatgameline.view.LoginDialog;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends Activity{

    private LinearLayout ll_qqwxlogin;
    private LoginDialog dialog;
    /**
     * Both SDK handles are public statics that every onCreate rebuilds from BaiYueApp.mAppid. The
     * QQ click handler and doComplete use them.
     */
    public static QQAuth mQQAuth;
    public static Tencent mTencent;
    private TextView tv_userdeal;
    private StopServiceReceiver stopReceiver;
    private ImageView iv_renext;
    private EditText et_phonenumber;
    /**
     * Message codes that the worker threads and the QQ profile callback post to handler, which
     * switches on msg.what.
     */
    private static final int USERREGISTER = 2;
    private static final int GETINFOFROMQQ = 1;
    private static final int REERRO = 3;
    private static final int SENDCODEERRO = 4;
    public static Activity LogAct;
    /**
     * open_id and Token are written by doComplete only when the QQ result has all three keys. They
     * are read when GETINFOFROMQQ is handled.
     */
    public String open_id;
    public String Token;
    LinearLayout ll_qqlogin;
    LinearLayout ll_wxlogin;
    /**
     * Holds the QQ profile response, set only when its ret is 0.
     */
    public JSONObject jsonObject;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // This static reference lets other classes reach this activity. onDestroy clears it.
        LogAct = this;

        mQQAuth = QQAuth.createInstance(BaiYueApp.mAppid,
                getApplicationContext());
        mTencent = Tencent.createInstance(BaiYueApp.mAppid, this);

        //微信
        ll_qqlogin = (LinearLayout) findViewById(R.id.ll_qqlogin);
        tv_userdeal = (TextView) findViewById(R.id.tv_userdeal);
        tv_userdeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readUserDeal();
            }
        });
        // The phone field drives two views. The watcher swaps the social-login block for the next
        // arrow, and the arrow's click checks the number.
        et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
        iv_renext = (ImageView) findViewById(R.id.iv_renext);
        iv_renext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phoneNumber = et_phonenumber.getText().toString();
                // Empty input is ignored with no message. Otherwise only 11 characters starting
                // with "1" pass, e.g. "12345678901" calls getCheckCode, while "1234567890" (10
                // characters) or "22345678901" shows the wrong-number toast.
                if(!StringUtil.isEmpty(phoneNumber)){
                    if(phoneNumber.length()==11 && phoneNumber.startsWith("1")){
                        getCheckCode(phoneNumber);
                        }else{
                        Toast.makeText(LoginAct.this,"请填写正确的手机号码",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        et_phonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any text hides the QQ/WeChat block and shows the arrow. The arrow is fully
                // opaque only at exactly 11 characters and at 0.3 alpha otherwise, but it stays
                // clickable at any length. Clearing the field brings the social block back.
                if(charSequence.length()>0){
                    iv_renext.setVisibility(View.VISIBLE);
                    ll_qqwxlogin.setVisibility(View.GONE);
                    if(charSequence.length() == 11){
                        iv_renext.setAlpha(1.0f);
                    }else{
                        iv_renext.setAlpha(0.3f);
                    }
                }else{
                    iv_renext.setVisibility(View.GONE);
                    ll_qqwxlogin.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The watcher reads this field, but onTextChanged only runs on later edits, by which time
        // this assignment has happened.
        ll_qqwxlogin = (LinearLayout)findViewById(R.id.ll_qqandwxlogin);
        // Registered here and unregistered in onDestroy. A broadcast with this action only closes
        // the progress dialog.
        stopReceiver=new StopServiceReceiver();
        IntentFilter intentFilterstop=new IntentFilter();
        intentFilterstop.addAction("com.xywx.activity.pomelo_socketdemo.dismissn");
        registerReceiver(stopReceiver, intentFilterstop);
        // The view held in ll_qqlogin starts the WeChat authorization. It shows a progress dialog
        // and sends a SendAuth request with scope snsapi_userinfo. The dialog is closed by a
        // canceled activity result or the dismiss broadcast.
        ll_qqlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BaiYueApp.api.isWXAppInstalled()) {
                    Toast.makeText(LoginAct.this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
                }
                if (BaiYueApp.api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
                    Toast.makeText(LoginAct.this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
                }
                LoginDialog.Builder builder = new LoginDialog.Builder(LoginAct.this,"正在启动微信...");
                dialog = builder.create();
                dialog.show();

                BaiYueApp.api.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                BaiYueApp.api.sendReq(req);
            }
        });

        //QQ
        ll_wxlogin = (LinearLayout)findViewById(R.id.ll_wxlogin);
        // The view held in ll_wxlogin starts QQ login, but only while the QQAuth session is not
        // valid. The progress dialog is shown in both cases. The login result returns through
        // onActivityResult.
        ll_wxlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在你打开QQ进行登录之前调用。
                if (!mQQAuth.isSessionValid()) {
                    IUiListener listener = new BaseUiListener();
                    mTencent.login(LoginAct.this, "all", listener);
                }
                LoginDialog.Builder builder = new LoginDialog.Builder(LoginAct.this,"正在启动QQ...");
                dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * On success the worker thread starts PhoneNumberReAct itself, with the number in the
     * "phoneNumber" extra. This screen is not finished, and only failure goes through the handler.
     */
    private void getCheckCode(final String phoneNumber){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // sendSmsCode does network work, hence the worker thread. A false result posts
                // SENDCODEERRO.
                boolean isSms = NetUtil.sendSmsCode(phoneNumber);
                if(isSms)
                {
                    Intent intent = new Intent(LoginAct.this,PhoneNumberReAct.class);
                    intent.putExtra("phoneNumber",phoneNumber);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    handler.sendEmptyMessage(SENDCODEERRO);
                }
            }
        });
        t.start();
    }
    private void readUserDeal() {
        // CLEAR_TOP closes any activities above an existing UserDealAct in the task instead of
        // stacking a second one.
        Intent intent = new Intent(LoginAct.this,UserDealAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //登陆后点返回键
        if (resultCode == Activity.RESULT_CANCELED) {
            if (dialog != null) {
                dialog.dismiss();
            }

        }
        //QQ登录请求码
        if (requestCode == 11101) {
            if (resultCode == Activity.RESULT_OK) {
                // A null intent only shows a toast. The progress dialog stays up and nothing
                // reaches BaseUiListener.
                if (data == null) {
                    Toast.makeText(getApplicationContext(), "返回数据为空", Toast.LENGTH_LONG).show();
                } else {

                    IUiListener listener = new BaseUiListener();
                    Tencent.handleResultData(data, listener);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * QQ登录回调，登录成功后获取用户信息
     */
    private class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {
            doComplete((JSONObject) response);

        }

        /**
         * open_id and Token change only if "openid", "access_token" and "expires_in" all parse. On
         * a missing key the JSONException is logged, yet the null values are still set on mTencent
         * and the profile request still runs.
         */
        protected void doComplete(JSONObject values) {
            String openID = null, accessToken = null, expires = null;
            try {
                openID = values.getString("openid");
                accessToken = values.getString("access_token");
                expires = values.getString("expires_in");
                open_id=openID;
                Token = accessToken;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mTencent.setOpenId(openID);
            mTencent.setAccessToken(accessToken, expires);

            // The token built from the openid and access token just set authorizes the profile
            // request below.
            QQToken qqToken = mTencent.getQQToken();

            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(
                    getApplicationContext(), qqToken);


            // Only a profile response whose ret is 0 moves on. Other ret values, parse failures,
            // errors and cancels post nothing, so registration never starts.
            info.getUserInfo(new IUiListener() {
                public void onComplete(Object o) {
                    try {
                        // String.valueOf followed by re-parsing accepts the response whether it
                        // arrives as a JSONObject or as its text.
                        JSONObject json = new JSONObject(String.valueOf(o));
                        int ret=json.getInt("ret");
                        if(ret == 0){
                            jsonObject = json;
                            // jsonObject is assigned before sending so the handler reads the
                            // fresh profile.
                            handler.sendEmptyMessage(GETINFOFROMQQ);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });

        }


        /**
         * Login errors and cancels post nothing. The dialog is closed through onActivityResult
         * when the result is RESULT_CANCELED.
         */
        public void onError(UiError uiError) {

        }

        public void onCancel() {

        }
    }
    /**
     * Runs on a worker thread: it registers, saves the returned user locally, then posts
     * USERREGISTER. An IOException posts REERRO, so this screen stays open with a message.
     */
    private void reAPPNoIemi(final RegisterUserInfo userInfo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUtil net = new NetUtil();
                    // Only an IOException from Register or saveUserInfo leads to REERRO.
                    UserInfo userinfo = net.Register(userInfo);
                    DBTools tool = new DBTools(LoginAct.this);
                    // The user is saved before USERREGISTER is posted, so the local record exists
                    // by the time the handler leaves this screen.
                    tool.saveUserInfo(userinfo);
                    handler.sendEmptyMessage(USERREGISTER);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(REERRO);
                }
            }
        });
        t.start();
    }
    /**
     * Runs the same steps as reAPPNoIemi. The handler picks this one when READ_PHONE_STATE is
     * granted.
     */
    private void reAPPWitchIemi(final RegisterUserInfo userInfo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUtil net = new NetUtil();
                    UserInfo userinfo = net.Register(userInfo);
                    DBTools tool = new DBTools(LoginAct.this);
                    tool.saveUserInfo(userinfo);
                    handler.sendEmptyMessage(USERREGISTER);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(REERRO);
                }
            }
        });
        t.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Created during field initialization on the main thread, so handleMessage runs on the main
     * looper. Worker threads and SDK callbacks post here to touch the UI.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERREGISTER:
                    Intent intent = new Intent(LoginAct.this,MainActivity.class);
                    // CLEAR_TOP closes any activities above an existing MainActivity in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // LoginsAct is null if that screen was never created. The catch absorbs
                    // the resulting exception so this screen still finishes.
                    try{
                        LoginsActivity.LoginsAct.finish();
                    }catch (Exception e){
                    }
                    finish();
                    break;
                case GETINFOFROMQQ:
                    // Builds the RegisterUserInfo from open_id, Token and jsonObject, then starts
                    // registration. On M and later, a granted READ_PHONE_STATE selects
                    // reAPPWitchIemi; otherwise, and always below M, reAPPNoIemi runs. An
                    // exception raised before a thread starts shows the operation-failed toast,
                    // and nothing is registered.
                    UserInfoUitl userinfouitl = new UserInfoUitl();
                    RegisterUserInfo userInfo =null;
                    try {
                        userInfo = userinfouitl.getUserInfoFromQQ(open_id,Token,jsonObject);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //判断权限
                            try{
                                //android手机判断是否获取了权限，未获取执行行为
                                int hasReadPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                                if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                                    reAPPWitchIemi(userInfo);
                                } else {
                                    reAPPNoIemi(userInfo);
                                    // Returning here only skips the break, so the outcome matches
                                    // falling out of the switch.
                                    return;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(BaiYueApp.getContext(),"操作失败",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            reAPPNoIemi(userInfo);
                        }
                    } catch (Exception e) {
                        Toast.makeText(BaiYueApp.getContext(),"操作失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REERRO:
                    // Closes the progress dialog shown when QQ or WeChat was launched, then asks
                    // the user to retry.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginAct.this,"注册用户失败请退出重试",Toast.LENGTH_SHORT).show();
                    break;
                case SENDCODEERRO:
                    // The phone path opens no dialog, so a toast is all that is needed.
                    Toast.makeText(LoginAct.this,"获取验证码失败,请重试",Toast.LENGTH_SHORT).show();
                    break;

            }

        }

    };
    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped first, so a queued USERREGISTER or toast never runs
        // on a destroyed screen. LogAct is cleared only while it still points at this instance,
        // which keeps a newer LoginAct reachable.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(stopReceiver);
        if (LogAct == this) {
            LogAct = null;
        }
        super.onDestroy();
    }
    /**
     * An inner class so it can reach the dialog field. It ignores the intent's contents.
     */
    public class StopServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
