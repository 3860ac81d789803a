/*
 * Reads a template's JSON config file and maps it into a Template. The file comes from app assets
 * when its path starts with "assets:/", otherwise from the local file system. Gson parses it using
 * adapters for timelines, timeline effects, captions, stickers and strategies. parseSingleFile
 * does the read and parse. parseTemplateEntity wraps it and always yields a Template stamped with
 * the entity's id, song id and the entity itself. parseTemplateEntityInto copies the parsed ratio,
 * strategy list and recommend info into a Template the caller provides. Read and parse failures
 * are logged and surface as null, not as exceptions.
 */
package com.coloros.videoeditor.template.parse;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.module.BaseCaptionAdapter;
import com.coloros.videoeditor.engine.module.BaseStickerAdapter;
import com.coloros.videoeditor.engine.module.TimelineEffectAdapter;
import com.coloros.videoeditor.engine.module.TimelineInterfaceAdapter;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.template.strategy.TemplateStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class TemplateParser {

    /**
     * openFile strips this prefix and opens the rest of the path relative to the assets root.
     */
    private static final String HEAD_ASSETS = "assets:/";

    /**
     * serializeNulls, pretty printing and disabled HTML escaping only affect output written with
     * this instance. The code below uses it just to read JSON with fromJson.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(ITimeline.class, new TimelineInterfaceAdapter())
            .registerTypeAdapter(BaseVideoTimelineEffect.class, new TimelineEffectAdapter())
            .registerTypeAdapter(BaseCaption.class, new BaseCaptionAdapter())
            .registerTypeAdapter(BaseSticker.class, new BaseStickerAdapter())
            .registerTypeAdapter(TemplateStrategy.class, new StrategyParseAdapter())
            .serializeNulls()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * When parsing fails, the ratio, strategy list and recommend info in result keep their
     * previous values. The id, music id and entity are still overwritten. A null argument logs an
     * error and leaves result untouched.
     */
    public void parseTemplateEntityInto(TemplateEntity templateEntity, Template result) {
        if (templateEntity == null) {
            Debugger.logError("TemplateParser", "parseTemplateEntity, entity is null");
            return;
        }
        if (result == null) {
            Debugger.logError("TemplateParser", "parseTemplateEntity, template is null");
            return;
        }
        Template template = parseSingleFile(templateEntity);
        if (template != null) {
            result.setRatio(template.getRatio());
            result.setStrategyList(template.getStrategyList());
            result.setRecommendInfo(template.getRecommendInfo());
        }
        result.setId(templateEntity.getId());
        result.setMusicId(templateEntity.getSongId());
        result.setEntity(templateEntity);
    }

    /**
     * For a non-null entity this never returns null. An unreadable or invalid config yields an
     * empty Template that carries only the id, music id and entity.
     */
    public Template parseTemplateEntity(TemplateEntity templateEntity) {
        if (templateEntity == null) {
            Debugger.logError("TemplateParser", "parseTemplateEntity, entity is null");
            return null;
        }
        Template template = parseSingleFile(templateEntity);
        if (template == null) {
            template = new Template();
        }
        template.setId(templateEntity.getId());
        template.setMusicId(templateEntity.getSongId());
        template.setEntity(templateEntity);
        return template;
    }

    /**
     * Returns null for a null entity, a config file that cannot be opened, empty content, or JSON
     * that Gson rejects.
     */
    public Template parseSingleFile(TemplateEntity templateEntity) {
        if (templateEntity == null) {
            Debugger.logDebug("TemplateParser", "parseSingleFile, templateEntity is null");
            return null;
        }
        // This can be null when the file cannot be opened. It can be empty or partial when reading
        // fails midway. parseJson treats null and "" alike.
        String fileContent = readFileContent(templateEntity.getConfigFilePath());
        Template result = parseJson(fileContent);
        if (result == null) {
            Debugger.logDebug("TemplateParser",
                    "parseSingleFile, got null, name = " + templateEntity.getChName() + "file = "
                            + templateEntity.getZipFilePath());
            return null;
        }
        return result;
    }

    /**
     * Null or empty input returns null without logging. Any exception from Gson is caught, logged
     * together with the full JSON text, and turned into null.
     */
    private Template parseJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Template result = null;
        try {
            result = gson.fromJson(jsonString, Template.class);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable("TemplateParser",
                    "parseJson, json = " + jsonString + ", failed:", e);
        }
        return result;
    }

    /**
     * 读取json的字符串
     * 注意：这里传入的配置路径以assets:/开头表示是assets下的文件，否则是本地文件
     * @param fileName filename
     * @return json content，文件无法打开时返回null
     */
    private String readFileContent(String fileName) {
        // Lines are appended with no separator, so line breaks are dropped. JSON allows this,
        // since raw line breaks are only whitespace between tokens.
        StringBuilder result = new StringBuilder();
        InputStream fis = null;
        InputStreamReader reader = null;
        BufferedReader br = null;
        try {
            fis = openFile(fileName);
            // A missing file or context ends up here and gives null. That is different from an
            // IOException, which returns whatever was read so far.
            if (fis == null) {
                return null;
            }
            reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
            br = new BufferedReader(reader);
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            Debugger.logError("TemplateParser", "parseSingle exception:" + fileName + "," + e);
            e.printStackTrace();
        } finally {
            // The streams are closed in reverse order of creation: the buffered reader, then the
            // decoder, then the raw stream.
            Utils.closeQuietly(br);
            Utils.closeQuietly(reader);
            Utils.closeQuietly(fis);
        }
        return result.toString();
    }

    private InputStream openFile(String fileName) throws IOException {
        if (fileName == null) {
            Debugger.logDebug("TemplateParser", "openFile null");
            return null;
        }
        if (fileName.startsWith(HEAD_ASSETS)) {
            // For example, "assets:/template/a.json" splits into "" and "template/a.json", and the
            // last piece becomes the asset path. If the prefix appears again later in the path,
            // only the text after its last occurrence is used.
            String[] strings = fileName.split(HEAD_ASSETS);
            return openAssetsFile(strings[strings.length - 1]);
        }
        return openLocalFile(fileName);
    }

    private InputStream openAssetsFile(String fileName) throws IOException {
        // The assets are reached through the application-wide context. If it is not available yet,
        // the result is null and the whole parse yields null.
        Context context = BaseApplication.getInstance().getContext();
        if (context == null) {
            Debugger.logError("TemplateParser", "openAssetsFile:" + fileName + "context is null");
            return null;
        }
        return context.getAssets().open(fileName);
    }

    private InputStream openLocalFile(String fileName) throws IOException {
        File file = new File(fileName);
        // A missing file is logged and reported as null rather than as FileNotFoundException.
        // Other open failures still throw IOException to readFileContent.
        if (!file.exists()) {
            Debugger.logError("TemplateParser", "openLocalFile not exist:" + fileName );
            return null;
        }
        return new FileInputStream(fileName);
    }

}
