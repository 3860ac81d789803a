/*
 * Static helpers shared by the album loaders: localized label and festival strings, date text, a
 * random cover index, a new-year window check, and the camera path used to filter items. The
 * storagePath field is mutable static state. setStoragePath rewrites it, and
 * AlbumInfo.isInCameraFolder reads it on each check, so a change applies to every later query. The
 * nested Label and Festival classes read their strings from resources once, when each class is
 * first used.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.util.GalleryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AlbumConstants {
    /**
     * Relative camera folder that is matched as a substring of item paths; the default joins DCIM
     * and Camera with the platform separator.
     */
    public static String storagePath = "DCIM" + File.separator + "Camera";
    /**
     * Single shared generator behind pickRandomIndex.
     */
    static Random random = new Random();

    public static class Priority {
        /**
         * Builds a fresh array on each call, so a caller may change its copy without affecting
         * other callers; the six values keep this fixed order.
         */
        public static int[] getPriorities() {
            return new int[]{23333, 99, 98, 97, 96, 95};
        }
    }

    /**
     * Compares only the calendar year of dateTaken, a millisecond timestamp, with the current
     * year: any time in the current year yields the timeline_today_text string, and any other year
     * yields the other string. The current year must be read before setTime overwrites the same
     * Calendar.
     */
    public static String getDayLabel(long dateTaken) {
        Date date = new Date(dateTaken);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        now.setTime(date);
        int startYear = now.get(Calendar.YEAR);

        if (year == startYear) {
            return BaseApplication.getInstance().getResources().getString(R.string.timeline_today_text);
        } else {
            return BaseApplication.getInstance().getResources().getString(R.string.today_ago);
        }
    }

    public static class Label {
        /**
         * These strings are fetched once, when Label is first touched, so they reflect the
         * resources and locale in effect at that moment and need the context to be ready by then.
         */
        public static final String personLabel = ContextUtil.getContext().getResources().getString(R.string.moment_person);
        public static final String babyLabel = ContextUtil.getContext().getResources().getString(R.string.moment_baby);
        public static final String foodLabel = ContextUtil.getContext().getResources().getString(R.string.moment_food);
        public static final String sceneLabel = ContextUtil.getContext().getResources().getString(R.string.moment_scen);
        public static final String dinnerLabel = ContextUtil.getContext().getResources().getString(R.string.moment_dinner);
        public static final String petLabel = ContextUtil.getContext().getResources().getString(R.string.moment_pet);
        /**
         * Each sub-label array holds exactly two entries, so both pickers index it by a remainder
         * of two.
         */
        private static final String[] personSubLabels = {ContextUtil.getContext().getResources().getString(R.string.moment_person_nxr), ContextUtil.getContext().getResources().getString(R.string.moment_person_rxsk)};
        private static final String[] babySubLabels = {ContextUtil.getContext().getResources().getString(R.string.moment_baby_mwrc), ContextUtil.getContext().getResources().getString(R.string.moment_baby_bbrj)};
        private static final String[] foodSubLabels = {ContextUtil.getContext().getResources().getString(R.string.moment_food_mwjl), ContextUtil.getContext().getResources().getString(R.string.moment_food_msrj)};
        private static final String[] sceneSubLabels = {ContextUtil.getContext().getResources().getString(R.string.moment_scen_fjrh), ContextUtil.getContext().getResources().getString(R.string.moment_scen_csly)};
        private static final String[] dinnerSubLabels = {ContextUtil.getContext().getResources().getString(R.string.moment_dinner_wm), ContextUtil.getContext().getResources().getString(R.string.moment_dinner_hjsg)};
        private static final String[] petSubLabels = {ContextUtil.getContext().getResources().getString(R.string.moment_pet_jymc), ContextUtil.getContext().getResources().getString(R.string.moment_pet_mcrj)};

        /**
         * Maps a known main label, compared ignoring case, to one of its two sub-labels chosen by
         * the parity of the clock: at 1,000,000,001 ms the remainder is 1, so the second entry is
         * returned. An unknown label comes back unchanged, and null stays null.
         */
        public static String pickRandomSubLabel(String label) {
            if (label == null) {
                return label;
            }

            long now = System.currentTimeMillis();
            String generateLabel = label;
            if (personLabel.equalsIgnoreCase(label)) {
                generateLabel = personSubLabels[(int) (now % personSubLabels.length)];
            } else if (babyLabel.equalsIgnoreCase(label)) {
                generateLabel = babySubLabels[(int) (now % babySubLabels.length)];
            } else if (foodLabel.equalsIgnoreCase(label)) {
                generateLabel = foodSubLabels[(int) (now % foodSubLabels.length)];
            } else if (sceneLabel.equalsIgnoreCase(label)) {
                generateLabel = sceneSubLabels[(int) (now % sceneSubLabels.length)];
            } else if (dinnerLabel.equalsIgnoreCase(label)) {
                generateLabel = dinnerSubLabels[(int) (now % dinnerSubLabels.length)];
            } else if (petLabel.equalsIgnoreCase(label)) {
                generateLabel = petSubLabels[(int) (now % petSubLabels.length)];
            }

            return generateLabel;
        }

        /**
         * Deterministic variant: the index is totalCount modulo two, so a count of 5 picks the
         * second entry and a count of 4 the first. totalCount must not be negative, because a
         * negative remainder would index outside the array.
         */
        public static String pickSubLabel(String label, int totalCount) {
            if (label == null) {
                return label;
            }

            String generateLabel = label;
            if (personLabel.equalsIgnoreCase(label)) {
                generateLabel = personSubLabels[totalCount % personSubLabels.length];
            } else if (babyLabel.equalsIgnoreCase(label)) {
                generateLabel = babySubLabels[totalCount % babySubLabels.length];
            } else if (foodLabel.equalsIgnoreCase(label)) {
                generateLabel = foodSubLabels[totalCount % foodSubLabels.length];
            } else if (sceneLabel.equalsIgnoreCase(label)) {
                generateLabel = sceneSubLabels[totalCount % sceneSubLabels.length];
            } else if (dinnerLabel.equalsIgnoreCase(label)) {
                generateLabel = dinnerSubLabels[totalCount % dinnerSubLabels.length];
            } else if (petLabel.equalsIgnoreCase(label)) {
                generateLabel = petSubLabels[totalCount % petSubLabels.length];
            }

            return generateLabel;
        }
    }

    public static class Festival{
        /**
         * The six festival dates are read from resources once, on first use of Festival; callers
         * must pass date text in the same format for a match.
         */
        public static final String ydjDate = BaseApplication.getInstance().getResources().getString(R.string.moment_festival_ydj_date);
        public static final String qrjDate = BaseApplication.getInstance().getResources().getString(R.string.moment_festival_qrj_date);
        public static final String ldjDate = BaseApplication.getInstance().getResources().getString(R.string.moment_festival_ldj_date);
        public static final String gqjDate = BaseApplication.getInstance().getResources().getString(R.string.moment_festival_gqj_date);
        public static final String sdjDate = BaseApplication.getInstance().getResources().getString(R.string.moment_festival_sdj_date);
        public static final String knyDate = BaseApplication.getInstance().getResources().getString(R.string.moment_festival_kny_date);


        /**
         * Returns the name of the festival whose configured date equals the text, ignoring case;
         * an unmatched date is returned as is, and null gives null.
         */
        public static String getFestivalName(String date) {
            if (date == null) {
                return null;
            }
            if (ydjDate.equalsIgnoreCase(date)) {
                return ContextUtil.getContext().getResources().getString(R.string.moment_festival_ydj);
            } else if (qrjDate.equalsIgnoreCase(date)) {
                return BaseApplication.getInstance().getResources().getString(R.string.moment_festival_qrj);
            } else if (ldjDate.equalsIgnoreCase(date)) {
                return BaseApplication.getInstance().getResources().getString(R.string.moment_festival_ldj);
            } else if (gqjDate.equalsIgnoreCase(date)) {
                return BaseApplication.getInstance().getResources().getString(R.string.moment_festival_gqj);
            } else if (sdjDate.equalsIgnoreCase(date)) {
                return BaseApplication.getInstance().getResources().getString(R.string.moment_festival_sdj);
            } else if (knyDate.equalsIgnoreCase(date)) {
                return BaseApplication.getInstance().getResources().getString(R.string.moment_festival_kny);
            }

            return date;
        }

        /**
         * Builds a new list holding the six festival dates in declaration order on each call.
         */
        public static List<String> getFestivalDates(int type) {
            List<String> festivals = new ArrayList<>();
            festivals.add(ydjDate);
            festivals.add(qrjDate);
            festivals.add(ldjDate);
            festivals.add(gqjDate);
            festivals.add(sdjDate);
            festivals.add(knyDate);
            return festivals;
        }
    }

    /**
     * Formats the start and end times set on the memory; when both give the same text, one date is
     * returned, otherwise start and end are joined by a hyphen. The memory must not be null.
     */
    public static String getDateRangeText(StoryMemory memory) {
        String startDes = GalleryUtils.formatDate(ContextUtil.getContext(), memory.startTime);
        String endDes = GalleryUtils.formatDate(ContextUtil.getContext(), memory.endTime);
        if (startDes.equals(endDes)) {
            return startDes;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(startDes).append("-").append(endDes);
            return sb.toString();
        }
    }

    /**
     * A path that TextUtil.isEmpty reports as empty restores the default. Any other path gets
     * Camera appended, so Movies becomes Movies/Camera with a slash separator, and later camera
     * checks match that substring instead.
     */
    public static void setStoragePath(String path) {
        if (TextUtil.isEmpty(path)) {
            storagePath = "DCIM" + File.separator + "Camera";
        } else {
            storagePath = path + File.separator + "Camera";
        }
    }

    /**
     * 随机挑一张图
     */
    public static int pickRandomIndex() {
        // Returns 0, 1 or 2; the loader picks a cover with it only from groups holding at least
        // three items, so the index is in range there.
        return random.nextInt(3);
    }

    /**
     * 判断是否是新年跨年期限
     * @return 是新年期,返回true。
     * 时间范围 ： 每年的12月28日~01月03日。
     */
    public static boolean isNewYearSeason(){
        // Stays false for every month other than December and January.
        boolean intheTime=false;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        //月是从0开始的,1月份返回的是0，2月是1。
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DATE);
        // December counts from the 28th on, so the 27th gives false and the 28th true.
        if(month == 12){
            if(date<28){
                intheTime =false;
            }else {
                intheTime = true;
            }
        }else if(month==1){
            // January counts through the 3rd, so the 3rd gives true and the 4th false.
            if(date>3){
                intheTime = false;
            }else {
                intheTime = true;
            }
        }
        return intheTime;
    }
}
