/*
 * Data access contract for likes; it declares no operations.
 */
package com.coloros.videoeditor.template.db;

public interface LikeDao {
}
