/*
 * Receives the averaged steady weight in grams from Publisher.
 */
package hm.wine.seller.weight;

public interface Subscriber {
    void onSteadyWeight(int weightGram);
}
