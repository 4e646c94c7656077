/*
 * Binds each NodesBean.Result to a server_item row, filling host and speed text, loading the
 * country icon with Glide and pushing the row down with a top margin.
 */
package com.calretra.proxy.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calretra.proxy.R
import com.calretra.proxy.beans.NodesBean

class ServerAdapter : BaseQuickAdapter<NodesBean.Result, BaseViewHolder>(R.layout.server_item) {
    override fun convert(helper: BaseViewHolder, item: NodesBean.Result) {
        helper.setText(R.id.tv_host, item.info.ip)
        helper.setText(R.id.tv_speed, item.makeSpeedStr())

        val ivFast = helper.itemView.findViewById<ImageView>(R.id.iv_fast)

        // Shows icon_default while the icon loads and also if loading fails.
        Glide.with(mContext)
            .load(item.info.countryIcon)
            .placeholder(R.drawable.icon_default)//图片加载出来前，显示的图片
            .error(R.drawable.icon_default)
            .into(ivFast)

        // Reassigned on every bind so recycled rows keep the 80-pixel top margin.
        val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
        layoutParams.setMargins(0, 80, 0, 0)
        helper.itemView.layoutParams = layoutParams
    }
}
