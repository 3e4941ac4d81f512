/*
 * Lets layout callbacks reach a view group's children and padding, and lets item layout params
 * carry decoration insets next to their margins.
 */
package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

interface BoundsCallback {
    fun getTopEdge(view: View): Int
    fun getBottomEdge(view: View): Int
    fun getParentEnd(): Int
    fun getParentStart(): Int
    fun getChildAt(index: Int): View?
}

/** Margins with the insets of the item's decorations. */
class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /**
     * Starts as an empty Rect; the item bounds reported to BoundsCallback reach beyond the child
     * by both these insets and the margins.
     */
    @JvmField val decorInsets = Rect()
}

/** Lays out the children of [group]. */
class ItemLayoutManager(private val group: ViewGroup) {
    /**
     * Each accessor reads the group's live value on every call, so results follow later layout and
     * padding changes.
     */
    val height get() = group.height
    fun topPadding() = group.paddingTop
    fun bottomPadding() = group.paddingBottom
    fun childAt(i: Int): View? = group.getChildAt(i)
}
