/*
 * Declares five callbacks for showing, hiding, messaging, dismissing and cancelling; msg may be
 * null.
 */
package app.callback

interface ActionCallback {
    fun onShow()
    fun onHide()
    fun onMessage(msg: String?)
    fun onDismiss()
    fun onCancel()
}
