package com.heytap.heymedia.player;

import android.os.Parcelable;

/**
 * Extra description of a source handed to prepare and on to its data source; parcelable so it can
 * travel to the player service (remote.ParcelProxy).
 */
public interface MediaSpec extends Parcelable {
}
