package com.solrelix.obc.wowoo

/**
 * The ERC-20 branch of a delayed service-charge run (WWB, LES).
 */
class ServiceChargeTaskBranch(val outer: ServiceChargeRun)
