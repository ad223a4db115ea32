package com.brasavel.capsule.service.message;

import java.util.List;

/**
 * An answer whose object is a list of T.
 */
public class BaseListResponse<T> extends BaseResponse {

    private static final long serialVersionUID = 1L;
    private List<T> object;

    public List<T> getObject() {
        return object;
    }
}
