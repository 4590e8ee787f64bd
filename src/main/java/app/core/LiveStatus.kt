/*
 * One process-wide flag that stays false until some screen sets it.
 */
package app.core

/**
 * Whether a live event is on; LiveScoreActivity sets up its ads only then.
 */
object LiveStatus {
    var isLive = false
}
