/*
 * Empty abstract base type that MediaLoadParam and MediaTypeLoadParam extend.
 */
package com.coloros.videoeditor.gallery.dataloader.param;

public abstract class BaseLoadParam {

}
