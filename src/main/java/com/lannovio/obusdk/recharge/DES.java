package com.lannovio.obusdk.recharge;

import com.android.recharge.DESJNILib;
import com.lannovio.obusdk.manage.MyUtil;

public class DES {

    /*
     * 3DES 算法,一次加密 Triple desECB ,加密数据必须为8字节的上倍字节，加密的方式是 3des_enc(InitData,ENdata),适用于需要多次相互加密的数据。
     * 1、SzTripleKey:24 字节的 16 进制 数字符串。 (TDK+TAC 或 HMAC 的结果);
     * 构成的 3DESKEY = K1+K2+K1(SK 为 16 个字节，K1=SK[0,7] ，K2=Sk[8,15])
     * K1 是 16 字节的数据则第二个 K1 为空 K1 是 8 字节的，则 K1 重复 3 次。
     * 2，SzInitData:24 字节的 16 进制数字符串
     * 3，SzENdata:id 拓展数据，是 8 字节上倍的 16 进制数字符串。
     * 输出 加密、签名结果 字符串（16进制），失败返回null
     */
    public static String CalcTripleMac(String szTripleKey, String szInitData,String szEnData)
    {
        byte[] TripleKey = MyUtil.hexToBin(szTripleKey);
        byte[] InitData = MyUtil.hexToBin(szInitData);
        byte[] EnData = MyUtil.hexToBin(szEnData);
        byte[] MAC = new byte[24];
        int nEnDataLen;

        nEnDataLen = EnData.length;
        int result = DESJNILib.CalcTripleMac(TripleKey,InitData,nEnDataLen,EnData,MAC);
        if (result == 0 ) return null;

        String szMAC = MyUtil.binToHex(MAC,0,8);
        return szMAC;
    }
    /*
     * DES 算法,一次加密 Single des ECB ,加密数据必须为8字节的上倍字节，加密的方式是 des_enc(InitData,ENdata),适用于需要多次相互加密的数据。
     * 1、SzSigleKey:8 字节的 16 进制 数字符串。
     * 2，SzInitData:8 字节的 16 进制数字符串
     * 3，SzENdata:id 拓展数据，是 8 字节上倍的 16 进制数字符串。
     * 输出 加密、签名结果 字符串（16进制），失败返回null
     */
    public static String CalcSingleMac(String szSingleKey, String szInitData,String szEnData)
    {
        byte[] SingleKey = MyUtil.hexToBin(szSingleKey);
        byte[] InitData = MyUtil.hexToBin(szInitData);
        byte[] EnData = MyUtil.hexToBin(szEnData);
        byte[] MAC = new byte[24];
        int nEnDataLen;

        nEnDataLen = EnData.length;
        int result = DESJNILib.CalcSingleMac(SingleKey,InitData,nEnDataLen,EnData,MAC);
        if (result == 0 ) return null;

        String szMAC = MyUtil.binToHex(MAC,0,8);
        return szMAC;
    }
    /*
     * 密钥分散 方法
     * 1、SzIn:根密钥，16 字节 16 进制编码的字符串
     * 2,SzKey 种子密钥，(必须是 16 字节的 16 进制编码的字符串)
     * 输出 加密、签名结果 字符串（16进制），失败返回null
     */
    public static String DesDiversify(String szIn, String szKey)
    {
        byte[] In = MyUtil.hexToBin(szIn);
        byte[] Key = MyUtil.hexToBin(szKey);
        int datalen,keylen;

        datalen = In.length;
        keylen = Key.length;
        byte[] Out = new byte[128];
        int result = DESJNILib.DesDiversify(In,Out,datalen,Key,keylen);
        if (result == 0 ) return null;

        String szOut =MyUtil.binToHex(Out,0,keylen);
        return szOut;
    }
    /*
     * 密钥分散 方法 V2
     * 1、szIn: 分散因子，目前认为 16 字节，或者 32 字节的 16 进制编码的字符串 nInitType： 密钥分散方式 0 代表 3des 算法 1 代表 sm4 算法
     * 输出 加密、签名结果 字符串（16进制），失败返回null
     */
    public static String DesDiversifyV2(String szIn, int type)
    {
        byte[] In = MyUtil.hexToBin(szIn);
        int datalen;

        datalen = In.length;
        byte[] Out = new byte[128];
        int result = DESJNILib.DesDiversifyV2(In,Out,datalen,type);
        if (result == 0 ) return null;

        String szOut =MyUtil.binToHex(Out,0,16);
        return szOut;
    }
    /*
     * 3DES 算法
     * 1，bType：0：加密， 1:解密
     * 2，bMode:0: ECB,1:CBC
     * 3，SzIn: 加密数据是 字节数必须为 8 字节的倍数，数组长度 为数据字节数/8
     * 4, SzKey:密钥的16 进制字符串，支持 3des，des 加密。 3des,必须为 16，24 的长度 16 进制字符串（8，16 字节） 3DES 加密
     * 输出 加密、签名结果 字符串（16进制），失败返回null
     */
    public static String TripleDes(byte bType, byte bMode, String szIn, String szKey)
    {
        byte[] In = MyUtil.hexToBin(szIn);
        byte[] Key = MyUtil.hexToBin(szKey);
        int datalen,keylen;

        datalen = In.length;
        keylen = Key.length;
        byte[] Out = new byte[ datalen+1 ];
        MyUtil.writeLog("TripleDes begin");
        MyUtil.writeLog("SzIn="+szIn);
        int result = DESJNILib.TripleDes(bType,bMode,In,Out,datalen,Key,keylen);
        if (result == 0 ) return null;

        String szOut =MyUtil.binToHex(Out,0,datalen);
        MyUtil.writeLog("szOut="+szOut);
        MyUtil.writeLog("TripleDes end");
        return szOut;
    }
    /*
     * 国密 SM4 算法 电子密码本 加密模式
     * 1、Key: 密钥的 16 进制字符串，16 个字节
     * 2、nMode: 1：加密 0：解密
     * 3、szInput：加密数据是 16 字节的整数倍，数组长度为数据字节数/16
     * 输出 加密结果 字符串（16进制）
     * */
    public static String Sm4Ecb(String szKey, int nMode, String szInput)
    {
        byte[] pInput = MyUtil.hexToBin(szInput);
        byte[] pKey = MyUtil.hexToBin(szKey);
        int nInputLen = pInput.length;
        byte[] pOutput = new byte[256];

        MyUtil.writeLog("Sm4Ecb begin");
        MyUtil.writeLog("SzIn="+szInput);
        DESJNILib.Sm4Ecb(pKey,nMode,pInput,nInputLen,pOutput);

        String szOut =MyUtil.binToHex(pOutput,0,nInputLen);
        MyUtil.writeLog("szOut="+szOut);
        MyUtil.writeLog("Sm4Ecb end");
        return szOut;
    }
    /*
     * 国密 SM4 算法 电子密码本 加密模式，加解密数据会使用padding功能
     * 1、Key: 密钥的 16 进制字符串，16 个字节
     * 2、nMode: 1：加密 0：解密
     * 3、szInput：加密/解密 数据
     * 4、bAddLen: 加密时数据头会增加一个字节表示数据长度，解密时据此取出数据
     * 输出 加密、签名结果 字符串（16进制），长度字节超出数据时返回null
     * */
    public static String Sm4EcbWithPadding(String szKey, int nMode, String szInput, boolean bAddLen)
    {
        byte[] pInput = MyUtil.hexToBin(szInput);
        byte[] pKey = MyUtil.hexToBin(szKey);
        int nInputLen = pInput.length;
        byte[] pOutput = new byte[256];
        byte[] szData = new byte[256];

        MyUtil.writeLog("Sm4Ecb begin");
        MyUtil.writeLog("SzIn="+szInput);
        String szOut=null;

        if(nMode == 1)
        {
            //进行数据填充
            MyUtil.memset(szData,256);
            //add datalen
            if(bAddLen)
            {
                szData[0] = (byte)nInputLen;
                System.arraycopy(pInput, 0, szData, 1, nInputLen);
                nInputLen++;
            }
            else
            {
                System.arraycopy(pInput, 0, szData, 0, nInputLen);
            }
            szData[nInputLen] = (byte)0x80;

            int temp = nInputLen % 16;
            if(temp != 0)
            {
                nInputLen += (16-temp);
            }
            else
            {
                nInputLen += 16;
            }

            MyUtil.writeLog("nInputLen="+nInputLen);
            MyUtil.writeLog("szData="+MyUtil.binToHex(szData,0,nInputLen));
            DESJNILib.Sm4Ecb(pKey,nMode,szData,nInputLen,pOutput);
            szOut =MyUtil.binToHex(pOutput,0,nInputLen);
        }
        else
        {
            DESJNILib.Sm4Ecb(pKey,nMode,pInput,nInputLen,pOutput);
            if(bAddLen)
            {
                //get datalen
                nInputLen = pOutput[0] & 0xFF;
                if (nInputLen >= pInput.length) return null;
                szOut =MyUtil.binToHex(pOutput,1,nInputLen);
                MyUtil.writeLog("datalen="+nInputLen);
            }
            else
            {
                szOut =MyUtil.binToHex(pOutput,0,nInputLen);
            }
        }

        MyUtil.writeLog("szOut="+szOut);
        MyUtil.writeLog("Sm4Ecb end");

        return szOut;
    }
    /*
     * 国密 SM4 算法 块链接分组密码 加密模式
     * 1、Key: 密钥的 16 进制字符串，16 个字节
     * 2、nMode: 1：加密 0：解密
     * 3、szIV: 使用的 IV
     * 4、szInput：加密数据是 16 字节的整数倍，数据长度为数据字节数/16
     * 输出 加密结果 字符串（16进制）
     * */
    public static String Sm4Cbc(String szKey, int nMode, String szIv,String szInput)
    {
        byte[] pInput = MyUtil.hexToBin(szInput);
        byte[] pKey = MyUtil.hexToBin(szKey);
        byte[] pIv = MyUtil.hexToBin(szIv);
        int nInputLen = pInput.length;
        byte[] pOutput = new byte[256];

        MyUtil.writeLog("Sm4Cbc begin");
        MyUtil.writeLog("SzIn="+szInput);
        DESJNILib.Sm4Cbc(pKey,nMode,pIv,pInput,nInputLen,pOutput);
        String szOut =MyUtil.binToHex(pOutput,0,nInputLen);
        MyUtil.writeLog("szOut="+szOut);
        MyUtil.writeLog("Sm4Cbc end");

        return szOut;
    }
    /*
     * 国密 SM4 算法 块链接分组密码 加密模式，加解密数据会使用padding功能
     * 1、Key: 密钥的 16 进制字符串，16 个字节
     * 2、nMode: 1：加密 0：解密
     * 3、szIV: 使用的 IV
     * 4、szInput：加/解密 数据
     * 5、bAddLen: 加密时数据头会增加一个字节表示数据长度，解密时据此取出数据
     * 输出 加密结果 字符串（16进制），长度字节超出数据时返回null
     * */
    public static String Sm4CbcWithPadding(String szKey, int nMode, String szIv, String szInput, boolean bAddLen)
    {
        byte[] pIv = MyUtil.hexToBin(szIv);
        byte[] pInput = MyUtil.hexToBin(szInput);
        byte[] pKey = MyUtil.hexToBin(szKey);
        int nInputLen = pInput.length;
        byte[] pOutput = new byte[256];
        byte[] szData = new byte[256];

        MyUtil.writeLog("Sm4Cbc begin");
        MyUtil.writeLog("SzIn="+szInput);
        String szOut=null;

        if(nMode == 1)
        {
            //进行数据填充
            MyUtil.memset(szData,256);
            //add datalen
            if(bAddLen)
            {
                szData[0] = (byte)nInputLen;
                System.arraycopy(pInput, 0, szData, 1, nInputLen);
                nInputLen++;
            }
            else
            {
                System.arraycopy(pInput, 0, szData, 0, nInputLen);
            }

            szData[nInputLen] = (byte)0x80;

            int temp = nInputLen % 16;
            if(temp != 0)
            {
                nInputLen += (16-temp);
            }
            else
            {
                nInputLen += 16;
            }

            MyUtil.writeLog("nInputLen="+nInputLen);
            MyUtil.writeLog("szData="+MyUtil.binToHex(szData,0,nInputLen));
            DESJNILib.Sm4Cbc(pKey,nMode,pIv,szData,nInputLen,pOutput);
            szOut =MyUtil.binToHex(pOutput,0,nInputLen);
        }
        else
        {
            DESJNILib.Sm4Cbc(pKey,nMode,pIv,pInput,nInputLen,pOutput);
            if(bAddLen)
            {
                //get datalen
                nInputLen = pOutput[0] & 0xFF;
                if (nInputLen >= pInput.length) return null;
                szOut =MyUtil.binToHex(pOutput,1,nInputLen);
                MyUtil.writeLog("datalen="+nInputLen);
            }
            else
            {
                szOut =MyUtil.binToHex(pOutput,0,nInputLen);
            }
        }

        MyUtil.writeLog("szOut="+szOut);
        MyUtil.writeLog("Sm4Cbc end");

        return szOut;
    }
    /*
     * 国密 SM4 算法 块链接分组密码 MAC算法
     * 1、Key: 密钥的 16 进制字符串，16 个字节
     * 2、szIV: 使用的 IV
     * 3、szInput：待计算 MAC 的数据
     * 输出 Mac值 字符串（16进制，取最后一块密文的前 4 字节），失败返回null
     * */
    public static String Sm4CbcMacWithPadding(String szKey, String szIv, String szInput)
    {
        String szOut = Sm4CbcWithPadding(szKey, 1, szIv, szInput, false);
        if(szOut == null)return null;

        int index = szOut.length()-32;
        String szMAC = szOut.substring(index,index+8);
        return szMAC;
    }
    /*
     * 国密 SM3 算法
     * 1、szInput：待计算的数据（16进制字符串）
     * 输出 32 字节摘要结果 字符串（16进制）
     * */
    public static String SM3(String szInput)
    {
        byte[] pInput = MyUtil.hexToBin(szInput);
        int nInputLen = pInput.length;
        byte[] pOutput = new byte[32];

        MyUtil.writeLog("SM3 begin");
        MyUtil.writeLog("SzIn="+szInput);
        DESJNILib.SM3(pInput,nInputLen,pOutput);
        String szOut =MyUtil.binToHex(pOutput,0,32);
        MyUtil.writeLog("szOut="+szOut);
        MyUtil.writeLog("SM3 end");

        return szOut;
    }
    /*
     * 3DES 算法,一次加密 Triple des ECB ,加密数据必须为8字节的上倍字节，加密的方式是 3des_enc(InitData,ENdata),适用于需要多次相互加密的数据。
     * 1、bType：0：加密， 1:解密
     * 2、bMode:0: ECB,1:CBC
     * 3、SzIn: 加密数据是 字节数必须为 8 字节的倍数，数组长度 为数据字节数/8
     * 4、SzKey:密钥的16 进制字符串，支持 3des，des 加密。 3des,必须为 16，24 的长度 16 进制字符串（8，16 字节） 3DES 加密
     * 5、bAddLen: 在SzIn和SzOut的数据内容头会增加一个字节，结果表示数据长度
     * 输出 加密、签名结果 字符串（16进制），失败返回null
     */
    public static String TripleDesWithPadding(byte bType, byte bMode, String szIn, String szKey, boolean bAddLen)
    {
        byte[] In = MyUtil.hexToBin(szIn);
        byte[] Key = MyUtil.hexToBin(szKey);
        int datalen,keylen;

        datalen = In.length;
        keylen = Key.length;
        byte[] szData;
        byte[] Out = null;

        String szOut = null;
        MyUtil.writeLog("TripleDesWithPadding begin:"+bType);
        MyUtil.writeLog("SzIn="+szIn);

        if(bType == 0)	//加密
        {
            szData = new byte[256];
            MyUtil.memset(szData,256);

            //add datalen
            if(bAddLen)
            {
                szData[0] = (byte)datalen;
                System.arraycopy(In, 0, szData, 1, datalen);
                datalen++;
            }
            else
            {
                System.arraycopy(In, 0, szData, 0, datalen);
            }
            szData[datalen] = (byte)0x80;

            int temp = datalen % 8;
            if(temp != 0)
            {
                datalen += (8-temp);
            }
            else
            {
                datalen += 8;
            }

            Out = new byte[ datalen+1 ];
            int result = DESJNILib.TripleDes(bType,bMode,szData,Out,datalen,Key,keylen);
            if (result == 0 ) return null;

            szOut =MyUtil.binToHex(Out,0,datalen);
        }
        else
        {
            Out = new byte[ datalen+1 ];
            int result = DESJNILib.TripleDes(bType,bMode,In,Out,datalen,Key,keylen);
            if (result == 0 ) return null;

            //处理去除padding
            if(bAddLen)
            {
                datalen = Out[0]&0xFF;
                if (datalen >= In.length) return null;
                szOut =MyUtil.binToHex(Out,1,datalen);
                MyUtil.writeLog("datalen="+datalen);
            }
            else
            {
                szOut =MyUtil.binToHex(Out,0,datalen);
            }
        }

        MyUtil.writeLog("szOut="+szOut);
        MyUtil.writeLog("TripleDesWithPadding end");
        return szOut;
    }
}
