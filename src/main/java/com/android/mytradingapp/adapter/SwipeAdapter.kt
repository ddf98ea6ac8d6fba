/*
 * Turns each Data item in the list into one card of a swipeable card stack. Each card shows the
 * pair's image, name, formatted date, comment and an order-type label with a matching colour and
 * arrow. The adapter only reads the list and the activity's resources. The card's button and a
 * long press both call back into SwipeableActivity, and neither call passes a position, so the
 * activity decides which card they refer to.
 */
package com.android.mytradingapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.mytradingapp.activity.SwipeableActivity
import com.android.mytradingapp.model.Data
import com.android.mytradingapp.utils.CommonUtils
import com.android.mytradingapp.utils.Config
import com.alrarel.R
import com.squareup.picasso.Picasso
import com.yuyakaido.android.cardstackview.Direction

import java.util.ArrayList

/**
 * The list is kept by reference, and both binding and getItemCount read it live, so changes the
 * activity makes to it reach the screen only through RecyclerView's notify calls.
 */
class SwipeAdapter(val activity: SwipeableActivity, val list: ArrayList<Data>) : RecyclerView.Adapter<SwipeAdapter.MyViewHolder>() {

    /**
     * The seven child views are looked up once when the holder is created, so each rebind of a
     * recycled card reuses them instead of searching the view tree again.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTime: TextView = view.findViewById(R.id.tvTime)
        var tvType: TextView = view.findViewById(R.id.tvType)
        var tvComment: TextView = view.findViewById(R.id.tvComment)
        var cardImage: ImageView = view.findViewById(R.id.cardImage)
        var ivArrow: ImageView = view.findViewById(R.id.ivArrow)
        var tvOrderType: TextView = view.findViewById(R.id.tvOrderType)
        var login: Button = view.findViewById(R.id.login)
    }


    /**
     * viewType is ignored, so every card inflates the same item layout; attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwipeAdapter.MyViewHolder {

        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item, parent, false)

        return MyViewHolder(itemView)
    }

    // binds the list items to a view

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The image address is built from the item name, so a name of "EURUSD" loads SERVER_URL +
        // "/pairs-selectsymbol/EURUSD.png". The ic_dummy placeholder shows while the image loads.
        Picasso.get().load(Config.SERVER_URL + "/pairs-selectsymbol/" + list[position].name + ".png").placeholder(R.drawable.ic_dummy).into(holder.cardImage)
        holder.tvType.text = list[position].name
        // Turning the raw date into display text is left to CommonUtils.
        holder.tvTime.text = CommonUtils.parseDateToddMMyyyy(list[position].date)

        // A null description and an empty one both show the no_comment string instead of a blank
        // line.
        if (list[position].description.isNullOrEmpty()){
            holder.tvComment.text = activity.resources.getString(R.string.no_comment)
        } else {
            holder.tvComment.text = list[position].description
        }


        // Matching is exact and case-sensitive. Buy types get green text and a green arrow, and
        // sell types get red text and a red arrow; the others keep the layout's green text and no
        // arrow, reset here since the card may be recycled.
        holder.ivArrow.setImageDrawable(null)
        holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.color34D5AF)) // green
        if (list[position].buy == "Buy by Market"){
            holder.tvOrderType.text = activity.resources.getString(R.string.Buy_market)
            holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.color34D5AF)) // green
            holder.ivArrow.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_arrow_green))
        } else if (list[position].buy == "Sell by Market"){
            holder.tvOrderType.text = activity.resources.getString(R.string.Sell_market)
            holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.red))
            holder.ivArrow.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_arrow_red))
        }  else if (list[position].buy == "Buy Limit"){
            holder.tvOrderType.text = activity.resources.getString(R.string.buy_limit)
            holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.color34D5AF)) // green
            holder.ivArrow.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_arrow_green))
        } else if (list[position].buy == "Sell Limit"){
            holder.tvOrderType.text = activity.resources.getString(R.string.sell_limit)
            holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.red))
            holder.ivArrow.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_arrow_red))
        } else if (list[position].buy == "Buy Stop"){
            holder.tvOrderType.text = activity.resources.getString(R.string.buy_stop)
            holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.color34D5AF)) // green
            holder.ivArrow.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_arrow_green))
        } else if (list[position].buy == "Sell Stop"){
            holder.tvOrderType.text = activity.resources.getString(R.string.sell_stop)
            holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.red))
            holder.ivArrow.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_arrow_red))
        } else if (list[position].buy == "Close"){
            holder.tvOrderType.text = activity.resources.getString(R.string.close)
        } else if (list[position].buy == "Update"){
            holder.tvOrderType.text = activity.resources.getString(R.string.update)
        } else if (list[position].buy == "Delete"){
            holder.tvOrderType.text = activity.resources.getString(R.string.delete)
        } else if (list[position].buy == "Stopped Out"){
            holder.tvOrderType.text = activity.resources.getString(R.string.stopped_out)
        } else if (list[position].buy == "Target Hit"){
            holder.tvOrderType.text = activity.resources.getString(R.string.target_hit)
        } else if (list[position].buy == "Chart Analysis"){
            holder.tvOrderType.text = activity.resources.getString(R.string.chart_nalysis)
        } else {
            holder.tvOrderType.text = list[position].buy
            holder.ivArrow.setImageDrawable(null)
            holder.tvOrderType.setTextColor(activity.resources.getColor(R.color.color34D5AF))
        }

       // This test ignores case, unlike the chain above, so "UPDATE" gets the update button text
       // but keeps its raw label. buy must not be null here, because !! throws on null.
       if ((list[position].buy!!.toLowerCase() == "update")){
           holder.login.text = activity.resources.getString(R.string.update)
       } else {
           holder.login.text = activity.resources.getString(R.string.new_idea)
       }

        // Tapping the button calls the activity's swipe handler directly with Direction.Right,
        // just as if the card had been swiped right.
        holder.login.setOnClickListener {
            activity.onCardSwiped(Direction.Right)
        }
        // A long press on the card asks whether to delete it.
        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press so no ordinary click follows it.
            activity.deleteAlert(activity.activity, activity.resources.getString(R.string.delete_card))
            true
        }
    }

    // return the number of the items in the list

    override fun getItemCount(): Int {
        // The count follows the list's current size, so it matches whatever binding will index.
        return list.size
    }
}
