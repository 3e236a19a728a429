// Stand-in for the Braze SDK's internal queued-request entry (obfuscated name kept): the key `b` its comparators order by.
package com.braze.requests.framework;

public final class h_2 {
    public final Comparable<?> b;

    public h_2(Comparable<?> b) {
        this.b = b;
    }
}
