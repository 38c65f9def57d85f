/*
 * Shows nothing until set() gets the host activity. set() inflates layoutId into this view, binds
 * the stored phone numbers and WeChat id, wires the buttons, then fetches the FAQ list through the
 * activity's HTTP helper. Subclasses change only the layout and the FAQ adapter, through the two
 * open members.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Faq
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.main.ErrorLogConsumer
import com.cymezo.idPhotoVerify.util.PrefsStore

/**
 * Customer service: the service and print phone numbers (tap dials), the WeChat account (tap opens
 * the service page), the update check and the FAQ list (GET faq_information; a question opens the
 * FAQ page). The numbers are the ones MainPresenter stored.
 */
open class ServiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ServicesAndSettings(context, attrs, defStyleAttr) {

    /**
     * Read in set(), after construction, so a subclass's overriding property is already
     * initialised when it is used.
     */
    protected open val layoutId: Int = R.layout.view_service

    protected open fun createFaqAdapter(faqs: List<Faq>): BaseListAdapter<Faq> = FaqAdapter(context, faqs)

    override fun set(baseActivity: BaseActivity) {
        // Runs before the inflation and the listeners below, which use activity.
        super.set(baseActivity)
        View.inflate(context, layoutId, this)
        findViewById<TextView>(R.id.phone).apply {
            text = PrefsStore.phoneNumber
            // PrefsStore is read again at tap time, so the number dialled is the one stored then,
            // not the one shown when set() ran.
            setOnClickListener { activity.dial(PrefsStore.phoneNumber) }
        }
        findViewById<TextView>(R.id.printPhone).apply {
            text = PrefsStore.printPhoneNumber
            setOnClickListener { activity.dial(PrefsStore.printPhoneNumber) }
        }
        findViewById<TextView>(R.id.wechatId).text = PrefsStore.wechatId
        findViewById<View>(R.id.wechat).setOnClickListener { openWechat() }
        findViewById<View>(R.id.upgrade).setOnClickListener { checkUpdate() }
        val faqList = findViewById<RecyclerView>(R.id.faqList)
        faqList.layoutManager = LinearLayoutManager(context)
        // The request is held in the activity's disposables, so it is tied to the activity and not
        // to this view.
        activity.disposables.add(activity.httpHelper.getFaqInformation()
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe({ result ->
                    faqList.adapter = createFaqAdapter(result.result ?: emptyList()).apply {
                        // Every question opens the same FAQ page, whichever row is tapped.
                        setOnItemClickListener { activity.openUrl(AppConfig.config.faqUrl) }
                    }
                }, ErrorLogConsumer))
    }
}
