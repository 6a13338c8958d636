/*
 * Supplies the Volley retry policy for requests, taking timeout and retry count from Params and
 * Volley's default backoff multiplier.
 */
package com.prinonix.appquiz.helper

import android.content.Context

import com.android.volley.DefaultRetryPolicy

class Network(private val mContext: Context) {

    private var TAG = Network::class.java.simpleName

    fun volleyConfig(): DefaultRetryPolicy {
        return DefaultRetryPolicy(
                Params.VOLLEY_TIMEOUT_MS,
                Params.VOLLEY_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    }

}
