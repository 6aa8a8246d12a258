/*
 * The same errno check as ServerResultFunc, for responses with a single non-list payload: a
 * nonzero errno throws ServerException with errno and errmsg, and zero returns the result
 * unchanged.
 */
package com.vallaria.tv.http;

import com.vallaria.tv.http.exception.ServerException;
import com.vallaria.tv.model.HttpResult;

import rx.functions.Func1;

/**
 * 用来统一处理Http的resultCode
 *
 */
public class ServerResultFunc2<T> implements Func1<HttpResult<T>, HttpResult<T>> {

    @Override
    public HttpResult<T> call(HttpResult<T> tHttpResult) {
        if (tHttpResult.errno != 0) {
            throw new ServerException(tHttpResult.errno, tHttpResult.errmsg);
        }
        return tHttpResult;
    }
}
