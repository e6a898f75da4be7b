package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests a URL on a worker thread and answers through the callback on the main thread: its query,
 * which carries the member's credentials, is POSTed as a form body and never sent in the address.
 * It may be created and executed on any thread.
 */
public class ApiRequestTask {
    // one at a time, in the order they were executed: screens send dependent requests back to back
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected final String url;
    protected final ResponseCallback callback;

    public ApiRequestTask(Context context, String url, ResponseCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    public void execute(String... ignored) {
        EXECUTOR.execute(() -> {
            try {
                String response = request();
                MAIN.post(() -> callback.onSuccess(response));
            } catch (IOException e) {
                e.printStackTrace();
                MAIN.post(callback::onError);
            }
        });
    }

    protected HttpURLConnection open(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    protected String request() throws IOException {
        int query = url.indexOf('?');
        return query < 0 ? read(open(url)) : post(url.substring(0, query), url.substring(query + 1));
    }

    String post(String address, String form) throws IOException {
        HttpURLConnection connection = open(address);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        write(connection, form);
        return read(connection);
    }

    static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }

    static void write(HttpURLConnection connection, String body) throws IOException {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
