package com.brasavel.capsule.service.message;

/**
 * An answer whose object is a single T.
 */
public class BaseObjectResponse<T> extends BaseResponse {

    private static final long serialVersionUID = 1L;
    private T object;

    public T getObject() {
        return object;
    }
}
