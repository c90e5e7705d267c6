package com.renvozo.myxj.album2.d;

import android.content.Context;

import com.renvozo.myxj.album2.model.AlbumLoader;

/**
 * Album queries used outside the album screens.
 */
public class AlbumQueries {

    /**
     * Path of the newest image in the folder dir, or null.
     */
    public static String getNewestImagePath(Context context, String dir) {
        return AlbumLoader.loadNewestImagePath(context, dir);
    }
}
