/*
 * A Parcelable value for one image. Equality and hashing use only the id and the path, so two
 * items with different bucket or date still count as the same image. List lookups such as
 * ThumbAdapter's indexOf depend on this. The Parcel constructor reads the five fields in the order
 * writeToParcel writes them.
 */
package com.renvozo.myxj.album2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One image row of MediaStore.Images.
 */
public class AlbumMediaItem implements Parcelable {
    private long id;
    private String imagePath;
    private String bucketId;
    private String bucketName;
    private long dateTaken;

    public AlbumMediaItem(long id, String imagePath, String bucketId, String bucketName, long dateTaken) {
        this.id = id;
        this.imagePath = imagePath;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.dateTaken = dateTaken;
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected AlbumMediaItem(Parcel in) {
        id = in.readLong();
        imagePath = in.readString();
        bucketId = in.readString();
        bucketName = in.readString();
        dateTaken = in.readLong();
    }

    public static final Creator<AlbumMediaItem> CREATOR = new Creator<AlbumMediaItem>() {
        @Override
        public AlbumMediaItem createFromParcel(Parcel in) {
            return new AlbumMediaItem(in);
        }

        @Override
        public AlbumMediaItem[] newArray(int size) {
            return new AlbumMediaItem[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * Milliseconds; the modification time where the row has no date taken.
     */
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumMediaItem)) return false;
        AlbumMediaItem other = (AlbumMediaItem) o;
        // TextUtils.equals treats two null paths as equal, so items with the same id and no path
        // match.
        return id == other.id && TextUtils.equals(imagePath, other.imagePath);
    }

    @Override
    public int hashCode() {
        // The id's high and low 32 bits are folded into the hash the way Long.hashCode does, and a
        // null path adds 0. For example, id 5 with a null path gives 5 * 31 = 155. Equal items
        // always get equal hashes.
        return (int) (id ^ (id >>> 32)) * 31 + (imagePath == null ? 0 : imagePath.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(imagePath);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeLong(dateTaken);
    }
}
