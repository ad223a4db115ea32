// Replacement for xUtils (com.lidroid.xutils), written for this project: the display options of a bitmap load.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
