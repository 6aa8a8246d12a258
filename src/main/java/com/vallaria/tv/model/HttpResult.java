/*
 * A server reply envelope: HttpStatus's errno and errmsg, plus a payload of type T in data.
 */
package com.vallaria.tv.model;

public class HttpResult<T> extends HttpStatus {
    public T data;
}
