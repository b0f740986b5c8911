package com.zenvator.doctor;

import com.zenvator.base.BaseActivity;

/**
 * Base of the doctor app's screens.
 */
public abstract class YibaoActivity extends BaseActivity {
}
