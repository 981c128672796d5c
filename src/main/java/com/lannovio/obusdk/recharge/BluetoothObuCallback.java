/*
 * Callback interface for Bluetooth OBU events: connect, disconnect, connection and command
 * timeouts, command errors, and device responses, with the last two carrying a command id.
 */
package com.lannovio.obusdk.recharge;

public interface BluetoothObuCallback {
    /*
     * 连接成功
     */
    void onConnectSuccess();
    /*
     * 连接断开
     */
    void onDisconnect();
    /*
     * 指令超时
     */
    void onTransferTimeout();
    /*
     *连接超时
     */
    void onConnectTimeout();
    /*
     *指令出错
     */
    void onError(String CmdId, String ErrMessage);
    /*
     * 接收到设备响应指令
     */
    void onReceiveObuCmd(String CmdId, String response);
}
