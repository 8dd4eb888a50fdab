package com.velbevo.fastrenovation

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class MyAdapter(datas: ArrayList<String>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
    //数据源
    var datas = datas
    private var mDatas: ArrayList<String> = datas

    private var mImages = ArrayList<Bitmap>()

    //添加一条
    fun addData(position: Int, name: String) {
        mDatas.add(position, name)
        //通知演示插入动画
        notifyItemInserted(position)
    }

    //删除一条
    fun removeData(position: Int) {
        mDatas.removeAt(position)
        //通知演示删除动画
        notifyItemRemoved(position)
    }
    //缩略图添加

    fun addImage(image: Bitmap) {
        //添加图片
        mImages.add(image)
    }
    // Item数目
    override fun getItemCount(): Int {
        return mDatas.size
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.MyViewHolder {

        val textView = parent.inflate(R.layout.my_text_view, false)
        return MyViewHolder(textView)
    }

    //绑定View，这里是根据返回的这个position的字符串，来设置相应的TextView上显示的字符串
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Replace the contents of a view (invoked by the layout manager)
        val mTextView = holder.textView.findViewById<TextView>(R.id.itemDate)
        mTextView.text = mDatas[position]

        if (mImages.size > position && mImages[position] != null) {
            holder.textView.findViewById<ImageView>(R.id.imageview).setImageBitmap(mImages[position])
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    // 参考当前 itemView
    class MyViewHolder(val textView: View) : RecyclerView.ViewHolder(textView)




}
