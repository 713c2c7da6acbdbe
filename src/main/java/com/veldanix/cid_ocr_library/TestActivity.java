/*
 * Displays the activity_cid_main_layout screen and has no other behavior.
 */
package com.veldanix.cid_ocr_library;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cid_main_layout);
    }
}
