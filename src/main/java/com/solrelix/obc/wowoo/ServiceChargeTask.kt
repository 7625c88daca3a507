/*
 * Charges a service fee on a sell order. It asks for the service-charge address, then for the
 * rate, turns the rate into a share of the price, and handles that amount according to
 * owner.coinSell. ETH, LES and WWB build a raw transaction to the address and then validate it,
 * while BTC only rounds the amount and records a pending entry. Each outcome goes either to the
 * insertWithdrawSC callback, with the amount left in the shared amountSC, or to createorder after
 * a validation that returns a status. Exceptions are logged and stored in owner.errMessage.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * amountSC is the same reference the creator handed to insertWithdrawSC, so any value written here
 * is what that callback sees. The callback's four arguments are the hash or error text, a status
 * word, the gas fee (empty on failure) and the coin.
 */
class ServiceChargeTask(val owner: sell_confirmation.servicecharge, private val amountSC: Ref.ObjectRef<String>, val insertWithdrawSC: (hash: String, status: String, gasfee: String, assets: String) -> Unit): Runnable {
    val outer get() = owner

    override fun run() {
        try {
            // The charge is asked for once the address has arrived, as its branches read
            // owner.scEthAddr.
            owner.commonLib.getEthSCAddr(owner.context) {
                // Stored on owner before the rate request starts, because every transaction branch
                // passes owner.scEthAddr as the receiver.
                owner.scEthAddr = it
                owner.commonLib.serviceCharge(owner.context) {
                    // the service charge rate is a percentage of the price
                    val serviceChargeAmount = ((it.toDouble()/100).toString().toDouble()*owner.price.toDouble()).toString()
                    // Written before the branch so that ETH and LES report this unrounded value,
                    // while BTC and WWB overwrite it with a rounded one.
                    amountSC.element = serviceChargeAmount
                    // A coinSell other than these four matches no branch, so nothing is sent or
                    // recorded and errMessage is left unchanged.
                    when(owner.coinSell) {
                        "ETH" -> {
                            try {
                                val ethFunctions = ETHfunction()
                                ethFunctions.createRawTransactionEth(
                                    owner.scEthAddr, serviceChargeAmount,
                                    owner.walletAddress, owner.passkey,
                                    owner.feeHalf, { result ->
                                        if(result == "You do not have enough in your wallet to send that much.") {
                                            // Known error texts from the transaction builder are
                                            // recorded as Failed with no gas fee.
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        } else if(result == "Invalid receiver address") {
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        } else if(result == "Invalid private Key") {
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        } else if(result.contains(" ")) {
                                            // Any other result containing a space is also taken as
                                            // an error message. Only a space-free string is
                                            // treated as a transaction hash and passed on for
                                            // validation.
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        } else
                                            ethFunctions.validateRawTransaction(result, { status ->
                                                if(status.isNotEmpty()) {
                                                    // A non-empty validation status hands the hash, the
                                                    // half fee and the coin to createorder and closes
                                                    // this activity, so insertWithdrawSC is not called
                                                    // on this path. An empty status records the hash as
                                                    // Pending instead.
                                                    owner.activity.startActivity(Intent(owner.activity, createorder::class.java)
                                                        .putExtra("page", "Sell").putExtra("SCHash", result)
                                                        .putExtra("gasFee", owner.feeHalf).putExtra("coin", "ETH"))
                                                    owner.activity.finish()
                                                } else insertWithdrawSC(result, "Pending",
                                                    owner.feeHalf, owner.coinSell)
                                            })
                                    })

                            } catch (e: Exception) {
                                // The line number comes from a new Exception made here, so the log
                                // shows this logging line, not the line where e was thrown.
                                owner.commonLib.appendLog(owner.sdf.format(Date()).toString() +
                                        " - Line ${Exception().stackTrace[0].lineNumber} : ${owner.javaClass.simpleName} ${e.message}")
                                // errMessage is set here, but no insertWithdrawSC record is made
                                // for this failure.
                                owner.errMessage = "ETH service charge operation fail"
                            }
                        }
                        "BTC" -> {
                            try {
                                // Example: "0.0123456789" floors at 8 places to 0.01234567 and
                                // prints as "0.01234567", while "5.0E-9" floors to zero and ends
                                // as "0".
                                amountSC.element = BigDecimal(amountSC.element)
                                    .setScale(8, RoundingMode.FLOOR)
                                    .stripTrailingZeros().toPlainString()
                                if (BigDecimal(amountSC.element) < BigDecimal(0.00000001.toString()))
                                    amountSC.element = BigDecimal.valueOf(0).toPlainString()
                                // No transaction is built in this branch. owner.finalResult is
                                // recorded as Pending with the half fee, and the rounded amount
                                // sits in amountSC.
                                insertWithdrawSC(owner.finalResult, "Pending", owner.feeHalf, owner.coinSell)
                            } catch (e: Exception) {
                                owner.commonLib.appendLog(owner.sdf.format(Date()).toString() +
                                        " - Line ${Exception().stackTrace[0].lineNumber} : ${owner.javaClass.simpleName} ${e.message}")
                                owner.errMessage = "BTC service charge operation fail"
                            }
                        }
                        "LES" -> {
                            try {
                                val ethFunctions = ETHfunction()
                                // Same flow as ETH, but through the token builder with "LFX" as
                                // the token argument, while the createorder coin extra is "LES".
                                ethFunctions.createRawTransactionErc20(owner.scEthAddr, serviceChargeAmount, owner.walletAddress,
                                    owner.passkey, owner.feeHalf, "LFX", { result ->
                                        if(result == "You do not have enough in your wallet to send that much.")
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else if(result == "Invalid receiver address")
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else if(result == "Invalid private Key")
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else if(result.contains(" "))
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else
                                            ethFunctions.validateRawTransaction(result, { status ->
                                                if(status.isNotEmpty()) {
                                                    owner.activity.startActivity(Intent(owner.activity, createorder::class.java)
                                                        .putExtra("page", "Sell").putExtra("SCHash", result)
                                                        .putExtra("gasFee", owner.feeHalf).putExtra("coin", "LES"))
                                                    owner.activity.finish()
                                                } else insertWithdrawSC(result, "Pending",
                                                    owner.feeHalf, owner.coinSell)
                                            })
                                    })
                            } catch (e: Exception) {
                                owner.commonLib.appendLog(owner.sdf.format(Date()).toString() +
                                        " - Line ${Exception().stackTrace[0].lineNumber} : ${owner.javaClass.simpleName} ${e.message}")
                                owner.errMessage = "LES service charge operation fail"
                            }
                        }
                        "WWB" -> {
                            try {
                                // Example: "0.12345678" floors at 6 places to "0.123456", while
                                // "3.0E-7" floors to zero and becomes "0".
                                amountSC.element = BigDecimal(amountSC.element)
                                    .setScale(6, RoundingMode.FLOOR)
                                    .stripTrailingZeros().toPlainString()
                                if (BigDecimal(amountSC.element) < BigDecimal(0.000001.toString()))
                                    amountSC.element = BigDecimal.valueOf(0).toPlainString()
                                // create service charge raw transaction
                                val ethFunctions = ETHfunction()
                                // Token transaction with "WWB" as the token argument, and its
                                // results are handled as in the LES branch.
                                ethFunctions.createRawTransactionErc20(owner.scEthAddr, serviceChargeAmount, owner.walletAddress,
                                    owner.passkey, owner.feeHalf, "WWB", { result ->
                                        if(result == "You do not have enough in your wallet to send that much.")
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else if(result == "Invalid receiver address")
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else if(result == "Invalid private Key")
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else if(result.contains(" "))
                                            insertWithdrawSC(result, "Failed", "", owner.coinSell)
                                        else
                                            ethFunctions.validateRawTransaction(result, { status ->
                                                if(status.isNotEmpty()) {
                                                    owner.activity.startActivity(Intent(owner.activity, createorder::class.java)
                                                        .putExtra("page", "Sell").putExtra("SCHash", result)
                                                        .putExtra("gasFee", owner.feeHalf).putExtra("coin", "WWB"))
                                                    owner.activity.finish()
                                                } else insertWithdrawSC(result, "Pending",
                                                    owner.feeHalf, owner.coinSell)
                                            })
                                    })
                            } catch (e: Exception) {
                                owner.commonLib.appendLog(owner.sdf.format(Date()).toString() +
                                        " - Line ${Exception().stackTrace[0].lineNumber} : ${owner.javaClass.simpleName} ${e.message}")
                                owner.errMessage = "WWB service charge operation fail"
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This outer catch covers only the address request being started, not the
            // callbacks.
            owner.commonLib.appendLog(owner.sdf.format(Date()).toString() +
                    " - Line ${Exception().stackTrace[0].lineNumber} : ${owner.javaClass.simpleName} ${e.message}")
            owner.errMessage = "Buyer service charge operation fail"
        }
    }
}
