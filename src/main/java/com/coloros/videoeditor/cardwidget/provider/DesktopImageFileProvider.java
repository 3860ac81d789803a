package com.coloros.videoeditor.cardwidget.provider;

import androidx.core.content.FileProvider;

/**
 * Shares the launcher cards' covers with the launcher under the authority DesktopWidgetViewModel
 * builds (package name + ".FileProvider"). The update apk's FileProvider already serves the
 * package name + ".fileprovider", and one FileProvider class serves one authority.
 */
public class DesktopImageFileProvider extends FileProvider {
}
