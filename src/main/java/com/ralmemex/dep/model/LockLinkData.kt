/*
 * Pairs a message with a link, both non-null strings.
 */
package com.ralmemex.dep.model

data class LockLinkData(
        val message: String,
        val link: String
)
