package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.ToastUtils

class InputNewDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * listener that listens on the confirmed result
     */
    private var listener: InputDialogListener? = null
    /**
     * InputMethodManager that control keyboard
     */
    private var imm: InputMethodManager? = null

    interface InputDialogListener {

        /**
         * method to process customer click event
         */
        fun onConfirmed(inputString: String?)
    }

    override fun show() {
        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before init, whose findViewById calls need this layout.
        setContentView(R.layout.dialog_new_input)
        init()
    }

    private fun init() {
        // Set here on first show; hideInput's !! relies on this having run.
        this.imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        onConfirmClicked()
    }

    fun onConfirmClicked() {
        findViewById<Button>(R.id.dialog_button_confirm).setOnClickListener {
            val inputString = findViewById<EditText>(R.id.input_layout).text.toString()
            // The trimmed text is checked, as the listener receives it trimmed.
            val availableInput = inputOverCheck(inputString.trim())
            checkInput(availableInput)
        }
        findViewById<Button>(R.id.dialog_button_cancel).setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * method to check if there are chinese char in edittext
     *
     * @param s user input
     */
    private fun checkChinese(s: Editable) {
        s.let { str ->
            for (i in str.length - 1 downTo 0) {
                if (i < str.length) {
                    val temp: String = str.subSequence(i, i + 1).toString()
                    // Matches one character in the CJK range U+4E00..U+9FA5.
                    if (temp.matches(Regex("^[\u4e00-\u9fa5]"))) {
                        str.delete(i, i + 1)
                    }
                }
            }
        }
    }

    /**
     * method to check if the input information could be submitted
     *
     * @param inputIsOk : If the input information is valid
     */
    private fun checkInput(inputIsOk: Boolean) {
        // With no listener set, confirm never dismisses, even for valid input.
        this.listener?.let {
            if (inputIsOk) {
                val inputString = findViewById<EditText>(R.id.input_layout).text.toString().trim()
                it.onConfirmed(inputString)
                dismiss()
            }
        }
    }

    /**
     * method to check if there is input information
     *
     * @return whether the input is not empty
     */
    private fun inputOverCheck(input: String): Boolean {
        if (input.isEmpty()) {
            ToastUtils.showError(Throwable("请输入用户名"))
            return false
        }

        return true
    }


    /**
     * do not show error message
     */
    fun hideError() {
    }

    /**
     * Logic code that hide the input method when the dialog dismis
     */
    override fun dismiss() {
        // Keyboard is hidden first, while isShowing is still true and the window token is valid.
        hideInput()
        super.dismiss()
    }

    /**
     * Logic code that hide the input method
     */
    private fun hideInput() {
        if (isShowing) {
            imm!!.hideSoftInputFromWindow(findViewById<EditText>(R.id.input_layout).windowToken, 0)
        }
    }

    /**
     * Call only after show(), once onCreate has set the layout.
     */
    fun showTitle(titleText: String?) {
        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).text = titleText
    }

    fun hideTitle() {
        findViewById<TextView>(R.id.title).visibility = View.GONE
    }

    fun setChineseForbidden(isForbidden: Boolean) {
    }

    fun setDefaultEditText(defaultEditText: String) {
    }

    fun showError(message: String?) {
    }


    constructor(context: Context) : this(context, R.style.trans_dialog)

    fun setInputMaxLength(maxLength: Int) {
    }

    fun setAllowNoInput(allowNoInput: Boolean): InputNewDialog {

        return this
    }

    fun setListener(listener: InputDialogListener?) {
        this.listener = listener
    }

    fun setInputType(inputType: Int) {
    }

    /**
     * Needs the layout, so call after show().
     */
    fun setShowText(editHint: String?, btnLeft: String?, btnRight: String?) {
        findViewById<EditText>(R.id.input_layout).hint = editHint
        findViewById<Button>(R.id.dialog_button_cancel).text = btnLeft
        findViewById<Button>(R.id.dialog_button_confirm).text = btnRight
    }

    fun showContent(titleText: String) {
    }

}
