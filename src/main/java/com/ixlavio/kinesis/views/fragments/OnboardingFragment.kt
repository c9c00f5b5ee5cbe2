/*
 * Shows a paged help walkthrough in a ViewFlipper with an illustration that cross-fades when the
 * page changes, and records that the updated What's New screen has been seen. Arrow clicks go
 * through PageLeft and PageRight, and swipes on the root view go through touchEvent. Each of these
 * moves the flipper, then passes the new child index to setImage, which maps it to a drawable for
 * AnimateToImage. currentImage is shared by setImage and AnimateToImage: it lets them skip repeat
 * animations and choose the fade-out style. onResume puts the flipper, arrow and image back on the
 * first slide, and closing leads to the main menu.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.views.activities.KinesisActivity

class OnboardingFragment : BaseFragment() {

    /**+-+-+-+-+-+--Imported Component and Libraries-+-+-+-+-+-+-+*/
    private var viewFlipper: ViewFlipper? = null
    /**
     * The x coordinate saved on ACTION_DOWN by touchEvent, which compares it with the ACTION_UP
     * coordinate to find the swipe direction.
     */
    private var lastX: Float = 0.toFloat()
    /**
     * The lateinit views are assigned in onCreateView, so onResume, setImage and the paging
     * methods must only run after the view is created.
     */
    private lateinit var leftArrow: ImageView
    private lateinit var rightArrow: ImageView
    private lateinit var mainImage: ImageView
    private lateinit var closeButton: ImageView
    /**
     * The index (0 to 3) of the illustration shown. AnimateToImage sets it when the fade-out
     * starts, not when the fade-out ends.
     */
    private var currentImage: Int = 0
    private var initialX: Float = 0.toFloat()
    /**+-+-+-+-+-+ Implemented Listeners -+-+-+-+-+-+-+-+*/
    // None
    /**+-+-+-+-+-+--Overrides and Interfaces ---+-+-+-+-+-+-+-+*/
    /**
     * onCreateView
     *
     * ********************-+-+-+-+-+-+-+-+-+-+-*********************
     *
     * This method creates the fragment's view.
     *
     * Steps:
     *
     * 1. Inflate the help layout
     * 2. Mark the updated What's New screen as seen
     * 3. Look up the views and set the click and touch listeners
     *
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_help, container, false)
        //Remember that the updated What's New screen has been seen
        SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Seen_Updated_Whats_New, true)
        viewFlipper = rootView.findViewById(R.id.view_flipper) as ViewFlipper?
        val slide1 = rootView.findViewById(R.id.help_text_1) as LinearLayout
        val slide2 = rootView.findViewById(R.id.help_text_2) as TextView
        val slide3 = rootView.findViewById(R.id.help_text_3) as TextView
        val slide4 = rootView.findViewById(R.id.help_text_4) as TextView
        leftArrow = rootView.findViewById(R.id.help_left_arrow) as ImageView
        rightArrow = rootView.findViewById(R.id.help_right_arrow) as ImageView
        mainImage = rootView.findViewById(R.id.help_main_image) as ImageView
        closeButton = rootView.findViewById(R.id.help_close) as ImageView

        leftArrow.setOnClickListener { this.PageLeft() }
        rightArrow.setOnClickListener { this.PageRight() }
        closeButton.setOnClickListener { this.CloseClicked() }


        // The listener returns true so the root view consumes the gesture. If ACTION_DOWN were not
        // consumed, the matching ACTION_UP would not be delivered and swipes would never register.
        rootView.setOnTouchListener({ v, event ->
            touchEvent(event)
            true
        })

        return rootView
    }

    /**
     * onResume
     *
     * ********************-+-+-+-+-+-+-+-+-+-+-*********************
     *
     * This method is called when the fragment becomes visible again.
     *
     * Steps:
     *
     * 1. Show the first slide
     * 2. Hide the left arrow
     * 3. Show the first image
     *
     */

    override fun onResume() {
        super.onResume()
        // Resets the flipper, the index and the image together without animation, so setImage's
        // comparison starts from a consistent state of 0.
        viewFlipper?.displayedChild = 0
        currentImage = 0
        leftArrow.visibility = View.GONE
        mainImage.setImageResource(R.drawable.slide1)
    }

    /**-+-+-+-+-+-+-+-+-+-+-+-+- User Authored Methods -+-+-+-+-+-+-+-+-+-+-+-+
     *-+-+-+-+-+-+-+-+-+-+-+-+- ---- Motion Animation Methods ---- -+-+-+-+-+-+-+-+-+-+-+-+
     *-+-+-+-+-+-+-+-+-+-+-+*/

    /**
     * PageLeft, PageRight,
     *
     */

    private fun PageLeft() {
        // The animations are set before showPrevious so the pages slide to the right. onResume and
        // setImage hide the left arrow on child 0, so this is reached from later children.
        viewFlipper?.inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_left)
        viewFlipper?.outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_right)
        viewFlipper?.showPrevious()
        viewFlipper?.let { setImage(it.displayedChild) }
    }

    private fun PageRight() {
        if (viewFlipper?.displayedChild != null) {
            // Example: on children 0 to 2 the right arrow advances one page, and on child 3 it
            // closes the walkthrough.
            if (viewFlipper?.displayedChild!! < 3) {
                viewFlipper?.inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_right)
                viewFlipper?.outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_left)
                viewFlipper?.showNext()
                viewFlipper?.let { setImage(it.displayedChild) }
            } else {
                CloseClicked()
            }
        }
    }

    fun AnimateToImage(image: Int) {

        // The local copy shadows the property so the null check smart-casts a stable value for the
        // animation loads below.
        val mActivity : KinesisActivity? = mActivity
        if(mActivity != null){

            var destIndex = 0

            // Maps the drawable back to a slide index. A drawable not listed here leaves destIndex
            // at 0.
            when (image) {
                R.drawable.slide1 -> destIndex = 0
                R.drawable.slide2 -> destIndex = 1
                R.drawable.slide3 -> destIndex = 2
                R.drawable.slide5 -> destIndex = 3
            }

            val fadeIn: Animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)
            var fadeOut: Animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out)

            // The fade-out style depends on the slide being left. Slides 0 and 2 shrink and slide
            // 1 grows. Slide 3 grows only when going to 2 and otherwise uses the plain fade_out.
            // Example: going from 1 to 2 uses fade_out_grow.
            when (currentImage) {
                0 -> {
                    fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out_shrink)
                }
                1 -> {
                    fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out_grow)
                }
                2 -> {
                    fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out_shrink)
                }
                3 -> {
                    if (destIndex == 2) {
                        fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out_grow)
                    }
                }
            }

            fadeOut.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(anim: Animation) {

                }

                // The image is swapped only after the fade-out ends and then faded in, so the old
                // picture never changes partway through its fade.
                override fun onAnimationEnd(anim: Animation) {
                    mainImage.setImageResource(image)
                    mainImage.startAnimation(fadeIn)
                }

                // Pages left or right depending on where the touch started
                fun onTouchEvent(touchevent: MotionEvent): Boolean {
                    when (touchevent.action) {
                        MotionEvent.ACTION_DOWN -> initialX = touchevent.x
                        MotionEvent.ACTION_UP -> {
                            val currentX = touchevent.x
                            if (initialX > currentX) {
                                PageLeft()
                            } else {
                                PageRight()
                            }
                        }
                    }
                    return false
                }

                override fun onAnimationRepeat(anim: Animation) {

                }
            })

            mainImage.startAnimation(fadeOut)
            // Updating immediately means a quick second page change is compared against the
            // destination slide, not the one still fading out.
            currentImage = destIndex
        }

    }

    private fun CloseClicked() {
        // Leaves the walkthrough for the main menu screen. The close button, the last right-arrow
        // press and a swipe past the last page all go through here.
        NavigateTo(Fragments.Main_Menu)
    }

    fun setImage(thepage: Int) {

        // Nothing happens when the page already matches the shown image, and in that case the
        // arrow visibility is also left unchanged.
        if (currentImage != thepage) {

            leftArrow.visibility = View.VISIBLE
            // The left arrow is shown for every changed page except 0. Pages 3 and 4 both map to
            // slide5, and any other page animates nothing.
            when (thepage) {
                0 -> {
                    leftArrow.visibility = View.GONE
                    AnimateToImage(R.drawable.slide1)
                }
                1 -> AnimateToImage(R.drawable.slide2)
                2 -> AnimateToImage(R.drawable.slide3)
                3 -> AnimateToImage(R.drawable.slide5)
                4 -> AnimateToImage(R.drawable.slide5)
            }
        }
    }

    /**
     * touchEvent - This method detects what action has been performed. A left mvement causes the image view
     * to flip past and left and a right movment pushes it past to the right.
     */

    fun touchEvent(touchevent: MotionEvent): Boolean {
        when (touchevent.action) {
            MotionEvent.ACTION_DOWN ->
                // when user first touches the screen
                // we get the x coordinate
                lastX = touchevent.x
            MotionEvent.ACTION_UP -> {
                val currentX = touchevent.x

                // A left-to-right swipe (start x smaller than end x) moves to the previous page,
                // but only when the flipper is past child 0.
                if (lastX < currentX) {
                    if (viewFlipper?.displayedChild != null) {
                        if (viewFlipper?.displayedChild!! > 0) {
                            viewFlipper?.inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_left)
                            viewFlipper?.outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_right)

                            // Next screen comes in from left.
                            // Current screen goes out from right.
                            viewFlipper?.showPrevious()
                        }
                    }
                }

                // if right to left sweep event on screen
                if (lastX > currentX) {
                    if (viewFlipper?.displayedChild != null) {
                        // A right-to-left swipe advances while the child index is below 4.
                        // Otherwise it closes, for example when swiping from child 4.
                        if (viewFlipper?.displayedChild!! < 4) {

                            viewFlipper?.inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_right)
                            viewFlipper?.outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_left)

                            // Next screen comes in from right.
                            // Current screen goes out from left.
                            viewFlipper?.showNext()
                        } else {


                            CloseClicked()
                        }
                    }


                }
                // change the image state
                if (viewFlipper?.displayedChild != null) {
                    // Runs after either branch to sync the illustration. If the start and end x
                    // are equal, the flipper does not move and setImage returns without doing
                    // anything.
                    viewFlipper?.let { setImage(it.displayedChild) }
                }

            }
        }

        // The root view's listener ignores this value and returns true itself.
        return false

    }

    companion object {

        /**
         * Creates a new instance for the given fragment ID.
         */

        fun newInstance(index: Fragments): OnboardingFragment {
            // Stores the fragment ID on the instance and its ordinal under "index" in the
            // arguments Bundle.
            val fragment = OnboardingFragment()
            val args = Bundle()
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
