/*
 * Two-step change hook: markDirty records a change, then dispatchChange reacts to it.
 */
package com.coloros.videoeditor.gallery.data;

public interface IChangeNotifier {

    public void markDirty(boolean self);

    public void dispatchChange(boolean self);
}
