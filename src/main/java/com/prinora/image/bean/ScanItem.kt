/*
 * Holds one scan type's key, title, description and icon resource.
 */
package com.prinora.image.bean

import androidx.annotation.Keep

@Keep
data class ScanItem(
    val scanType: String,
    val title: String,
    val description: String,
    val icon: Int
)
