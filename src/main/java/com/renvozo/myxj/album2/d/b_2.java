package com.renvozo.myxj.album2.d;

import android.content.Context;

import com.renvozo.myxj.album2.model.AlbumLoader;

/**
 * Album queries used outside the album screens.
 */
public class b_2 {

    /**
     * Path of the newest image in the folder dir, or null.
     */
    public static String b(Context context, String dir) {
        return AlbumLoader.loadNewestImagePath(context, dir);
    }
}
