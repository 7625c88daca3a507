/*
 * Listens to a pull-to-refresh layout. Header movement shifts a parallax image, using the offset
 * and scroll values kept on sell. Each refresh sends one balance request per coin (LES, BTC, ETH,
 * WWB and GAS) through a new Refreshcoin. Each callback skips empty results and writes a formatted
 * amount into the matching screen's static text view on the UI thread. Nothing here waits for
 * those callbacks before the refresh header is closed.
 */
package com.solrelix.obc.wowoo

import android.view.View
import android.widget.ImageView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import java.math.BigDecimal

class SellMultiPurposeListener(private val sell: sell, private val dbh: DataBaseHandler, private val userData: List<UserData>, private val parallax: ImageView) : SimpleMultiPurposeListener(){
    override fun onHeaderMoving(
        header: RefreshHeader?,
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        headerHeight: Int,
        maxDragHeight: Int
    ) {
        // Halving the offset moves the image at half the drag speed. For example, offset 200 gives
        // mOffset 100, and with mScrollY 30 the image shifts down 70 px. Integer division makes
        // offset 201 give 100 as well.
        sell.mOffset=(offset/2)
        parallax.setTranslationY((sell.mOffset - sell.mScrollY).toFloat())
    }
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // No paging is done here. This call only ends the load-more animation after 2000 ms.
        refreshLayout.finishLoadMore(2000)

    }
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Built again on every pull from the database handler and user data given to the
        // constructor.
        val data1 = Refreshcoin(dbh, userData)

        data1.balanceLes {
            // An empty string means no balance came back, so the old text stays.
            if(it != ""){
                sell.activity?.runOnUiThread(object : Runnable {
                    override fun run() {

                        val bat:String = sell.commonLib.formatCoinDisplay8Decimal(it)
                        Liberty.tvresultE?.text = BigDecimal(bat).toPlainString()+" LES"
                    }
                })
            }
        }

        // The !! makes a null context throw here, before the BTC, ETH, WWB and GAS requests are
        // sent.
        data1.balanceBtc(sell.context!!){it, unconfirmed ->
            if(it != ""){
                // Only plain decimals such as "12" or "-0.5" pass. Strings like "1e-8", "+1" and
                // ".5" are dropped and leave the old text in place.
                if("-?\\d+(\\.\\d+)?".toRegex().matches(it)){
                    sell.activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            val bat:String = sell.commonLib.formatCoinDisplay8Decimal(it)
                            Bitcoin.tvresult?.text = BigDecimal(bat).toPlainString()+" BTC"
                            // This is the same zero test as in BtcBalanceRunnable. Any zero form
                            // hides the unconfirmed line and its label.
                            if(BigDecimal(unconfirmed).compareTo(0.toBigDecimal()) != 0){
                                Bitcoin.tvresultUn?.text = BigDecimal(unconfirmed).toPlainString()+" BTC)"
                                Bitcoin.tvresultUn?.visibility = View.VISIBLE
                                Bitcoin.tvresultUnLabel?.visibility = View.VISIBLE
                            }else if(BigDecimal(unconfirmed).compareTo(0.toBigDecimal()) == 0){
                                Bitcoin.tvresultUn?.visibility = View.GONE
                                Bitcoin.tvresultUnLabel?.visibility = View.GONE
                            }
                        }
                    })
                }
            }
        }

        // ETH, WWB and GAS follow the LES pattern, where only empty results are skipped.
        data1.balanceEth(sell.context!!){
            if(it != ""){
                sell.activity?.runOnUiThread(object : Runnable {
                    override fun run() {

                        val bat:String = sell.commonLib.formatCoinDisplay8Decimal(it)
                        Ethereum.tvresultE?.text = BigDecimal(bat).toPlainString()+" ETH"
                    }
                })
            }
        }

        data1.balanceWwb(sell.context!!){
            if(it != ""){
                sell.activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        val bat:String = sell.commonLib.formatCoinDisplay8Decimal(it)
                        Wowbit.tvresultW?.text = BigDecimal(bat).toPlainString()+" WWB"
                    }
                })
            }
        }

        data1.balanceGas(sell.context!!){
            if(it != ""){
                sell.activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        val bat:String = sell.commonLib.formatCoinDisplay8Decimal(it)
                        Gas.tvresultW?.text = BigDecimal(bat).toPlainString()+" GAS"
                    }
                })
            }
        }

        // Closes the header 1100 ms from now, whether or not any balance callback above has
        // returned.
        refreshLayout.finishRefresh(1100)

    }
}
