/*
 * Carries a response's error code and message; errno 0 alone counts as success.
 */
package com.vallaria.tv.model;

/**
 *
 * 接口返回的错误信息字段
 */
public class HttpStatus {
    public int errno;
    public String errmsg;

    public boolean isSuccess() {
        return errno == 0;
    }

}
