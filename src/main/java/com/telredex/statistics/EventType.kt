package com.telredex.statistics

/**
 * The event collection service events go to.
 */
enum class EventType {
    SHUSHU
}
