/*
 * Pages the home screen and reports drawer states through LiveData, which the home view model
 * hands out.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager

/** How a drawer page was left when the pager went back to the home page. */
enum class DrawerState {
    LEFT_CLOSE, RIGHT_CLOSE;

    /** Each state the pager is told of is a closed drawer. */
    fun isOpen() = false
}

/**
 * The home screen's pager: the home page, and a drawer page beside it where there is one. With
 * user input off, pages change only from code.
 */
class DrawerViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var userInputEnabled = true

    /** The state the last drawer was left in. */
    val drawerStatus = MutableLiveData<DrawerState?>()

    fun setUserInputEnabled(enabled: Boolean) {
        userInputEnabled = enabled
    }

    fun setOffScreenPageLimit(limit: Int) = setOffscreenPageLimit(limit)

    fun setDrawerState(state: DrawerState) {
        // LiveData's value must be set on the main thread, where it reaches active observers at
        // once.
        drawerStatus.value = state
    }

    /**
     * With input off, false is returned before the superclass sees the event, so no swipe starts
     * and touches stay with the pages' own views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = userInputEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent) = userInputEnabled && super.onTouchEvent(ev)
}
