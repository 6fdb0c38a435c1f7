/*
 * Base hosts and a service path as compile-time string constants.
 */
package com.telredex.network

object UrlConsts {
    const val TEST_HOST = "https://api-test.example"
    const val HOST = "https://api.example"

    const val IAP_VERIFY_SERVICE = "/overseas_store_service"
}
