package com.obrador.dahome.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(private val context: Context?, private val convertView: View, parent: ViewGroup?) :
    RecyclerView.ViewHolder(convertView) {
    private val views: SparseArray<View> =
        SparseArray()
    private var position: Int = 0

    /**
     * Caches each lookup by id so repeated binds skip findViewById. A null result is stored but
     * still reads as a miss, so an absent id is searched on every call. The cast is unchecked, so
     * a wrong T fails where the caller uses the result.
     */
    fun <T : View?> getView(viewId: Int): T {
        var view = views[viewId]
        if (view == null) {
            view = convertView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    /**
     * 传入当前item 在列表中的位置
     * @param position 当前item在列表中的位置
     */
    fun updatePosition(position: Int) {
        this.position = position
    }

    fun setText(viewId: Int, text: String?): ViewHolder {
        // Throws ClassCastException if viewId is not a TextView.
        val tv = getView<View>(viewId) as TextView
        tv.text = text
        return this
    }

    fun setText(viewId: Int, text: String?, color: Int): ViewHolder {
        val tv = getView<View>(viewId) as TextView
        tv.text = text
        tv.setTextColor(color)
        return this
    }

    fun setText(viewId: Int, text: String?, color: Int, flags: Int): ViewHolder {
        val tv = getView<View>(viewId) as TextView
        tv.text = text
        tv.setTextColor(color)
        // Assigning paint.flags replaces the whole flag set, including anti-aliasing, so flags
        // must hold every flag wanted, e.g. tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG.
        tv.paint.flags = flags
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ViewHolder {
        val view = getView<View>(viewId) as ImageView
        view.setImageResource(resId)
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): ViewHolder {
        val v = getView<View>(viewId) as View
        v.setOnClickListener(listener)
        return this
    }

    companion object {
        @JvmStatic
        fun get(
            context: Context?,
            parent: ViewGroup?,
            layoutId: Int
        ): ViewHolder {
            // attachToRoot is false, so parent only supplies layout params and RecyclerView
            // attaches the view itself.
            val itemView = LayoutInflater.from(context).inflate(
                layoutId, parent,
                false
            )
            val holder =
                ViewHolder(context, itemView, parent)
            return holder
        }
    }
}
