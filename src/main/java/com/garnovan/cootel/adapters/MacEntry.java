/*
 * Holds one access-controlled entry's name, MAC and IP as plain strings, read by MacAccessAdapter
 * to fill each row.
 */
package com.garnovan.cootel.adapters;

public class MacEntry {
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

    public void setName(String name) {
        this.name = name;
    }
}
