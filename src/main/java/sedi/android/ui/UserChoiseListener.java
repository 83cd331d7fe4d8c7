/*
 * MessageBox calls this when its first (positive) button is pressed.
 */
package sedi.android.ui;

public interface UserChoiseListener {
    void OnOkClick();
}
