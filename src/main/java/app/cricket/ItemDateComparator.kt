/*
 * Orders items by date1, newest first, with null dates last; null items throw.
 */
package app.cricket

import com.gartanex.model.ItemModel

class ItemDateComparator : Comparator<ItemModel?> {
    override fun compare(m1: ItemModel?, m2: ItemModel?): Int {
            return compareValues(m2!!.date1, m1!!.date1)
        }

}
