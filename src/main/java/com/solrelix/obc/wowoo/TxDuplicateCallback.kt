package com.solrelix.obc.wowoo

/** A LES transaction already in the chain, as FinalResultRunnable reads it. */
class TxDuplicateCallback(val outer: TxCallback)
