/*
 * Supplies spinner rows that each pair an icon resource with the text label at the same index, and
 * reuses recycled rows through a ViewHolder kept in the row's tag. The row count comes from the
 * label list, so the images array needs at least as many entries.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class walletSpinnerAdapter (context: Context, images: IntArray, fruit: List<String>) : BaseAdapter() {
    val images: IntArray
    val context: Context
    private  var fruit: List<String>
    private val mInflater: LayoutInflater

    override fun getCount(): Int {
        return fruit.size
    }

    /**
     * Returns null and 0 for every position, so callers get the selected index but no item object
     * or stable id.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val holder: ItemRowHolder
        var row = convertView
        // initialize the view the first time
        if (row == null) {
            // inflate the layout
            row = mInflater.inflate(R.layout.wallet_spinner, parent, false)
            // well set up the ViewHolder
            holder = ItemRowHolder(row)
            // store the holder with the view.
            row.tag = holder
        } else {
            // avoid having to call findViewById().
            holder = row.tag as ItemRowHolder
        }
        // Forces every row, new or recycled, to a height of 120 raw pixels rather than dp.
        val params = row.layoutParams
        params.height = 120
        row.layoutParams = params

        // set the label text and icon for this position
        holder.label.text = fruit[position]
        holder.image.setImageResource(images[position])

        return row
    }

    /**
     * Looks up both child views once per inflated row; the !! throws if it is given a null row.
     */
    private class ItemRowHolder (row: View?){
        val image: ImageView  = row!!.findViewById(R.id.imageView)
        val label: TextView = row!!.findViewById(R.id.textView)
    }

    init {
        mInflater = LayoutInflater.from(context)
        this.fruit = fruit
        this.context = context
        this.images = images
    }
}
