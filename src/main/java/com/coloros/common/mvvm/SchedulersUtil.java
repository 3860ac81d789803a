/*
 * Provides reusable RxJava transformers for Flowable, Single and Observable. Each moves the
 * subscription and upstream work to the io scheduler and delivers results on the Android main
 * thread. Every call returns a new anonymous transformer; none is cached. The raw types mean the
 * compiler does no generic checking on the stream passed through compose, so callers may need
 * casts or will see unchecked warnings.
 */
package com.coloros.common.mvvm;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

/**
 * Rx Scheduler委托类，实现线程切换代码复用（功能开发中使用方法）：
 *      ---------------------------------------------------------
 *      Flowable.fromCallable(new CallableUseCase())
 *              .compose(SchedulersUtil.flowableIoToMain())
 *              .subscribeWith()
 *              .filter()......
 *      ---------------------------------------------------------
 *      Single.fromCallable(new CallableUseCase())
 *              .compose(SchedulersUtil.singleIoToMain())
 *              .subscribeWith()
 *              .filter()......
 *      ---------------------------------------------------------
 *      Observable.fromCallable(new CallableUseCase())
 *              .compose(SchedulersUtil.observableIoToMain())
 *              .subscribeWith()
 *              .filter()......
  */
public final class SchedulersUtil {

	public static FlowableTransformer flowableIoToMain() {
		return new FlowableTransformer() {
			@Override
			public Publisher apply(Flowable upstream) {
				// For Flowable, observeOn hands items across threads through a bounded buffer
				// whose default size comes from Flowable.bufferSize(). It requests from upstream
				// under backpressure, so a fast producer on the io side is held back until the
				// main thread drains the buffer.
				return upstream.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread());
			}
		};
	}

	public static SingleTransformer singleIoToMain() {
		return new SingleTransformer() {
			@Override
			public SingleSource apply(Single upstream) {
				// A Single emits at most one success or one error. observeOn posts that single
				// signal to the main thread, and every operator chained after compose runs there
				// as well.
				return upstream
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread());
			}
		};
	}

	public static ObservableTransformer observableIoToMain() {
		return new ObservableTransformer() {
			@Override
			public ObservableSource apply(Observable upstream) {
				// subscribeOn moves subscription and upstream work to the Schedulers.io()
				// scheduler. observeOn delivers items to everything after compose on the Android
				// main thread.
				return upstream
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread());
			}
		};
	}

}
