package com.project.gugu.music.service.entity.base;

/**
 * Envelope of every backend reply: a numeric status, an error message (null on success) and the
 * payload.
 */
public class BaseModel<T> {
    private String status;
    private String errorMsg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
