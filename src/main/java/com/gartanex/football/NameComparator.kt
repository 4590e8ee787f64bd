/*
 * Orders links by name, highest first, by swapping the arguments to compareValues.
 */
package com.gartanex.football

import com.gartanex.model.linkModel

class NameComparator : Comparator<linkModel> {
    /**
     * compare names in descending order
     */
    override fun compare(s1: linkModel, s2: linkModel): Int {
        return compareValues(s2.name, s1.name)
    }
}
