/*
 * Reads the permission names that the app's own package lists in its manifest.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.content.pm.PackageManager

object ManifestUtils {

    /**
     * The permissions the app's manifest requests (its uses-permission entries).
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun requestedPermissions(context: Context): List<String> {
        // GET_PERMISSIONS fills requestedPermissions. It is null when the manifest requests none,
        // which gives an empty list.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        return packageInfo.requestedPermissions?.toList() ?: emptyList()
    }
}
