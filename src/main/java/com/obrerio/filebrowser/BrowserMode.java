package com.obrerio.filebrowser;

/**
 * What the file browser is opened for: picking a file, or choosing the folder shown.
 */
public enum BrowserMode {
    OPEN, SELECT_DIR
}
