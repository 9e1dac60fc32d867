/*
 * Runs a second login screen whose single button starts WeChat authorization, plus the same QQ
 * result handling as LoginAct. QQ results from onActivityResult go to BaseUiListener, which stores
 * the openid and token, requests the profile and posts GETINFOFROMQQ. The main-thread handler
 * builds a RegisterUserInfo and registers it on a worker thread. On USERREGISTER it opens
 * MainActivity and finishes. The static isRun and LoginsAct report whether this screen is alive:
 * both are set in onCreate and cleared in onDestroy.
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
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvozo.jia.heartbeatgameline.bean.RegisterUserInfo;
import com.telvozo.jia.heartbeatgameline.bean.UserInfo;
import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.telvozo.jia.heartbeatgameline.util.NetUtil;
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

public class LoginsActivity extends Activity implements View.OnClickListener {

    private LoginDialog dialog;
    public static QQAuth mQQAuth;
    /**
     * Static SDK handles, rebuilt on every onCreate from BaiYueApp.mAppid. They are separate from
     * LoginAct's fields of the same names.
     */
    public static Tencent mTencent;
    private StopServiceReceiver stopReceiver;
    private static final int USERREGISTER = 2;
    private static final int GETINFOFROMQQ = 1;
    private static final int REERRO = 3;
    public static Activity LoginsAct;
    /**
     * open_id and Token are written by doComplete only when the QQ result parses completely. They
     * are read when GETINFOFROMQQ is handled.
     */
    public String open_id;
    public String Token;
    private LinearLayout ll_button;
    /**
     * Holds the QQ profile response, stored only when its ret is 0 and before GETINFOFROMQQ is
     * posted.
     */
    public JSONObject jsonObject;
    /**
     * True from onCreate until onDestroy. Because it is static, it reflects the last instance
     * created or destroyed, not each one.
     */
    public static boolean isRun = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logins);
        // LoginAct finishes this screen through this static after registering. It is null until
        // the first onCreate and again after onDestroy.
        LoginsAct = this;
        ll_button = (LinearLayout)findViewById(R.id.ll_button);
        ll_button.setOnClickListener(this);
        isRun = true;
        mQQAuth = QQAuth.createInstance(BaiYueApp.mAppid,
                getApplicationContext());
        mTencent = Tencent.createInstance(BaiYueApp.mAppid, this);


        // Registered here and unregistered in onDestroy. The matching broadcast only closes the
        // progress dialog.
        stopReceiver=new StopServiceReceiver();
        IntentFilter intentFilterstop=new IntentFilter();
        intentFilterstop.addAction("com.xywx.activity.pomelo_socketdemo.dismissn");
        registerReceiver(stopReceiver, intentFilterstop);
    }

    @Override
    public void onClick(View view) {
        // Only R.id.ll_button is handled. It shows a progress dialog and sends a WeChat SendAuth
        // request with scope snsapi_userinfo. The dialog closes on a canceled result or the
        // dismiss broadcast.
        switch (view.getId()){
            case R.id.ll_button:
                if (!BaiYueApp.api.isWXAppInstalled()) {
                    Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
                }
                if (BaiYueApp.api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
                    Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
                }
                LoginDialog.Builder builder = new LoginDialog.Builder(this,"正在启动微信...");
                dialog = builder.create();
                dialog.show();

                BaiYueApp.api.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                BaiYueApp.api.sendReq(req);
                break;
        }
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
                // A null intent only shows a toast and leaves the dialog open. Otherwise the SDK
                // parses the intent and reports to a fresh BaseUiListener.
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
         * open_id and Token change only when all three keys parse. After a JSONException the nulls
         * are still passed to mTencent and the profile request still runs.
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

            QQToken qqToken = mTencent.getQQToken();

            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(
                    getApplicationContext(), qqToken);


            // Only a response with ret 0 posts GETINFOFROMQQ. Errors, cancels, other ret values
            // and parse failures post nothing.
            info.getUserInfo(new IUiListener() {
                public void onComplete(Object o) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(o));
                        int ret=json.getInt("ret");
                        if(ret == 0){
                            jsonObject = json;
                            // jsonObject must be assigned before this message is sent.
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
         * QQ login errors and cancels are not reported. The dialog is closed through a canceled
         * activity result or the dismiss broadcast.
         */
        public void onError(UiError uiError) {

        }

        public void onCancel() {

        }
    }

    /**
     * Built on the main thread during field initialization, so messages from workers and SDK
     * callbacks are handled on the main looper.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERREGISTER:
                    // Unlike LoginAct, MainActivity is started without CLEAR_TOP, and only this
                    // screen is finished.
                    Intent intent = new Intent(LoginsActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case GETINFOFROMQQ:
                    // Builds the RegisterUserInfo from the stored openid, token and profile. On M
                    // and later a granted READ_PHONE_STATE picks reAPPWitchIemi, otherwise
                    // reAPPNoIemi; below M, reAPPNoIemi is always used. An exception before a
                    // thread starts shows the operation-failed toast and nothing is registered.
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
                                    // Returning here skips only the break, so it ends handling
                                    // just as the break would.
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
                    // Closes the progress dialog left from the login start before showing the
                    // retry toast.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginsActivity.this,"注册用户失败请退出重试",Toast.LENGTH_SHORT).show();
                    break;

            }

        }

    };
    /**
     * On a worker thread: register, save the user, then post USERREGISTER. An IOException posts
     * REERRO, so the screen stays put with a message.
     */
    private void reAPPNoIemi(final RegisterUserInfo userInfo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUtil net = new NetUtil();
                    // Only an IOException from Register or saveUserInfo posts REERRO.
                    UserInfo userinfo = net.Register(userInfo);
                    DBTools tool = new DBTools(LoginsActivity.this);
                    // Saving before USERREGISTER is posted means the record is stored when the
                    // handler switches to MainActivity.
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
     * Same steps as reAPPNoIemi. The handler chooses this one when READ_PHONE_STATE is granted.
     */
    private void reAPPWitchIemi(final RegisterUserInfo userInfo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUtil net = new NetUtil();
                    UserInfo userinfo = net.Register(userInfo);
                    DBTools tool = new DBTools(LoginsActivity.this);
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
    protected void onDestroy() {
        // Queued messages are removed first, so a late USERREGISTER cannot start MainActivity from
        // a destroyed screen. LoginsAct is cleared only if it still refers to this instance.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(stopReceiver);
        isRun = false;
        if (LoginsAct == this) {
            LoginsAct = null;
        }
        super.onDestroy();
    }
    /**
     * An inner class so it can reach the dialog field. The intent's contents are ignored.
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
