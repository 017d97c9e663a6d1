/*
 * Checks Publisher's steady-weight rule. It reports synchronously from newWeight once the latest
 * five readings qualify, and it skips readings under twenty grams.
 */
package hm.wine.seller.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PublisherTest {
    private final List<Integer> reports = new ArrayList<>();

    @Before
    public void subscribe() {
        Publisher.setSubscriber(reports::add);
    }

    private void weigh(int... grams) {
        for (int gram : grams) Publisher.newWeight(gram);
    }

    @Test
    public void reportsTheAverageOfFiveReadingsWhoseNeighboursDifferByAtMostTwentyGrams() {
        weigh(300, 320, 300, 320);
        assertTrue(reports.isEmpty());
        weigh(305);
        // The readings 300, 320, 300, 320 and 305 differ by 20, 20, 20 and 15, so the report is
        // 1545 / 5 = 309; five more steady readings add nothing.
        assertEquals(List.of(309), reports);
        weigh(305, 305, 305, 305, 305);
        assertEquals(List.of(309), reports);
    }

    @Test
    public void ignoresReadingsUnderTwentyGrams() {
        weigh(19, 0, 300, 300, 300, 300);
        assertTrue(reports.isEmpty());
        weigh(300);
        assertEquals(List.of(300), reports);
    }

    @Test
    public void waitsWhileNeighboursDifferByMoreThanTwentyGrams() {
        // 321 is 21 above 300, so no report comes until the five readings after it are all 300.
        weigh(300, 321, 300, 300, 300, 300);
        assertTrue(reports.isEmpty());
        weigh(300);
        assertEquals(List.of(300), reports);
    }
}
