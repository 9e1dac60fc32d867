package com.telvozo.jia.heartbeatgameline.JSTools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telvozo.jia.heartbeatgameline.MainActivity;

/**
 * 作为和js交互的对象的封装，供js调用的方法写在这里
 */
@SuppressLint("ParserError")
public class AndroidToolForJs {
	/**
	 * WebView calls these methods off the UI thread. Each call only posts a message so the work
	 * runs on the handler's thread.
	 */
	private Handler mHandler;

	public AndroidToolForJs(Handler mHandler) {
		super();
		this.mHandler = mHandler;
	}
		/**
		 * 把游戏信息分享给好友
		 * @param shareUrl  游戏的h5包的链接
		 * @param title		游戏的标题
		 * @param content	游戏的备注，评论
		 * @param game_id	游戏的id
		 * @param shareType	分享的类型
		 */
	@JavascriptInterface
	public void shareGameToFriend(String shareUrl,String title,String content,String game_id,int shareType){
		// 交给handler做分享工作
		Log.e("shareUrl", shareUrl+"shareUrl");
		// The bundle keys must match what the receiving handler reads. A game share and an app
		// share use identical keys.
		Message mes=new Message();
		Bundle bundle=new Bundle();
		bundle.putString("shareUrl", shareUrl);
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("game_id", game_id);
		bundle.putInt("shareType", shareType);
		mes.setData(bundle);
		mes.what=MainActivity.GAMESHARE;
		mHandler.sendMessage(mes);
	}
	/**
	 * 把应用分享给好友
	 * @param shareUrl  分享的链接
	 * @param title		分享的标题
	 * @param content	分享的内容
	 * @param game_id	游戏的id
	 * @param shareType	分享的类型
	 */
	@JavascriptInterface
	public void shareAppToFriend(String shareUrl,String title,String content,String game_id,int shareType){
		// 交给handler做分享工作
		Log.e("shareUrl", shareUrl+shareType+"shareUrl");
		Message mes=new Message();
		Bundle bundle=new Bundle();
		bundle.putString("shareUrl", shareUrl);
		bundle.putString("title", title);
		bundle.putString("game_id", game_id);
		bundle.putString("content", content);
		bundle.putInt("shareType", shareType);
		mes.setData(bundle);
		mes.what=MainActivity.APPSHARE;
		mHandler.sendMessage(mes);
	}
	
	@JavascriptInterface
	public void setBtGone() {
		
		// Empty messages with no data.
		mHandler.sendEmptyMessage(MainActivity.SETBTGONE);
	}
	
	@JavascriptInterface
	public void setBtVisible() {
		Log.e("setBtVisible", "setBtVisible");
		mHandler.sendEmptyMessage(MainActivity.SETBTVISIBLE);
	}


}
