/*
 * Empty base activity extending AppCompatActivity; the toolbar activities build on it.
 */
package com.welvibex.core.ui.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
