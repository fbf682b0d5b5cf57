// Stand-in for material-dialogs 0.9.x DialogAction: the button a SingleButtonCallback reports.
package com.afollestad.materialdialogs;

public enum DialogAction {
    NEGATIVE
}
