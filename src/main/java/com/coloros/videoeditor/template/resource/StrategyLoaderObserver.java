/*
 * Relays the music download chain into StrategyLoader: each progress value becomes partial
 * progress for the music's slice, completion counts the music as one finished task, and an error
 * ends the shared emitter with that error.
 */
package com.coloros.videoeditor.template.resource;

import com.coloros.common.utils.Debugger;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class StrategyLoaderObserver implements Observer {
    final ObservableEmitter emitter;
    final StrategyLoader outer;

    StrategyLoaderObserver(StrategyLoader outer, ObservableEmitter emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(Object o) {
        // Values are cast to Integer, so a non-Integer item throws ClassCastException.
        onValueReceived((Integer) o);
    }

    public void onValueReceived(java.lang.Integer integer) {
        outer.reportPartialProgress(integer, emitter);
    }

    @Override
    public void onError(Throwable e) {
        try {
            // tryOnError does not throw if the strategy side has already terminated the emitter;
            // anything else thrown is only logged.
            this.emitter.tryOnError(e);
        } catch (Exception ex) {
            Debugger.logError("TemplateResourceHelper",
                    "loadAllStrategies getMusicAsync" + e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        this.outer.onTaskFinished(this.emitter);
    }
}
