// Stand-in for the Braze SDK's internal queued-request entry: the key its comparators order by.
package com.braze.requests.framework;

public final class RequestEntry {
    public final Comparable<?> key;

    public RequestEntry(Comparable<?> key) {
        this.key = key;
    }
}
