/*
 * Builds a menu button as a LinearLayout that inflates R.layout.menu_button and sets its badge,
 * lock state, title and image from a MenuModel. Both constructors end in setUpView, so the second
 * one sets menuType and delegate first. A click reaches the delegate's buttonPressed only while
 * isLocked is false. lockButton and unlockButton flip that flag and dim the views to 0.5 alpha or
 * restore them to 1.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.models.MenuModel

open class KinesisMenuButton : LinearLayout {
    var delegate: MenuItemInterface? = null
    var isLocked = false
    var menuType = MenuModel()
    lateinit var buttonBack: ImageView
    lateinit var buttonText: TextView
    lateinit var buttonImage: ImageView
    lateinit var badge: TextView
    lateinit var lock: ImageView

    constructor(context: Context) : super(context) {
        setUpView(context)
    }

    constructor(context: Context, tag: MenuModel, menuDelegate: MenuItemInterface) : super(context) {
        menuType = tag
        delegate = menuDelegate
        setUpView(context)
    }

    internal open fun setUpView(context: Context) {
        // Inflated with attachToRoot false so the layout root itself is returned for lookups; it
        // is attached later by addView.
        val root =
            LayoutInflater.from(context).inflate(R.layout.menu_button, this, false)

        buttonBack = root.findViewById(R.id.button_background)
        buttonText = root.findViewById(R.id.button_text)
        buttonImage = root.findViewById(R.id.button_image)
        badge = root.findViewById(R.id.button_badge)
        lock = root.findViewById(R.id.button_lock)

        FS.addClass(buttonText, "fs-unmask")
        buttonBack.fsShow()
        buttonImage.fsShow()

        if (menuType.badged) {
            badge.visibility = VISIBLE
        } else {
            badge.visibility = GONE
        }

        if (menuType.locked) {
            lockButton(true)
        } else {
            unlockButton()
        }

        // A zero id means no resource, so the layout's own text or image is kept.
        if (menuType.menuTitle != 0) {
            buttonText.setText(menuType.menuTitle)
        }

        if (menuType.menuImage != 0) {
            buttonImage.setImageResource(menuType.menuImage)
        }

        addView(root)

        setOnClickListener {
            // Runs on every click, locked or not; the screen name falls back to
            // Fragments.Main_Menu when there is no delegate.
            FS.event(
                context, "Button", mapOf(
                    "ScreenName" to (AnalyticsHelper.getInstance().ScreenName(
                        delegate?.fragmentName() ?: Fragments.Main_Menu
                    )),
                    "Text" to buttonText.text
                )
            )
            if (!isLocked) {
                delegate?.let {
                    it.buttonPressed(menuType.buttonType)
                }
            }
        }

        // Called from the constructor path, so a subclass's own property initializers have not run
        // yet when its override executes.
        setUpExtraViews(root, context)
    }

    // Hook for subclasses to add their own views to the inflated layout
    open fun setUpExtraViews(view: View?, context: Context) {

    }

    /**
     * With showLock false the button is still disabled and dimmed, just without the icon.
     */
    fun lockButton(showLock: Boolean) {
        // Some buttons are locked without showing a lock icon
        if (showLock) {
            lock.visibility = VISIBLE
        } else {
            lock.visibility = GONE
        }
        buttonBack.alpha = 0.5F
        buttonText.alpha = 0.5F
        buttonImage.alpha = 0.5F
        isLocked = true
    }

    fun unlockButton() {
        lock.visibility = GONE
        buttonBack.alpha = 1F
        buttonText.alpha = 1F
        buttonImage.alpha = 1F
        isLocked = false
    }
}
