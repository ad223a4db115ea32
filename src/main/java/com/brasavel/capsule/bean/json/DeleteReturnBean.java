package com.brasavel.capsule.bean.json;

/**
 * The answer of a message deletion (endpoint 3003).
 */
public class DeleteReturnBean<T> extends ReturnBean<T> {
}
