/*
 * Queries MediaStore images into AlbumMediaItem lists and groups them into buckets. Every public
 * method goes through query, which reads the cursor, fills in missing dates and re-sorts by date
 * taken. Because of that order, later grouping and lookups can take the first match as the newest.
 * loadBuckets works on the full list, while loadMedia and loadNewestImagePath narrow it with a
 * selection.
 */
package com.renvozo.myxj.album2.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Reads the device's images from MediaStore, newest first. Call off the main thread.
 */
public class AlbumLoader {

    /**
     * Columns read by query; getLong and getString look each one up by name and yield 0 or null
     * when it is absent.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    /**
     * Newest date taken first. It returns the sign of the difference rather than narrowing the
     * long to int, which could flip the sign for dates far apart.
     */
    private static final Comparator<AlbumMediaItem> NEWEST_FIRST = new Comparator<AlbumMediaItem>() {
        @Override
        public int compare(AlbumMediaItem a, AlbumMediaItem b) {
            long d = b.getDateTaken() - a.getDateTaken();
            return d > 0 ? 1 : d < 0 ? -1 : 0;
        }
    };

    /**
     * Images of one bucket, or of all buckets for a null id, newest first.
     */
    public static ArrayList<AlbumMediaItem> loadMedia(Context context, String bucketId) {
        if (bucketId == null) {
            return query(context, null, null);
        }
        return query(context, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId});
    }

    /**
     * The "all" bucket first, then one bucket per folder in the order of its newest image.
     */
    public static ArrayList<AlbumBucketItem> loadBuckets(Context context) {
        ArrayList<AlbumMediaItem> all = query(context, null, null);
        ArrayList<AlbumBucketItem> result = new ArrayList<>();
        // The "all" bucket has a null id, which loadMedia treats as no filter. Its cover is the
        // newest image overall, or null when there are no images.
        AlbumBucketItem allBucket = new AlbumBucketItem(null, context.getString(R.string.album2_bucket_all),
                all.isEmpty() ? null : all.get(0).getImagePath());
        result.add(allBucket);
        // Because the list is newest first, the first image met for a bucket is its newest and
        // becomes its cover, and the LinkedHashMap keeps buckets in the order their newest images
        // appear.
        LinkedHashMap<String, AlbumBucketItem> buckets = new LinkedHashMap<>();
        for (AlbumMediaItem item : all) {
            allBucket.increaseCount();
            // Images with no bucket id share one bucket under the key "".
            String id = item.getBucketId() == null ? "" : item.getBucketId();
            AlbumBucketItem bucket = buckets.get(id);
            if (bucket == null) {
                bucket = new AlbumBucketItem(id, bucketName(item), item.getImagePath());
                buckets.put(id, bucket);
            }
            bucket.increaseCount();
        }
        result.addAll(buckets.values());
        return result;
    }

    /**
     * Path of the newest image inside the folder, or null.
     */
    public static String loadNewestImagePath(Context context, String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        // The trailing slash keeps "/a/b" from matching "/a/bc/x.jpg".
        String prefix = dir.endsWith("/") ? dir : dir + "/";
        ArrayList<AlbumMediaItem> items = query(context, MediaStore.Images.Media.DATA + " LIKE ?",
                new String[]{prefix + "%"});
        for (AlbumMediaItem item : items) {
            // LIKE treats '_' and '%' in the folder as wildcards and ignores ASCII case, so an
            // exact prefix check follows; images in subfolders still match.
            if (item.getImagePath().startsWith(prefix)) {
                return item.getImagePath();
            }
        }
        return null;
    }

    private static String bucketName(AlbumMediaItem item) {
        if (!TextUtils.isEmpty(item.getBucketName())) {
            return item.getBucketName();
        }
        String path = item.getImagePath();
        int end = path.lastIndexOf('/');
        // For "/sdcard/DCIM/Camera/x.jpg" the last two slashes give "Camera", and "a/x.jpg" gives
        // "a"; with no slash, or only a leading one, the whole path is returned.
        int start = end > 0 ? path.lastIndexOf('/', end - 1) : -1;
        return end > 0 ? path.substring(start + 1, end) : path;
    }

    private static ArrayList<AlbumMediaItem> query(Context context, String selection, String[] args) {
        ArrayList<AlbumMediaItem> items = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        // A RuntimeException ends the read but keeps the rows read so far, and the cursor is still
        // closed in finally.
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return items;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                long taken = getLong(cursor, MediaStore.Images.Media.DATE_TAKEN);
                // DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, so 1500 s becomes
                // 1500000 ms.
                if (taken <= 0) {
                    taken = getLong(cursor, MediaStore.Images.Media.DATE_MODIFIED) * 1000;
                }
                AlbumMediaItem item = new AlbumMediaItem(getLong(cursor, MediaStore.Images.Media._ID), path,
                        getString(cursor, MediaStore.Images.Media.BUCKET_ID),
                        getString(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME), taken);
                items.add(item);
            }
        } catch (RuntimeException e) {
            // no media provider or no permission: an empty album
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Collections.sort is stable, so images with equal dates keep the provider's DATE_MODIFIED
        // DESC order.
        Collections.sort(items, NEWEST_FIRST);
        return items;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
