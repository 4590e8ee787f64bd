/*
 * Lists the styles a StyledDialog builder accepts; only one value exists.
 */
package app.widget.dialog

/**
 * Look of a StyledDialog; the app uses the standard one.
 */
enum class DialogStyle {
    STANDARD
}
