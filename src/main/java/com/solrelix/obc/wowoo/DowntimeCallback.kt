/*
 * When invoked with a start and end time, builds a MaintenanceDialogFragment from them and shows
 * it through the FragmentManager given at construction.
 */
package com.solrelix.obc.wowoo

import androidx.fragment.app.FragmentManager

internal class DowntimeCallback(
    private val fm: FragmentManager
) : (String, String) -> Unit {
    override fun invoke(startTime: String, endTime: String) {
        val dialog = com.solrelix.obc.wowoo.MaintenanceDialogFragment.newInstance(
            startTime,
            endTime
        )
        dialog.show(fm, "Maintenance Dialog Fragment")
    }
}
