/*
 * Receives tagged JSON results, optionally with a response code.
 */
package app.checkout.web;

public interface JsonCallbackRegistry {
    void onJsonResult(String tag, JsonResult value);

    void onJsonStatus(int responseCode, String tag, JsonResult value);
}
