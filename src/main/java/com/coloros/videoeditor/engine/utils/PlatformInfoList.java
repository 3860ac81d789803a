/*
 * Loads a versioned XML config of per-resolution GOP limits and codec mappings into a lazily
 * created singleton. On first use the constructor chooses one XML among a bundled asset, a copy
 * cached in SharedPreferences and a row from a RomUpdate content provider. It parses that XML into
 * three lists and sorts each list by pixel area. Each section tag in the XML goes to its own
 * sub-parser. The sub-parser advances the shared pull parser through the section's children and
 * appends one entry when the section yields data. Callers read the lists through the getters after
 * getInstance.
 */
package com.coloros.videoeditor.engine.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlatformInfoList {
    private static final String TAG = "PlatformInfoList";
    private static PlatformInfoList sInstance;
    /**
     * These lists are filled only by parsing and are sorted once, by ascending width*height, in
     * the constructor.
     */
    private ArrayList<PlatformInfo> mPlatformInfos = new ArrayList<>();
    private ArrayList<CodecConvertInfo> mCodecConvertInfos = new ArrayList<>();
    private ArrayList<CodecSoftInfo> mCodecSoftInfos = new ArrayList<>();

    /**
     * Width and height stay 0 when either the width or height attribute of a section is missing or
     * empty.
     */
    private static class ResolutionInfo {
        public int width;
        public int height;
    }

    public static class PlatformInfo extends ResolutionInfo {
        /**
         * Each key is the pal attribute of a max_gop child, and each value is that child's integer
         * text.
         */
        public HashMap<String, Integer> palGop = new HashMap<String, Integer>();

        public PlatformInfo() {
            super();
        }

        public HashMap<String, Integer> getPalGop() {
            return palGop;
        }

        public void setPalGop(HashMap<String, Integer> palGop) {
            this.palGop = palGop;
        }

        @Override
        public String toString() {
            return "w:" + width + ", h:" + height + ", palGop:" + palGop;
        }
    }

    public static class CodecConvertInfo extends ResolutionInfo {
        /**
         * Maps each item child's codec attribute to its pal attribute.
         */
        public HashMap<String, String> codecPal = new HashMap<String, String>();

        public CodecConvertInfo() {
            super();
        }

        public HashMap<String, String> getCodecPal() {
            return codecPal;
        }

        public void setCodecPal(HashMap<String, String> codecPal) {
            this.codecPal = codecPal;
        }

        @Override
        public String toString() {
            return "w:" + width + ", h:" + height + ", codecPal:" + codecPal;
        }

    }

    public static class CodecSoftInfo extends ResolutionInfo {
        /**
         * Maps each max_gop child's codec attribute to its integer text.
         */
        public HashMap<String, Integer> codecGop = new HashMap<String, Integer>();

        public CodecSoftInfo() {
            super();
        }

        public HashMap<String, Integer> getCodecGop() {
            return codecGop;
        }

        public void setCodecGop(HashMap<String, Integer> codecGop) {
            this.codecGop = codecGop;
        }

        @Override
        public String toString() {
            return "w:" + width + ", h:" + height + ", codecGop:" + codecGop;
        }
    }

    /**
     * Orders entries by pixel area, smallest first; for example 1280x720 (921600) sorts before
     * 1920x1080 (2073600). A null on either side compares as equal.
     */
    private static Comparator<ResolutionInfo> sResolutionComparator = new Comparator<ResolutionInfo>() {
        @Override
        public int compare(ResolutionInfo item1, ResolutionInfo item2) {
            if (item1 == null || item2 == null) {
                return 0;
            }
            return item1.width * item1.height - item2.width * item2.height;
        }
    };

    private PlatformInfoList(Context context) {
        // Loading finishes before sorting, so the lists are sorted whichever XML source was
        // chosen.
        initializePlatformList(context);
        Collections.sort(mPlatformInfos, sResolutionComparator);
        Collections.sort(mCodecConvertInfos, sResolutionComparator);
        Collections.sort(mCodecSoftInfos, sResolutionComparator);
    }

    /**
     * Synchronized on the class, so concurrent first calls create a single instance. The context
     * is used only on the first call; later calls ignore it.
     */
    public static synchronized PlatformInfoList getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new PlatformInfoList(context);
        }
        return sInstance;
    }

    public static synchronized PlatformInfoList getInstance() {
        if (null == sInstance) {
            // With no instance yet, the application context obtained through AppUtil is used for
            // the first load.
            Context appContext = AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext();
            sInstance = new PlatformInfoList(appContext);
        }
        return sInstance;
    }

    public ArrayList<PlatformInfo> getPlatformInfos() {
        return mPlatformInfos;
    }

    public ArrayList<CodecConvertInfo> getCodecConvertInfos() {
        return mCodecConvertInfos;
    }

    public ArrayList<CodecSoftInfo> getCodecSoftInfos() {
        return mCodecSoftInfos;
    }

    // Layer of Init from default xml and romupdate
    private synchronized void initializePlatformList(Context context) {
        // The chosen source is decided by version. The asset wins when its version is above the
        // stored one. Otherwise a RomUpdate copy wins if it is newer than the stored version, and
        // failing that the stored XML is parsed again. A newly chosen source is saved with its
        // version, so the next start compares against it.
        long startTime = System.currentTimeMillis();
        // With no context, or no readable asset, the method returns early and all three lists stay
        // empty.
        if (context == null) {
            Debugger.logError(TAG, "initializePlatformList, context is null ");
            return;
        }
        String defaultXmlString = getDefaultXmlFromAssets(context, "apps_videoeditor_platform_gop_config.xml");
        if (defaultXmlString == null) {
            Debugger.logError(TAG, "initializePlatformList, defaultXml is null ");
            return;
        }
        // This is -1 when the asset has no parsable version tag, which never exceeds the stored
        // fallback of 0.
        int defaultVersion = getVersionFromXmlString(defaultXmlString);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String currentSupportXml = sharedPrefs.getString("current_support_xml", "");
        int currentVersion = sharedPrefs.getInt("current_support_version", 0);
        Debugger.logDebug(TAG, "initializePlatformList defaultVersion: "
                + defaultVersion
                + ", currentVersion: "
                + currentVersion);

        // Example: asset version 3 against stored version 2 parses and stores the asset; asset 2
        // against stored 2 goes to the RomUpdate query instead.
        if (defaultVersion > currentVersion) {
            // Parse platform support config from default xml file
            parsePlatformSupportConfigFromXml(defaultXmlString);

            // Save new xml and version to SharedPreferences
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            sharedPrefsEditor.putString("current_support_xml", defaultXmlString);
            sharedPrefsEditor.putInt("current_support_version", defaultVersion);
            sharedPrefsEditor.apply();
            // This return skips the timing log at the end, so that log is written only on the
            // RomUpdate or stored-XML path.
            return;
        } else {
            // Query update provider to get xml from RomUpdate
            int romVersion = 0;
            String romXml = null;
            Cursor cursor = null;
            try {
                ContentResolver r = context.getContentResolver();
                String[] columns = {"version", "xml"};
                String searchOption = "filtername=\"apps_videoeditor_platform_gop_config\"";
                try {
                    // The second provider authority is queried only when the first returns a null
                    // cursor. Only the first row is read.
                    cursor = r.query(Uri.parse("content://com.nearme.romupdate.provider.db/update_list"),
                            columns, searchOption, null, null);
                    if (cursor == null) {
                        cursor = r.query(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"),
                                columns, searchOption, null, null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        romXml = cursor.getString(cursor.getColumnIndex("xml"));
                        romVersion = cursor.getInt(cursor.getColumnIndex("version"));
                        Debugger.logVerbose(TAG, " RomUpdate xml = " + romXml + ", version = " + romVersion);
                    }
                } catch (Exception e) {
                    // A query failure is logged, leaving romVersion 0 and romXml null, so the
                    // stored XML is parsed instead.
                    Debugger.logDebug(TAG, e.getMessage());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Example: stored version 2 and RomUpdate version 5 with non-empty xml parses and
            // saves the RomUpdate copy. A RomUpdate version of 2, or an empty xml, reparses the
            // stored string.
            if (currentVersion < romVersion && !TextUtils.isEmpty(romXml)) {
                parsePlatformSupportConfigFromXml(romXml);
                // Save new xml and version to SharedPreferences
                SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
                sharedPrefsEditor.putString("current_support_xml", romXml);
                sharedPrefsEditor.putInt("current_support_version", romVersion);
                sharedPrefsEditor.apply();
            } else {
                parsePlatformSupportConfigFromXml(currentSupportXml);
            }
        }
        Debugger.logDebug(TAG, "convertConfigToPlatformInfo, cost time is "
                + (System.currentTimeMillis() - startTime));
    }

    // Layer of IO
    private String getDefaultXmlFromAssets(Context context, String fileName) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            // Lines are appended without separators, so the XML becomes one line. Any read failure
            // returns null after both readers are closed.
            inputReader = new InputStreamReader(context.getAssets().open(fileName), "utf-8");
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuffer buffer = new StringBuffer();
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
            }

            return buffer.toString();
        } catch (Exception e) {
            Debugger.logWarn(TAG, "getDefaultXmlFromAssets,  Exception is " + e);
        } finally {
            Utils.closeQuietly(inputReader);
            Utils.closeQuietly(bufReader);
        }

        return null;
    }

    // Layer of Xml parser
    private int getVersionFromXmlString(String xmlString) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlString));
            // Returns the integer text of the first start tag named version in document order. A
            // missing tag or non-numeric text gives -1.
            xmlPullParser.nextTag();
            int evenType = xmlPullParser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (XmlPullParser.START_TAG == evenType) {
                    String name = xmlPullParser.getName();
                    if ("version".equals(name)) {
                        return Integer.parseInt(xmlPullParser.nextText());
                    }
                }
                evenType = xmlPullParser.next();
            }
        } catch (Exception e) {
            Debugger.logWarn(TAG, "getVersionFromXmlString, Exception is " + e);
        }

        return -1;
    }

    private void parsePlatformSupportConfigFromXml(String xmlString) {
        try {
            // Clearing first makes each call replace earlier results. If parsing throws partway
            // through, the lists keep only the entries added before the failure.
            mPlatformInfos.clear();
            mCodecConvertInfos.clear();
            mCodecSoftInfos.clear();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlString));
            xmlPullParser.nextTag();
            int evenType = xmlPullParser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                String name = xmlPullParser.getName();
                Debugger.logDebug(TAG, "parseXml, evenType = " + evenType + ", name = " + name);
                // Each section tag is passed to its sub-parser, which moves this same parser
                // through the children before this loop calls next().
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(name, "gop_gap")) {
                            parsePlatformInfo(xmlPullParser);
                        }
                        if (TextUtils.equals(name, "codec_convert_gap")) {
                            parseCodecConvertInfo(xmlPullParser);
                        }
                        if (TextUtils.equals(name, "codec_soft_gap")) {
                            parseCodecSoftInfo(xmlPullParser);
                        }
                        break;
                    default:
                        break;
                }
                evenType = xmlPullParser.next();
            }
        } catch (Exception e) {
            Debugger.logWarn(TAG, "parsePlatformSupportConfigFromXml, Exception is " + e);
        }
    }

    private void parsePlatformInfo(XmlPullParser xmlPullParser) {
        try {
            PlatformInfo item = new PlatformInfo();
            HashMap<String, Integer> palGopMap = new HashMap<>();
            int evenType;

            // Width and height are set only when both attributes are non-empty. A non-numeric
            // value throws, is caught at the end, and drops the whole section.
            String height = xmlPullParser.getAttributeValue(null, "height");
            String width = xmlPullParser.getAttributeValue(null, "width");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                item.width = Integer.parseInt(width);
                item.height = Integer.parseInt(height);
            }
            Debugger.logDebug(TAG, "parsePlatformInfo, height: " + height + "， width: " + width);

            evenType = xmlPullParser.next();
            // The loop stops at the first end tag or at any event named gop_gap. The item is kept
            // only if the parser is then on gop_gap and at least one max_gop pair was read.
            while (evenType != XmlPullParser.END_TAG && !TextUtils.equals(xmlPullParser.getName(), "gop_gap")) {
                String name = xmlPullParser.getName();
                Debugger.logDebug(TAG, "parsePlatformInfo, evenType = " + evenType + ", name = " + name);
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(name, "max_gop")) {
                            String pal = xmlPullParser.getAttributeValue(null, "pal");
                            // nextText returns the element's text and leaves the parser on its end
                            // tag. A non-numeric value is logged and only that entry is skipped,
                            // not the section.
                            String maxGop = xmlPullParser.nextText();
                            if (!TextUtils.isEmpty(pal) && !TextUtils.isEmpty(maxGop)) {
                                try {
                                    // A repeated pal keeps the last value read.
                                    palGopMap.put(pal, Integer.parseInt(maxGop));
                                } catch (Exception e) {
                                    Debugger.logError(TAG, "parsePlatformInfo, e: " + e);
                                }
                            }
                            Debugger.logDebug(TAG, "parsePlatformInfo, pal: " + pal
                                    + "， maxGop: " + maxGop);
                        }
                        break;
                    default:
                        break;
                }
                evenType = xmlPullParser.next();
            }

            if (TextUtils.equals(xmlPullParser.getName(), "gop_gap") && !palGopMap.isEmpty()) {
                item.setPalGop(palGopMap);
                mPlatformInfos.add(item);
            }
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "parsePlatformInfo, error:", e);
        }
    }

    private void parseCodecConvertInfo(XmlPullParser xmlPullParser) {
        try {
            CodecConvertInfo item = new CodecConvertInfo();
            HashMap<String, String> codecConvertMap = new HashMap<>();
            int evenType;

            String height = xmlPullParser.getAttributeValue(null, "height");
            String width = xmlPullParser.getAttributeValue(null, "width");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                item.width = Integer.parseInt(width);
                item.height = Integer.parseInt(height);
            }
            Debugger.logDebug(TAG, "parseCodecConvertInfo, height: " + height + "， width: " + width);

            evenType = xmlPullParser.next();
            // This loop runs until an end tag named codec_convert_gap, so each item's own end tag
            // does not stop it.
            while (evenType != XmlPullParser.END_TAG || !TextUtils.equals(xmlPullParser.getName(), "codec_convert_gap")) {
                String name = xmlPullParser.getName();
                Debugger.logDebug(TAG, "parseCodecConvertInfo, evenType = " + evenType + ", name = " + name);
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        // Only item children that have both codec and pal attributes are stored; a
                        // repeated codec keeps its last pal.
                        if (TextUtils.equals(name, "item")) {
                            String codec = xmlPullParser.getAttributeValue(null, "codec");
                            String pal = xmlPullParser.getAttributeValue(null, "pal");
                            if (!TextUtils.isEmpty(codec) && !TextUtils.isEmpty(pal)) {
                                codecConvertMap.put(codec, pal);
                            }
                            Debugger.logDebug(TAG, "parseCodecConvertInfo, codec: " + codec + "， pal: " + pal);
                        }
                        break;
                    default:
                        break;
                }
                evenType = xmlPullParser.next();
            }
            Debugger.logDebug(TAG, "parseCodecConvertInfo, codecConvertMap: " + codecConvertMap);
            Debugger.logDebug(TAG, "parseCodecConvertInfo, evenType = " + evenType + ", name = " + xmlPullParser.getName());

            // A section with no valid item adds nothing, while its width and height are discarded.
            if (!codecConvertMap.isEmpty()) {
                item.setCodecPal(codecConvertMap);
                mCodecConvertInfos.add(item);
            }
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "parseCodecConvertInfo, error:", e);
        }
    }

    private void parseCodecSoftInfo(XmlPullParser xmlPullParser) {
        try {
            CodecSoftInfo item = new CodecSoftInfo();
            HashMap<String, Integer> codecMaxGopMap = new HashMap<>();
            int evenType;

            String height = xmlPullParser.getAttributeValue(null, "height");
            String width = xmlPullParser.getAttributeValue(null, "width");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                item.width = Integer.parseInt(width);
                item.height = Integer.parseInt(height);
            }
            Debugger.logDebug(TAG, "parseCodecSoftInfo, height: " + height + "， width: " + width);

            evenType = xmlPullParser.next();
            // The loop stops at the first end tag or at any event named codec_soft_gap. The item
            // is kept only if the parser is then on codec_soft_gap and at least one pair was read.
            while (evenType != XmlPullParser.END_TAG && !TextUtils.equals(xmlPullParser.getName(), "codec_soft_gap")) {
                String name = xmlPullParser.getName();
                Debugger.logDebug(TAG, "parseCodecSoftInfo, evenType = " + evenType + ", name = " + name);
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(name, "max_gop")) {
                            String codec = xmlPullParser.getAttributeValue(null, "codec");
                            // As in the platform parser, the text is read up to max_gop's end tag.
                            // A non-numeric value is logged and only that codec is skipped.
                            String maxGop = xmlPullParser.nextText();
                            if (!TextUtils.isEmpty(codec) && !TextUtils.isEmpty(maxGop)) {
                                try {
                                    // A repeated codec keeps the last value read.
                                    codecMaxGopMap.put(codec, Integer.parseInt(maxGop));
                                } catch (Exception e) {
                                    Debugger.logError(TAG, "parseCodecSoftInfo, e: " + e);
                                }
                            }
                            Debugger.logDebug(TAG, "parseCodecSoftInfo, codec: " + codec
                                    + "， maxGop: " + maxGop);
                        }
                        break;
                    default:
                        break;
                }
                evenType = xmlPullParser.next();
            }

            if (TextUtils.equals(xmlPullParser.getName(), "codec_soft_gap") && !codecMaxGopMap.isEmpty()) {
                item.setCodecGop(codecMaxGopMap);
                mCodecSoftInfos.add(item);
            }
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "parseCodecSoftInfo, error:", e);
        }
    }
}
