/*
 * Starts the sell flow once a balance arrives: records the balance on the activity, then asks
 * ethFunction for a raw ERC-20 transaction, whose result goes to
 * CreateRawTransactionResultCallback. Its fields carry the sale context that the later callbacks
 * and runnables read.
 */
package com.solrelix.obc.wowoo

import io.socket.client.Socket
import kotlin.jvm.internal.Ref

class BalanceReceivedCallback(val activity: sell_confirmation, val socket: Socket, val socketN: Socket, val txLIst: TxListData, val userData: List<UserData>, val receiveAddress: String, val price: String, val ethWalletAddress: Ref.ObjectRef<String>, val passkey: Ref.ObjectRef<String>, val walletName: Ref.ObjectRef<String>, val btcWalletName: Ref.ObjectRef<String>, val coin: String) : (Array<String>) -> Unit {
    override fun invoke(args: Array<String>) {
        if (args[0] != "0")
            activity.ethBalance = args[0]
        else
            activity.ethBalance = "0"
        val createRawTransactionResultCallback = CreateRawTransactionResultCallback(this)
        // All inputs are trimmed; a null wallet address throws.
        activity.ethFunction.createRawTransactionErc20(receiveAddress.trim(), price.trim(),
            ethWalletAddress.element!!.trim(), passkey.element.trim(), activity.fee, "LFX", createRawTransactionResultCallback)
    }

}
