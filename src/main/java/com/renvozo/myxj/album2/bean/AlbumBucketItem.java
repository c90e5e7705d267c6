/*
 * A Parcelable value for one image folder. The count starts at 0 from the constructor and grows
 * only through increaseCount, one call per item tallied. writeToParcel and the Parcel constructor
 * handle the four fields in the same order, which they must keep in step.
 */
package com.renvozo.myxj.album2.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One folder (MediaStore bucket) of images. The "all" bucket has a null id.
 */
public class AlbumBucketItem implements Parcelable {
    private String bucketId;
    private String bucketName;
    private String coverPath;
    private int count;

    public AlbumBucketItem(String bucketId, String bucketName, String coverPath) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.coverPath = coverPath;
    }

    /**
     * Read order must match writeToParcel exactly, or the fields shift into each other.
     */
    protected AlbumBucketItem(Parcel in) {
        bucketId = in.readString();
        bucketName = in.readString();
        coverPath = in.readString();
        count = in.readInt();
    }

    public static final Creator<AlbumBucketItem> CREATOR = new Creator<AlbumBucketItem>() {
        @Override
        public AlbumBucketItem createFromParcel(Parcel in) {
            return new AlbumBucketItem(in);
        }

        @Override
        public AlbumBucketItem[] newArray(int size) {
            return new AlbumBucketItem[size];
        }
    };

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }

    /**
     * There is no decrement or reset, so recounting needs a new item.
     */
    public void increaseCount() {
        count++;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeString(coverPath);
        dest.writeInt(count);
    }
}
