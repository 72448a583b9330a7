package com.alvivan.tools.view.dialog;

/**
 * Told which button of a MessageDialog was pressed.
 */
public interface DialogCallback {
    void onDialogResult(Object tag, int index);
}
