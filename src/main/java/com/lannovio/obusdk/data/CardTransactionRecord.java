package com.lannovio.obusdk.data;

/**
 * 卡片交易记录（0018 文件，23 字节一条）
 */
public class CardTransactionRecord {
    public int sequence;
    public long overdraft;
    /** 交易金额，单位分 */
    public long amount;
    public int type;
    public String terminalNo;
    public String date;
    public String time;
}
