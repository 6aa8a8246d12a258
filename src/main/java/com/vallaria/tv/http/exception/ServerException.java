package com.vallaria.tv.http.exception;

/**
 * The server answered with errno other than 0.
 */
public class ServerException extends RuntimeException {

    private final int code;
    private final String msg;

    public ServerException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
