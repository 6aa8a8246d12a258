/*
 * Result check for list responses, for use in Observable.map: a nonzero errno is thrown as a
 * ServerException with errno and errmsg, which Rx delivers to onError, and errno 0 passes the
 * result through unchanged.
 */
package com.vallaria.tv.http;

import com.vallaria.tv.http.exception.ServerException;
import com.vallaria.tv.model.HttpResult;

import java.util.List;

import rx.functions.Func1;

/**
 * 用来统一处理Http的resultCode
 *
 */
public class ServerResultFunc<T> implements Func1<HttpResult<List<T>>, HttpResult<List<T>>> {

    @Override
    public HttpResult<List<T>> call(HttpResult<List<T>> listHttpResult) {
        if (listHttpResult.errno != 0) {
            throw new ServerException(listHttpResult.errno, listHttpResult.errmsg);
        }
        return listHttpResult;
    }
}
