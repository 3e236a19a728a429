package com.braze.requests.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** J25: both request comparators order by the entry's key, null first. */
public class RequestComparatorsTest {
    @Test
    public void bothComparatorsOrderByKeyNullFirst() {
        for (Comparator comparator : new Comparator[] {new a_2(), new com.braze.requests.framework.queue.b_2()}) {
            List<h_2> entries = new ArrayList<>(Arrays.asList(new h_2(3L), new h_2(null), new h_2(1L), new h_2(2L)));
            entries.sort(comparator);
            List<Object> keys = new ArrayList<>();
            for (h_2 entry : entries) {
                keys.add(entry.b);
            }
            assertEquals(Arrays.asList(null, 1L, 2L, 3L), keys);
            assertEquals(0, comparator.compare(new h_2(5L), new h_2(5L)));
        }
    }
}
