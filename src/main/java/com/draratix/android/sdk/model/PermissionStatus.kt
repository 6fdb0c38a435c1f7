/*
 * The two permission states, each with its lowercase string value.
 */
package com.draratix.android.sdk.model

enum class PermissionStatus(val value: String) {
    GRANTED("granted"),
    DENIED("denied")
}
