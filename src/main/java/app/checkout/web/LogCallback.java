/*
 * Receives console-style messages and vconsole toggle changes.
 */
package app.checkout.web;

public interface LogCallback {
    void onMessage(final String method, final String message);

    void onToggle(final boolean vconsole);
}
