// Stand-in for the native crypto library's setup: nothing to load here.
package com.renvozo.secret;

import android.content.Context;

public class MTCryptConfig {

    public static void init(Context context) {
    }
}
