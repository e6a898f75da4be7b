/*
 * Sends a map of fields as a url-encoded POST to the exact url, reusing ApiRequestTask's worker
 * thread, timeouts and main-thread callback, and replacing only how the request body is made.
 */
package com.mobile.androidapprecharge;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/** POSTs the fields url-encoded; answers like ApiRequestTask. */
public class FormPostTask extends ApiRequestTask {
    private final Map<String, String> fields;

    public FormPostTask(Context context, String url, Map<String, String> fields, ResponseCallback callback) {
        super(context, url, callback);
        this.fields = fields;
    }

    @Override
    protected String request() throws IOException {
        StringBuilder body = new StringBuilder();
        // Fields follow the map's iteration order, and an empty map sends an empty body. For
        // example, {a=1, b=x y} becomes a=1&b=x+y.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        // The url is posted as given, without the parent's split at '?', so any query in it stays
        // in the address.
        return post(url, body.toString());
    }
}
