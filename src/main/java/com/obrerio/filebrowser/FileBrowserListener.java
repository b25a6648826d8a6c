package com.obrerio.filebrowser;

import java.io.File;

/**
 * Receives the file or folder chosen in a FileBrowserDialog.
 */
public interface FileBrowserListener {
    void onFileSelected(File file, BrowserMode mode, String tag);
}
