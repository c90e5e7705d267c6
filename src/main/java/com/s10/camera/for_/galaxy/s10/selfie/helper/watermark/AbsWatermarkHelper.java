/*
 * Resolves watermark names against a list of ContentInfo items, turns them into asset or on-disk
 * image paths, and decodes the chosen image. findItem finds an entry by substring match through
 * findIndex and isValidIndex. getImagePath and getUnzipDir build paths from that entry, and
 * loadBitmap decodes whatever path it is given. While items is null, every lookup gives -1, null
 * or an empty string.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvozo.library.util.b.BitmapUtils;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ContentInfo;

import java.io.File;
import java.util.List;

public abstract class AbsWatermarkHelper {
    /**
     * type and basePath come from the constructor; basePath is the root of each item's unzip
     * directory.
     */
    protected int type;
    protected String basePath;
    protected List<ContentInfo> items;

    public AbsWatermarkHelper(int type, String basePath) {
        this.type = type;
        this.basePath = basePath;
    }

    // 查找水印索引
    public int findIndex(String name) {
        if (this.items != null && !this.items.isEmpty() && !TextUtils.isEmpty(name)) {
            for (int index = 0; index < this.items.size(); ++index) {
                // Matching is by substring, and the first item whose name occurs in the query
                // wins: with items named wm0001 and wm0002, the query wm0001_en gives index 0.
                if (name.contains(this.items.get(index).getName())) {
                    return index;
                }
            }
        }
        return -1;
    }

    // 是否合法index
    public boolean isValidIndex(int index) {
        return index != -1 && this.items != null && index < this.items.size();
    }

    // 是否可用item
    public boolean isUsable(ContentInfo item) {
        return item != null && !item.isEnabled();
    }

    // 是否包含指定的item
    public boolean containsItem(String name) {
        return isUsable(this.findItem(name));
    }

    // 获取展示图片路径
    public String getShowImagePath(String name) {
        return "selfie/watermark/static/show/" + name + ".png";
    }

    // 查找item
    public ContentInfo findItem(String name) {
        int index = this.findIndex(name);
        if (this.isValidIndex(index)) {
            return this.items.get(index);
        }
        return null;
    }

    // 获取解压目录
    public String getUnzipDir(String name) {
        if (!containsItem(name)) {
            return "";
        }
        return this.basePath + File.separator + name + "_un_zip" + File.separator;
    }

    // 获取图片路径
    public String getImagePath(String name) {
        ContentInfo item = this.findItem(name);
        // Enabled items point at the bundled attach asset; other items point into
        // basePath/<name>_un_zip/. Both paths use the item's own name rather than the query.
        if (item != null)
            return (item.isEnabled() ? "selfie/watermark/static/attach/" : this.getUnzipDir(item.getName()))
                    + item.getName() + ".png";
        return "";
    }

    // 加载图片
    public Bitmap loadBitmap(String name) {
        // Paths with the static prefix are loaded through BitmapUtils.decode. Any other path is decoded as a
        // file, which gives null if the file cannot be decoded.
        if (WatermarkManager.isStaticPath(name)) {
            return BitmapUtils.decode(OxygenApplication.getApplication(), name);
        }
        return BitmapFactory.decodeFile(name);
    }
}
