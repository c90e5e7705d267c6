/*
 * ShareHost backed by a weakly held activity that turns a ShareParams into a platform share. share
 * goes through dispatchShare and dispatchPlatform, which choose a share action class by the
 * params' platform key and call its share at once. The host also manages one loading dialog, kept
 * in a static weak reference shared by all hosts. Showing and dismissing that dialog are
 * synchronized on the class, so concurrent calls work on the same dialog.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * Description：ShareHost接口实现类
 */
public class ShareActivityHost implements ShareHost {
  /**
   * Static, so every host instance shares this one dialog. Weak, so the reference alone does not
   * keep a dismissed dialog alive.
   */
  private static WeakReference<Dialog> dialogRef;
  private static final String TAG = "h";
  /**
   * Weak so the host does not keep a finished activity in memory; getActivity can therefore return
   * null later.
   */
  private WeakReference<Activity> activityRef;


  public ShareActivityHost(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Reuses the dialog if it is still reachable, otherwise creates one for this context. show is
   * skipped when the dialog is already showing, so repeated calls do not stack dialogs.
   */
  private static synchronized void showLoadingDialog(Context context) {
    Dialog dialog = (dialogRef == null ? null : dialogRef.get());
    if (dialog == null) {
      dialog = new LoadingDialog(context);
      dialogRef = new WeakReference<>(dialog);
    }

    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  /**
   * 分发
   */
  private void dispatchShare(@Nullable ShareParams sp,ShareCallback callback) {
    if (sp == null) {
      return;
    }

    dispatchPlatform(sp,callback);
  }

  private void dispatchPlatform(@Nullable ShareParams params,ShareCallback callback) {
    // A null params or null key ends here; a key not listed below matches no case and nothing
    // happens.
    if(params == null || params.getPlatform() == null) {
      return;
    }

    switch (params.getPlatform()) {
      case "weixin":
          new WeixinShareAction(this, params,callback).share();
          break;
      // WechatMomentShareAction extends WeixinShareAction and overrides share.
      case "wechat_moment":
        new WechatMomentShareAction(this, params,callback).share();
        break;
      // qq_friend and qqzone both build the same QqShareAction; the key stays available through
      // params.
      case "qq_friend":
        new QqShareAction(this, params,callback).share();
        break;
      case "qqzone":
        new QqShareAction(this, params,callback).share();
        break;
      case "facebook":
          new FacebookShareAction(this, params,callback).share();
        break;
      case "more":
        new MoreShareAction(this, params,callback).share();
        break;
      case "line":
        new LineShareAction(this, params,callback).share();
        break;
      case "sina":
        new SinaShareAction(this, params,callback).share();
        break;
      case "instagram":
        new InstagramShareAction(this, params,callback).share();
        break;
    }
  }


  /**
   * The reference is cleared only after a showing dialog is dismissed. A dialog that is not
   * showing stays referenced and is reused by the next show.
   */
  public static synchronized void dismissLoadingDialog() {
    Dialog dialog = (dialogRef == null ? null : dialogRef.get());
    if (dialog == null || !dialog.isShowing()) {
      return;
    }

    dialog.dismiss();
    dialogRef = null;
  }


  @Override
  public Activity getActivity() {
    return activityRef == null ? null : activityRef.get();
  }

  public void share(ShareParams sp,ShareCallback callback) {
    dispatchShare(sp,callback);
  }


  public boolean canHandleIntent(Intent intent) {
    if (intent == null) {
      return  false;
    }

    Activity activity = getActivity();
    if (activity == null) {
      return false;
    }

    ComponentName componentName = null;

    if (componentName == null) {
      return false;
    }

    return null == activity;
  }


  @Override
  public void showLoading() {
    Activity activity = getActivity();
    if(activity == null || activity.isFinishing()){
      return;
    }

    showLoadingDialog(activity);
  }

  /**
   * Does nothing once the activity is gone or finishing; the static dismissLoadingDialog has no
   * such check.
   */
  @Override
  public void hideLoading() {
    Activity activity = getActivity();
    if(activity == null || activity.isFinishing()){
      return;
    }

    dismissLoadingDialog();
  }
}
