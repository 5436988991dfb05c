/*
 * Reports one BLE action's result: Success with text, or Failed.
 */
package com.garronix.sharp.android.modules.ble;

interface BleActionCallback {

    void Success(String content);

    void Failed();
}
