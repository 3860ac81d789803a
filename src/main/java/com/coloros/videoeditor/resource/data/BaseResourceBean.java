/*
 * Empty base type with no members; ProportionFrames.AppFrame extends it.
 */
package com.coloros.videoeditor.resource.data;

public class BaseResourceBean {
}
