/*
 * Holds a file name together with the OkHttp request body of its content.
 */
package com.solrelix.obc.wowoo

import okhttp3.RequestBody

class Attachment(
    val fileName: String, val requestBody: RequestBody
) {


}
