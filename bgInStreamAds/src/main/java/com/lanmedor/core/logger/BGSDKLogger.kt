package com.lanmedor.core.logger

import android.util.Log

/** The SDK's debug log, under one tag. */
object BGSDKLogger {
    private const val TAG = "BGSDK"

    fun d(message: String) {
        Log.d(TAG, message)
    }
}
