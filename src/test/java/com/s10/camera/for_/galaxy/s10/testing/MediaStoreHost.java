package com.s10.camera.for_.galaxy.s10.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's shared storage for tests: a stand-in for the media provider (authority "media"), an
 * in-memory table of MediaStore.Images rows that the app queries through its ContentResolver, and
 * free space on external storage. {@link #install()} sets both up; {@link #addImage} writes a real
 * JPEG and inserts its row; {@link #scanRequested()} files the photos the app asked the media
 * scanner to scan, as the scanner would.
 */
public class MediaStoreHost extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreHost install() {
        // 1 GB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /**
     * Inserts a row for every file handed to MediaScannerConnection.scanFile that has none yet.
     */
    public static void scanRequested() throws IOException {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?",
                    new String[]{path}, null);
            boolean known = c.moveToFirst();
            c.close();
            File file = new File(path);
            if (known || !file.isFile()) {
                continue;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.WIDTH, o.outWidth);
            values.put(MediaStore.Images.Media.HEIGHT, o.outHeight);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Writes a w x h JPEG filled with colour to path and adds its row; dateTaken in milliseconds.
     */
    public static Uri addImage(File path, int w, int h, int colour, long dateTaken) throws IOException {
        path.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER, mime_type TEXT,"
                + " width INTEGER, height INTEGER, orientation INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // the scanner files an image under its folder: bucket id from the folder path, name from the folder
        File dir = new File(values.getAsString(MediaStore.Images.Media.DATA)).getParentFile();
        if (!values.containsKey(MediaStore.Images.Media.BUCKET_ID)) {
            values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
        }
        if (!values.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        }
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
