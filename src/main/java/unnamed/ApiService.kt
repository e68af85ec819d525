/*
 * Retrofit interface whose three calls all take their full URL at call time: a GET with a query
 * map and a form-encoded POST, both sending an access_token header and emitting the body through
 * an Observable, and a streaming GET whose Flowable body is not buffered whole in memory.
 */
package unnamed

import io.reactivex.Flowable
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @GET
    fun getWithAccessToken(
        @Header("access_token") token: String,
        @Url url: String,
        @QueryMap map: Map<String?, String?>?
    ): Observable<ResponseBody?>?

    @Streaming
    @GET
    fun fetchJson(@Url url: String?): Flowable<ResponseBody?>?

    @FormUrlEncoded
    @POST
    fun postFormFields(
        @Header("access_token") token: String, @Url url: String?,
        @FieldMap fields: MutableMap<String?, String?>?
    ): Observable<ResponseBody?>
}
