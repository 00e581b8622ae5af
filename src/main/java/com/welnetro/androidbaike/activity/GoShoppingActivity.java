package com.welnetro.androidbaike.activity;

/**
 * Shows the shop page at extra "url".
 */
public class GoShoppingActivity extends WebviewActivity {
}
