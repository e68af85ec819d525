package unnamed

/**
 * Every call takes its full request URL as an argument. Where present, the token is sent under the
 * name "access_token".
 */
interface ApiService {
    @sv0
    fun getWithAccessToken(
        @ly0("access_token") token: String,
        @dh3 url: String,
        @zj2 map: Map<String?, String?>?
    ): h32<aq2?>?

    @n33
    @sv0
    fun fetchJson(@dh3 url: String?): fo0<aq2?>?

    @cs0
    @f82
    fun postFormFields(
        @ly0("access_token") token: String, @dh3 url: String?,
        @ml0 fields: MutableMap<String?, String?>?
    ): h32<aq2?>
}
