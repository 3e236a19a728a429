/*
 * Sorts the same four entries with each of the two comparators, checks that the null key comes
 * first and the rest ascend, and checks that equal keys compare as 0.
 */
package com.braze.requests.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Both request comparators order by the entry's key, null first. */
public class RequestComparatorsTest {
    @Test
    public void bothComparatorsOrderByKeyNullFirst() {
        // The raw Comparator type lets one loop hold both comparator classes.
        for (Comparator comparator : new Comparator[] {new RequestKeyComparator(), new com.braze.requests.framework.queue.QueuedRequestKeyComparator()}) {
            // A fresh list for each comparator, so the second sort also starts from the unsorted
            // order 3, null, 1, 2.
            List<RequestEntry> entries = new ArrayList<>(Arrays.asList(new RequestEntry(3L), new RequestEntry(null), new RequestEntry(1L), new RequestEntry(2L)));
            entries.sort(comparator);
            List<Object> keys = new ArrayList<>();
            for (RequestEntry entry : entries) {
                keys.add(entry.key);
            }
            assertEquals(Arrays.asList(null, 1L, 2L, 3L), keys);
            // Two distinct entries with the same key must tie, not be ordered by identity.
            assertEquals(0, comparator.compare(new RequestEntry(5L), new RequestEntry(5L)));
        }
    }
}
