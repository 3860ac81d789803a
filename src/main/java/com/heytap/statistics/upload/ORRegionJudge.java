/*
 * Fills the inherited region flags inside the constructor, using the package manager's system
 * features and the region that SystemInfoUtil reports.
 */
package com.heytap.statistics.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.heytap.statistics.util.ConstantsUtil;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.SystemInfoUtil;

class ORRegionJudge extends AbsRegionJudge {
    ORRegionJudge(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            //欧盟
            europe = packageManager.hasSystemFeature(ConstantsUtil.FEATURE_EU);

            //海外版本：具备海外特性或地区不是CN
            wxVersion = packageManager.hasSystemFeature(ConstantsUtil.FEATURE_OVERSEAS) || !"CN".equals(SystemInfoUtil.getRegion(context));
            if (wxVersion) {
                String region = SystemInfoUtil.getRegion(context);
                Log.i("ORRegionJudge", String.format("region = %s", region));
                // The India flag is evaluated only for overseas devices, and the comparison
                // ignores case, so "in" also matches.
                inVersion = "IN".equalsIgnoreCase(region);
            }
            Log.i("ORRegionJudge", String.format("init mIsEurope = %s, mIsWxVersion = %s, mIsInVersion = %s", europe, wxVersion, inVersion));
        } catch (Exception e) {
            // Any exception leaves flags already assigned as they are and the rest false, and
            // nothing is rethrown.
            LogUtil.logDebug("ORRegionJudge", "ORRegionJudge Exception:" + e.getMessage());
        }

    }
}
