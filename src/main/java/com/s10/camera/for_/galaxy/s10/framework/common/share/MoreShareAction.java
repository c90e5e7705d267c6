/*
 * Generic share through the system chooser. An image path is sent as image/jpeg, otherwise a video
 * path as video/mp4, and with neither the method returns. The file is exposed through a FileUris
 * URI with a read grant.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.FileUris;

import java.io.File;

public class MoreShareAction extends BaseShareAction {

	public MoreShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
		super(host, params, callback);
	}

	public void share() {

		if (!canShare()) {
			return;
		}

		Intent it = null;
		File f = null;
		// When both paths are set, the image wins and the video is ignored.
		if(!TextUtils.isEmpty(params.getImagePath())) {
			it = new Intent(Intent.ACTION_SEND);
			it.setType("image/jpeg");
			f = new File(params.getImagePath());

		} else if(!TextUtils.isEmpty(params.getVideoPath())){
			it = new Intent(Intent.ACTION_SEND);
			it.setType("video/mp4");
			f = new File(params.getVideoPath());
		} else {
			return;
		}

		Uri uri = FileUris.getUriForFile(f);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		// The read grant is added on every Android version, unlike BaseShareAction, which adds it
		// only on N and above.
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Activity act = host.getActivity();
		// act cannot be null here because canShare has just checked it.
		act.startActivity(Intent.createChooser(it, com.renvozo.library.util.a.ResUtils.getString(R.string.selfie_camera_confirm_share_tab_title)));

	}
}
