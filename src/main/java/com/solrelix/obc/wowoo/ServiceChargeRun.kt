package com.solrelix.obc.wowoo

/**
 * The delayed run of a service-charge worker, with the callback that records each fee transfer.
 */
class ServiceChargeRun(val outer: ServiceChargeWorker, val insertWithdrawSC: (String, String, String, String) -> Unit)
