/*
 * Timer task that, on the UI thread, shows the backup dialog only when the first two requested
 * permissions are external storage read then write; the array needs at least two entries.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

class PermissionsResultTask(private val wowoo: WOWOO, private val permissions: Array<String>): TimerTask() {

    override fun run() {
        wowoo.runOnUiThread {
            if (permissions[1].trim() == "android.permission.WRITE_EXTERNAL_STORAGE") {
                if (permissions[0].trim() == "android.permission.READ_EXTERNAL_STORAGE") {
                    wowoo.commonLib.showBackupDialog(wowoo, wowoo.applicationContext!!)
                }
            }
        }
    }
}
