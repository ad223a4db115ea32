package com.brasavel.capsule.bean;

/**
 * A server answer: code "1" is success; object holds the endpoint's data.
 */
public class ReturnBean<T> {
    private String code;
    private String message;
    private T object;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
