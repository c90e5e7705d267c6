/*
 * Facebook share action. After canShare and a network check, a request with no title and no image
 * but with a video path goes straight to the Facebook app through shareVideoDirect, showing a
 * not-installed tip if that fails. Any other request runs onFacebookAuthorized on a background
 * executor thread. ShowNotInstalledAndHideLoading is a Runnable that shows the not-installed tip
 * and then hides the host's loading dialog.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.app.Activity;
import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;

public class FacebookShareAction extends BaseShareAction {
	private static final String TAG = "b";

	public FacebookShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
		super(host, params, callback);
	}

	public void share() {
		if (!canShare()) {
			return;
		}

		// With no network, a tip is shown and nothing is attempted.
		if (!com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils.isNetworkAvailable(host.getActivity())) {
			showErrorTip(R.string.common_network_error_tip);
			return;
		}

		// When title, image and video are all empty, this branch returns without sending anything.
		if (TextUtils.isEmpty(params.getTitle()) && TextUtils.isEmpty(params.getImagePath())) { //无标题和图片 且分享video
			if (!TextUtils.isEmpty(params.getVideoPath())) {
				boolean success = shareVideoDirect(params.getVideoPath(),"com.facebook.katana");
				if(!success){
					showErrorTip(R.string.common_not_install_facebook);
				}
			}
			return;
		}

		// onFacebookAuthorized runs on an executor thread, not the UI thread.
		ExecutorManager.getBestPool().getExecutor().execute(new NamedRunnable(TAG + " - authorizeOrShareFacebook") {
			@Override
			public void doWork() {
				onFacebookAuthorized();
			}
		});
	}

	private void prepareActivity(Activity activity) {
	}

	private void onFacebookAuthorized() {
	}

	private static class ShowNotInstalledAndHideLoading implements Runnable {

		final FacebookShareAction shareAction;

		ShowNotInstalledAndHideLoading(FacebookShareAction shareAction) {
			this.shareAction = shareAction;
		}

		@Override public void run() {
			shareAction.showErrorTip(R.string.common_not_install_facebook);
			shareAction.host.hideLoading();
		}
	}
}
