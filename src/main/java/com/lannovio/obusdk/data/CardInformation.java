package com.lannovio.obusdk.data;

/**
 * 卡片主要信息（0015 文件与余额）
 */
public class CardInformation {
    public String issuer;
    public int cardType;
    public int cardVersion;
    public String networkNo;
    public String cardNo;
    public String startDate;
    public String endDate;
    public String plateNumber;
    public int userType;
    public int plateColor;
    public int vehicleClass;
    /** 余额，单位分 */
    public long balance;
}
