package com.telnonix.mobile.android.ui.phone;

import com.telnonix.mobile.android.ui.BaseActivity;

/** SKELETON: filled by its issue. */
public class PromotionByStoreActivity extends BaseActivity {
}
