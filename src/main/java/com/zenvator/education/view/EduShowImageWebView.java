/*
 * Shows a web page whose images open in a full-screen preview when tapped, using two JavaScript
 * bridges. loadSource has the page send its HTML to the local_obj bridge, which cuts out the img
 * tags and fills imageUrls with their http or https addresses. injectImageClickListeners sets an
 * onclick on each img that passes its src to the imageListener bridge. A tap opens
 * PhotoPreviewActivity only when imageUrls already holds that exact address, so loadSource has to
 * have run first; imageUrls is the state the two bridges share.
 */
package com.zenvator.education.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zenvator.photopicker.PhotoPreviewActivity;

/**
 * 网页图片点击放大显示，js通信拦截
 */

public class EduShowImageWebView extends WebView {

	/**
	 * Addresses from the last parsed page, in document order; cleared on each parse and sent whole
	 * to the preview.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	public EduShowImageWebView(Context context) {
		super(context);
		initWebView(context);
	}

	public EduShowImageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView(context);
	}

	public EduShowImageWebView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
		initWebView(context);
	}

	private void initWebView(Context context) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF -8");

		// 添加js交互接口类，并起别名 imageListener 和 local_obj
		this.addJavascriptInterface(new ImageClickBridge(context), "imageListener");
		// These names are the ones the injected scripts call through window.imageListener and
		// window.local_obj.
		this.addJavascriptInterface(new HtmlSourceBridge(), "local_obj");
	}

	/**
	 * Runs the script on the given view, not necessarily this one; the HTML reaches parseImageTags
	 * only if that view has a local_obj bridge, as this class registers.
	 */
	public void loadSource(WebView view) {
		view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
				+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	}

	public void injectImageClickListeners() {
		// 设置监听
		loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imageListener.startShowImageActivity(this.src);  "
				+ "    }  " + "}" + "})()");
	}

	private List<String> parseImageTags(String sourceCode) {
		String beginFlag = "<!-- start -->";
		String endFlag = "<!-- end -->";

		int begin = sourceCode.indexOf(beginFlag);
		int end = sourceCode.indexOf(endFlag);

		// The source is cut to the marked range only when both markers are present, with start
		// before end. Otherwise the whole source is parsed.
		if (begin >= 0 && end >= begin + beginFlag.length()) {
			sourceCode = sourceCode.substring(begin + beginFlag.length(), end);
		}

		// Each match starts at <img and runs to a > after src=; the whole tag text is kept for the
		// URL pass.
		String regex = "<img.*src=(.*?)[^>]*?>";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(sourceCode);
		List<String> urls = new ArrayList<String>();
		while (matcher.find()) {
			urls.add(matcher.group());
		}
		collectImageUrls(urls);
		return urls;
	}

	/*
	  * 解析图片url
	  */
	private List<String> collectImageUrls(List<String> imageTags) {
		imageUrls.clear();
		String regex_url = "(https|http):\"?(.*?)(\"|>|\\s+)";
		for (String imgTag : imageTags) {
			Pattern pat = Pattern.compile(regex_url);
			Matcher mat = pat.matcher(imgTag);
			while (mat.find()) {
				imageUrls.add(mat.group().substring(0, mat.group().length() - 1));
			}
		}
		return imageUrls;

	}

	private class HtmlSourceBridge {
		@JavascriptInterface
		public void showSource(String sourceCode) {
			parseImageTags(sourceCode);
		}
	}

	/**
	 * 图片点击的回调
	 */
	private class ImageClickBridge {

		private Context context;

		public ImageClickBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void startShowImageActivity(String imageUrl) {
			// Uses the first stored entry equal to the tapped src, so its index becomes the
			// preview's starting page; with no match nothing opens.
			for (int i = 0; i < imageUrls.size(); i++) {
				if (TextUtils.equals(imageUrl, imageUrls.get(i))) {
					Intent intent = new Intent(context, PhotoPreviewActivity.class);
					intent.putStringArrayListExtra("extra_photos", imageUrls);
					intent.putExtra("extra_current_item", i);
					context.startActivity(intent);
					break;
				}
			}
		}
	}
}
