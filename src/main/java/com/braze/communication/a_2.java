package com.braze.communication;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import kotlin.text.StringsKt;

public abstract class a_2 {
    public static final FilterInputStream a(HttpURLConnection connection) throws com.braze.exceptions.a_2, IOException {
        connection.connect();
        int responseCode = connection.getResponseCode();
        // Any status outside 200–299, such as 304 or 404, is rejected before the body is read.
        if (responseCode / 100 != 2) {
            throw new com.braze.exceptions.a_2("Bad HTTP response code from Braze: [" + responseCode + "] to url: " + connection.getURL());
        }
        // Content-Encoding is compared ignoring case; any other value, including null, gives a
        // buffered raw stream.
        return StringsKt.equals("gzip", connection.getContentEncoding(), true) ? new GZIPInputStream(connection.getInputStream()) : new BufferedInputStream(connection.getInputStream());
    }
}
