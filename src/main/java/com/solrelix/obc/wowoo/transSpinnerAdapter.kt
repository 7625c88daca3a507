/*
 * Spinner adapter that pairs each label in fruit with the drawable at the same index in images. It
 * inflates trans_spinner rows and reuses recycled rows through a holder kept in the view tag.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class transSpinnerAdapter(val context: Context, val images: IntArray, private var fruit: List<String>) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        // The row count follows fruit alone, so images needs at least as many entries or getView
        // fails with an index error.
        return fruit.size
    }

    override fun getItem(i: Int): Any? {
        // No backing item or id is exposed, so selection must be mapped back to fruit by position.
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ItemRowHolder
        val vi: View
        if (convertView == null) {
            vi = mInflater.inflate(R.layout.trans_spinner, parent, false)
            holder = ItemRowHolder(vi)

            vi.tag = holder
        } else {
            vi = convertView
            holder = vi.tag as ItemRowHolder
        }

        val layoutParams = vi.layoutParams
        // Forces every row, new or recycled, to a height of 120 pixels.
        layoutParams.height = 120
        vi.layoutParams = layoutParams


        holder.label.text = fruit[position]
        holder.image.setImageResource(this.images[position])

        return vi
    }

    private class ItemRowHolder(row: View?) {

        val label: TextView = row?.findViewById<View>(R.id.textView) as TextView
        val image: ImageView = row?.findViewById<View>(R.id.imageView) as ImageView

    }

}
