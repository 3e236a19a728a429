package com.braze.requests.framework.queue;

import com.braze.requests.framework.RequestEntry;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class QueuedRequestKeyComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        // Both arguments are cast to RequestEntry, so any other type throws ClassCastException.
        return ComparisonsKt.compareValues(((RequestEntry) left).key, ((RequestEntry) right).key);
    }
}
