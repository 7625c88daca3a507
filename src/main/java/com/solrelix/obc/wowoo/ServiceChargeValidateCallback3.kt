package com.solrelix.obc.wowoo

/**
 * Third fee chain: the branch and the ETH helper ServiceChargeRawCallback3 validates and
 * broadcasts with.
 */
internal class ServiceChargeValidateCallback3(
    internal val outer: ServiceChargeTaskBranch,
    internal val ethFunction: ETHfunction
)
