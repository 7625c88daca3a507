/*
 * Adds a multipart form field only when its value is non-null.
 */
package com.solrelix.obc.wowoo

import okhttp3.MultipartBody

fun MultipartBody.Builder.addFormDataPartIfNotNull(name: String, param: String?) = apply {
    param?.let {
        addFormDataPart(name, it)
    }
}
