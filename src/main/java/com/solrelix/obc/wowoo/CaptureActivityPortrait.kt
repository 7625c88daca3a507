/*
 * Subclass of the barcode scanner's CaptureActivity that adds no behavior.
 */
package com.solrelix.obc.wowoo

import com.journeyapps.barcodescanner.CaptureActivity

class CaptureActivityPortrait : CaptureActivity() {
}
