/*
 * Base for menu screens that show two pages in a ViewPager with left and right arrows and two
 * page-indicator dots. createPageSwipers must be called first with a view holding these IDs, since
 * it fills the lateinit fields. After that, the arrows and dots are kept in step with the pager on
 * every scroll, selection and arrow tap.
 */
package com.ixlavio.kinesis.baseclasses

import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.interfaces.MenuItemInterface

abstract class BaseMenuFragment : BaseFragment(), MenuItemInterface {

    lateinit var mPager: ViewPager
    lateinit var leftSwipe:LinearLayout
    lateinit var rightSwipe:LinearLayout
    lateinit var pageIndicator1:View
    lateinit var pageIndicator2:View


    fun createPageSwipers(view: View) {
        mPager = view.findViewById(R.id.pager)
        leftSwipe = view.findViewById(R.id.leftswipe)
        rightSwipe = view.findViewById(R.id.rightswipe)

        pageIndicator1 = view.findViewById(R.id.pageindi1)
        pageIndicator2 = view.findViewById(R.id.pageindi2)

        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {
                setSwipeIndicator()
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
                setSwipeIndicator()
            }

            override fun onPageSelected(arg0: Int) {
                setSwipeIndicator()
            }
        })

        // Each arrow logs a tap under the current fragmentID, then jumps straight to its page and
        // refreshes the indicators.
        leftSwipe.setOnClickListener {
            leftSwipe.fsSend(fragmentID, "Menu_Left")
            mPager.setCurrentItem(0)
            setSwipeIndicator()
        }

        rightSwipe.setOnClickListener {
            rightSwipe.fsSend(fragmentID, "Menu_Right")
            mPager.setCurrentItem(1)
            setSwipeIndicator()
        }
    }

    /**
     * Assumes exactly two pages. Page 0 hides the left arrow and lights the first dot, and any
     * other index is treated as the second page.
     */
    fun setSwipeIndicator() {
        if (mPager.getCurrentItem() == 0) {
            leftSwipe.visibility = View.INVISIBLE
            rightSwipe.visibility = View.VISIBLE
            pageIndicator1.setBackgroundResource(R.drawable.page_indi_on)
            pageIndicator2.setBackgroundResource(R.drawable.page_indi_off)
        } else {
            leftSwipe.visibility = View.VISIBLE
            rightSwipe.visibility = View.INVISIBLE
            pageIndicator1.setBackgroundResource(R.drawable.page_indi_off)
            pageIndicator2.setBackgroundResource(R.drawable.page_indi_on)
        }
    }
}
