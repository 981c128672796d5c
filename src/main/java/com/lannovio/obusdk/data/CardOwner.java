package com.lannovio.obusdk.data;

/**
 * 持卡人信息（0016 文件）
 */
public class CardOwner {
    public int ownerFlag;
    public int staffFlag;
    public String name;
    public String idNumber;
    public int idType;
}
