/*
 * Binds each group row to a nested vertical RecyclerView that lists the group's specs_info through
 * a new PhotoSpecAdapter. A click in the inner list goes to the listener stored by
 * setOnSpecClickListener with three values: the SpecInfo, the outer group position and the inner
 * row index. Each bind makes a fresh layout manager and inner adapter. The specAdapter field keeps
 * only the most recently bound one.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter

class GroupItemAdapter(
        context: Context,
        specs: List<GroupResult>
) : BaseListAdapter<GroupResult>(context, specs) {

    private var specAdapter: PhotoSpecAdapter? = null

    protected var itemClickListener: ((SpecInfo, Int, Int) -> Unit)? = null

    //列表单行的 LayoutRes
    override fun getLayoutResId(): Int = R.layout.item_group_item

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        list[position].let { item ->
            val view = viewHolder.itemView
                    .apply {
                        val manager = LinearLayoutManager(context)
                        manager.orientation = RecyclerView.VERTICAL
                        findViewById<RecyclerView>(R.id.specList).layoutManager = manager
                        specAdapter = context.run {
                            // The !! throws if a group arrives with null specs_info.
                            PhotoSpecAdapter(this, item.specs_info!!.toList()).apply {
                                setOnItemClickListener({ id ->
                                    itemClickListener?.invoke(item.specs_info[id], position, id)
                                })
                            }
                        }
                        findViewById<RecyclerView>(R.id.specList).adapter = specAdapter
                    }
        }
    }


    fun setOnSpecClickListener(listener: (SpecInfo, Int, Int) -> Unit) {
        this.itemClickListener = listener
    }
}
