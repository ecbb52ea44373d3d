/*
 * Holds a single Long id, and equality compares only that id.
 */
package com.velrotix.accounting.models

data class DeleteRequest(
    val id : Long
)
