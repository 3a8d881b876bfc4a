/*
 * Runs only the BaseActivity onCreate setup and sets no layout or views of its own.
 */
package com.yt.mianzhuang;

import android.os.Bundle;

public class BatchPerformaceActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }
}
