/*
 * Receives DoubleClickListener's verdict: one call per tap window, either single or double.
 */
package app.doubleclick

import android.view.View

interface ClickActionListener {
    fun onSingleClick(v: View)
    fun onDoubleClick(v: View)
}
