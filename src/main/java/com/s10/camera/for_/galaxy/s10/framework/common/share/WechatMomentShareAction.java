/*
 * Share action for the wechat_moment key, built on WeixinShareAction. After canShare it reads the
 * title, image path or URL, and text. It decodes an image from the URL only when a title is set
 * and there is no image path. With no title or image but with a video, it only opens the app's
 * launch activity.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.framework.R;

public class WechatMomentShareAction extends WeixinShareAction {
	public WechatMomentShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
		super(host, params, callback);
	}

	@Override
	public void share() {
		if (!canShare()) {
			return;
		}
		host.getActivity();
		if (!TextUtils.isEmpty(params.getTitle())) {
			if (!TextUtils.isEmpty(params.getImagePath())) {
				params.getImagePath();
			} else if (!TextUtils.isEmpty(params.getImageUrl())) {
				com.renvozo.library.util.b.BitmapUtils.decode(BaseApplication.a(), params.getImageUrl());
			}
			if (!TextUtils.isEmpty(params.getText())) {
				params.getText();
			}
			if ("wechat_moment".equals(params.getPlatform())) {
			}
			params.getTitle();
		} else if (!TextUtils.isEmpty(params.getImagePath())) {
			if (!TextUtils.isEmpty(params.getText())) {
				params.getText();
			}
			if ("wechat_moment".equals(params.getPlatform())) {
			}
		} else if (!TextUtils.isEmpty(params.getVideoPath())) {
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launch activity, which leads to the not-installed tip. The video file is not
			// attached to the launch intent.
			Intent launchIntent = host.getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			if (launchIntent != null) {
				host.getActivity().startActivity(launchIntent);
			} else {
				showErrorTip(R.string.common_not_install_weixin);
			}
		}
	}

}
