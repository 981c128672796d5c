package com.lannovio.obusdk.data;

/**
 * 卡片消费记录（交易类型 06、09 的交易记录）
 */
public class CardConsumeRecord extends CardTransactionRecord {
}
