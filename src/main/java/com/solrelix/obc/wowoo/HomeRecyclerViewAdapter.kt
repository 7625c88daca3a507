/*
 * Binds a list of coinPrice items into RecyclerView cards, copying the icon, texts and graph image
 * into each holder. Each bind parses the percentage text to pick a red or green background and a
 * graph image from a running counter. It then attaches a click handler chosen by the icon
 * resource. Three icons open WebActivity on a page built from the priceWeb string, and one
 * replaces the content container with a priceles fragment.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

class HomeRecyclerViewAdapter(private val coinPrice: ArrayList<coinPrice>,
                              private val context: Context
) :
    RecyclerView.Adapter<HomeRecyclerViewAdapter.CoinHolder>() {

    /**
     * These count negative and non-negative binds over the adapter's life, not per position, so a
     * row's graph depends on how many same-coloured binds came before it, rebinds included.
     */
    private var counterRed = 0
    private var counterGreen = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeRecyclerViewAdapter.CoinHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_cardview, parent, false)
        return CoinHolder(
            view
        )
    }


    /**
     * Looks up every card view once when the holder is created; each cast throws if the layout
     * lacks that id or type.
     */
    class CoinHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picCoinId = itemView.findViewById(R.id.picCoinId) as ImageView
        val textCoinId = itemView.findViewById(R.id.textCoinId) as TextView
        val priceCoinId = itemView.findViewById(R.id.priceCoinId) as TextView
        val perBtcPrice = itemView.findViewById(R.id.perBtcPrice) as TextView
        val btcSign = itemView.findViewById(R.id.btcSign) as TextView
        val fiatsign = itemView.findViewById(R.id.fiatsign) as TextView
        val percentageId = itemView.findViewById(R.id.percentageId) as TextView
        val bgPrice = itemView.findViewById(R.id.bgPrice) as LinearLayout
        val graphPrice = itemView.findViewById(R.id.graph) as ImageView

    }

    override fun getItemCount(): Int {
        return coinPrice.size
    }

    override fun onBindViewHolder(holder: HomeRecyclerViewAdapter.CoinHolder, position: Int) {
        val coin = coinPrice[position]
        holder.picCoinId.setImageResource(coin.picCoinId)
        holder.graphPrice.setImageResource(coin.graphPrice)
        holder.priceCoinId.text = coin.priceCoinId
        holder.textCoinId.text = coin.textCoinId
        holder.perBtcPrice.text = coin.pricePerBtc
        holder.fiatsign.text = coin.fiatSign
        holder.btcSign.text = coin.btcSign

        holder.percentageId.text = coin.percentageId

        // Drop the trailing sign character so the value can be parsed as a number
        var percentage = coin.percentageId
        // Example: "-2.35 %" has length 7, substring(0, 6) gives "-2.35 " and trim gives "-2.35".
        // An empty text is left as it is.
        if (coin.percentageId != "") {
            val len = (coin.percentageId).length
            percentage = ((coin.percentageId).substring(0, len - 1)).trim()
        }

        try {
            // An empty or non-numeric text throws here, and the catch below then skips the
            // background, graph and click handler for this row.
            var i = percentage.toDouble()

            // Zero counts as green. The first four red binds get redgraf1, redgraf, redgraf2 and
            // redgraf3, and every later one gets redgraf.
            if (i < 0) {
                counterRed++
                holder.bgPrice.setBackgroundResource(R.drawable.border8)
                when (counterRed) {
                    1 -> {
                        holder.graphPrice.setImageResource(R.drawable.redgraf1)
                    }
                    2 -> {
                        holder.graphPrice.setImageResource(R.drawable.redgraf)
                    }
                    3 -> {
                        holder.graphPrice.setImageResource(R.drawable.redgraf2)
                    }
                    4 -> {
                        holder.graphPrice.setImageResource(R.drawable.redgraf3)
                    }
                    else -> {
                        holder.graphPrice.setImageResource(R.drawable.redgraf)
                    }
                }
            } else {
                holder.bgPrice.setBackgroundResource(R.drawable.border9)
                // Green follows the same scheme: greengraf2, greengraf1, greengraf and greengraf4,
                // then greengraf from the fifth bind on.
                counterGreen++
                when (counterGreen) {
                    1 -> {
                        holder.graphPrice.setImageResource(R.drawable.greengraf2)
                    }
                    2 -> {
                        holder.graphPrice.setImageResource(R.drawable.greengraf1)
                    }
                    3 -> {
                        holder.graphPrice.setImageResource(R.drawable.greengraf)
                    }
                    4 -> {
                        holder.graphPrice.setImageResource(R.drawable.greengraf4)
                    }
                    else -> {
                        holder.graphPrice.setImageResource(R.drawable.greengraf)
                    }
                }
            }
            // The handler is chosen by comparing the icon resource id, so an icon matching none of
            // the four branches gets no handler.
            if (coin.picCoinId == R.drawable.wowoo_circle) {
                holder.itemView.setOnClickListener {
                    val nextForm = Intent(context, WebActivity::class.java)
                    // The URL is the priceWeb string resource with a pair path appended, and the
                    // title extra labels the page.
                    nextForm.putExtra("url" ,context.getString(R.string.priceWeb) + "/wwbbtc")
                    nextForm.putExtra("title", "Wowbit")
                    context.startActivity(nextForm)
                }
            } else if (coin.picCoinId == R.drawable.bitcoin_redcircle) {
                holder.itemView.setOnClickListener {
                    val nextForm = Intent(context, WebActivity::class.java)
                    nextForm.putExtra("url" ,context.getString(R.string.priceWeb) + "/btcusd")
                    nextForm.putExtra("title", "Bitcoin")
                    context.startActivity(nextForm)
                }
            } else if (coin.picCoinId == R.drawable.ethereum_redcircle) {
                holder.itemView.setOnClickListener {
                    val nextForm = Intent(context, WebActivity::class.java)
                    nextForm.putExtra("url" ,context.getString(R.string.priceWeb) + "/ethusd")
                    nextForm.putExtra("title", "Ethereum")
                    context.startActivity(nextForm)
                }
            } else if (coin.picCoinId == R.drawable.liberty_redcircle) {
                // The item view's context is cast to FragmentActivity, which throws for any other
                // context; the new fragment replaces whatever R.id.content holds.
                holder.itemView.setOnClickListener {
                    (holder.itemView.context as FragmentActivity).supportFragmentManager.beginTransaction().replace(
                        R.id.content,
                        priceles.newInstance()).commit()
                }
            }
        } catch (e: Exception) {

        }

    }

}
