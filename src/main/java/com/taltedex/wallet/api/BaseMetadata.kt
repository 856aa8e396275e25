/*
 * An open class with no members, so other types can extend it as a common base.
 */
package com.taltedex.wallet.api

open class BaseMetadata
