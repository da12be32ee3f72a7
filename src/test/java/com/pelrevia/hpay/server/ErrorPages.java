package com.pelrevia.hpay.server;

/** Test helper: makes the backend stand-in answer one path with a fixed body, as a failing server's error page. */
public final class ErrorPages {
    private ErrorPages() {
    }

    public static void answer(HpayServer server, String path, String body) {
        server.route(path, fields -> body);
    }
}
