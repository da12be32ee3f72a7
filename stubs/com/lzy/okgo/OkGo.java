/** Stand-in for OkGo 2.x (com.lzy.okgo): entry point for POST requests over one shared OkHttp client. */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class OkGo {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OkGo() {
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    /**
     * Applies the {@code hpay.server} system property: when set, the URL's scheme, host and
     * port are replaced by the server's, path and query are kept. Otherwise the URL is returned as is.
     */
    public static String rewrite(String url) {
        String server = System.getProperty("hpay.server");
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server.trim());
        HttpUrl original = HttpUrl.parse(url);
        if (target == null || original == null) {
            return url;
        }
        return original.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build()
                .toString();
    }
}
