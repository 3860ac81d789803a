/*
 * Builds the full template download pipeline: it looks up the template entity by ID, downloads the
 * template, then passes each resulting Template to loadAllStrategies, whose StrategyLoader emits
 * the combined progress for music and strategies. An error from any stage arrives as a stream
 * error. A null template or a null strategy list gives an Observable that fails at once rather
 * than throwing at the call site.
 */
package com.coloros.videoeditor.template.resource;

import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.template.strategy.TemplateStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * <p>Manager for Template's Resource</p>
 *
 */
public class TemplateResourceHelper {

    /**
     * 下载 Template
     *
     * @param templdateId Template ID
     */
    public static Observable<Integer> loadTemplateResources(int templdateId) {
        // flatMap gives every Template emitted by the template download its own loader, and their
        // progress values merge into the single returned stream.
        return TemplateManager.getInstance().getTemplateEntityById(templdateId)
                .flatMapObservable((Function<TemplateEntity, ObservableSource<Template>>) templateEntity -> loadTemplateFromEntity(templateEntity))
                .flatMap((Function<Template, ObservableSource<Integer>>) template -> loadStrategiesFor(template));
    }

    private static ObservableSource loadTemplateFromEntity(TemplateEntity templateEntity) throws Exception {
        return TemplateManager.getInstance().downloadTemplateAsync(templateEntity);
    }

    private static ObservableSource loadStrategiesFor(Template template) throws Exception {
        return loadAllStrategies(template);
    }

    /**
     * 下载 Template 所需关联的资源
     *
     * @param template Template 视频模版
     */
    public static Observable<Integer> loadAllStrategies(final Template template) {
        if (template == null) {
            return Observable.error(new Throwable("loadAllStrategies error : template is null "));
        }
        ArrayList<TemplateStrategy> resourceStrategies = template.getUniqueStrategies();
        if (resourceStrategies == null) {
            return Observable.error(new Throwable("loadAllStrategies error : resourceStrategies is null "));
        }
        // Observable.create defers the work: no download starts until this Observable is
        // subscribed.
        return Observable.create(new StrategyLoader(resourceStrategies, template));
    }
}
