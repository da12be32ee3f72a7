/** Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): downloads a URL to a file over OkHttp, reporting on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * download returns nothing here, while xUtils 2 returns an HttpHandler that can cancel the
 * download.
 */
public class HttpUtils {

    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /**
     * GETs url into target. With autoResume an existing partial file is continued via a Range
     * request (appended only if the server answers 206). autoRename is accepted but the file
     * always stays at target.
     */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final File file = new File(target);
        main.post(callBack::onStart);
        final long existing = autoResume && file.isFile() ? file.length() : 0;
        Call call;
        try {
            Request.Builder rb = new Request.Builder().url(OkGo.rewrite(url)).get();
            if (existing > 0) {
                rb.header("Range", "bytes=" + existing + "-");
            }
            call = OkGo.getOkHttpClient().newCall(rb.build());
        } catch (RuntimeException e) {
            fail(callBack, new HttpException(String.valueOf(e.getMessage()), e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callBack, new HttpException(String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        fail(callBack, new HttpException(r.code(), "HTTP " + r.code() + " " + r.message()));
                        return;
                    }
                    save(r.body(), file, r.code() == 206 ? existing : 0, callBack);
                    main.post(() -> callBack.onSuccess(new ResponseInfo<>(file)));
                } catch (IOException e) {
                    fail(callBack, new HttpException(String.valueOf(e.getMessage()), e));
                }
            }
        });
    }

    private void save(ResponseBody body, File file, long offset, final RequestCallBack<File> callBack) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        long length = body.contentLength();
        final long total = length < 0 ? -1 : length + offset;
        long current = offset;
        long lastReport = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                long now = SystemClock.uptimeMillis();
                if (total > 0 && (now - lastReport >= 100 || current == total)) {
                    lastReport = now;
                    final long done = current;
                    main.post(() -> callBack.onLoading(total, done, false));
                }
            }
        }
    }

    private void fail(final RequestCallBack<File> callBack, final HttpException error) {
        main.post(() -> callBack.onFailure(error, error.getMessage()));
    }
}
