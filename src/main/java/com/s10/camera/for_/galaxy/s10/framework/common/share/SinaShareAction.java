/*
 * Weibo share action. share checks for a live host activity, then shareToSina does the work on a
 * background executor, re-checking params, host and activity there. With a title, it decodes the
 * image if one is set. Without a title but with a video, it calls shareVideoViaResolver for the
 * Weibo package and posts a not-installed tip to the UI thread on failure. Otherwise it builds the
 * text and checks the image file. The three nested Runnables wrap tip and loading calls so they
 * can be posted to the UI thread.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;

public class SinaShareAction extends BaseShareAction {

	public SinaShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
		super(host, params, callback);
	}

	public void share() {

		if(host == null ) {
			return;
		}

		Activity activity = (Activity)host.getActivity();

		if(activity == null || activity.isFinishing()) {
			return;
		}


		boolean isInit = false;
		if (!isInit) {
			prepareActivity(activity);
			shareToSina();
			return;
		}
		shareToSina();
	}

	protected void shareToSina() {

		// Params, host and activity are checked again inside the task, because the activity can
		// finish or be collected between scheduling and running.
		ExecutorManager.getBestPool().getExecutor().execute(
				new NamedRunnable("shareToSina") {
					@Override
					public void doWork() {
						if (params == null) {
							return;
						}

						if (host == null) {
							return;
						}

						Activity activity = (Activity) host.getActivity();
						if (activity == null || activity.isFinishing()) {
							return;
						}
						if (!TextUtils.isEmpty(params.getTitle())) {
							if (!TextUtils.isEmpty(params.getImagePath())) {
								// The image size is passed as both width and height; it is -1
								// unless setImageSize was called.
								com.renvozo.library.util.b.BitmapUtils.decodeScaled(params.getImagePath(),
										params.getImageSize(), params.getImageSize());
							}
							params.getTitle();
						} else if (!TextUtils.isEmpty(params.getVideoPath())){
							//本地分享video
							if (!shareVideoViaResolver(params.getVideoPath(),"com.sina.weibo")) {
								// Posted with runOnUiThread because this code runs on an executor
								// thread and showErrorTip shows a toast.
								activity.runOnUiThread(new ShowNotInstalled(SinaShareAction.this));
							}
						} else {
							// The text is the prefix plus a space plus the text, or the text
							// alone, and a missing text becomes empty; for example, prefix "P"
							// with no text gives "P ".
							final String text;
							if (!TextUtils.isEmpty(params.getPrefix())) {
								StringBuilder builder = new StringBuilder();
								builder.append(params.getPrefix()).append(" ");
								if (TextUtils.isEmpty(params.getText())) {
									builder.append("");
								} else {
									builder.append(params.getText());
								}
								text = builder.toString();
							} else {
								if (TextUtils.isEmpty(params.getText())) {
									text = "";
								} else {
									text = params.getText();
								}
							}

							// 加个filters文件判空
							if (com.renvozo.library.util.d.FileUtils.exists(params.getImagePath())) {

								// Measures the path string's bytes in the default charset, not the
								// file size. Paths of up to 512 bytes take the path route, longer
								// ones decode a bitmap.
								if (params.getImagePath().getBytes().length <= 512) {
									Debug.a("ShareAction","share to sina by image path.");
									params.getImagePath();
								} else {
									Debug.a("ShareAction","share to sina by image bitmap.");
									com.renvozo.library.util.b.BitmapUtils.decodeScaled(params.getImagePath(),
											params.getImageSize(), params.getImageSize());
								}
							}
						}
					}
				});
	}

	private void prepareActivity(Activity activity) {
	}

	/**
	 * Hides the loading dialog before showing the retry tip. Both calls touch UI, so this must run
	 * on the UI thread.
	 */
	private static class HideLoadingAndShowRetry implements Runnable {

		final SinaShareAction shareAction;

		HideLoadingAndShowRetry(SinaShareAction shareAction) {
			this.shareAction = shareAction;
		}

		@Override public void run() {
			shareAction.host.hideLoading();
			shareAction.showErrorTip(R.string.common_fail_and_retry);
		}
	}

	private static class ShowNotInstalled implements Runnable {

		final SinaShareAction shareAction;

		ShowNotInstalled(SinaShareAction shareAction) {
			this.shareAction = shareAction;
		}

		@Override public void run() {
			shareAction.showErrorTip(R.string.common_not_install_weibo);
		}
	}

	/**
	 * Like ShowNotInstalled, but hides the host's loading dialog first.
	 */
	private static class HideLoadingAndShowNotInstalled implements Runnable {

		final SinaShareAction shareAction;

		HideLoadingAndShowNotInstalled(SinaShareAction shareAction) {
			this.shareAction = shareAction;
		}

		@Override public void run() {
			shareAction.host.hideLoading();
			shareAction.showErrorTip(R.string.common_not_install_weibo);
		}
	}

}
