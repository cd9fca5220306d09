/*
 * Mutable holder of two strings, totalTime and time, each initialised empty.
 */
package com.renvatia.ennui.bean

class PetRecordTime {
    var totalTime = ""
    var time = ""
}
