// Stand-in for the Flurry analytics SDK entry point: no analytics are sent here.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }
}
