/*
 * Binds two parallel string lists into spinner rows, showing the fee at position i beside the
 * period at position i. Rows are recycled by keeping an ItemRowHolder in each view's tag, so the
 * two TextViews are looked up only when a row is first inflated.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class feeSpinnerAdapter(
    val context: Context,
    private var transFee: List<String?>,
    private var transPeriod: List<String>
) : BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        // The count comes from transFee alone; transPeriod needs at least as many entries, or
        // getView throws IndexOutOfBoundsException.
        return transFee.size
    }

    /**
     * No item objects or ids are exposed, so callers must work with the selected position.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view: View
        val holder: ItemRowHolder
        if (convertView == null) {
            view = mInflater.inflate(
                R.layout.trans_fee_spinner,
                parent,
                false
            )
            holder = ItemRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemRowHolder
        }
        // Forces the row height to 120 pixels on every bind, including recycled rows; inflating
        // with a parent supplies the layout params this relies on.
        var params = view.layoutParams
        params.height = 120
        view.layoutParams = params
        holder.lblFee.text = transFee[position]
        holder.lblPeriod.text = transPeriod[position]
        return view
    }

    private class ItemRowHolder(row: View?) {
        val lblFee: TextView
        val lblPeriod: TextView

        init {
            this.lblFee = row?.findViewById<TextView>(R.id.txt_trans_fee) as TextView
            // row needs no safe call here, because the cast on the line above would already have
            // thrown if row were null, so Kotlin smart-casts it to non-null.
            this.lblPeriod = row.findViewById<TextView>(R.id.txt_trans_period) as TextView

        }
    }
}
