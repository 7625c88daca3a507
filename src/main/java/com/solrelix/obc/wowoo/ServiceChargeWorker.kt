package com.solrelix.obc.wowoo

/**
 * Runs the service charge of a sale for its servicecharge task (DelayedServiceCharge is one); the
 * fee records it writes read the task's wallet, address and formatter.
 */
open class ServiceChargeWorker(val outer: sell_confirmation.servicecharge)
