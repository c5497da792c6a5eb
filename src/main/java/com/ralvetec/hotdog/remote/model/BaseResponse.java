package com.ralvetec.hotdog.remote.model;

public class BaseResponse {
    /** The body's data JSON as a String. */
    public Object data;
    public String signature;
}
