/*
 * Base fragment that implements BaseView by forwarding Gson, the services, messages, progress and
 * error handling to its host BaseActivity. The host is stored in onActivityCreated, so any
 * forwarded member used before then throws because the lateinit field is still unset. onCreateView
 * inflates the subclass's layout and writes getTitle into a titleView if the layout has one. Rx
 * subscriptions collect in a lazily built container that is disposed in onDestroy.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), BaseView {

    private var compositeDisposables: CompositeDisposable? = null
    protected lateinit var activity: BaseActivity

    val baseActivity: BaseActivity get() = activity

    override val gson get() = activity.gson

    override val apiService get() = activity.apiService

    override val httpHelper get() = activity.httpHelper

    override val context2: Context get() = activity

    override fun showLoadingDefault() = activity.showLoadingDefault()

    override fun handleError(e: Throwable) = activity.handleError(e)

    override fun showMessageRes(res: Int) = activity.showMessageRes(res)

    override fun showMessage(text: String) = activity.showMessage(text)

    override fun hideProgress() = activity.hideProgress()


    /**
     * A new container replaces a missing or already disposed one, because RxJava disposes anything
     * added to a disposed CompositeDisposable straight away.
     */
    override val disposables: CompositeDisposable get() {
        if (compositeDisposables == null || compositeDisposables!!.isDisposed) {
            compositeDisposables = CompositeDisposable()
        }
        return compositeDisposables!!
    }

    /**
     * Subclasses override this to choose the layout that onCreateView inflates.
     */
    open fun getLayoutResId(): Int = 0

    open fun getTitle(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false).also {
            bindTitle(it, getTitle())
        }
    }

    protected fun bindTitle(view: View, title: String) {
        // The safe call lets layouts without a titleView skip the title.
        view.findViewById<TextView>(R.id.titleView)?.text = title
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = getActivity()
        // Any host that is not a BaseActivity fails here, so every forwarded call can rely on the
        // cast.
        this.activity = when(activity) {
            is BaseActivity -> activity
            else -> throw RuntimeException("fragment created in wrong activity")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal happens in onDestroy, not onDestroyView, so subscriptions outlive a destroyed
        // view until the fragment itself goes.
        compositeDisposables?.dispose()
    }
}
