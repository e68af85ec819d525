package com.zenbefen.android.lib_hogeview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

/** The app's image view. */
open class HogeImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr)

/** The app's text view. */
open class HogeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr)
