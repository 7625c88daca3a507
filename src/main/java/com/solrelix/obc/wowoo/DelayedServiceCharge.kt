/*
 * Charges the seller a service fee one minute after run is called. It first fetches the
 * service-charge address and then the rate, and computes the fee as that percentage of the sell
 * price. It then sends the fee for the coin being sold: an ERC-20 transfer for WWB and LES, or an
 * ether transfer for ETH. For BTC it records a pending withdrawal instead. The amount is kept in a
 * holder shared with the callback objects, and failures are logged and reported through errMessage
 * on the servicecharge object.
 */
package com.solrelix.obc.wowoo

import android.os.Handler
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Passes the same servicecharge to ServiceChargeWorker. The no-argument Handler in run binds to
 * the calling thread's Looper, so run must be called on a thread that has one.
 */
class DelayedServiceCharge(private val servicecharge: sell_confirmation.servicecharge) : ServiceChargeWorker(servicecharge), Runnable {
    override fun run() {
        // A mutable holder, so that SendFeeCallback sees the amount assigned later inside the rate
        // callback rather than the empty start value.
        val amountSC = Ref.ObjectRef<String>()
        amountSC.element = ""
        val insertWithdrawSC = SendFeeCallback(this, amountSC)
        // branch joins this worker and the withdrawal callback, and each coin's transaction
        // callback below is built from it.
        val branch = ServiceChargeRun(this, insertWithdrawSC)
            // the service charge is processed one minute later
            Handler().postDelayed(Runnable {
                try {
                    // The rate is asked for once the address has arrived, as the transfer below
                    // reads scEthAddr.
                    servicecharge.commonLib.getEthSCAddr(servicecharge.context, {
                        // The transfers below read the address from the servicecharge object, so
                        // it must be stored before the rate request starts.
                        servicecharge.scEthAddr = it
                        servicecharge.commonLib.serviceCharge(servicecharge.context, { it1 ->
                            // the service charge rate is given in percent
                            val price = it1.toDouble() / 100
                            // Double.toString may give scientific notation for small fees, such as
                            // "1.0E-5". BigDecimal parses that form, and toPlainString then turns
                            // it into "0.000010".
                            val serviceCharge = (price * servicecharge.price.toDouble()).toString()
                            // Example: rate "10" and price "50" give 0.1 × 50 = 5.0, stored as
                            // "5.0".
                            val amountSc = BigDecimal(serviceCharge).toPlainString()
                            amountSC.element = amountSc

                            // There is no else branch, so any other coin value sends nothing and
                            // leaves errMessage untouched.
                            when (servicecharge.coinSell) {
                                "WWB" -> {
                                    try {
                                        // FLOOR truncates to six decimals rather than rounding.
                                        // For example, "1.23456789" becomes "1.234567", and
                                        // "2.500000" becomes "2.5" once trailing zeros are
                                        // stripped.
                                        amountSC.element = BigDecimal(amountSC.element).setScale(6, RoundingMode.FLOOR).stripTrailingZeros().toPlainString()
                                        var value = BigDecimal(0)
                                        // amounts below the smallest unit become zero
                                        if (BigDecimal(amountSC.element).compareTo(BigDecimal("0.000001")) < 0) {
                                            amountSC.element = value.toPlainString()
                                        }
                                        val web3j =
                                            ETHfunction()
                                        web3j.createRawTransactionErc20(
                                            servicecharge.scEthAddr, amountSc, servicecharge.walletAddress, servicecharge.passkey
                                            , servicecharge.feeHalf, "WWB", ServiceChargeValidateCallback1(ServiceChargeTaskBranch(branch), web3j)
                                        )
                                    } catch (e: Exception) {
                                        // Each log entry holds the sdf-formatted time, the line
                                        // number of the Exception created at this log call, the
                                        // class's simple name and the error message.
                                        servicecharge.commonLib.appendLog(
                                            "${servicecharge.sdf.format(
                                                Date()
                                            )} - Line ${Exception().stackTrace[0].lineNumber} : ${servicecharge::class.java.simpleName} ${e.message}"
                                        )
                                        servicecharge.errMessage = "WWB service charge operation fail"
                                    }
                                }
                                "LES" -> {
                                    try {
                                        val web3j =
                                            ETHfunction()
                                        // The token name passed here is "LFX", although the branch
                                        // matches "LES".
                                        web3j.createRawTransactionErc20(
                                            servicecharge.scEthAddr, amountSc, servicecharge.walletAddress, servicecharge.passkey
                                            , servicecharge.feeHalf, "LFX", ServiceChargeValidateCallback2(ServiceChargeTaskBranch(branch), web3j)
                                        )
                                    } catch (e: Exception) {
                                        servicecharge.commonLib.appendLog(
                                            "${servicecharge.sdf.format(
                                                Date()
                                            )} - Line ${Exception().stackTrace[0].lineNumber} : ${servicecharge::class.java.simpleName} ${e.message}"
                                        )
                                    }
                                }
                                "ETH" -> {
                                    try {
                                        val web3j =
                                            ETHfunction()
                                        // The ether transfer takes the same arguments as the
                                        // ERC-20 calls except the token name.
                                        web3j.createRawTransactionEth(
                                            servicecharge.scEthAddr, amountSc, servicecharge.walletAddress, servicecharge.passkey
                                            , servicecharge.feeHalf, FirstValidateResponse(EthServiceChargeRequest(branch), web3j)
                                        )
                                    } catch (e: Exception) {
                                        servicecharge.commonLib.appendLog(
                                            "${servicecharge.sdf.format(
                                                Date()
                                            )} - Line ${Exception().stackTrace[0].lineNumber} : ${servicecharge::class.java.simpleName} ${e.message}"
                                        )
                                        servicecharge.errMessage = "ETH service charge operation fail"
                                    }
                                }
                                "BTC" -> {
                                    try {
                                        // Same truncation as for WWB, but to eight decimals. For
                                        // example, "0.123456789" becomes "0.12345678".
                                        amountSC.element = BigDecimal(amountSC.element).setScale(8, RoundingMode.FLOOR).stripTrailingZeros().toPlainString()
                                        var value = BigDecimal(0)
                                        // amounts below the smallest unit become zero
                                        if (BigDecimal(amountSC.element).compareTo(BigDecimal("0.00000001")) < 0) {
                                            amountSC.element = value.toPlainString()
                                        }
                                        // No transfer is sent for BTC here. The withdrawal is
                                        // recorded as "Pending", and the callback reads the
                                        // truncated amount from the shared holder.
                                        insertWithdrawSC(servicecharge.finalResult,  "Pending", servicecharge.feeHalf, servicecharge.coinSell)
                                    } catch (e: Exception) {
                                        servicecharge.commonLib.appendLog(
                                            "${servicecharge.sdf.format(
                                                Date()
                                            )} - Line ${Exception().stackTrace[0].lineNumber} : ${servicecharge::class.java.simpleName} ${e.message}"
                                        )
                                        servicecharge.errMessage = "BTC service charge operation fail"
                                    }
                                }
                            }
                        })
                    })
                } catch (e: Exception) {
                    // Catches only what is thrown while starting the address request; failures
                    // inside the callbacks are handled per coin above.
                    servicecharge.commonLib.appendLog(
                        "${servicecharge.sdf.format(
                            Date()
                        )} - Line ${Exception().stackTrace[0].lineNumber} : ${servicecharge::class.java.simpleName} ${e.message}"
                    )
                    // This generic message applies only to failures thrown outside the per-coin
                    // branches.
                    servicecharge.errMessage = "Seller service charge operation fail"
                }
            }, 60000)
    }
}
