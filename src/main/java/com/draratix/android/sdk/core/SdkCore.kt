package com.draratix.android.sdk.core

/**
 * The SDK's shared state.
 */
class SdkCore private constructor() {

    /**
     * Whether the user is age restricted; such a user is sent no advertising id.
     */
    @Volatile
    var isAgeRestricted: Boolean = false

    companion object {
        private val instance = SdkCore()

        @JvmStatic
        fun get(): SdkCore = instance
    }
}
