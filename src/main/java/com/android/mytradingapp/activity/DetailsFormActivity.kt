/*
 * Shows one trade idea passed in through the launching Intent and lets the user copy its fields or
 * open its media. onCreate reads the saved language from private preferences and applies it to the
 * resources before inflating the layout. It then takes the Datum and the last flag from the Intent
 * extras, wires the click handlers, fills the views and loads an ad. setData turns the Datum's
 * coded strings (order type, tt, td, ac) into localized labels and picks the comment variant that
 * matches languageCode, so setAppLocale has to run first. onClick copies the text already shown in
 * a view, or opens VideoImageActivity or an alert with the author's details, and onBackPressed may
 * start MainActivity before finishing.
 */
package com.android.mytradingapp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.android.mytradingapp.model.MainData.Datum
import com.android.mytradingapp.utils.CommonUtils
import com.android.mytradingapp.utils.Config
import com.android.mytradingapp.utils.Constants
import com.google.android.gms.ads.AdView
import com.alrarel.R
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Registers itself as the one click listener for every tappable view in the layout, and onClick
 * dispatches on the view id.
 */
class DetailsFormActivity : Activity(), View.OnClickListener {

    /**
     * Set once in onCreate from the DataModel extra and dereferenced with !! by setData and
     * onClick, so it must be assigned before either of them runs.
     */
    var model: Datum? = null
    /**
     * Taken from the last extra, which is false when absent; onBackPressed uses it to decide
     * whether to start MainActivity.
     */
    var last:Boolean?=null
    var sharedpreferences: SharedPreferences? = null
    /**
     * Holds the code last passed to setAppLocale; setData compares it to zh, es and ja to choose
     * which comment field to show, and falls back to comments for any other value such as en.
     */
    var languageCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is read from this named private preferences file, and with no saved value
        // the default en is used.
        sharedpreferences =getSharedPreferences("SwipeTrade_MyPrefs", Context.MODE_PRIVATE)
        // Applied before setContentView so that the inflated layout and every getString call in
        // setData resolve against the chosen locale.
        setAppLocale(sharedpreferences!!.getString(Constants.SELECTED_LANGUAGE, "en").toString())
        setContentView(R.layout.activity_form)
        // The cast throws if the extra is missing or is not a Datum, so callers must put a
        // serializable Datum under DataModel.
        model = intent.getSerializableExtra("DataModel") as Datum
        last=intent.getBooleanExtra("last",false)
        // initView and setData both look up views in the inflated layout, so they must follow
        // setContentView.
        initView()
        setData()
        // showAd gets the AdView from the inflated layout, so this call also depends on
        // setContentView having run.
        CommonUtils.showAd(this, findViewById<AdView>(R.id.adView))
    }

    /**
     * Replaces the locale on the resources configuration and pushes it back with
     * updateConfiguration, which changes how strings resolve for this activity from then on; the
     * code is used as a bare language tag, e.g. es gives Locale("es").
     */
    fun setAppLocale(localeCode: String) {
        languageCode = localeCode
        val dm: DisplayMetrics = resources.displayMetrics
        val config: android.content.res.Configuration = resources.configuration
        config.locale = Locale(localeCode)
        resources.updateConfiguration(config, dm)
    }

    /**
     * A new copy button needs both a listener line here and a matching branch in onClick, since
     * every registered view routes there.
     */
    fun initView() {
        findViewById<ImageButton>(R.id.back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image1).setOnClickListener(this)
        findViewById<ImageView>(R.id.image2).setOnClickListener(this)

        findViewById<ImageView>(R.id.copy1).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy3).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy5).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy6).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy7).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy8).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy9).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy10).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy14).setOnClickListener(this)
        findViewById<ImageView>(R.id.copy13).setOnClickListener(this)
        findViewById<ImageView>(R.id.copyStatus).setOnClickListener(this)
        findViewById<ImageView>(R.id.copyLink).setOnClickListener(this)
        findViewById<ImageView>(R.id.copyTime).setOnClickListener(this)
        findViewById<ImageView>(R.id.copyProfit4).setOnClickListener(this)
        findViewById<ImageView>(R.id.copyProfit5).setOnClickListener(this)
        findViewById<ImageView>(R.id.copySession).setOnClickListener(this)
        findViewById<ImageView>(R.id.info).setOnClickListener(this)
    }

    fun setData() {

        // The check here ignores case, while the chain further down matches Update exactly, so a
        // value like UPDATE relabels the button but leaves text_buy unchanged.
        if (model!!.buy!!.lowercase() == "update") {
            findViewById<Button>(R.id.login).setText(resources.getString(R.string.update))
        } else
            findViewById<Button>(R.id.login).setText(resources.getString(R.string.new_idea))

        // Skipped when uploadimage is empty, so image1 keeps its layout image; the path is
        // appended directly to SERVER_URL.
        if (model!!.uploadimage != "")
            Picasso.get().load(Config.SERVER_URL + model!!.uploadimage)
                .into(findViewById<ImageView>(R.id.image1))

        // The extension test decides what image2 shows: png or jpg loads profileImage, mp4 or 3gp
        // shows the play overlay on a black background, and anything else leaves image2 as laid
        // out. The image test runs first, so a name like clip.png.mp4 is treated as an image.
        if (model!!.videoUpload!!.contains(".png") || model!!.videoUpload!!.contains(".jpg")) {
            Picasso.get().load(Config.SERVER_URL + model!!.profileImage ).into(findViewById<ImageView>(R.id.image2))

        } else if (model!!.videoUpload!!.contains(".mp4") || model!!.videoUpload!!.contains(".3gp")) {
            findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image2).setImageResource(R.drawable.black_background_solid)
        }

        // The icon URL is built from the symbol name, e.g. a symbol X gives
        // SERVER_URL/pairs-selectsymbol/X.png, and ic_dummy shows while it loads.
        Picasso.get().load(Config.SERVER_URL + "/pairs-selectsymbol/" + model!!.selectsymbol + ".png").placeholder(R.drawable.ic_dummy).into(findViewById<ImageView>(R.id.cardImage))
        findViewById<TextView>(R.id.textt_symbol).setText(model!!.selectsymbol)
        findViewById<TextView>(R.id.tvType).setText(model!!.selectsymbol)
        findViewById<TextView>(R.id.tvDate).setText(CommonUtils.parseDateToddMMyyyy(model!!.time))
        findViewById<TextView>(R.id.text_price).setText(model!!.price)

            findViewById<TextView>(R.id.text_price1).setText(model!!.price2)

        findViewById<TextView>(R.id.link_edit).setText(model!!.link)
        findViewById<TextView>(R.id.text_by).setText(model!!.name)
        findViewById<TextView>(R.id.loss_edit).setText(model!!.stoploss)
        findViewById<TextView>(R.id.profit1_edit).setText(model!!.profit1)
        findViewById<TextView>(R.id.profit2_edit).setText(model!!.profit2)

        findViewById<TextView>(R.id.profit3_edit).setText(model!!.profit3)
        findViewById<TextView>(R.id.profit4_edit).setText(model!!.profit4)
        findViewById<TextView>(R.id.profit5_edit).setText(model!!.profit5)
        // languageCode picks one of four comment fields; whichever is chosen, a null or empty
        // value shows the no_comment string instead.
        if(languageCode.equals("zh")){
            if (model!!.comments2.isNullOrEmpty()) {
                findViewById<TextView>(R.id.comments).setText(getString(R.string.no_comment))
            } else
                findViewById<TextView>(R.id.comments).setText(model!!.comments2)
        }
        else if(languageCode.equals("es")){
            if (model!!.comments3.isNullOrEmpty()) {
                findViewById<TextView>(R.id.comments).setText(getString(R.string.no_comment))
            } else
                findViewById<TextView>(R.id.comments).setText(model!!.comments3)
        }
        else if(languageCode.equals("ja")){
            if (model!!.comments4.isNullOrEmpty()) {
                findViewById<TextView>(R.id.comments).setText(getString(R.string.no_comment))
            } else
                findViewById<TextView>(R.id.comments).setText(model!!.comments4)
        }
        else{
            if (model!!.comments.isNullOrEmpty()) {
                findViewById<TextView>(R.id.comments).setText(getString(R.string.no_comment))
            } else
                findViewById<TextView>(R.id.comments).setText(model!!.comments)
        }

        // Matched exactly against fixed English values. The six order types also set the arrow and
        // colour, green for buys and red for sells, while the status-like values set only the
        // text. An unmatched value leaves text_buy and ivArrow as the layout has them.
        if (model!!.buy == "Buy by Market") {
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.Buy_market))
            findViewById<ImageView>(R.id.ivArrow).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_green))
            findViewById<TextView>(R.id.text_buy).setTextColor(resources.getColor(R.color.color34D5AF))
        } else if (model!!.buy == "Sell by Market") {
            findViewById<ImageView>(R.id.ivArrow).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_red))
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.Sell_market))
            findViewById<TextView>(R.id.text_buy).setTextColor(resources.getColor(R.color.red))
        } else if (model!!.buy == "Buy Limit") {
            findViewById<ImageView>(R.id.ivArrow).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_green))
            findViewById<TextView>(R.id.text_buy).setTextColor(resources.getColor(R.color.color34D5AF))
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.buy_limit))
        } else if (model!!.buy == "Sell Limit") {
            findViewById<ImageView>(R.id.ivArrow).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_red))
            findViewById<TextView>(R.id.text_buy).setTextColor(resources.getColor(R.color.red))
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.sell_limit))
        } else if (model!!.buy == "Buy Stop") {
            findViewById<ImageView>(R.id.ivArrow).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_green))
            findViewById<TextView>(R.id.text_buy).setTextColor(resources.getColor(R.color.color34D5AF))
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.buy_stop))
        } else if (model!!.buy == "Sell Stop") {
            findViewById<ImageView>(R.id.ivArrow).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_red))
            findViewById<TextView>(R.id.text_buy).setTextColor(resources.getColor(R.color.red))
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.sell_stop))
        } else if(model!!.buy =="Close"){
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.close))
        }
        else if(model!!.buy =="Update"){
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.update))
        }
        else if(model!!.buy =="Delete"){
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.delete))
        }
        else if(model!!.buy =="Stopped Out"){
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.stopped_out))
        }
        else if(model!!.buy =="Target Hit"){
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.target_hit))
        }
        else if(model!!.buy =="Chart Analysis"){
            findViewById<TextView>(R.id.text_buy).setText(getString(R.string.chart_nalysis))
        }
        // tt codes are case-sensitive, e.g. SC matches nothing and tvSignal keeps its layout text.
        if (model!!.tt == "P") {
            findViewById<TextView>(R.id.tvSignal).setText(getString(R.string.position))
        } else if (model!!.tt == "S") {
            findViewById<TextView>(R.id.tvSignal).setText(getString(R.string.swing))
        } else if (model!!.tt == "I") {
            findViewById<TextView>(R.id.tvSignal).setText(getString(R.string.intraday))
        } else if (model!!.tt == "sc") {
            findViewById<TextView>(R.id.tvSignal).setText(getString(R.string.scalp))
        }

        // Reformats the same time field shown in tvDate into a yyyy-MM-dd HH:mm string; if parsing
        // fails, changeDateFormat returns an empty string and tvTime is blanked.
        findViewById<TextView>(R.id.tvTime).setText(
            changeDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd HH:mm",
                model!!.time
            )
        )

        // td must be one of these three exact ranges; any other value leaves tvSession untouched.
        if (model!!.td == "2400-0800") {
            findViewById<TextView>(R.id.tvSession).setText(resources.getString(R.string.london_session))
        } else if (model!!.td == "0800-1600") {
            findViewById<TextView>(R.id.tvSession).setText(resources.getString(R.string.us_session))
        } else if (model!!.td == "1600-2400") {
            findViewById<TextView>(R.id.tvSession).setText(resources.getString(R.string.asian_session))
        }
        // Longest text first: size, risk percent and balance when all three are present, then size
        // and percent, then the size alone; with no size, 0.01 lots per newtradeSize of balance.
        if (model!!.tradeSize != null && model!!.tradePercent != null && model!!.tradeValue != null && model!!.tradeSize != "" && model!!.tradePercent != ""
            && model!!.tradeValue != ""
        ) {
            findViewById<TextView>(R.id.text_trade_size).setText(model!!.tradeSize + " " + resources.getString(R.string.lots) + " " + model!!.tradePercent + " " + resources.getString(R.string.risk1) + " " + model!!.tradeValue + " " + resources.getString(R.string.balace))
        } else if (model!!.tradeSize != null && model!!.tradePercent != null && model!!.tradeSize != "" && model!!.tradePercent != "") {
            findViewById<TextView>(R.id.text_trade_size).setText(model!!.tradeSize + " " + resources.getString(R.string.lots) + " " + model!!.tradePercent + " " + resources.getString(R.string.risk2))
        } else if (model!!.tradeSize != "")
            findViewById<TextView>(R.id.text_trade_size).setText(model!!.tradeSize)

        findViewById<TextView>(R.id.text_Frame).setText(model!!.timeFrame)
        // Runs after the chain above, so for a null or empty tradeSize this text wins; e.g. a
        // newtradeSize of 100 gives "0.01 per 100" directly followed by the balance string, with
        // no space between them.
        if (model!!.tradeSize.isNullOrEmpty()) findViewById<TextView>(R.id.text_trade_size).setText("0.01 per " + model!!.newtradeSize + resources.getString(R.string.balace))


        // ac codes map to status labels, and an unknown code leaves status_edit as laid out.
        when (model!!.ac) {
            "T" -> {
                findViewById<TextView>(R.id.status_edit).setText(resources.getString(R.string.active))
            }
            "F" -> {
                findViewById<TextView>(R.id.status_edit).setText(resources.getString(R.string.inactive))
            }
            "P" -> {
                findViewById<TextView>(R.id.status_edit).setText(resources.getString(R.string.pending))
            }
            "W" -> {
                findViewById<TextView>(R.id.status_edit).setText(resources.getString(R.string.won))
            }
            "L" -> {
                findViewById<TextView>(R.id.status_edit).setText(resources.getString(R.string.lost))
            }
            "C" -> {
                findViewById<TextView>(R.id.status_edit).setText(resources.getString(R.string.canceled))
            }
            "BE" -> {
                findViewById<TextView>(R.id.status_edit).setText(resources.getString(R.string.be))
            }
        }
    }

    /**
     * Each copy branch reads the text currently displayed, not the raw Datum field, so the
     * clipboard gets the localized and formatted value; e.g. copy6 copies the whole composed trade
     * size line.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Goes through the overridden onBackPressed, so the last flag applies to this button
            // as well.
            R.id.back -> onBackPressed()
            R.id.copy1 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.textt_symbol).text.toString(),
                this
            )
            R.id.copy3 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.text_Frame).text.toString(),
                this
            )
            R.id.copy5 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.text_price1).text.toString(),
                this
            )
            R.id.copy6 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.text_trade_size).text.toString(),
                this
            )
            R.id.copy7 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.text_price).text.toString(),
                this
            )
            R.id.copy8 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.loss_edit).text.toString(),
                this
            )
            R.id.copy9 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.profit1_edit).text.toString(),
                this
            )
            R.id.copy10 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.profit2_edit).text.toString(),
                this
            )

            R.id.copy13 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.profit3_edit).text.toString(),
                this
            )
            R.id.copy14 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.comments).text.toString(),
                this
            )
            R.id.copyLink -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.link_edit).text.toString(),
                this
            )
            R.id.copyProfit4 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.profit4_edit).text.toString(),
                this
            )
            R.id.copyProfit5 -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.profit5_edit).text.toString(),
                this
            )
            R.id.copyTime -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.tvTime).text.toString(),
                this
            )
            R.id.copySession -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.tvSession).text.toString(),
                this
            )
            R.id.copyStatus -> CommonUtils.copyToClipBoard(
                findViewById<TextView>(R.id.status_edit).text.toString(),
                this
            )
            // image1 opens the viewer with the uploaded image and an empty video value.
            R.id.image1 -> {
                val intent = Intent(this, VideoImageActivity::class.java)
                intent.putExtra("image", model!!.uploadimage)
                intent.putExtra("video", "")
                startActivity(intent)
            }
            // image2 passes both profileImage and videoUpload, the same two fields setData used to
            // decide what image2 shows.
            R.id.image2 -> {
                val intent = Intent(this, VideoImageActivity::class.java)
                intent.putExtra("image", model!!.profileImage)
                intent.putExtra("video", model!!.videoUpload)
                startActivity(intent)
            }
            // Shows an alert built from the author's profile image, name and aboutMe.
            R.id.info -> {
                CommonUtils.createAlert(
                    this,
                    model!!.profileImage,
                    model!!.name,
                    model!!.aboutMe
                )
            }
        }
    }

    // Parses dateString (read as UTC-5) and reformats it; returns "" if it can't be parsed.
    private fun changeDateFormat(
        currentFormat: String, requiredFormat: String, dateString: String
    ): String {
        // Both formatters use the device locale, and only the parser gets a time zone, so the
        // output is rendered in the device's default zone.
        val formatterOld: SimpleDateFormat = SimpleDateFormat(currentFormat, Locale.getDefault())
        val formatterNew: SimpleDateFormat = SimpleDateFormat(requiredFormat, Locale.getDefault())
        var date: Date? = null
        // The quoted Z in the input pattern is a literal, so the zone of the parsed text comes
        // only from this setting and not from the string.
        formatterOld.timeZone = TimeZone.getTimeZone("UTC-5")
        try {
            date = formatterOld.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A failed parse leaves date null, so callers get an empty string rather than an
        // exception.
        return if (date != null) formatterNew.format(date) else ""
    }

    override fun onBackPressed() {
        // last is assigned in onCreate, so the !! holds for any back press after creation; when it
        // is true, MainActivity is started before this activity finishes.
        if(last!!){
            startActivity(Intent(this,MainActivity::class.java))
        }
        finish()
    }
}
