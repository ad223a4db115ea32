// Plain stand-in for Umeng share/sign-in (a sign-in service, not rebuilt): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
