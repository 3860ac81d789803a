/*
 * Card payload subtype that adds nothing to the base card fields.
 */
package com.coloros.videoeditor.cardwidget.data;

public class EmptyCardData extends BaseDesktopCardData{
}
