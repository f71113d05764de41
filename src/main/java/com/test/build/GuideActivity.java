/*
 * Runs MainActivity's full setup, then replaces its content view with the guide layout.
 */
package com.test.build;

import android.os.Bundle;

public class GuideActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide);

    }

}
