/*
 * Shows the activity_main layout; lookups of the browse fragment by main_browse_fragment depend on
 * that layout.
 */
package com.vallaria.tv;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动界面: its layout holds MainFragment.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
