/*
 * Hosts a game web page in a WebView: a background thread fetches the base URL through NetUtil,
 * and the main-thread handler adds user and share query parameters and loads it while a frame
 * animation covers the view until progress reaches 100. The page gets a bridge object built around
 * that handler, and handler messages drive sharing, the floating panel's visibility and the
 * load-finished state. Sharing goes through mShareManager as either a decoded picture or a webpage
 * link, and BaiYueApp.WXTYPE records which kind was sent so onResume can call the page's matching
 * success function once and then reset it. A draggable floating panel follows the finger, snaps to
 * an edge on release, is mirrored on the right half of the screen, and toggles a side menu on a
 * tap. File-chooser requests from the page open an image picker, and the picked result goes back
 * through whichever callback was stored.
 */
package com.telvozo.jia.heartbeatgameline;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.telvozo.jia.heartbeatgameline.JSTools.AndroidToolForJs;
import com.telvozo.jia.heartbeatgameline.util.NetUtil;
import com.telvozo.jia.heartbeatgameline.util.StringUtil;
import com.telvozo.jia.heartbeatgameline.util.Utils;
import com.telvozo.jia.heartbeatgameline.util.WechatShareManager;

public class MainActivity extends Activity implements View.OnTouchListener,View.OnClickListener{
    private WebView wv_gamewebview;
    private ImageView iv_gameloading;
    private AnimationDrawable animations;
    private RelativeLayout ll_loadLayout;
    private String url;
    /**
     * Message codes handled by handler; each is public, while GETURLOK and LOADFINISHED stay
     * private.
     */
    public static final int GAMESHARE = 2;
    public static final int APPSHARE = 3;
    public static final int SETBTGONE = 4;
    public static final int SETBTVISIBLE = 5;

    /**
     * Cached from the last GAMESHARE message so the popup's share buttons can reuse them; before
     * such a message arrives they are null.
     */
    private String shareUrl;
    private String title;
    private String content;

    private WechatShareManager mShareManager;
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Callback from the one-URI file chooser hooks; onActivityResult answers it only when
     * uploadMessageAboveL is null.
     */
    private ValueCallback<Uri> uploadMessage;
    private Button bt_gshare;
    private Button bt_moveback;
    private Button bt_f;

    /**
     * Callback from onShowFileChooser; it takes priority over uploadMessage when a chooser result
     * comes back.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;


    private static final int GETURLOK = 1;
    private static final int LOADFINISHED = 27;

    /**
     * Set by GAMESHARE or APPSHARE messages; onResume sends a success call to the page only while
     * it is non-empty.
     */
    private String game_id;

    /**
     * Sets up the loading animation, the WebView, the file-chooser hooks and the bridge, then
     * starts the URL fetch on a worker thread. The handler field is created by its initializer
     * before onCreate runs, so it is already non-null when passed to the bridge and the worker
     * thread. Screen size, click listeners and the share popup are prepared last.
     */
    @SuppressLint("JavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        parentView = getWindow().getDecorView();
        //界面加载动画
        ll_loadLayout = (RelativeLayout) findViewById(R.id.ll_loadLayout);
        iv_gameloading = (ImageView) findViewById(R.id.iv_gameloading);
        // The ImageView's background must be an AnimationDrawable in the layout, or this cast
        // throws.
        animations = (AnimationDrawable) iv_gameloading.getBackground();//将绘图作为标准背景对象，然后调用start（）方法，动画开始
        animations.start();
        //初始化加载游戏的webview
        wv_gamewebview = (WebView) findViewById(R.id.wv_gamewebview);
        //设置是否可以缩放
        wv_gamewebview.getSettings().setSupportZoom(true);
        //默认缩放大小
        wv_gamewebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        //显示缩放图标
        wv_gamewebview.getSettings().setBuiltInZoomControls(true);
        // 开启 JavaScript 支持
        wv_gamewebview.getSettings().setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        wv_gamewebview.getSettings().setDomStorageEnabled(true);
        //音乐可以自动播放
        wv_gamewebview.getSettings().setMediaPlaybackRequiresUserGesture(false);

        //优先使用缓存
        wv_gamewebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // setMixedContentMode exists only from API 21, so the call is kept behind a version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wv_gamewebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        bt_gshare = (Button) findViewById(R.id.bt_gshare);
        bt_moveback = (Button) findViewById(R.id.bt_moveback);
        bt_f = (Button) findViewById(R.id.bt_f);
        imageView = (ImageView) findViewById(R.id.iv_button);
        ll_left = (RelativeLayout) findViewById(R.id.ll_left);
        ll_touch = (RelativeLayout) findViewById(R.id.ll_touch);
        // 取消滚动条
        wv_gamewebview.setVerticalScrollBarEnabled(false);
        // 取得焦点
        wv_gamewebview.requestFocusFromTouch();
        wv_gamewebview.setWebViewClient(new WebViewClient() {


            // URLs with the two checked schemes are handed to another app via ACTION_VIEW and
            // reported as handled; all other URLs go to the default handling, which lets the
            // WebView load them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                    ) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    e.printStackTrace();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Cancelling the handler stops any load that hits a certificate error instead of
            // continuing.
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        wv_gamewebview.setWebChromeClient(new WebChromeClient() {
            //加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can reach 100 more than once, for example on later navigations;
                // LOADFINISHED only stops the animation if it is running, so repeats are harmless.
                if (newProgress == 100) {
                    //webview加载完成
                    handler.sendEmptyMessage(LOADFINISHED);
                }

                super.onProgressChanged(view, newProgress);
            }

            // 旧版WebView的文件选择回调
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // Only the callback is stored; the picked image is delivered later in
                // onActivityResult.
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }


            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this client will call filePathCallback
                // itself.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings setting = wv_gamewebview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setAppCacheEnabled(true);
        // Exposes an AndroidToolForJs instance to page scripts under the name gameApp; it receives
        // the same handler that processes the share and visibility messages below.
        wv_gamewebview.addJavascriptInterface(new AndroidToolForJs(handler), "gameApp");
        setting.setAllowFileAccess(true);
        setting.setDefaultTextEncodingName("GBK");
        setting.setUseWideViewPort(true);//关键点

        setting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //WebView加载界面大小
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //隐藏滚动条的方法
        wv_gamewebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                /*获取需要加载的游戏的url*/

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; url is written before the message is sent, so
                // handleMessage for GETURLOK reads the fetched value.
                url = NetUtil.getUrl();
                handler.sendEmptyMessage(GETURLOK);
            }
        });
        t.start();
        ll_touch.setOnTouchListener(this);

        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        screenWidth = dm2.widthPixels;
        // The status bar height is subtracted so the drag and snap limits match the area below it;
        // if the lookup fails it counts as 0.
        screenHeight = dm2.heightPixels - getStatusBarHeight();
        bt_gshare.setOnClickListener(this);
        bt_moveback.setOnClickListener(this);
        bt_f.setOnClickListener(this);

        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popwindowweal, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with setOutsideTouchable, a touch outside the
        // popup dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        //分享***********************************************************************************
        mShareManager = WechatShareManager.getInstance(this);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        LinearLayout ll_wxpyq = (LinearLayout) view.findViewById(R.id.ll_wxpyq);
        LinearLayout ll_wxhy = (LinearLayout) view.findViewById(R.id.ll_wxhy);

        Button bt_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        ll_wxpyq.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                // The popup always shares as a webpage, so WXTYPE is set to 2 before calling
                // shareToFrends with the cached fields.
                BaiYueApp.WXTYPE=2;
                shareToFrends(shareUrl,title,content);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        ll_wxhy.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                BaiYueApp.WXTYPE=2;
                shareToTalk(shareUrl,title,content);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    //分享到微信会话
    private void shareToTalk(String shareUrl, String title, String content) {
        // Sends to the conversation target (scene 0; shareToFrends uses 1). WXTYPE 1 treats
        // shareUrl as a base64 PNG data URI, strips its prefix and decodes it to a bitmap; WXTYPE
        // 2 builds a webpage share with shareicon as thumbnail; any other value sends nothing.
        switch (BaiYueApp.WXTYPE) {
            case 1:
                WechatShareManager.ShareContentPicture picture = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPicture(title, content,
                        Utils.stringtoBitmap(shareUrl.replaceFirst("data:image/png;base64,", "")));

                mShareManager.shareByWebchat(picture, 0);
                break;
            case 2:
                WechatShareManager.ShareContentWebpage webpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(title, content,
                        shareUrl, R.drawable.shareicon);
                mShareManager.shareByWebchat(webpage, 0);
                break;
            default:
                break;
        }

    }

    //分享到微信朋友圈
    private void shareToFrends(String shareUrl, String title, String content) {
        // Same as shareToTalk except that shareByWebchat gets 1 instead of 0.
        switch (BaiYueApp.WXTYPE) {
            case 1:
                WechatShareManager.ShareContentPicture picture = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPicture(title, content,
                        Utils.stringtoBitmap(shareUrl.replaceFirst("data:image/png;base64,", "")));

                mShareManager.shareByWebchat(picture, 1);
                break;
            case 2:
                WechatShareManager.ShareContentWebpage webpage = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(title, content,
                        shareUrl, R.drawable.shareicon);
                mShareManager.shareByWebchat(webpage, 1);
                break;
            default:
                break;
        }


    }

    /**
     * Every file-chooser hook ends here; the result arrives under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With neither callback stored there is nobody to answer, so the result is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or a missing intent yields null, which tells the page that no file
            // was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
            }
        }
    }

    /**
     * Builds the Uri array for the API 21+ callback: a ClipData with several items yields one URI
     * each, but if getDataString is also non-null that single URI replaces the clip list. A non-OK
     * result or a null intent delivers null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
    }

    /**
     * Runs after returning from the share screen: when game_id is set, WXTYPE 1 calls the page's
     * shareAppSuccess and 2 calls shareGameSuccess with game_id, and WXTYPE is reset to 0 so the
     * call is made only once. Below API 19 the script runs through loadUrl because
     * evaluateJavascript is not available there.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    /*通知H5分享成功*/
    protected void onResume() {

        int version = Build.VERSION.SDK_INT;
        if (!StringUtil.isEmpty(game_id)) {
            switch (BaiYueApp.WXTYPE) {
                case 1:
                    if (version < Build.VERSION_CODES.KITKAT) {
                        wv_gamewebview.loadUrl("javascript:shareAppSuccess('" + game_id + "')");
                    } else {
                        wv_gamewebview.evaluateJavascript("javascript:shareAppSuccess('" + game_id + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                            }
                        });
                    }
                    BaiYueApp.WXTYPE = 0;
                    break;
                case 2:
                    if (version < Build.VERSION_CODES.KITKAT) {
                        wv_gamewebview.loadUrl("javascript:shareGameSuccess('" + game_id + "')");
                    } else {
                        wv_gamewebview.evaluateJavascript("javascript:shareGameSuccess('" + game_id + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                            }
                        });
                    }
                    BaiYueApp.WXTYPE = 0;
                    break;
                default:
                    break;
            }
        }
        // The WebView is resumed and paused together with the activity so its timers and media
        // follow the activity's lifecycle.
        wv_gamewebview.onResume();
        super.onResume();
    }
    @Override
    protected void onPause() {
        wv_gamewebview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, so a late GETURLOK or share message is not handled after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //开启web后退
    private void webGoBack() {
        // Does nothing when the web history is empty.
        if (wv_gamewebview.canGoBack()) {
            wv_gamewebview.goBack();
        }
    }

    //重写返回方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through web history first; with no history it finishes the activity and
        // System.exit(0) ends the whole process.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Check if the key event was the Back button and if there's history
            if (wv_gamewebview.canGoBack()) {
                wv_gamewebview.goBack();
            } else {
                // No web page history: close the activity and exit the process
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //浮动按钮调用区域
    private ImageView imageView;// 滑动组件
    /**
     * Last raw touch position, updated on ACTION_DOWN and after each move, so each move applies
     * only the change since the previous event.
     */
    private int lastX, lastY;// 记住上次位置
    private int screenWidth;// 手机屏幕宽
    private int screenHeight;// 手机屏幕高
    private float x;// 位置X
    private float y;// 位置Y
    /**
     * Stays true until the finger moves more than 3 px from lastX/lastY; on ACTION_UP it tells a
     * tap apart from a drag.
     */
    private boolean isClick = true;
    private RelativeLayout ll_left;
    /**
     * Whether ll_left is currently shown; flipped on each tap of the floating panel.
     */
    private boolean hasV = false;//左侧按钮展开
    private View parentView;//依赖View的popupWindow弹出位置

    private RelativeLayout ll_touch;

    /*
   * 订制View点击事件
   */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returns false in every case, so the event is not reported as consumed. On ACTION_UP the
        // panel is snapped to an edge chosen from lastX/lastY, which are the last recorded move
        // position rather than the up event's own coordinates.
        int action = e.getAction();// 触摸事件
        switch (action) {
            case MotionEvent.ACTION_DOWN:// 按下，记住位置
                lastX = ((int) e.getRawX());
                lastY = ((int) e.getRawY());
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE:// 移动，执行view移动
                hasMoves(e);
                setMove(v, e);
                break;
            case MotionEvent.ACTION_UP:// 离开，执行移动位置
                moves(moveToEdge(), v);//判断位置并移动到边界
                if (isClick) {
                    if (hasV) {
                        ll_left.setVisibility(View.INVISIBLE);
                    } else {
                        ll_left.setVisibility(View.VISIBLE);
                    }
                    hasV = !hasV;
                    isClick = true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /*
     * 判断是否移动
     */
    private void hasMoves(MotionEvent event) {
        // Compares against lastX/lastY before setMove overwrites them, so the offset is per move
        // event, and once isClick is false it stays false until the next ACTION_DOWN.
        int moveLastX = lastX - (int) event.getRawX();// 移动偏移量
        int moveLastY = lastY - (int) event.getRawY();// 移动偏移量
        if (3 < moveLastX || moveLastX < -3 || 3 < moveLastY || moveLastY < -3) {
            isClick = false;
        }
    }

    /*
     * 移动边界
     */
    private void moves(int edge, View v) {
        // Edge codes come from moveToEdge: 1 bottom, 2 right, 3 top, 4 left. For the right edge
        // the left position works out to screenWidth minus imageView's width, so only the image
        // part stays on screen; with screenWidth 1080, imageView width 150 and v width 600, v is
        // laid out from 930 to 1530.
        switch (edge) {
            case 1:// 下
                int l1 = v.getLeft();
                int r1 = v.getRight();
                if (l1 < 0) {
                    v.layout(0, screenHeight - v.getHeight(), v.getWidth(), screenHeight);
                } else {
                    v.layout(l1, screenHeight - v.getHeight(), r1, screenHeight);
                }
                break;
            case 2:// 右
                int t2 = v.getTop();
                int b2 = v.getBottom();

                v.layout(screenWidth + v.getWidth() - imageView.getWidth() - v.getWidth(), t2,
                        screenWidth + v.getWidth() - imageView.getWidth(), b2);
                break;
            case 3:// 上
                int l3 = v.getLeft();
                int r3 = v.getRight();
                if (l3 < 0) {
                    v.layout(0, 0, v.getWidth(), v.getHeight());
                } else {
                    v.layout(l3, 0, r3, v.getHeight());
                }
                break;
            case 4:// 左
                int t4 = v.getTop();
                int b4 = v.getBottom();
                v.layout(0, t4, v.getWidth(), b4);
                break;
            default:
                break;
        }
    }

    /*
     * 判断移动边界
     */
    private int moveToEdge() {
        // Scans columns 10 px wide: the first i with lastX < 10*i picks the edge, where b =
        // screenHeight*i/c. Example with width 1080 (c = 108) and height 1920: lastX 25 gives i =
        // 3 and b = 53, so lastY 500 returns 4 (left). lastX 1000 gives i = 101, b = 1795 and a
        // top limit of 124, so lastY 500 returns 2 (right). A lastX of at least 10*c never passes
        // the test, and the result is bottom.
        int top = 3;
        int bottom = 1;
        int c = screenWidth / 10;
        for (int i = 0; i < c; i++) {
            int b = screenHeight * i / c;
            if (lastX < 10 * i) {
                if (i < c / 2) {
                    if (lastY < b) {
                        return top;
                    } else if (lastY < screenHeight - b) {
                        return 4;
                    } else {
                        return bottom;
                    }
                } else {
                    if (lastY < screenHeight * (c - i) / c) {
                        return top;
                    } else {
                        if (lastY > b) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                }
            }
        }
        return bottom;
    }

    /*
     * 移动组件
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setMove(View v, MotionEvent e) {
        // Hides the side menu while dragging, then shifts v by the change since the last event and
        // clamps it. Horizontally it may go past either edge by the panel's width minus
        // imageView's width; vertically it is held between 0 and screenHeight.
        ll_left.setVisibility(View.INVISIBLE);
        int dx = ((int) e.getRawX()) - lastX;// 偏移量
        int dy = ((int) e.getRawY()) - lastY;// 偏移量
        int l = v.getLeft() + dx;// 移动后位置
        int t = v.getTop() + dy;
        int r = v.getRight() + dx;
        int b = v.getBottom() + dy;
        if (l < -(ll_touch.getWidth() - imageView.getWidth())) {
            l = 0;
            r = l + v.getWidth();
        }
        if (r > screenWidth + ll_touch.getWidth() - imageView.getWidth()) {
            r = screenWidth + ll_touch.getWidth() - imageView.getWidth();
            l = r - v.getWidth();
        }
        if (t < 0) {
            t = 0;
            b = t + v.getHeight();
        }
        if (b > screenHeight) {
            b = screenHeight;
            t = b - v.getHeight();
        }
        v.layout(l, t, r, b);
        // On the right half the panel and its buttons are mirrored with scaleX -1 and moved left
        // by the hidden width, so the image stays on the screen side; on the left half both are
        // reset.
        if (lastX > screenWidth / 2) {
            ll_touch.setScaleX(-1);
            imageView.setScaleX(-1);
            bt_gshare.setScaleX(-1);
            bt_f.setScaleX(-1);
            bt_moveback.setScaleX(-1);
            ll_touch.setTranslationX(-(ll_touch.getWidth() - imageView.getWidth()));
        } else {
            ll_touch.setScaleX(1);
            imageView.setScaleX(1);
            bt_gshare.setScaleX(1);
            bt_f.setScaleX(1);
            bt_moveback.setScaleX(1);
            ll_touch.setTranslationX(0);
        }
        lastX = ((int) e.getRawX());// 记住移动后位置
        lastY = ((int) e.getRawY());
    }

    /*
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height resource id through reflection and
        // converts it to pixels; any failure is caught and 0 is returned.
        Class<?> c = null;
        Object obj = null;
        java.lang.reflect.Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    /**
     * bt_gshare slides in the share popup at the bottom of the window, bt_moveback steps back in
     * web history, and bt_f calls the page's refreshGame, through loadUrl below API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_gshare:
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.bt_moveback:
                webGoBack();
                break;
            case R.id.bt_f:
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                    wv_gamewebview.loadUrl("javascript:refreshGame()");

                } else {

                    wv_gamewebview.evaluateJavascript("javascript:refreshGame()", new ValueCallback<String>() {

                        @Override

                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                        }

                    });

                }
                break;


        }
    }

    /*处理handler传递的消息*/
    Handler handler = new Handler() {
        // Runs on the looper of the thread that created the activity, so the WebView and views can
        // be touched here even for messages sent from the worker thread or the bridge.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOADFINISHED:
                    if (animations.isRunning()) {
                        animations.stop();
                    }
                    ll_loadLayout.setVisibility(View.GONE);
                    break;
                case GETURLOK:
                    /*获取游戏的地址成功以后向webview中加载地址 并传递原生交互数据*/
                    String aUrl = url+"?game_id="+BaiYueApp.userInfo.getGame_id()+"&share_id="+BaiYueApp.userInfo.getShare_id()+"&uid="+BaiYueApp.userInfo.getUser_id()+"&app="+1+"&s="+System.currentTimeMillis()+BaiYueApp.userInfo.getUser_id();
                    Log.e("aUrl",aUrl+"aUrl");
                    wv_gamewebview.loadUrl(aUrl);
                    break;
                //游戏分享相关
                case GAMESHARE:
                    // Caches the share fields for the popup buttons, then shares as a webpage:
                    // shareType 0 goes to the conversation target and any other value to the other
                    // target.
                    game_id = msg.getData().getString("game_id");
                    shareUrl= msg.getData().getString("shareUrl");
                    title= msg.getData().getString("title");
                    content= msg.getData().getString("content");
                    BaiYueApp.WXTYPE=2;
                    if(msg.getData().getInt("shareType")==0) {
                        shareToTalk(msg.getData().getString("shareUrl"),msg.getData().getString("title"),msg.getData().getString("content"));
                    }else{
                        shareToFrends(msg.getData().getString("shareUrl"),msg.getData().getString("title"),msg.getData().getString("content"));
                    }

                    break;

                //应用分享相关
                case APPSHARE:
                    game_id = msg.getData().getString("game_id");
                    // App shares use picture mode, so shareUrl here must be a base64 PNG data URI;
                    // unlike GAMESHARE, the popup's cached fields are not updated.
                    BaiYueApp.WXTYPE = 1;
                    if(msg.getData().getInt("shareType")==0) {
                        shareToTalk(msg.getData().getString("shareUrl"),msg.getData().getString("title"),msg.getData().getString("content"));
                    }else{
                        shareToFrends(msg.getData().getString("shareUrl"),msg.getData().getString("title"),msg.getData().getString("content"));
                    }

                    break;
                case SETBTVISIBLE:
                    // Shows or hides the whole floating panel.
                    ll_touch.setVisibility(View.VISIBLE);
                    break;
                case SETBTGONE:
                    ll_touch.setVisibility(View.GONE);
                    break;
            }




        }
    };

}
