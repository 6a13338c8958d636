/*
 * Holds app-wide settings: version string, Volley timing and authorization header name.
 */
package com.prinonix.appquiz.helper

object Params {
    var APP_VERSION = "1.5.1"
    var VOLLEY_TIMEOUT_MS = 90000000
    var VOLLEY_MAX_RETRIES = 0
    var HEADER_AUTH_KEY = "Authorization"
}
