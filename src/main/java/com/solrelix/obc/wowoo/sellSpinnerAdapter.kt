/*
 * Supplies spinner rows, each pairing the label from fruit with the drawable at the same index in
 * images. getView inflates R.layout.sell_spinner only when no recycled view is passed in. It keeps
 * an ItemRowHolder in the view's tag so that later calls skip findViewById, then sets each row to
 * 120 pixels high.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class sellSpinnerAdapter(
        val context: Context, val images: IntArray, private var fruit: List<String>) : BaseAdapter() {
    private val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var view = view

        val holder: ItemRowHolder

        if (view == null) {
            view = mInflater.inflate(R.layout.sell_spinner, parent, false)
            holder = ItemRowHolder(view)
            // The holder is stored in the tag so a recycled view can reach its label and image
            // directly.
            view!!.tag = holder
        } else {
            holder = view.tag as ItemRowHolder
        }

        val layoutParams = view!!.layoutParams

        layoutParams.height = 120

        view.layoutParams = layoutParams

        holder.label.text = fruit[position]

        // images is indexed by the same position as fruit, so it needs at least getCount()
        // entries.
        holder.image.setImageResource(images[position])

        return view


    }

    /**
     * Items have no backing objects, so getItem returns null and every id is 0.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return fruit.size
    }

    private class ItemRowHolder(row: View) {
        val label: TextView
        val image: ImageView

        init {
            label = row.findViewById(R.id.textView)
            image = row.findViewById(R.id.imageView)
        }
    }
}
