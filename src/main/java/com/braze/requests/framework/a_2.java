package com.braze.requests.framework;

import java.util.Comparator;

public final class a_2 implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        // Both arguments are cast to h_2, so any other type throws ClassCastException.
        return B3.a_2.a(((h_2) left).b, ((h_2) right).b);
    }
}
