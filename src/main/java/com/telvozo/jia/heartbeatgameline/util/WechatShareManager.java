/*
 * Builds a WeChat media message from a share content object and sends it through the API created
 * in BaiYueApp.onCreate, which must have run first. Callers get the single instance, create
 * webpage or picture content with the factory methods, then pass it to shareByWebchat together
 * with the scene.
 */
package com.telvozo.jia.heartbeatgameline.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvozo.jia.heartbeatgameline.BaiYueApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 微信分享：网页分享和图片分享，0 发给好友会话，1 发到朋友圈
 */
public class WechatShareManager {

	private static final int THUMB_SIZE = 150;
	private static WechatShareManager mInstance;
	private Context mContext;

	private WechatShareManager(Context context) {
		// Only the application context is kept, so the activity that first asks for the instance
		// is not held.
		mContext = context.getApplicationContext();
	}

	public static WechatShareManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WechatShareManager(context);
		}
		return mInstance;
	}

	public static abstract class ShareContent {
		protected String title;
		protected String content;
	}

	public static class ShareContentWebpage extends ShareContent {
		private String url;
		private int pictureResource;
	}

	public static class ShareContentPicture extends ShareContent {
		private Bitmap bitmap;
	}

	public ShareContent getShareContentWebpag(String title, String content, String url, int pictureResource) {
		ShareContentWebpage webpage = new ShareContentWebpage();
		webpage.title = title;
		webpage.content = content;
		webpage.url = url;
		webpage.pictureResource = pictureResource;
		return webpage;
	}

	public ShareContent getShareContentPicture(String title, String content, Bitmap bitmap) {
		ShareContentPicture picture = new ShareContentPicture();
		picture.title = title;
		picture.content = content;
		picture.bitmap = bitmap;
		return picture;
	}

	public void shareByWebchat(ShareContent shareContent, int shareType) {
		WXMediaMessage msg;
		// Any content that is not a webpage is cast to a picture.
		if (shareContent instanceof ShareContentWebpage) {
			ShareContentWebpage webpage = (ShareContentWebpage) shareContent;
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = webpage.url;
			msg = new WXMediaMessage(webpageObject);
			// The webpage thumbnail is decoded from the drawable resource id given to
			// getShareContentWebpag.
			msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), webpage.pictureResource));
		} else {
			Bitmap bitmap = ((ShareContentPicture) shareContent).bitmap;
			msg = new WXMediaMessage(new WXImageObject(bitmap));
			// The thumbnail is scaled to 150 by 150 without keeping the aspect ratio, so a 600x300
			// picture is squashed. The full bitmap goes into the image object.
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}
		msg.title = shareContent.title;
		msg.description = shareContent.content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only 1 selects the moments timeline; 0 and any other value send to a chat session.
		req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		BaiYueApp.api.sendReq(req);
	}
}
