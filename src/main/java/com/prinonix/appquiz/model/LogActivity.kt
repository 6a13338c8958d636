/*
 * Mutable holder for one log entry: id, datetime and message strings.
 */
package com.prinonix.appquiz.model

class LogActivity(var id: String, var datetime: String, var message: String) {
}
