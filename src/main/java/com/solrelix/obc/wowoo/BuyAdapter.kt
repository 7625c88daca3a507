/*
 * Shows a list of exchange offers as cards with the amount offered, the amount to receive and the
 * offer's age, and opens a buy_detail fragment when a card is tapped. onCreateViewHolder inflates
 * wwb_layout. onBindViewHolder turns the coin names into ticker suffixes, parses the timestamp and
 * installs a touch listener that hides the keyboard on press and replaces the R.id.content
 * container on release. Results are logged through commonLib. An exception anywhere in binding is
 * logged, and the card's touch listener is cleared.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BuyAdapter(private val dataList: ArrayList<ExchangeListData>) :
    RecyclerView.Adapter<BuyAdapter.ViewHolder>() {


    /**
     * Used only for the log timestamp in the outer catch; the other log lines build their own
     * formatter with the same pattern.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib =CommonLibrary()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val labelCoin: TextView = itemView.findViewById(com.solrelix.obc.WOWOO.R.id.coin)
        val labelBuyCoin: TextView = itemView.findViewById(R.id.buycoin)
        val labelDays: TextView = itemView.findViewById(com.solrelix.obc.WOWOO.R.id.days)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyAdapter.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.wwb_layout, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    @SuppressLint("SetTextI18n", "SimpleDateFormat", "ClickableViewAccessibility")
    override fun onBindViewHolder(holder: BuyAdapter.ViewHolder, position: Int) {
        try {
            val data = dataList[position]


            // A sCoin outside these four leaves labelCoin unchanged, so a recycled view keeps its
            // earlier text.
            if (data.sCoin == "Liberty")
                holder.labelCoin.text = data.sValue + " LES"
            else if (data.sCoin == "Wowbit")
                holder.labelCoin.text = data.sValue + " WWB"
            else if (data.sCoin == "Ethereum")
                holder.labelCoin.text = data.sValue + " ETH"
            else if (data.sCoin == "Bitcoin")
                holder.labelCoin.text = data.sValue + " BTC"


            // Kept apart from the label so the detail screen gets the ticker, for example rValue
            // "5" with rCoin "Bitcoin" gives "5 BTC". An unknown rCoin leaves it empty, giving "5
            // " instead.
            var coinReceive = ""
            if (data.rCoin == "Liberty") {
                holder.labelBuyCoin.text = data.rValue + " LES"
                coinReceive = "LES"
            } else if (data.rCoin == "Wowbit") {
                holder.labelBuyCoin.text = data.rValue + " WWB"
                coinReceive = "WWB"
            } else if (data.rCoin == "Bitcoin") {
                holder.labelBuyCoin.text = data.rValue + " BTC"
                coinReceive = "BTC"
            } else if (data.rCoin == "Ethereum") {
                holder.labelBuyCoin.text = data.rValue + " ETH"
                coinReceive = "ETH"
            }

            holder.itemView.findViewById<TextView>(R.id.seller).text = data.name

            val timestamp = data.timestamp

            // The timestamp must match yyyyMMdd_HHmmss. A ParseException jumps to the outer catch,
            // so the touch listener is not set for this row.
            val date = SimpleDateFormat("yyyyMMdd_HHmmss").parse(timestamp)
            val timeAgo = TimeAgo()
            holder.itemView.findViewById<TextView>(R.id.days).text = timeAgo.getTimeAgo(date.time)


            try {
                val regex = " "
                // labelDays is the same view set just above. temp has a second element only if the
                // timestamp contains a space. Otherwise temp[1] throws, the inner catch logs it
                // and the time-ago text stays.
                val temp = data.timestamp.split(regex)

                holder.labelDays.text = temp[1]
                commonLib.appendLog("${SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) } - Successfully onBindViewHolder operation")


            } catch (e: Exception) {
                commonLib.appendLog("${SimpleDateFormat("yyyyMMdd_HHmmss").format(
                    Date()
                )} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            }

            // Copied into locals at bind time so the listener opens the detail for this row's
            // data.
            val f_uid = data.f_uid
            val xUid = data.id
            val buyerAddress = data.pubAddr
            val xfee = data.xfee
            val rValue = data.rValue


            // Returning true consumes every event, so no click listener on the card runs. Events
            // other than down and up do nothing.
            holder.itemView.findViewById<CardView>(R.id.cardView).setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            val inputMethodManager = holder.itemView.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(holder.itemView.windowToken, 0)

                        }
                        MotionEvent.ACTION_UP -> {
                            try{
                                // The cast needs the host context to be a FragmentActivity. Any
                                // other context throws, and the inner catch logs it without
                                // navigating.
                                val fragmentManager: FragmentManager = (holder.itemView.context as FragmentActivity).supportFragmentManager

                                // Seller and coin are read back from the views when touched, so
                                // the detail gets the labels as displayed, ticker suffix included.
                                fragmentManager.beginTransaction()
                                    .replace(
                                        R.id.content,
                                        buy_detail.newInstance(
                                            "$rValue $coinReceive",
                                            holder.itemView.findViewById<TextView>(R.id.seller).text.toString(),
                                            holder.itemView.findViewById<TextView>(R.id.coin).text.toString(),
                                            f_uid,
                                            xUid,
                                            buyerAddress,
                                            xfee
                                        ) as Fragment
                                    )
                                    .commit()
                                commonLib.appendLog("${SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) } - Successfully onBindViewHolder operation")

                            }catch (e:Exception){
                                commonLib.appendLog("${SimpleDateFormat("yyyyMMdd_HHmmss").format(
                                    Date()
                                )} - Line ${Exception().stackTrace[0].lineNumber} : ${this@BuyAdapter.javaClass.simpleName} ${e.message}")
                            }

                        }
                    }
                    return true
                }
            })
            // Hidden only after its text is set, because that text is still passed to the detail
            // fragment.
            holder.itemView.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.seller).visibility = View.GONE
            commonLib.appendLog("${SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) } - Successfully onBindViewHolder operation")

        } catch (e: Exception) {
            // The reported line number is where this new Exception is created, not where the
            // failure happened.
            commonLib.appendLog("${sdf.format(Date()) } - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            // Clears a listener left by an earlier binding of this recycled view.
            holder.itemView.findViewById<CardView>(R.id.cardView)?.setOnTouchListener(null)
        }
    }

}
