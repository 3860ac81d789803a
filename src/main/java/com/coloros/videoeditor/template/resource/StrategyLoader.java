/*
 * Downloads a template's music plus the resources of each of its strategies, and reports their
 * combined progress, from 0 to 100, through one RxJava emitter. subscribe starts the music
 * fetch-and-download chain, whose events StrategyLoaderObserver feeds back into
 * reportPartialProgress and onTaskFinished. It then starts each strategy download, whose callback
 * goes through onStrategyResult. All of these callbacks share the done counter. The stream
 * completes once the finished tasks reach strategies.size() + 1, and a music error or a failed
 * strategy ends it with an error instead.
 */
package com.coloros.videoeditor.template.resource;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.template.strategy.TemplateStrategy;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class StrategyLoader implements ObservableOnSubscribe<Integer> {
    final List strategies;
    final Template template;
    private int mTotalCount;
    /**
     * Count of finished tasks, music included, shared by the music observer and every strategy
     * callback; it is an AtomicInteger so that increments from separate callbacks are not lost.
     */
    private AtomicInteger mDoneCount;

    StrategyLoader(List strategies, Template template) {
        this.strategies = strategies;
        this.template = template;
        mDoneCount = new AtomicInteger(0);
        // one extra task for the template music
        mTotalCount = strategies.size() + 1;
    }

    @Override
    public void subscribe(final ObservableEmitter<Integer> e) {
        Debugger.logDebug("TemplateResourceHelper",
                "loadAllStrategies subscribe, id:" + template.getTemplateId());
        // The music is one of the mTotalCount tasks: its Integer values become partial progress
        // within its slice, and its completion counts as one finished task.
        MusicManager.getInstance().fetchMusic(template.getMusicId())
                .flatMapObservable(new Function<MusicEntity, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(MusicEntity musicEntity) throws Exception {
                        // The fetched entity is tagged with this template's ID before it is handed
                        // to the download.
                        musicEntity.setTemplateId(template.getTemplateId());
                        return MusicManager.getInstance().downloadAsync(musicEntity);
                    }
                })
                .subscribe(new StrategyLoaderObserver(this, e));

        // The raw list is cast to TemplateStrategy while iterating, so an element of another type
        // throws ClassCastException here.
        for (TemplateStrategy templateStrategy : (Iterable<TemplateStrategy>) strategies) {
            Debugger.logDebug("TemplateResourceHelper",
                    "loadAllStrategies templateStrategy, name:" +
                            templateStrategy.getStrategyName() + ",id:" + templateStrategy.getId());
            templateStrategy.doDownload((result, message) -> onStrategyResult(e, result, message));
        }
    }

    /**
     * A true result counts one finished task; false ends the stream with an error. RxJava's
     * tryOnError returns false rather than throwing when the emitter is already terminated or
     * disposed, and any exception that still escapes is only logged, so it never reaches the
     * strategy's callback.
     */
    private void onStrategyResult(ObservableEmitter emitter, boolean result, String message) {
        if (result) {
            onTaskFinished(emitter);
        } else {
            try {
                emitter.tryOnError(new Throwable("strategy download error:" + message));
            } catch (Exception e) {
                Debugger.logError("TemplateResourceHelper",
                        "loadAllStrategies doDownload" + e.getMessage());
            }
        }
    }

    /**
     * Adds the share of the current task to the progress of the finished ones, using integer
     * division. With 3 strategies, mTotalCount is 4, so 1 done gives base 100/4 = 25, and progress
     * 50 adds (25 * 50)/100 = 12, which emits 37.
     */
    final void reportPartialProgress(int progress, ObservableEmitter emitter) {
        int base = (mDoneCount.get() * 100) / mTotalCount;
        base += ((100 / mTotalCount) * progress) / 100;
        emitter.onNext(base);
    }

    /**
     * Increments and emits the new whole-task progress; with mTotalCount 4, the second finish
     * emits 200/4 = 50. It completes the emitter and returns true once the count reaches
     * mTotalCount, and returns false otherwise.
     */
    final boolean onTaskFinished(ObservableEmitter emitter) {
        emitter.onNext((mDoneCount.addAndGet(1) * 100) / mTotalCount);
        Debugger.logDebug("TemplateResourceHelper", "loadAllStrategies onTaskFinished mDoneCount=" + mDoneCount.get());
        Debugger.logDebug("TemplateResourceHelper", "loadAllStrategies onTaskFinished mTotalCount=" + mTotalCount);
        if (mDoneCount.get() >= mTotalCount) {
            Debugger.logDebug("TemplateResourceHelper", "loadAllStrategies onTaskFinished");
            emitter.onComplete();
            return true;
        }
        return false;
    }

}
