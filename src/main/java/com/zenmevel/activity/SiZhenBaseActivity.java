/*
 * Declares an empty subclass of BaseActivity that adds no behaviour.
 */
package com.zenmevel.activity;

public class SiZhenBaseActivity extends BaseActivity {
}
