/*
 * Callback receiving indexed, serialized event data and error descriptions.
 */
package app.checkout.web;

public interface AnalyticsCallback {
    void onEvent(final int index, final String serializedData);

    void onError(final String description);
}
