/*
 * Stand-in for EasyFloat's ShowPattern (com.lzf.easyfloat, not served): where a floating view
 * shows. Only the pattern the app uses is here.
 */
package com.lzf.easyfloat.enums

enum class ShowPattern { CURRENT_ACTIVITY }
