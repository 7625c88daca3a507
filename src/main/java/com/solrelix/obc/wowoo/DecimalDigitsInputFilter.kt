/*
 * Restricts an amount field by matching the whole text the edit would produce against a digits,
 * optional point, digits pattern. Both parts allow zero digits, so "", "." and "5." are accepted.
 */
package com.solrelix.obc.wowoo

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets an amount field take at most maxBeforePoint digits before the point and maxAfterPoint
 * after it, e.g. (8, 6) takes 12345678.123456 but not one more digit on either side.
 */
class DecimalDigitsInputFilter(maxBeforePoint: Int, maxAfterPoint: Int) : InputFilter {
    private val pattern = Regex("\\d{0,$maxBeforePoint}(\\.\\d{0,$maxAfterPoint})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // For dest "12.3" with "4" typed at the end, result is "12.34".
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // null keeps the edit, "" rejects it
        return if (pattern.matches(result)) null else ""
    }
}
