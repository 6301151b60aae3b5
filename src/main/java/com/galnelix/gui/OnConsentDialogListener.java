/*
 * Callback pair that reports the user's answer to the consent dialog.
 */
package com.galnelix.gui;

public interface OnConsentDialogListener {
    void OnAgree();

    void OnDisagree();
}
