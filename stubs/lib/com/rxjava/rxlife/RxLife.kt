// A small replacement of the RxLife library (com.rxjava.rxlife): delivers an Observable's results
// on the Android main thread and drops them once the lifecycle owner is destroyed.
package com.rxjava.rxlife

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

fun <T : Any> Observable<T>.lifeOnMain(owner: LifecycleOwner): Observable<T> {
    val source = observeOn(AndroidSchedulers.mainThread())
    val life = Observable.create<T> { emitter ->
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@create
        val upstream = source.subscribe({ emitter.onNext(it) }, { emitter.tryOnError(it) }, { emitter.onComplete() })
        // On destroy the request is disposed and the subscriber hears nothing more.
        val watcher = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) upstream.dispose()
        }
        lifecycle.addObserver(watcher)
        emitter.setCancellable {
            upstream.dispose()
            lifecycle.removeObserver(watcher)
        }
    }
    // The lifecycle is watched from the main thread, as androidx.lifecycle requires.
    return if (Looper.myLooper() == Looper.getMainLooper()) life else life.subscribeOn(AndroidSchedulers.mainThread())
}
