/*
 * Counts taps and decides after delayMillis (200 ms by default) whether they formed a single or a
 * double click. Every tap posts its own delayed check. The first check to run reads the count,
 * notifies the ClickActionListener and resets the count to zero, so later checks find zero and do
 * nothing.
 */
package app.doubleclick

import android.os.Handler
import android.view.View

class DoubleClickListener(
    private val listener: ClickActionListener,
    private var delayMillis: Long = 200
) : View.OnClickListener {
    private var clickCount = 0
    private var pending = false

    private val handler = Handler()

    override fun onClick(view: View) {

        if (!pending) {
            pending = true
            clickCount++

            handler.postDelayed({
                //Executes double click action
                if (clickCount >= 2) {
                    listener.onDoubleClick(view)
                }

                //Executes single click action
                if (clickCount == 1) {
                    listener.onSingleClick(view)
                }

                //Resets click event counter
                clickCount = 0
            }, delayMillis)

            pending = false
        }
    }
}
