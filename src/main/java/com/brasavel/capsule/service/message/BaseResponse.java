package com.brasavel.capsule.service.message;

import java.io.Serializable;

/**
 * An answer of the older server read as a whole: its code ("1" is success) and message.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private String code;
    private String message;

    public boolean isSuccess() {
        return "1".equals(code);
    }

    public String getMessage() {
        return message;
    }
}
