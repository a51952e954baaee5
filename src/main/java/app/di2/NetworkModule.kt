/*
 * Builds the networking stack: one Gson shared by two Retrofit instances, both taking their base
 * URL from a system property. The "TH_NEW_API" instance runs over an OkHttp client with
 * AuthInterceptor, a host rewrite for the e-POD PDF endpoint, a Stetho network interceptor and
 * RefreshTokenAuthenticator, and it backs ConstantDataService, NewAPIService and SupportService.
 * The "RETROFIT_UNAUTH_API" instance uses a bare client and backs only RefreshTokenService.
 * Singleton scope makes each of these objects one per component.
 */
package app.di2

import auth.AuthInterceptor
import calladapter.ResultCallAdapterFactory
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pusher.client.PusherOptions
import com.zenlenix.hcs.entity.ShortDate
import com.zenlenix.hcs.retrofit.ConstantDataService
import com.zenlenix.hcs.retrofit.NewAPIService
import com.zenlenix.hcs.retrofit.RefreshTokenService
import com.zenlenix.hcs.retrofit.SupportService
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import token.RefreshTokenAuthenticator
import typeadapter.ShortDateAdapter

@Module
object NetworkModule {

    /**
     * Settings (system properties) that point the app at other servers, e.g. stand-ins on this
     * machine; without them the app talks to its own backend and Pusher's cloud.
     */
    private fun apiBaseUrl(): String = System.getProperty("dms.api.url", "https://backend.example/api/")
    private fun epodPdfUrl(): String = System.getProperty("dms.epod.url", "https://epod-container-app.example/createpdf")

    /**
     * The key comes from the dms.pusher.key property and falls back to the built-in default when
     * the property is unset.
     */
    @Provides
    @Named("pusher_app_key")
    fun providePusherAppKey(): String = System.getProperty("dms.pusher.key", "YOUR_PUSHER_APP_KEY")

    @Provides
    fun providePusherOptions(): PusherOptions {
        val options = PusherOptions()
        // Host, WebSocket port and non-TLS transport are overridden only when dms.pusher.host is
        // set; otherwise PusherOptions keeps its own defaults. The port defaults to 80, and a
        // non-numeric value makes toInt throw NumberFormatException when this provider runs.
        System.getProperty("dms.pusher.host")?.let { host ->
            options.setHost(host).setWsPort(System.getProperty("dms.pusher.port", "80").toInt()).setUseTLS(false)
        }
        return options
    }

    @Singleton
    @Provides
    fun provideGson(): Gson {
        // Dates are written and parsed as year-month-day followed by 24-hour time to the second.
        // ShortDate gets its own adapter, and complex map key serialization writes maps with
        // non-primitive keys as arrays of key/value pairs instead of calling toString on each key.
        val gsonBuilder = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(ShortDate::class.java, ShortDateAdapter()).enableComplexMapKeySerialization()

        return gsonBuilder.create()
    }

    @Named("TH_NEW_API")
    @Singleton
    @Provides
    fun provideNewApiRetrofit(@Named("NEW_OK_HTTP") okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        // Gson converts request and response bodies. ResultCallAdapterFactory is asked about
        // service return types before Retrofit's built-in adapters.
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .baseUrl(apiBaseUrl()) // base url
            .build()
    }

    @Singleton
    @Provides
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // BODY logs the headers and the full request and response bodies.
        logging.level = HttpLoggingInterceptor.Level.BODY
        return logging
    }

    @Named("NEW_OK_HTTP")
    @Singleton
    @Provides
    fun provideNewOkHttpClient(
        refreshTokenAuthenticator: RefreshTokenAuthenticator,
        interceptor: AuthInterceptor,
        loggingInterceptor: HttpLoggingInterceptor,
    ): OkHttpClient {
        // Application interceptors run in the order they are added, AuthInterceptor first and then
        // the host rewrite. Stetho, as a network interceptor, sees each request only after all of
        // them. When the host matches, the rewrite replaces the whole URL, path and query
        // included, with epodPdfUrl().
        val builder = OkHttpClient.Builder().addInterceptor(interceptor)
            .addNetworkInterceptor(StethoInterceptor())
            // NewAPIService.getEpodUrl names the e-POD service's URL; the setting can point it elsewhere.
            .addInterceptor { chain -> chain.request().let { if (it.url.host == "epod-container-app.example") chain.proceed(it.newBuilder().url(epodPdfUrl()).build()) else chain.proceed(it) } }

        // OkHttp asks the authenticator for a retry request when a response comes back 401.
        // Connect, read and write each time out after 60 seconds.
        builder.authenticator(refreshTokenAuthenticator).retryOnConnectionFailure(true)
            .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)

        return builder.build()
    }

    @Named("RETROFIT_UNAUTH_API")
    @Singleton
    @Provides
    fun provideUnauthRetrofit(gson: Gson, loggingInterceptor: HttpLoggingInterceptor): Retrofit {
        // This client has the same retry setting and 60-second timeouts but no AuthInterceptor,
        // host rewrite, Stetho or authenticator.
        val tmpClientBuilder = OkHttpClient.Builder()

        tmpClientBuilder.retryOnConnectionFailure(true).connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
        return Retrofit.Builder().client(tmpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .baseUrl(apiBaseUrl())
            .build()
    }

    /**
     * Each service is a Retrofit proxy that is created once per component from the named Retrofit.
     */
    @Singleton
    @Provides
    fun provideConstantDataService(@Named("TH_NEW_API") retrofit: Retrofit): ConstantDataService {
        return retrofit.create(ConstantDataService::class.java)
    }

    @Singleton
    @Provides
    fun provideNewApiService(@Named("TH_NEW_API") retrofit: Retrofit): NewAPIService {
        return retrofit.create(NewAPIService::class.java)
    }


    /**
     * Token refresh goes through the bare client, so its calls carry nothing added by
     * AuthInterceptor and a 401 there never reaches RefreshTokenAuthenticator.
     */
    @Singleton
    @Provides
    fun provideRefreshTokenService(@Named("RETROFIT_UNAUTH_API") retrofit: Retrofit): RefreshTokenService {
        return retrofit.create(RefreshTokenService::class.java)
    }

    @Singleton
    @Provides
    fun provideSupportService(@Named("TH_NEW_API") retrofit: Retrofit): SupportService {
        return retrofit.create(SupportService::class.java)
    }

}
