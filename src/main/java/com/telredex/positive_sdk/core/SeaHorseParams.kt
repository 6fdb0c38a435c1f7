/*
 * Gathers start-up settings into one object of read-only properties. Callers either pass values
 * straight to the constructor, where only netMode, enableEventReporting and
 * enableShuShuAutoTrackCrash have defaults, or call create with a block that fills a mutable
 * Builder. build then copies each builder field into the constructor. The builder's defaults match
 * the constructor's where both exist, and it supplies null, false or 0 for the rest.
 */
package com.telredex.positive_sdk.core

import com.ad.provider.core.AdSourceType
import com.telredex.positive_sdk.core.listener.SeaHorseListener
import com.telredex.statistics.EventType

import org.json.JSONObject

/**
 * A plain class, not a data class, so instances compare by identity and have no generated copy.
 */
class SeaHorseParams (
    val isDebug: Boolean,
    val netMode: Int =1,
    val prdid: String?,
    val channel: String?,
    val appPversionCode: Int,
    val afKey: String?,
    val shushuAppId: String?,
    val seaHorseListener: SeaHorseListener?,
    val adSourceType: AdSourceType?,
    val customHost: String?,
    val httpDns: String?,
    //是否开启事件上报
    val enableEventReporting: Boolean = true,
    val enableShuShuAutoTrackCrash: Boolean = false,
    val eventType: EventType?,
    val publicProperty:JSONObject?,
    val enableFirebase: Boolean,
    val enableFirebaseAnalytics: Boolean,
    val enableFirebaseAuth: Boolean,
    val enableFirebaseRemoteConfig: Boolean,
    val topOnAppId: String?,
    val topOnAppKey: String?,
) {

    companion object {
        /**
         * The block runs with the new Builder as receiver, so it can assign fields directly, e.g.
         * create { isDebug = true; netMode = 2 }, or call the chained setters; build runs once the
         * block returns.
         */
        fun create(block: Builder.() -> Unit): SeaHorseParams {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }

    /**
     * Every field is a public var, so appPversionCode, customHost, httpDns and publicProperty,
     * which have no setter method, can still be set by plain assignment.
     */
    class Builder {
        var isDebug = false
        /**
         * Same default of 1 as the constructor's netMode.
         */
        var netMode = 1
        var prdid: String? = null
        var channel: String? = null
        /**
         * Stays 0 unless assigned directly, since no chained setter exists for it.
         */
        var appPversionCode: Int = 0
        var afKey: String? = null
        var shushuAppId: String? = null
        var seaHorseListener: SeaHorseListener?=null
        var adSourceType: AdSourceType? = null
        var customHost: String? = null
        var httpDns: String? = null
        /**
         * On by default, matching the constructor.
         */
        var enableEventReporting: Boolean = true
        var enableShuShuAutoTrackCrash: Boolean = false
        var eventType: EventType? = null
        var publicProperty: JSONObject? = null
        /**
         * The four Firebase flags all start false and each has its own setter; build copies them
         * without checking one against another.
         */
        var enableFirebase: Boolean = false
        var enableFirebaseAnalytics: Boolean = false
        var enableFirebaseAuth: Boolean = false
        var enableFirebaseRemoteConfig: Boolean = false
        var topOnAppId: String? = null
        var topOnAppKey: String? = null

        /**
         * Each setter stores its argument and returns this builder, so
         * Builder().isDebug(true).netMode(2).build() works as one chain.
         */
        fun isDebug(debug: Boolean): Builder {
            this.isDebug = debug
            return this
        }

        fun netMode(netMode: Int): Builder {
            this.netMode = netMode
            return this
        }

        fun prdid(prdid: String?): Builder {
            this.prdid = prdid
            return this
        }

        fun channel(channel: String?): Builder {
            this.channel = channel
            return this
        }

        fun shushuAppId(shushuAppId: String?): Builder {
            this.shushuAppId = shushuAppId
            return this
        }

        fun seaHorseListener(seaHorseListener: SeaHorseListener?): Builder {
            this.seaHorseListener = seaHorseListener
            return this
        }

        fun adSourceType(adSourceType: AdSourceType?): Builder {
            this.adSourceType = adSourceType
            return this
        }

        fun afKey(afKey: String?): Builder {
            this.afKey = afKey
            return this
        }

        fun enableEventReporting(enableEventReporting: Boolean): Builder {
            this.enableEventReporting = enableEventReporting
            return this
        }
        fun enableShuShuAutoTrackCrash(enableShuShuAutoTrackCrash: Boolean): Builder {
            this.enableShuShuAutoTrackCrash = enableShuShuAutoTrackCrash
            return this
        }

        fun eventType(eventType: EventType?): Builder {
            this.eventType = eventType
            return this
        }

        fun enableFirebase(isEnabled: Boolean): Builder {
            this.enableFirebase = isEnabled
            return this
        }

        fun enableFirebaseAnalytics(isEnabled: Boolean): Builder {
            this.enableFirebaseAnalytics = isEnabled
            return this
        }

        fun enableFirebaseAuth(isEnabled: Boolean): Builder {
            this.enableFirebaseAuth = isEnabled
            return this
        }

        fun enableFirebaseRemoteConfig(isEnabled: Boolean): Builder {
            this.enableFirebaseRemoteConfig = isEnabled
            return this
        }

        fun topOnAppId(appId: String?): Builder {
            this.topOnAppId = appId
            return this
        }

        fun topOnAppKey(appKey: String?): Builder {
            this.topOnAppKey = appKey
            return this
        }

        /**
         * Makes a new object from the current field values on each call; reassigning builder
         * fields later leaves built params unchanged, though a JSONObject or listener passed in is
         * the same object in both.
         */
        fun build(): SeaHorseParams {
            return SeaHorseParams(
                isDebug = isDebug,
                netMode = netMode,
                prdid = prdid,
                channel = channel,
                appPversionCode = appPversionCode,
                afKey = afKey,
                shushuAppId = shushuAppId,
                seaHorseListener = seaHorseListener,
                adSourceType = adSourceType,
                customHost = customHost,
                httpDns = httpDns,
                enableEventReporting = enableEventReporting,
                enableShuShuAutoTrackCrash = enableShuShuAutoTrackCrash,
                 eventType = eventType,
                publicProperty = publicProperty,
                enableFirebase = enableFirebase,
                enableFirebaseAnalytics = enableFirebaseAnalytics,
                enableFirebaseAuth = enableFirebaseAuth,
                enableFirebaseRemoteConfig = enableFirebaseRemoteConfig,
                topOnAppId = topOnAppId,
                topOnAppKey = topOnAppKey
            )
        }
    }
}
