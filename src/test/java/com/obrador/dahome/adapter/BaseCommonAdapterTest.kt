/*
 * Checks that BaseCommonAdapter binds ordinary rows through convert, gives rows of other view
 * types its built-in footer text, and empties when handed null data.
 */
package com.obrador.dahome.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrador.dahome.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseCommonAdapterTest {
    /** A list with a footer row: the last item takes view type 1. */
    private class NamesAdapter(names: MutableList<String>) :
        BaseCommonAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, names) {
        override fun convert(holder: ViewHolder, t: String, position: Int) {
            // The last row is left alone here, so its text comes from the adapter's own footer
            // handling.
            if (position < itemCount - 1) holder.setText(android.R.id.text1, "$position:$t")
        }

        override fun getItemViewType(position: Int) = if (position == itemCount - 1) 1 else 0
    }

    @Test
    fun itemsBindThroughConvertAndOtherTypesGetTheFooter() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        val adapter = NamesAdapter(mutableListOf("a", "b", "footer"))
        list.adapter = adapter
        // A measure and layout pass is what makes the RecyclerView create and bind its holders.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)

        val first = list.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("1:b", first.text.toString())
        val footer = list.findViewHolderForAdapterPosition(2)!!.itemView as TextView
        assertEquals("没有更多了", footer.text.toString())
        // Only the two type-0 rows are counted among the adapter's holders.
        assertEquals(2, adapter.viewHolders.size)

        adapter.addDatas(null)
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        // addDatas(null) is expected to clear the list, so the new layout pass shows no rows.
        assertEquals(0, list.childCount)
    }
}
