package calladapter

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Lets the services return RxJava 2 Single and Observable: the call runs when the stream is
 * subscribed to, a non-2xx answer arrives as retrofit2.HttpException. Plain Call returns are left to
 * Retrofit's built-in adapter.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {
    private val rxJava2 = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? =
        rxJava2.get(returnType, annotations, retrofit)
}
