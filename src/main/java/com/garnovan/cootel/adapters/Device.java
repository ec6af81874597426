/*
 * Holds one connected device's name, MAC and IP as plain strings; ConnectedDeviceAdapter reads
 * them to fill each row and to compare MACs.
 */
package com.garnovan.cootel.adapters;

public class Device {
    private String name;
    private String mac;
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String equipo) {
        this.name = equipo;
    }
}
