package com.vallaria.tv.util;

public class Config {
    /**
     * true points HttpManger at the staging server.
     */
    public static final boolean isTest = false;
    public static final boolean ishttplog = false;
}
