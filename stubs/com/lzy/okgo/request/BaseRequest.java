/** Stand-in for OkGo 2.x (com.lzy.okgo.request.BaseRequest): collects parameters and runs the call asynchronously. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected final Map<String, List<String>> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    /** Adds a parameter; replaces earlier values of the key unless isReplace is given as false. */
    public R params(String key, String value, boolean... isReplace) {
        if (key == null || value == null) {
            return (R) this;
        }
        boolean replace = isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    public R params(Map<String, String> map, boolean... isReplace) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                params(e.getKey(), e.getValue(), isReplace);
            }
        }
        return (R) this;
    }

    protected abstract RequestBody createBody();

    protected abstract String method();

    public <T> void execute(final AbsCallback<T> callback) {
        Call call;
        try {
            Request request = new Request.Builder()
                    .url(OkGo.rewrite(url))
                    .method(method(), createBody())
                    .build();
            call = OkGo.getOkHttpClient().newCall(request);
        } catch (final RuntimeException e) {
            onMain(() -> callback.onError(null, null, e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                onMain(() -> callback.onError(c, null, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    Exception e = new IllegalStateException("HTTP " + response.code() + " " + response.message());
                    onMain(() -> callback.onError(c, response, e));
                    return;
                }
                try {
                    T result = callback.convertSuccess(response);
                    onMain(() -> callback.onSuccess(result, c, response));
                } catch (Exception e) {
                    onMain(() -> callback.onError(c, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
