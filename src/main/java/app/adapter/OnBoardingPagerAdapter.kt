/*
 * Pages through a fixed array of drawable resource ids, inflating one onboarding page per position
 * and loading its image with Glide. The next button shows only on the page at index 2. Tapping it
 * reports back through ResultCallback according to base: onResult with the password for
 * "FirstTime" or "RegistrationActivity", and onClose for any other value.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.network.UserPrefs
import com.bumptech.glide.Glide
import io.zenlenix.thailand.dms.prod.R
import ui.dialog.ResultCallback

class OnBoardingPagerAdapter(
    private val list: Array<Int>,
    private val context: Context,
    private val onBoardingView: ResultCallback,
    private val base: String,
    private val password: String,
    private val userManager: UserPrefs
) : PagerAdapter() {
    /**
     * Casts the container to ViewPager, so this adapter works only inside a ViewPager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_onboarding, container, false)

        Glide.with(context).load(list[position]).into(view.findViewById<ImageView>(ResourceIds.onboardingImage))

        if (position == 2) {
            view.findViewById<AppCompatButton>(ResourceIds.nextButton)
                .setVisibility(View.VISIBLE)
        } else {
            view.findViewById<AppCompatButton>(ResourceIds.nextButton)
                .setVisibility(View.GONE)

        }


        // The listener is set on every page, but only the button on index 2 is visible and can be
        // tapped.
        view.findViewById<AppCompatButton>(ResourceIds.nextButton).apply {
            setOnClickListener {
                onNextClick(it)
            }
        }



        // The view is both added to the container and returned as the page key, so destroyItem and
        // isViewFromObject work with the same object.
        container.addView(view, 0)

        return view
    }

    private fun onNextClick(view: View) {
        if (base == "FirstTime") {
            onBoardingView.onResult(password)
        } else if (base == "RegistrationActivity") {
            onBoardingView.onResult(password)
        } else {
            onBoardingView.onClose()
        }
    }


    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
