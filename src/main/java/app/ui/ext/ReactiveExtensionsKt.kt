/*
 * Rx Single helpers that choose the threads for work and callbacks, and that drive a
 * MessageDialogCallback through a request's lifecycle. Subscribing calls onDismiss, success and
 * every error call onCancel, and errors then also call onError or onConfirm.
 */
package app.ui.ext

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import ui.dialog.MessageDialogCallback

/**
 * 订阅网络或其他异步任务时的加载提示。
 */
fun <T : Any> Single<T>.withLoadingDialog(view: MessageDialogCallback): Single<T> {
    // On subscribe, onDismiss is called through showLoading. The success callback and any error call
    // onCancel.
    return doOnSubscribe { disposable ->
        showLoading(view, disposable)
    }
        .doOnSuccess { any ->
            dismissLoading(view, any)
        }
        .doOnError { throwable ->
            view.onCancel()
            // An error with a message goes to onError unless its localized message contains the
            // account-exists text; an error without a message calls onConfirm instead.
            if (throwable.message != null) {
                if (!throwable.localizedMessage.contains("User account already exists")) {
                    view.onError(throwable)
                }
            } else {
                view.onConfirm()
            }
        }
}

/**
 * 在 IO 线程中订阅和观察。
 */
fun <T : Any> Single<T>.subscribeOnIo(): Single<T> {
    return subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
}

/**
 * 在 IO 线程中订阅，在主线程中观察。
 */
fun <T : Any> Single<T>.subscribeOnIoObserveMain(): Single<T> {
    // observeOn moves only downstream callbacks, so operators chained after this one run on the
    // main thread.
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

private fun showLoading(view: MessageDialogCallback, disposable: Disposable) {
    view.onDismiss()
}

private fun dismissLoading(view: MessageDialogCallback, any: Any) {
    view.onCancel()
}
