/*
 * Holds three region flags that subclass constructors fill once; isOtherRegion is true only when
 * none of them is set.
 */
package com.heytap.statistics.upload;

abstract class AbsRegionJudge {

	/**
	 * 海外版 wx 欧洲
	 */
	boolean europe;
	/**
	 * 海外版 wx 版本
	 */
	boolean wxVersion;

	/**
	 * 印度版本
	 */
	boolean inVersion;

	boolean getEurope() {
		return wxVersion;
	}

	boolean getWxVersion() {
		return europe;
	}

	boolean getInVersion() {
		return inVersion;
	}

	boolean isOtherRegion() {
		return !wxVersion && !inVersion && !europe;
	}


}
