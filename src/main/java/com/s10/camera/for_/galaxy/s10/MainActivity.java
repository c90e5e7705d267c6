/*
 * Sets the activity_main layout as the content view when created and holds no other logic.
 */
package com.s10.camera.for_.galaxy.s10;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
