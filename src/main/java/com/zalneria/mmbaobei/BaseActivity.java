package com.zalneria.mmbaobei;

/**
 * Base of the plain screens; everything it needs is in BaseFragmentActivity.
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}
