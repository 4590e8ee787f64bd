package com.gartanex.sidebar

import com.gartanex.model.leagueModel

/**
 * Orders leagueModel items by rank, highest first.
 */
class LeagueComparator : Comparator<leagueModel> {
    override fun compare(o1: leagueModel, o2: leagueModel): Int {
        return compareValues(o2.rank, o1.rank)
    }
}
