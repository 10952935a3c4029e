/*
 * Holds one compile-time string constant, reachable without an instance.
 */
package com.evsavex.mla.util

class SharedPrefKey {
    companion object {
        const val NAGAR_PANCHAYAT:String = "nagar_panchayats"
    }

}
