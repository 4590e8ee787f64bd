package com.gartanex.sidebar

import com.gartanex.model.leagueModel

/**
 * Orders leagueModel items by rank, highest first. The casts throw ClassCastException for any
 * other type.
 */
class LeagueComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as leagueModel).rank, (o1 as leagueModel).rank)
    }
}
