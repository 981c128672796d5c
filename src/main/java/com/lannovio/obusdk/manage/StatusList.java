/*
 * Holds the one-byte status codes and the packet size limit, and GetErrInfo turns a status code
 * into a Chinese message for display. Each of the eighteen codes has its own message, and any
 * other value gets a general "other error" text.
 */
package com.lannovio.obusdk.manage;

public class StatusList {
    /**
     * Sets the size of ProtoBufProtocol's receive and last-frame buffers; a received frame must
     * stay under this size and a sent payload must fit within it.
     */
    public static final int PACKET_MAXLEN = 512;
    public static final byte STATUS_OK    = 0x00;
    public static final byte STATUS_FAIL  = 0x01;
    
    public static final byte STATUS_TIMEOUT = 0x02;
    public static final byte STATUS_SAFEERR = 0x03;
    public static final byte STATUS_CMDERR  = 0x04;
    public static final byte STATUS_CMDLEN  = 0x05;
    public static final byte STATUS_RECVERR = 0x06;
    public static final byte STATUS_BAKLEN  = 0x07;
    public static final byte STATUS_NOTAGE  = 0x08;
    public static final byte STATUS_WROTAGE = 0x09;
    
    public static final byte STATUS_INPLACE  = 0x40;
    /**
     * The cast is needed because 0x80 is beyond the signed byte range, so the stored value is
     * -128.
     */
    public static final byte STATUS_LOWPWR   = (byte) 0x80;
    public static final byte STATUS_CHECKSUM = 0x10;
    public static final byte STATUS_CONNECT  = 0x11;   
    public static final byte STATUS_NOREQ    = 0x12;  
    public static final byte STATUS_DES      = 0x13;  
    public static final byte STATUS_MAC      = 0x14;   
    public static final byte STATUS_COSERR   = 0x15;  
    
    /**
     * Example: STATUS_TIMEOUT gives the timeout message, and 0x30, which matches no constant,
     * falls through to the default.
     */
    public static String GetErrInfo(byte err_code){
    	String info;
    	
        switch (err_code) {            
	    	case STATUS_FAIL:
	    		info = "操作失败";
	    		break;
	    	case STATUS_OK:
	    		info = "操作成功";
	    		break;
	        case STATUS_TIMEOUT:
	        	info = "操作超时";
	        	break;
	        case STATUS_SAFEERR:
	        	info = "安全条件不满足";
	        	break;
	        case STATUS_CMDERR:
	        	info = "命令错误";
	        	break;
	        case STATUS_CMDLEN:
	        	info = "请求包长度错误";
	        	break;
	        case STATUS_RECVERR:
	        	info = "数据接收错误";
	        	break;
	        case STATUS_BAKLEN:
	        	info = "回应包长度错误";
	        	break;
	        case STATUS_NOTAGE:
	        	info = "未找到目标";
	        	break;
	        case STATUS_WROTAGE:
	        	info = "目标错误";
	        	break;
	        case STATUS_CHECKSUM:
	        	info = "包校验错误";
	        	break;
	        case STATUS_CONNECT:
	        	info = "设备未连接";
	        	break;
	        case STATUS_INPLACE:
	        	info = "卡片未到位";
	        	break;
	        case STATUS_NOREQ:
	        	info = "未收到OBU请求包";
	        	break;
	        case STATUS_LOWPWR:
	        	info = "电量低";
	        	break;
	        case STATUS_DES:
	        	info = "DES计算错误";
	        	break;
	        case STATUS_MAC:
	        	info = "MAC错误";
	        	break;
	        case STATUS_COSERR:
	        	info = "COS指令返回状态错误";
	        	break;                       	
            default:
            	info = "其他错误";
            	break;
        }
    
        return info;
    }         
}
