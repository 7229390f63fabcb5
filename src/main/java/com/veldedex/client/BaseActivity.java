/*
 * Base activity for the app's screens; onCreate only defers to AppCompatActivity and adds no setup
 * of its own.
 */
package com.veldedex.client;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
