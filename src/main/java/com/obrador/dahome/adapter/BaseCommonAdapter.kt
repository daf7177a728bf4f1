package com.obrador.dahome.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obrador.dahome.R
import java.util.ArrayList

abstract class BaseCommonAdapter<T>(
    var mContext: Context,
    private val mLayoutId: Int,
    private var mDatas: MutableList<T>?
) : RecyclerView.Adapter<ViewHolder>() {
    private var mInflater: LayoutInflater =
        LayoutInflater.from(mContext)
    val viewHolders: MutableList<ViewHolder> =
        ArrayList()

    /**
     * Unlike the list overloads, add, put, set and remove do not notify, so callers must refresh
     * the view themselves.
     */
    fun add(t: T) {
        mDatas!!.add(t)
    }

    fun put(i: Int, t: T) {
        mDatas!![i] = t
    }

    operator fun set(i: Int, t: T) {
        mDatas!![i] = t
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list change this
     * adapter's data.
     */
    fun addDatas(t: MutableList<T>?) {
        mDatas = t
        notifyDataSetChanged()
    }

    fun clear() {
        mDatas!!.clear()
        notifyDataSetChanged()
    }

    fun add(t: List<T>?) {
        if (mDatas == null) {
            mDatas = ArrayList()
        }
        mDatas!!.addAll(t!!)
        notifyDataSetChanged()
    }

    operator fun get(pos: Int): T {
        return mDatas!![pos]
    }

    fun getData(): MutableList<T>? {
        return mDatas
    }

    fun remove(pos: Int) {
        mDatas!!.removeAt(pos)
    }


    abstract fun convert(holder: ViewHolder, t: T, position: Int)



    /**
     * RecyclerView's default getItemViewType returns 0, so every row uses mLayoutId unless that is
     * overridden. Any other type inflates R.layout.view_foot and is not added to viewHolders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        Log.d("TAG", "convert 11111: viewType=" + viewType)
        if (viewType == 0) {
            viewHolder =
                ViewHolder.get(mContext, parent, mLayoutId)
            // Holders are only ever appended here, so this list grows with every item holder
            // RecyclerView creates.
            viewHolders.add(viewHolder)
        } else {
            viewHolder =
                ViewHolder.get(
                    mContext,
                    parent,
                    R.layout.view_foot
                )
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.updatePosition(position)
        Log.d("TAG", "onBindViewHolder: ")
        convert(holder, mDatas!![position], position)
    }

    override fun getItemCount(): Int {
        return mDatas?.size ?: 0
    }
}
