/*
 * Sets the inherited region flags in the constructor from system properties read through
 * SystemPropertiesReflect. The EU flag comes from a boolean property. The overseas flag comes
 * first from an OEM region property, then from the overseas feature or a second region property.
 * The India flag is checked only once the device counts as overseas.
 */
package com.heytap.statistics.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.statistics.reflect.util.SystemPropertiesReflect;
import com.heytap.statistics.util.Base64Util;
import com.heytap.statistics.util.ConstantsUtil;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.OPUtils;

class OneRegionJudge extends AbsRegionJudge {

    private static final String EU = "ro.build.eu";
    private static final String PERSIST_SYS_OEM_REGION="persist.sys.oem.region";

    private static final String REGION_CN = "CN";
    private static final String REGION_OVERSEAS = "OverSeas";



    OneRegionJudge(Context context) {
        try {
            // 欧盟
            europe = SystemPropertiesReflect.getBoolean(EU, false);

            // 海外版
            wxVersion = REGION_OVERSEAS.equalsIgnoreCase(SystemPropertiesReflect.getWithDefault(PERSIST_SYS_OEM_REGION, REGION_CN));

            String propertyValue = SystemPropertiesReflect.get(Base64Util.decodeBase64("cm8uYnVpbGQudmVyc2lvbi5vcHBvcm9t"));
            String region = SystemPropertiesReflect.getWithDefault(Base64Util.decodeBase64("cGVyc2lzdC5zeXMub3BsdXMucmVnaW9u"), REGION_CN);

            // The fallback is skipped when the first property is empty and the region equals CN,
            // which is also the default when unset. Otherwise any region other than CN makes the
            // device overseas.
            if ((TextUtils.isEmpty(propertyValue) && TextUtils.equals(REGION_CN, region)) || wxVersion) {
                // 属性为空且地区为CN，或已判定为海外版时，无需再判断
            } else {
                wxVersion = context.getPackageManager().hasSystemFeature(ConstantsUtil.FEATURE_OVERSEAS) || !REGION_CN.equals(region);
            }

            if (wxVersion) {
                // 印度版本判断
                inVersion = OPUtils.isParamSupported(context);
                // The region string, compared ignoring case, is used only when OPUtils reports
                // false.
                if (!inVersion) {
                    inVersion = "IN".equalsIgnoreCase(region);
                }
            }


            Log.i("OneRegionJudge", String.format("init mIsEurope = %s, mIsWxVersion = %s, mIsInVersion = %s", europe, wxVersion, inVersion));
        } catch (Exception e) {
            LogUtil.logDebug("OneRegionJudge", "OneRegionJudge Exception:" + e.getMessage());
        }

    }

}
