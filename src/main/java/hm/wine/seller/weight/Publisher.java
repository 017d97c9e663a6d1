/*
 * Collects scale readings in a five-slot ring and reports their average to the single subscriber
 * once all slots hold stable values, then clears both, so each subscriber is called at most once.
 */
package hm.wine.seller.weight;

public class Publisher {
    private static final int threshold = 20;
    private static final int range = 20;
    private static final int size = 5;
    private static final int[] weight = new int[]{-1, -1, -1, -1, -1};
    private static int curIndex = 0;
    private static Subscriber subscriber = null;

    private static void reset() {
        for (int i = 0; i < size; i++) {
            weight[i] = -1;
        }
        curIndex = 0;
        subscriber = null;
    }

    public static synchronized void setSubscriber(Subscriber sub) {
        reset();
        subscriber = sub;
    }

    public static synchronized void newWeight(int weightGram) {
        // Readings under 20 g are ignored, so an empty scale never fills the ring.
        if (weightGram < threshold) return;
        weight[curIndex] = weightGram;
        curIndex = (curIndex + 1) % size;
        int avg = weight[0];
        for (int i = 1; i < size; i++) {
            if (weight[i] < threshold) return;
            // Neighbouring slots may differ by at most 20 g; e.g. 100, 105, 110, 108, 102 passes
            // and gives 525 / 5 = 105.
            if (Math.abs(weight[i] - weight[i - 1]) > range) return;
            avg += weight[i];
        }
        if (subscriber != null) subscriber.onSteadyWeight(avg / size);
        reset();
    }
}
