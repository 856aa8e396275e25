package com.taltedex.wallet.api

/** What every wallet metadata model shares. */
open class BaseMetadata
