/*
 * Base for activities: each onCreate runs the superclass setup, then ApiConnection.init with this
 * activity, and subclasses supply initParam.
 */
package com.dalrito.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalrito.api.ApiConnection;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiConnection.init(this);
    }

    protected abstract void initParam();


}
