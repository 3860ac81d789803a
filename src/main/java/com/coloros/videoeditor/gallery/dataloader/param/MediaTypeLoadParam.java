/*
 * Empty parameter type extending BaseLoadParam, with no fields of its own.
 */
package com.coloros.videoeditor.gallery.dataloader.param;

public class MediaTypeLoadParam extends BaseLoadParam {

}
