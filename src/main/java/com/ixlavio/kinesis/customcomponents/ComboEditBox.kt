/*
 * Builds a vertical form field: a title TextView stacked above an ErrorlessEditText, with a focus
 * listener that swaps the title colour and the field background between a pair of values whenever
 * the field gains or loses focus. Every constructor runs setUpBox to create both children. Only
 * the (context, attrs) constructor then runs addAttributes, which reads the title resource and
 * line count from XML. The text, setError, setInputType and setTitle members forward directly to
 * the two child views.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsHide
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.DisplayHelper

class ComboEditBox : LinearLayout {

    private var title: TextView? = null
    lateinit var edit: ErrorlessEditText
    var titleText: String? = null

    private val backgroundoff = R.drawable.edittext_unselected
    private val backgroundon = R.drawable.edittext_unselected

    private var highlightColour = Color.RED
    private var normalColour = Color.BLACK

    /**
     * Initialised before any constructor body runs, so it is already set when setUpBox attaches it
     * to the field.
     */
    private val ofcListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            title!!.setTextColor(highlightColour)
            edit.setBackgroundResource(backgroundon)
        } else {
            title!!.setTextColor(normalColour)
            edit.setBackgroundResource(backgroundoff)
        }
    }


    constructor(context: Context) : super(context) {
        setUpBox(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUpBox(context)
        addAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpBox(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setUpBox(context)
    }

    /**
     * Must run after setUpBox, because it dereferences title and edit, which setUpBox creates. A
     * missing title attribute falls back to R.string.app_name, while R.string.empty hides the
     * title with GONE.
     */
    private fun addAttributes(context: Context, attrs: AttributeSet) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.ComboEditBox, 0, 0)

        // styleable index 1: title text resource
        val stringRes = attr.getResourceId(1, R.string.app_name)
        if (stringRes != R.string.empty) {
            title!!.setText(stringRes)
            title!!.visibility = View.VISIBLE
        } else {
            title!!.visibility = View.GONE
        }
        // styleable index 0: number of lines, a single line by default
        val numLines = attr.getInt(0, 1)
        attr.recycle()

        edit.maxLines = numLines
        // A multi-line box, for example numLines 4, anchors its text at the top-start corner and
        // replaces the horizontal-only padding from setUpBox with the same scaled 10 on all four
        // sides.
        if (numLines != 1) {
            edit.gravity = Gravity.START or Gravity.TOP
            val pad = DisplayHelper.getInstance().scaleIt(10)
            edit.setPadding(pad, pad, pad, pad)
        }

        normalColour = context.resources.getColor(R.color.unhighlighted)
        highlightColour = context.resources.getColor(R.color.unhighlighted)
    }

    fun setUpBox(context: Context) {

        val p = DisplayHelper.getInstance().scaleIt(10)


        orientation = VERTICAL


        title = TextView(context)
        title!!.gravity = Gravity.LEFT or Gravity.TOP
        title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        title!!.fsShow()

        edit = ErrorlessEditText(context)
        edit.setBackgroundResource(backgroundoff)
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        edit.setPadding(p, 0, p, 0)
        edit.onFocusChangeListener = ofcListener


        addView(title, LinearLayout.LayoutParams.MATCH_PARENT, DisplayHelper.getInstance().scaleIt(25))
        addView(edit, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)


    }

    fun setInputType(type: Int) {
        edit.inputType = type
    }

    var text: String
        get() = edit.text.toString()
        set(text) {
            edit.setText(text)
        }

    /**
     * Forwards to the field, whose ErrorlessEditText override treats an empty string as clearing
     * the error.
     */
    fun setError(error: String?) {
        edit.setError(error)
    }

    fun setTitle(titleText: Int) {
        if (this.title != null)
            this.title!!.setText(titleText)
    }

    /**
     * Defaults to false, so a call with no argument runs fsHide on the field.
     */
    fun showDetailsInFS(shouldShow: Boolean = false) {
        if (shouldShow)
            edit.fsShow()
        else
            edit.fsHide()
    }

}
