/*
 * Adapts a list of group titles and a map from each title to its child strings for an expandable
 * list view. Group positions index titleList, and child positions index the list mapped to that
 * title, so every title must be a key in dataList. Group and child rows inflate their own layouts
 * only when no recycled view is passed in, and on reuse only their text is reset.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import java.util.HashMap

class CustomExpandableListAdapter (
    private val context: Context,
    private val titleList: List<String>,
    private val dataList: HashMap<String, List<String>>

): BaseExpandableListAdapter() {

    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // Throws NullPointerException if the title at listPosition has no entry in dataList.
        return dataList[this.titleList[listPosition]]!![expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // Only unique within a group: the first child of every group has ID 0.
        return expandedListPosition.toLong()
    }

    @SuppressLint("InflateParams")
    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertViews: View?,
        parent: ViewGroup
    ): View {

        val expandedListText = getChild(listPosition, expandedListPosition) as String
        var convertView = convertViews

        if (convertView == null) {

            val layoutInflater = this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, hence the lint suppression, so layout params from the row's
            // root XML element are not applied.
            convertView = layoutInflater.inflate(R.layout.faq_listitem, null)
        }

        val expandedListTextView = convertView!!.findViewById(R.id.expandedListItem) as TextView
        expandedListTextView.text = expandedListText

        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        // Same map lookup as getChild, so a title missing from dataList throws here too.
        return this.dataList[this.titleList[listPosition]]!!.size
    }

    override fun getGroup(listPosition: Int): Any {
        return this.titleList[listPosition]
    }

    override fun getGroupCount(): Int {
        return this.titleList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    @SuppressLint("InflateParams")
    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertViews: View?,
        parent: ViewGroup
    ): View {

        val listTitle = getGroup(listPosition) as String
        var convertView = convertViews

        if (convertView == null) {

            val layoutInflater = this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.faq_listgroup, null)
        }

        val listTitleTextView = convertView!!.findViewById(R.id.listTitle) as TextView
        // Passing a null typeface keeps the default family with bold style.
        listTitleTextView.setTypeface(null, Typeface.BOLD)
        listTitleTextView.text = listTitle

        return convertView
    }

    override fun hasStableIds(): Boolean {
        // IDs are just positions, so they are declared unstable.
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
