package com.brasavel.capsule.bean.json;

/**
 * An answer of the older server dialect: the same {code, message, object} as the main version's
 * ReturnBean; code "1" is success.
 */
public class ReturnBean<T> extends com.brasavel.capsule.bean.ReturnBean<T> {
}
