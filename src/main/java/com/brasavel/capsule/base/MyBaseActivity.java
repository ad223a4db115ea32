package com.brasavel.capsule.base;

import android.app.Activity;

/**
 * Base of the older version's screens: a plain Activity (its screens set their own content and
 * inject their views).
 */
public class MyBaseActivity extends Activity {
}
