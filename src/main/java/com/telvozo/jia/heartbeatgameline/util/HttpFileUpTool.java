/*
 * Sends a form-encoded POST and returns the reply body as text. It builds the body from the map,
 * writes it, rejects any status but 200, then reads the reply in the charset named by
 * Content-Type.
 */
package com.telvozo.jia.heartbeatgameline.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具：以表单形式 POST 参数，返回服务器的应答文本
 */
public class HttpFileUpTool {

	/**
	 * @param url    请求地址
	 * @param params 表单参数
	 * @param files  上传的文件，现有调用都传 null，未实现
	 * @param isFile 现有调用都传 false
	 * @return 应答按 Content-Type 指明的字符集读出，未指明时按 HTTP 默认的 ISO-8859-1
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files, boolean isFile)
			throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Pairs are joined with & only between entries, so phone=1 and code=2 give
				// phone=1&code=2 or the reverse, in the map's iteration order. Keys and values are
				// URL-encoded as UTF-8, and a null value is sent as the text null.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Any status other than 200, including other 2xx codes, ends in an IOException naming the
		// code and the URL, and the body is not read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		String charset = "ISO-8859-1";
		String contentType = conn.getContentType();
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// The last charset= part wins. For text/html; charset="utf-8" the eight
					// characters of charset= are cut and the quotes removed, which leaves utf-8.
					charset = part.substring(8).replace("\"", "");
				}
			}
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		return new String(bytes.toByteArray(), charset);
	}
}
