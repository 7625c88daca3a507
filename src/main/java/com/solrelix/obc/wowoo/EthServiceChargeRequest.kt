package com.solrelix.obc.wowoo

/**
 * The ETH branch of a delayed service-charge run.
 */
class EthServiceChargeRequest(val outer: ServiceChargeRun)
