package com.gartanex.football

import com.gartanex.model.linkModel

class NameComparator<T> : Comparator<T> {
    /**
     * compare names in descending order
     */
    override fun compare(s1: T, s2: T): Int {
        // Swapping the arguments gives descending names, with null names last.
        return compareValues((s2 as linkModel).name, (s1 as linkModel)!!.name)
    }
}
