/*
 * Keeps billing data in the shared preferences file "Iap_Key_Data" through a single lazily created
 * instance. It stores three values: a list of order ids waiting for confirmation, a product
 * quantity and a product info string. The order ids are kept as one string joined with "|".
 * addConfirm and removeConfirm each read the whole list, change it and write all of it back.
 */
package com.iap.provider.util

import com.telredex.utils.SharePreferencesApi
import com.telredex.utils.sdkinfo.EssentialInfo

class IapPreferences {
    companion object {
        const val CONFIRM_KEY = "key_iap_confirm"
        const val QUANTITY_KEY = "key_iap_product_quantity"
        const val PRODUCT_INFO_KEY = "key_iap_product_info"
        /**
         * The instance is created on first access, and creating it reads
         * EssentialInfo.application, which must already be set by then.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { IapPreferences() }
    }

    private val prefs = SharePreferencesApi(EssentialInfo.application.applicationContext, "Iap_Key_Data")

    /**
     * Skips ids already stored. For example, with "a|b" stored, adding "c" writes "a|b|c", and
     * adding "b" writes nothing. An id containing "|" would read back as two ids.
     */
    fun addConfirm(orderId: String) {
        val confirmList = getConfirmList()

        if (confirmList.contains(orderId)) {
            return
        }

        confirmList.add(orderId)

        val size = confirmList.size

        val joined = StringBuilder()
        confirmList.forEachIndexed { index, item ->
            joined.append(item)
            // index != size - 1 保持最后一个数据不添加分割符
            if (index != size - 1) joined.append("|")
        }

        prefs.putString(CONFIRM_KEY, joined.toString())
    }

    fun clearConfirm() {
        prefs.putString(CONFIRM_KEY, "")
    }

    /**
     * A missing or empty stored value gives an empty list; otherwise the string is split on "|",
     * so "a|b" gives [a, b].
     */
    fun getConfirmList(): ArrayList<String> {
        val arrayList = arrayListOf<String>()

        val result = prefs.getString(CONFIRM_KEY, "")

        if (result.isNullOrEmpty()) {
            return arrayList
        }

        val splitList = result.split("|")

        if (splitList.isNotEmpty()) {
            arrayList.addAll(splitList)
        }

        return arrayList
    }

    /**
     * Removes the first matching id and always rewrites the list; removing the last id writes "",
     * which reads back as an empty list.
     */
    fun removeConfirm(orderId: String) {
        val confirmList = getConfirmList()

        if (confirmList.contains(orderId)) {
            confirmList.remove(orderId)
        }

        val joined = StringBuilder()

        val size = confirmList.size

        confirmList.forEachIndexed { index, item ->
            joined.append(item)
            if (index != size - 1) joined.append("|")
        }

        prefs.putString(CONFIRM_KEY, joined.toString())
    }

    /**
     * Returns 1 when no quantity has been saved.
     */
    fun getProductQuantity() = prefs.getInt(QUANTITY_KEY ,1)

    fun setProductQuantity(quantity: Int) {
        prefs.putInt(QUANTITY_KEY ,quantity)
    }

    /**
     * A stored empty string is treated as absent, so saving "" reads back as null.
     */
    fun getProductInfo() : String? {
        val result = prefs.getString(PRODUCT_INFO_KEY, "")

        if (result.isNullOrEmpty()) {
            return null
        }

        return result
    }

    fun saveProductInfo(jsonInfo: String) {
        prefs.putString(PRODUCT_INFO_KEY, jsonInfo)
    }
}
