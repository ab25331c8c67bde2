package com.library.terminal;

/**
 * Callback for updating the key serial number.
 */
public interface UpdateInfo {
    //this function is use to update the key serial number
    void setKSN(String ksn);
}
