/*
 * Declares the tracker server's endpoints as a Retrofit interface and builds a client for them.
 * GET endpoints carry their arguments as query parameters and the POST ones are form-encoded. The
 * two POST endpoints that take a FieldMap expect the indexed bookings[i][field] maps the screens
 * build. buildApiClient reads the base URL preference on every call, so changing that preference
 * redirects every request made afterwards without restarting anything. Gson turns each JSON answer
 * into the model class the call declares.
 */
package com.obvaria.sbt_integration.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obvaria.sbt_integration.BuildConfig
import com.obvaria.sbt_integration.model.ResponseBooking
import com.obvaria.sbt_integration.model.RouteBooking
import com.obvaria.sbt_integration.ui.health.model.ChildHealth
import com.obvaria.sbt_integration.ui.sbt.model.Booking
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Shared preferences file and key of the setting that points the app at another tracker server. */
const val PREFS_FILENAME = "SHARED_PREFERENCES"
const val URL_BASE_KEY = "URL_BASE"

/** The tracker server's API. */
interface ApiService {
    @GET("getChildrenHealthParent")
    fun getChildrenHealthParent(): Call<ArrayList<ChildHealth>>

    @GET("getRoutesNearPostcode")
    fun getRoutesNearPostcode(
        @Query("postcode") postcode: String,
        @Query("direction") direction: Int
    ): Call<ArrayList<RouteBooking>>

    @FormUrlEncoded
    @POST("postCalculatePriceBookingParent")
    fun postCalculatePriceBookingParent(
        @Field("idStop") idStop: Int,
        @Field("period") period: String,
        @Field("days") days: String
    ): Call<Booking>

    @FormUrlEncoded
    @POST("postInsertBookingParent")
    fun postInsertBookingParent(@FieldMap bookings: HashMap<String, String>): Call<ResponseBooking>

    @GET("getActualAssign")
    fun getActualAssign(@Query("idRoute") idRoute: Int, @Query("idStudent") idStudent: Int): Call<ArrayList<String>>

    @FormUrlEncoded
    @POST("postCheckCapacityPayment")
    fun postCheckCapacityPayment(@FieldMap bookings: HashMap<String, String>): Call<ArrayList<Int>>
}

/** The API client on BuildConfig.urlBase, or on the server that the URL_BASE setting names. */
fun Context.buildApiClient(): ApiService? {
    // A stored URL wins over the build's one; Retrofit requires a base URL ending in a slash, so
    // whatever is stored here must end in one too.
    val url = getSharedPreferences(PREFS_FILENAME, 0).getString(URL_BASE_KEY, null) ?: BuildConfig.urlBase
    val mainThread = Handler(Looper.getMainLooper())
    // The answers come on the main thread, where the screens' callbacks touch their views.
    return Retrofit.Builder()
        .baseUrl(url)
        .callbackExecutor { mainThread.post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
