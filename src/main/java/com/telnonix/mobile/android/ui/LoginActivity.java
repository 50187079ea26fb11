package com.telnonix.mobile.android.ui;

/** SKELETON: filled by its issue. */
public class LoginActivity extends BaseActivity {
}
