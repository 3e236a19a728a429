/*
 * Connects an HttpURLConnection, throws BadHttpResponseException for any status outside the 2xx
 * range, and otherwise returns the response body. The body is gunzipped when the server reports
 * gzip content encoding and only buffered in every other case.
 */
package com.braze.communication;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import com.braze.exceptions.BadHttpResponseException;

import kotlin.text.StringsKt;

public abstract class HttpBodyReader {
    public static final FilterInputStream openBody(HttpURLConnection connection) throws BadHttpResponseException, IOException {
        connection.connect();
        int responseCode = connection.getResponseCode();
        // Integer division keeps only the class digit, so 200 through 299 pass while 404 gives 4
        // and throws.
        if (responseCode / 100 != 2) {
            throw new BadHttpResponseException("Bad HTTP response code from Braze: [" + responseCode + "] to url: " + connection.getURL());
        }
        // The encoding check ignores case, so GZIP also matches; a null encoding gets the buffered
        // stream.
        return StringsKt.equals("gzip", connection.getContentEncoding(), true) ? new GZIPInputStream(connection.getInputStream()) : new BufferedInputStream(connection.getInputStream());
    }
}
