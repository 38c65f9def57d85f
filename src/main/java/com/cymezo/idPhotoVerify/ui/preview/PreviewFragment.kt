package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.util.PhotoComposer
import kotlinx.android.synthetic.main.fragment_plus_one.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [PreviewFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PreviewFragment : BaseFragment() {
    /**
     * 0 selects the beauty paper; any other value selects the marriage paper.
     */
    private var pageType: Int = 0
    private var spec: MarrySpec? = null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param pageType 0 shows the beauty paper, any other value the marriage paper.
         * @param spec Spec used to build the marriage paper.
         * @return A new instance of fragment PreviewFragment.
         */
        fun newInstance(pageType: Int, spec: MarrySpec) =
            PreviewFragment().apply {
                // Values go through the arguments bundle so they survive fragment recreation and
                // are read back in onCreate.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, pageType)
                    putParcelable(ARG_PARAM2, spec)
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument falls back to 0, the beauty paper.
            pageType = it.getInt(ARG_PARAM1, 0)
            // spec stays null if absent. A non-zero pageType then throws at spec!!.
            spec = it.getParcelable(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_plus_one, container, false)
    }

    /**
     * The synthetic image view exists only after onCreateView has inflated the layout, so
     * rendering waits until here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        when (pageType) {
            0 ->
                if (PhotoComposer.getBitmapsById() != null && PhotoComposer.getBitmapsById().isNotEmpty()) {

                    image.setImageBitmap(PhotoComposer.buildBeautyPaper(PhotoComposer.getBitmapsById()[0]))
                } else {
                    // With no composed bitmaps there is nothing to render, so the screen is left
                    // through back navigation.
                    requireActivity().onBackPressed()
                }
            else ->
                if (PhotoComposer.getBitmapsById() != null && PhotoComposer.getBitmapsById().isNotEmpty()) {

                    PhotoComposer.buildBeautyPaper(PhotoComposer.getBitmapsById()[0])
                    image.setImageBitmap(
                        PhotoComposer.buildMarryPaper(spec!!)
                    )
                } else {
                    requireActivity().onBackPressed()
                }
        }


    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }
}
