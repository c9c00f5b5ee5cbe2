/*
 * Lays out up to four rows of menu buttons built from a list of MenuModel entries, and passes
 * button presses on to a delegate. populate(buttons) only stores the list. The list is drawn when
 * populate() runs, which onResume does each time: the rows are hidden and emptied, then filled
 * with either one button per row or two per row, depending on the list size. Both layouts go
 * through addButton(MenuModel, Int), which picks the view class, and then through addButton(View,
 * Int), which puts the view in a row and shows that row.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisCallButton
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.customcomponents.KinesisNotificationButton
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.models.MenuModel

open class EmptyMenuFragment : BaseFragment(), MenuItemInterface {

    /**
     * Receives every buttonPressed call; while it is null, presses are dropped.
     */
    var delegate : MenuItemInterface? = null
    lateinit var firstRow : LinearLayout
    lateinit var secondRow : LinearLayout
    lateinit var thirdRow : LinearLayout
    lateinit var fourthRow : LinearLayout
    /**
     * Drawn only by populate(); replacing it does not change the screen until then.
     */
    var modelArray = ArrayList<MenuModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view =  inflater.inflate(R.layout.fragment_menu, container, false) ?: return View(this.context)

        this.firstRow = view.findViewById(R.id.first_row)
        this.secondRow = view.findViewById(R.id.second_row)
        this.thirdRow = view.findViewById(R.id.third_row)
        this.fourthRow = view.findViewById(R.id.fourth_row)

         // Rows start hidden, so that only rows that later receive a button become visible.
         this.firstRow.visibility = View.GONE
        this.secondRow.visibility = View.GONE
        this.thirdRow.visibility = View.GONE
         this.fourthRow.visibility = View.GONE

        return view
    }


    override fun onResume() {
        super.onResume()
        populate()
    }

    /**
     * Only stores the list; the rows are rebuilt on the next populate() call, such as the one from
     * onResume.
     */
    fun populate(buttons: ArrayList<MenuModel>) {
        this.modelArray = buttons
    }

    fun populate() {
        this.firstRow.visibility = View.GONE
        this.secondRow.visibility = View.GONE
        this.thirdRow.visibility = View.GONE
        this.fourthRow.visibility = View.GONE

        // Clearing first stops repeated resumes from stacking duplicate buttons.
        this.firstRow.removeAllViews()
        this.secondRow.removeAllViews()
        this.thirdRow.removeAllViews()
        this.fourthRow.removeAllViews()


        // Up to three models get one row each; four or more are paired, e.g. 5 models fill rows 0,
        // 0, 1, 1, 2.
        if (modelArray.size > 3) {
            paired()
        } else {
            singleFile()
        }
    }

    /**
     * The list index is the row, so each of the three or fewer models sits alone in rows 0 to 2.
     */
    fun singleFile() {
        if (this.activity == null) return

        modelArray.forEachIndexed { index, button ->
            addButton(button, index)
        }
    }

    // Two buttons per row; an odd last row gets an invisible placeholder
    fun paired() {
        val activity = this.activity ?: return

        var counter = 0
        var row = 0

        modelArray.forEach { button ->

            addButton(button, row)
            // counter counts the buttons placed in the current row and resets after the second
            // one, moving on to the next row.
            counter ++
            if (counter > 1) {
                row ++
                counter = 0
            }
        }
        // counter is 1 only when the list length is odd, e.g. 5 models leave a single button in
        // row 2.
        if (counter == 1) {
            val button = KinesisMenuButton(activity, MenuModel(), this)
            // INVISIBLE rather than GONE keeps the space of a second button in the row.
            button.visibility = View.INVISIBLE
            addButton(button, row)
        }
    }


    /**
     * Open so that subclasses can change which view a model becomes; returns without adding
     * anything when the fragment has no activity.
     */
    open fun addButton(button: MenuModel,  row: Int) {

        val activity = this.activity ?: return

        if (button.buttonType == MenuItem.Notifications) {
            val buttonViev = KinesisNotificationButton(activity, button, this)
            // The notification button is also stored on the hosting activity as its
            // notificationButton.
            this.mActivity?.notificationButton = buttonViev
            addButton(buttonViev, row)
        } else if (button.buttonType == MenuItem.Call_Us) {
            // The call button is built without the model, so only the model's type matters here.
            addButton(KinesisCallButton(activity , this), row)
        } else {
            addButton(KinesisMenuButton(activity, button, this), row)
        }
    }

    /**
     * Only rows 0 to 3 match a branch; any other row matches none and the view is not added, so in
     * paired() any model past the eighth is not shown.
     */
    fun addButton(button: View, row: Int) {
        when(row) {
            0 -> {
                this.firstRow.addView(button)
                this.firstRow.visibility = View.VISIBLE
            }
            1 -> {
                this.secondRow.addView(button)
                this.secondRow.visibility = View.VISIBLE
            }
            2 -> {
                this.thirdRow.addView(button)
                this.thirdRow.visibility = View.VISIBLE
            }
            3 -> {
                this.fourthRow.addView(button)
                this.fourthRow.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        fun newInstance(index: Fragments): EmptyMenuFragment {
            val myFragment = EmptyMenuFragment()
            // fragmentID is set directly, and the ordinal is also kept in the arguments under
            // "index".
            myFragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            myFragment.arguments = args
            return myFragment
        }
    }

    override fun fragmentName(): Fragments {
        return fragmentID
    }

    override fun buttonPressed(tag: MenuItem) {
        this.delegate?.buttonPressed(tag)
    }

    /**
     * Posts the block to the activity's UI thread; with no activity it does not run, and its
     * result is discarded.
     */
    override fun <T> runOnMain(block: () -> T) {
        this.mActivity?.runOnUiThread {
            block.invoke()
        }
    }
}
