/*
 * Mutable set of share inputs tied to a platform key fixed at construction. Each share action
 * picks its path from which of title, image path, image URL, video path and text are non-empty.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

/**
 * Description：分享参数
 */
public class ShareParams {
  private String title;
  /**
   * 大图地址
   */
  private String imagePath;
  private int imageSize;

  /**
   * Video Path
   */
  private String videoPath;
  private String platform;
  /**
   * 文本
   */
  private String text;
  private String suffix;
  private String prefix;
  private String imageUrl;
  private boolean enabled = true;

  public ShareParams(String platform) {
    this.platform = platform;

    // -1 marks that no size was set; SinaShareAction passes this value as both dimensions when
    // decoding the image.
    imageSize = -1;
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setImageSize(int imageSize) {
    this.imageSize = imageSize;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getPlatform() {
    return platform;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public int getImageSize() {
    return imageSize;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getSuffix() {
    return suffix;
  }

  public String getPrefix() {
    return prefix;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
