/** Stand-in for OkGo 2.x (com.lzy.okgo.callback.AbsCallback): converts the response off the main thread, reports on it. */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Called on the OkHttp thread with a 2xx response. */
    public abstract T convertSuccess(Response response) throws Exception;

    /** Called on the main thread with the converted result. */
    public abstract void onSuccess(T t, Call call, Response response);

    /** Called on the main thread; response is null on network failure. */
    public void onError(Call call, Response response, Exception e) {
    }
}
