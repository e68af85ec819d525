/*
 * Turns a page's share request into the string map the share page reads. Null fields are left out,
 * shareImageType is always networkURL, and key order is kept.
 */
package com.zenbefen.android.lib_architecture.model

/**
 * What a page asks to share: its title, link, image address and text, the share page's modules
 * to hide, and for a direct share the platform (shareType) and the kind of content. As the share
 * page's params: shareTitle, shareLink, shareImageURL (a network image), shareBrief.
 */
data class ShareRequest(
    val title: String? = null,
    val link: String? = null,
    val icon: String? = null,
    val desc: String? = null,
    val modulesToHide: List<String>? = null,
    val shareType: String? = null,
    val contentType: String? = null,
) {
    /**
     * For example, title "A", icon "u" and shareType "x", with the rest null, gives shareTitle A,
     * shareImageURL u, shareImageType networkURL and shareType x.
     */
    fun toMapWithoutPosters(): Map<String, String> = shareParams(title, link, icon, desc) +
        listOfNotNull(shareType?.let { "shareType" to it }, contentType?.let { "contentType" to it })

    /**
     * A LinkedHashMap copy keeps that order and adds modulesToHide, a list, last.
     */
    fun toMap(): MutableMap<String, Any> =
        LinkedHashMap<String, Any>(toMapWithoutPosters()).apply { modulesToHide?.let { put("modulesToHide", it) } }
}

/** A page's share data: as [ShareRequest], or whether to show the share button and keep the data for it. */
data class MXUShareRequest(
    val title: String? = null,
    val link: String? = null,
    val icon: String? = null,
    val desc: String? = null,
    val showShareButton: String? = null,
    val updateShareData: String? = null,
) {
    /**
     * Only the share keys go in; showShareButton and updateShareData stay on the object.
     */
    fun toMapWithoutPosters(): MutableMap<String, Any> = LinkedHashMap<String, Any>(shareParams(title, link, icon, desc))
}

/**
 * Each pair with a null value is dropped before the map is built.
 */
private fun shareParams(title: String?, link: String?, icon: String?, desc: String?): Map<String, String> =
    listOf("shareTitle" to title, "shareLink" to link, "shareImageURL" to icon, "shareBrief" to desc, "shareImageType" to "networkURL")
        .mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
