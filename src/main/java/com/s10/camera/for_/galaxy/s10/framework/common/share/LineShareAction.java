/*
 * Line share action. After canShare, a request with no image and no title but with a video path
 * goes to the Line app through shareVideoDirect, showing a not-installed tip on failure. Otherwise
 * it takes the image path only when there is no title, and builds a text from the prefix, text and
 * title.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.framework.R;

public class LineShareAction extends BaseShareAction {

	public LineShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
		super(host, params, callback);
	}

	public void share() {
		if (!canShare()) {
			return;
		}

		// If image, title and video are all empty, the method returns with nothing sent.
		if (TextUtils.isEmpty(params.getImagePath()) && TextUtils.isEmpty(params.getTitle())) { //无标题和图片 且分享video
			if (!TextUtils.isEmpty(params.getVideoPath())) {
				boolean success = shareVideoDirect(params.getVideoPath(),"jp.naver.line.android");
				if(!success){
					showErrorTip(R.string.common_not_install_line);
				}
			}
			return;
		}

		host.getActivity();
		String filePath = null;
		if(TextUtils.isEmpty(params.getTitle())) {
			filePath = params.getImagePath();
		}

		if (!TextUtils.isEmpty(params.getText())) {
			String text;
			// With a title, the text is the prefix, a space, then the text joined directly to the
			// title; for example, prefix "A", text "B" and title "C" give "A BC".
			if (!TextUtils.isEmpty(params.getTitle())) {
				StringBuilder builder = new StringBuilder();
				if(!TextUtils.isEmpty(params.getPrefix())){
					builder.append(params.getPrefix()).append(" ");
				}
				text = builder.append(params.getText()).append(params.getTitle()).toString();
			} else {
				text = params.getText();
			}
		}
	}
}
