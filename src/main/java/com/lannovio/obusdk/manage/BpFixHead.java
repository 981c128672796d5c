package com.lannovio.obusdk.manage;

/**
 * 协议帧固定头：magic、版本、长度、命令号、序号
 */
public class BpFixHead {
	public byte bMagicNumber;
	public byte bVer;
	public int nLength;
	public int nCmdId;
	public int nSeq;
}
