/*
 * Share action for the weixin key and the base class of WechatMomentShareAction.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

public class WeixinShareAction extends BaseShareAction {

	public WeixinShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
		super(host, params, callback);
	}

	public void share() {
	}
}
