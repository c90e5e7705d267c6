package com.s10.camera.for_.galaxy.s10.framework.common.share;

/**
 * Description：分享结果
 */
public class ShareResult {
}
