/*
 * Holds region flags and small helpers for collections and parcels. initialize reads a
 * package-manager feature and a system property into static fields. isCN and isEu only report
 * those fields, so they return false until initialize has run. A single parcelable is written as a
 * one-element list, and readOneFromParcelWithTypeParam reads that list back and takes its first
 * entry.
 */
package com.pribelio.requestconverter.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CommonUtils {
    private static boolean sIsCN;
    private static boolean sIsEu = false;
    public static void initialize(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // sIsCN is true when the feature is absent; with no package manager it keeps its
            // previous value.
            sIsCN = !pm.hasSystemFeature(
                    "oppo.version.exp");
        }
        sIsEu = SystemProperties.get("ro.oppo.regionmark",
                "").equalsIgnoreCase("EUEX");
        Debugger.d("CommonUtils", "initialize, sIsCN:" + sIsCN + " sIsEu:" + sIsEu);
    }
    public static boolean isCN() {
        return sIsCN;
    }

    public static boolean isEu() {
        return sIsEu;
    }

    public static Iterator clearIteratorNullElements(Collection list) {
        Iterator iterator = null;
        if (list != null) {
            iterator = list.iterator();
        }
        return clearIteratorNullElements(iterator);
    }

    /**
     * Walks to the end, so the returned iterator is exhausted; the source must support remove, or
     * the first null throws UnsupportedOperationException.
     */
    public static Iterator clearIteratorNullElements(Iterator iterator) {
        if (iterator == null) {
            return null;
        }
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                iterator.remove();
            }
        }
        return iterator;
    }

    /**
     * A null value still yields a one-element list, so a count of 1 and a null entry are written.
     */
    public static <T extends Parcelable> void writeToParcelWithTypeParam(Parcel dest, int flags, T value) {
        List<T> list = new ArrayList<T>();
        list.add(value);
        writeToParcelWithTypeParam(dest, flags, list);
    }

    public static <T extends Parcelable> T readOneFromParcelWithTypeParam(Parcel in) {
        List<T> values = readFromParcelWithTypeParam(in);
        T value = null;
        if (values != null && !values.isEmpty()) {
            value = values.get(0);
        }
        return value;
    }

    /**
     * Layout is an int count, then for each element its class's binary name followed by the
     * parcelable. A null or empty list writes nothing, not even a zero count, so no read may be
     * paired with it.
     */
    public static <T extends Parcelable> void writeToParcelWithTypeParam(Parcel dest, int flags, List<T> valueArray) {
        if (dest == null || valueArray == null || valueArray.isEmpty()) {
            return;
        }

        final int size = valueArray.size();
        // A null element has no class to name, so a plain Object's class name is written for it;
        // for [a, null] the parcel holds 2, a's class name, a, the Object class name, then the
        // null parcelable.
        Object defaultNullValue = new Object();
        dest.writeInt(size);
        for (T value : valueArray) {
            Object validValue = (value == null) ? defaultNullValue : value;
            dest.writeString(validValue.getClass().getName());
            dest.writeParcelable(value, flags);
        }
    }

    public static <T extends Parcelable> List<T> readFromParcelWithTypeParam(Parcel in) {
        if (in == null) {
            return null;
        }

        int size = in.readInt();
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < size; i++) {
            T value = null;
            try {
                // The class name read here picks the loader; on any failure the trace is printed
                // and null added, so the list length still equals the count read.
                value = in.readParcelable(Class.forName(in.readString()).getClassLoader());
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(value);
        }
        return list;
    }
}
