// Stand-in for Play services' availability exceptions (not served here).
package com.google.android.gms.common

class GooglePlayServicesNotAvailableException(val errorCode: Int) :
    Exception("Google Play services is not available ($errorCode)")

class GooglePlayServicesRepairableException(message: String) : Exception(message)
