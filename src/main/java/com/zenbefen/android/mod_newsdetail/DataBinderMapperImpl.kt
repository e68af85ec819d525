package com.zenbefen.android.mod_newsdetail

import unnamed.LayoutBindingMapper
import unnamed.NewsDetailBinding

/** DataBinderMapperImpl for this package: the news detail layout. */
class DataBinderMapperImpl : LayoutBindingMapper(
    emptyList(),
    Layout(R.layout.activity_news_detail, "activity_news_detail", ::NewsDetailBinding),
)
