package com.heytap.heymedia.player.datasource;

import com.heytap.heymedia.player.MediaSpec;

/**
 * Contract shared by every player source: calls return 0 or a non-negative value on success and a
 * negative code on failure. Callers should check seekable() before relying on seek().
 */
public interface DataSource {

    /**
     * Open the data source with the specified path.
     *
     * @return 0 if success, otherwise error happened
     */
    int open();

    /**
     * Seek to a new position in the data stream of the data source
     *
     * @return the new position if positive, otherwise error happened
     */
    long seek(long pos);

    /**
     * Read data from the data stream of the data source into the buffer
     *
     * @return the number of bytes read if positive, otherwise error happened
     */
    int read(byte[] buffer);

    /**
     * Close the data source
     */
    int close();

    /**
     * Whether or not the data source has reached the end of the file
     */
    boolean eof();

    /**
     * The total size of the source data
     */
    long size();

    /**
     * The data source has opened or not
     */
    boolean opened();

    /**
     * Return the path of data source set from outside
     */
    String getPath();

    /**
     * Return the media spec of data source set from outside
     */
    MediaSpec getMediaSpec();

    /**
     * Cancel any blocking in IO routine
     */
    int cancel();

    /**
     * Return whether seek is supported
     */
    boolean seekable();

}
