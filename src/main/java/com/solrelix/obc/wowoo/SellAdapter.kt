/*
 * Loads the order rows once, at construction, for the last stored user's uid, and after that only
 * cancelOrder changes the list. Each row shows the amounts and how long ago the order was posted.
 * Cancel asks for confirmation before cancelOrder runs. cancelOrder emits first and then removes
 * the row locally, without waiting for a server reply.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.socket.client.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The signed-in user's open sell orders (market rows with their uid). Cancel takes an order off
 * the market through deleteWowoo on the insert socket; when none is left, sell_pending's empty
 * state shows.
 */
class SellAdapter(socket: Socket, private val dbh: DataBaseHandler, private val socketN: Socket, private val root: View) :
    RecyclerView.Adapter<SellAdapter.ViewHolder>() {

    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    /**
     * With no stored user, the lookup runs with an empty uid.
     */
    private val dataList: MutableList<ExchangeListData> = dbh.readDataWithFuid(dbh.readUserData().lastOrNull()?.uid ?: "")

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelCoin: TextView = itemView.findViewById(R.id.coin)
        val labelBuyCoin: TextView = itemView.findViewById(R.id.buycoin)
        val labelDays: TextView = itemView.findViewById(R.id.days)
        val btnCancel: Button = itemView.findViewById(R.id.btnCancel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sell_pending_item, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        holder.labelCoin.text = "Sell " + data.sValue + " " + data.sCoin
        holder.labelBuyCoin.text = "for " + data.rValue + " " + data.rCoin
        try {
            // timestamp must parse with sdf's pattern. On failure the days label keeps whatever
            // text the recycled holder last had.
            holder.labelDays.text = TimeAgo().getTimeAgo(sdf.parse(data.timestamp)!!.time)
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
        // holder.adapterPosition is read when Yes is tapped, not at bind time, so rows removed in
        // the meantime do not shift the target.
        holder.btnCancel.setOnClickListener {
            AlertDialog.Builder(holder.itemView.context)
                .setTitle("Cancel sell order")
                .setMessage("Remove this order from the market?")
                .setPositiveButton("Yes") { _, _ -> cancelOrder(holder.adapterPosition) }
                .setNegativeButton("No", null)
                .show()
        }
    }

    private fun cancelOrder(position: Int) {
        // NO_POSITION means the row is already gone or not laid out, and the cancel is then
        // dropped.
        if (position == RecyclerView.NO_POSITION) return
        try {
            // An exception anywhere in this block skips the steps after it and is only logged.
            socketN.emit("deleteWowoo", dataList[position].id)
            dataList.removeAt(position)
            notifyItemRemoved(position)
            if (dataList.isEmpty()) {
                // After the last order is removed, the list layout is hidden and the empty state
                // is shown in its place.
                root.findViewById<View>(R.id.layoutUnit).visibility = View.GONE
                root.findViewById<View>(R.id.lyt_no_data).visibility = View.VISIBLE
            }
            commonLib.appendLog("${sdf.format(Date())} - Successfully deleteWowoo operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }
}
