package com.braze.requests.framework;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class a_2 implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        // Both arguments are cast to h_2, so any other type throws ClassCastException.
        return ComparisonsKt.compareValues(((h_2) left).b, ((h_2) right).b);
    }
}
