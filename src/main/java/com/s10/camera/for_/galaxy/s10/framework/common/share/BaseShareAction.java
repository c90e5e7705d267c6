/*
 * Base class for the per-platform share actions. It holds the host, parameters and callback given
 * at construction, checks that the host activity is still alive, and offers two ways to send a
 * video as an ACTION_SEND intent to one package. When either launch succeeds, it stores a new
 * ShareResult and calls notifyCallback, which passes the params' platform key to the callback.
 * getVideoUri maps a file path to a MediaStore video content URI, inserting a row when none
 * matches. A private listener forwards the SNS library's start and result events to the
 * package-private onPlatformAction and onPlatformResult hooks.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.renvozo.libmtsns.framwork.i.Platform;
import com.renvozo.libmtsns.framwork.i.PlatformActionListener;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.FileUris;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseShareAction {
  /**
   * Stays null until a launch succeeds; notifyCallback sends nothing while it is null.
   */
  protected ShareResult shareResult;
  protected ShareHost host;
  protected ShareParams params;
  protected ShareCallback callback;

  public BaseShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
    this.host = host;
    this.params = params;
    this.callback = callback;
  }

  public static Uri getVideoUri(String filePath) {
    Cursor cursor = BaseApplication.a().getContentResolver().query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Video.Media._ID }, MediaStore.Audio.Media.DATA + "=? ",
        new String[] { filePath }, null);
    // A non-null cursor with no rows takes the else branch, and the cursor is closed there too.
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      Uri baseUri = Uri.parse("content://media/external/video/media");
      // The empty-string concatenation turns the int id into the path segment.
      return Uri.withAppendedPath(baseUri, "" + id);
    } else {
      if (cursor != null) {
        cursor.close();
      }
      ContentValues values = new ContentValues();
      values.put(MediaStore.Video.Media.DATA, filePath);
      return BaseApplication.a().getContentResolver()
          .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }
  }

  /**
   * Package-private hook reached through PlatformCallbackForwarder, so only subclasses in this package can
   * override it.
   */
  void onPlatformAction(com.renvozo.libmtsns.framwork.i.Platform platform, int action) {

  }

  /**
   * share动作调用完成后的封装方法
   */
  void onPlatformResult(com.renvozo.libmtsns.framwork.i.Platform platform, int action,
      com.renvozo.libmtsns.framwork.b.ActionResult msa,
      Object... object) {

  }

  /**
   * The toast appears only when there is a host with a non-finishing activity; otherwise the call
   * does nothing.
   */
  protected void showErrorTip(int id) {
    if (host == null) {
      return;
    }
    Activity activity = host.getActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    ToastUtil.showToast(activity, activity.getResources().getString(id));
  }

  /**
   * 分享之前的检查
   * 1. 分享平台，分享内容和activity不能为空
   */
  protected boolean canShare() {
    // Subclasses call this before sharing. It returns true only when the host, a non-finishing
    // activity and the params are all present.
    if (host == null) {
      return false;
    }

    Activity activity = host.getActivity();
    if (activity == null || activity.isFinishing()) {
      return false;
    }

    return params != null;
  }

  /**
   * 直接分享video
   */
   boolean shareVideoDirect(String result, String pkg) {
    // Returns false with no side effects when the host, params or live activity is missing, or
    // when the package is not installed.
    if (host == null) {
      return false;
    }
    if (params == null) {
      return false;
    }
    Activity activity = host.getActivity();
    if (activity == null || activity.isFinishing()) {
      return false;
    }

    if (!com.renvozo.library.util.a.AppUtils.isAppInstalled(pkg)) {
        return false;
    }

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    // setPackage limits the intent to that one app. If the app has no matching activity,
    // startActivity throws; the catch below handles that and returns false.
    intent.setPackage(pkg);
    intent.putExtra(Intent.EXTRA_TEXT, params.getText());
    intent.setType("video/*");
    Uri uri = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // setFlags replaces the intent's flags. No flags were set before this point.
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      File file = new File(result);
      uri = FileUris.getUriForFile(file);
    } else {
      uri = Uri.fromFile(new File(result));
    }
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    try {
      activity.startActivity(intent);
      // Runs only after startActivity returns. The result is empty and marks that the target app
      // was opened, not that a post was made.
      shareResult = new ShareResult();
      notifyCallback();
      return true;
    } catch (Exception e) {
      // Any launch failure is logged and reported as false, and the callback is not called.
      Debug.c(e);
    }
    return false;
  }

  protected void notifyCallback() {
    // All three of callback, params and shareResult must be non-null; the platform key comes from
    // params.
    if (callback != null && params != null && shareResult != null) {
      callback.onShareResult(params.getPlatform(), shareResult);
    }
  }

  /**
   * 遍历ResolveInfo找到特定pkg,针对安卓版本做特殊兼容
   */
  protected boolean shareVideoViaResolver(String result, String pkgName) {
    // Asks the package manager for activities in pkgName that accept a video SEND, keeps those
    // whose class name contains pkgName, and starts one of them by explicit class name. It returns
    // false on missing preconditions, no matches or any exception.
    if (host == null) {
      return false;
    }
    if (params == null) {
      return false;
    }
    Activity activity = host.getActivity();
    if (activity == null || activity.isFinishing()) {
      return false;
    }
    try {
      String clsNme = null;
      Intent sendIntent = new Intent("android.intent.action.SEND");
      sendIntent.setType("video/*");
      sendIntent.setPackage(pkgName);

      PackageManager pManager = BaseApplication.a().getPackageManager();
      List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

      // An empty list means the package is missing or has no activity for a video SEND.
      if (resolveInfos == null || resolveInfos.isEmpty()) {
        return false;
      }

      List<String> rcords = new ArrayList<String>();

      ResolveInfo rinfo = null;

      for (int i = 0; i < resolveInfos.size(); i++) {

        rinfo = resolveInfos.get(i);

        if (rinfo == null) {
          continue;
        }
        if (rinfo.activityInfo == null) {
          continue;
        }
        if (rinfo.activityInfo.name == null) {
          continue;
        }

        // A class qualifies only when its name contains the package string; for example, package
        // com.x matches class com.x.ShareUI. The extras are rewritten on each matching pass with
        // the same values.
        if (rinfo.activityInfo.name.contains(pkgName)) {
          // For "com.tencent.mm" on N and above, the stream is a MediaStore content URI from
          // getVideoUri. Every other case uses a FileUris URI.
          if("com.tencent.mm".equalsIgnoreCase(pkgName)){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
              sendIntent.putExtra(Intent.EXTRA_STREAM, getVideoUri(result));
            } else {
              File file = new File(result);
              sendIntent.putExtra(Intent.EXTRA_STREAM, FileUris.getUriForFile(file));
            }
          } else {
            File file = new File(result);
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileUris.getUriForFile(file));
          }

          sendIntent.putExtra(Intent.EXTRA_TEXT, params.getText());
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          }
          rcords.add(rinfo.activityInfo.name);

          // A match on this exact class stops the search and is preferred. Otherwise the first
          // recorded class is used.
          if ("com.tencent.mm.ui.tools.ShareImgUI".equalsIgnoreCase(rinfo.activityInfo.name)) {
            clsNme = rinfo.activityInfo.name;
            break;
          }

        }
      }

      // Empty here means no activity passed the null and name checks.
      if (rcords.isEmpty()) {
        return false;
      }

      if (clsNme != null) {
        sendIntent.setClassName(pkgName, clsNme);
      } else {
        sendIntent.setClassName(pkgName, rcords.get(0));
      }

      // This runs on the calling thread; SinaShareAction calls the method from an executor task.
      activity.startActivity(sendIntent);
      shareResult = new ShareResult();
      notifyCallback();
      return true;

    } catch (Exception e) {
      Debug.c(e);
    }
    return false;
  }

  private static class PlatformCallbackForwarder extends PlatformActionListener {

    final BaseShareAction shareAction;

    PlatformCallbackForwarder(BaseShareAction shareAction) {
      super();
      this.shareAction = shareAction;
    }

    @Override
    public void onActionStart(Platform platform, int action) {
      shareAction.onPlatformAction(platform, action);
    }

    public void onActionResult(Platform platform, int action, com.renvozo.libmtsns.framwork.b.ActionResult result, Object... objects) {
      shareAction.onPlatformResult(platform, action, result, objects);
    }
  }

}
