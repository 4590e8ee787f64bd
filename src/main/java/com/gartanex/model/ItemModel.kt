/*
 * Mutable holder for one listed item; every field is nullable and defaults to null, so it can be
 * built with no arguments.
 */
package com.gartanex.model

import androidx.annotation.Keep

import java.util.Date

/**
 * Only date1 is typed as a Date; every other field is a String.
 */
@Keep
class ItemModel(
    var push: String? = null,
    var title: String? = null,
    var linup: String? = null,
    var preview: String? = null,
    var lname1: String? = null,
    var sname1: String? = null,
    var lname2: String? = null,
    var sname2: String? = null,
    var img1: String? = null,
    var img2: String? = null,
    var date: String? = null,
    var time: String? = null,
    var utc: String? = null,
    var show: String? = null,
    var live: String? = null,
    var date1: Date? = null)
