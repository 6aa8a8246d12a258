package com.vallaria.tv.http.exception;

/**
 * The server answered with errno other than 0.
 */
public class ServerException extends RuntimeException {

    private final String msg;

    public ServerException(int code, String msg) {
        super(code + ": " + msg);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
