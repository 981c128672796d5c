/*
 * Exposes static byte-array crypto calls in plain Java, in the style of a native library. The
 * DES-family calls, including the MACs and diversification, go through tripleDes, and any
 * exception there becomes a return of 0. The SM4 calls go through sm4, which handles lengths that
 * are whole 16-byte blocks and writes block by block into the caller's out array. SM3 only hashes,
 * and it always returns 1.
 */
package com.android.recharge;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 替身（stand-in）：厂商的原生加密库无法获得，本类以纯 Java 实现 DES 类调用的同名静态方法。
 * DES/3DES 用 javax.crypto，SM4/SM3 用 BouncyCastle；成功返回非 0，失败返回 0。
 */
public class DESJNILib {
    /** 本替身自己的根密钥（DesDiversifyV2 没有密钥参数），不是厂商的密钥 */
    private static final byte[] STAND_IN_ROOT_KEY = {
            0x3D, 0x40, 0x1E, 0x64, (byte) 0xEA, (byte) 0x84, (byte) 0xD0, (byte) 0xC7,
            (byte) 0xD7, (byte) 0xB2, (byte) 0xFE, (byte) 0xF3, 0x72, 0x74, 0x2F, 0x03};

    // 8 字节密钥按 K1K1K1、16 字节按 K1K2K1、24 字节按 K1K2K3 做 3DES
    private static byte[] tripleDes(boolean encrypt, boolean cbc, byte[] key, int keylen, byte[] iv, byte[] in, int len)
            throws Exception {
        if (keylen != 8 && keylen != 16 && keylen != 24) {
            throw new IllegalArgumentException("key length " + keylen);
        }
        byte[] k = new byte[24];
        for (int i = 0; i < k.length; i++) {
            k[i] = key[i % keylen];
        }
        Cipher cipher = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (cbc) {
            cipher.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(iv, 0, 8));
        } else {
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
        }
        return cipher.doFinal(in, 0, len);
    }

    private static int sm4(boolean cbc, byte[] key, boolean encrypt, byte[] iv, byte[] in, int len, byte[] out) {
        if (len % 16 != 0) {
            return 0;
        }
        BlockCipher cipher = new SM4Engine();
        CipherParameters params = new KeyParameter(key, 0, 16);
        if (cbc) {
            cipher = CBCBlockCipher.newInstance(cipher);
            params = new ParametersWithIV(params, iv, 0, 16);
        }
        cipher.init(encrypt, params);
        for (int i = 0; i < len; i += 16) {
            cipher.processBlock(in, i, out, i);
        }
        return 1;
    }

    // CBC 链接，初始值为 init，取最后一块的密文为 MAC
    private static int cbcMac(byte[] key, int keylen, byte[] init, int len, byte[] data, byte[] mac) {
        try {
            byte[] r = tripleDes(true, true, key, keylen, init, data, len);
            System.arraycopy(r, len - 8, mac, 0, 8);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int CalcTripleMac(byte[] key, byte[] init, int len, byte[] data, byte[] mac) {
        return cbcMac(key, key.length, init, len, data, mac);
    }

    public static int CalcSingleMac(byte[] key, byte[] init, int len, byte[] data, byte[] mac) {
        return cbcMac(key, 8, init, len, data, mac);
    }

    // 以根密钥 in 对种子密钥 key 做 3DES ECB 加密，得到分散密钥
    public static int DesDiversify(byte[] in, byte[] out, int datalen, byte[] key, int keylen) {
        try {
            byte[] r = tripleDes(true, false, in, datalen, null, key, keylen);
            System.arraycopy(r, 0, out, 0, keylen);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    // 以替身根密钥逐级分散：每 16 字节分散因子加密一次，结果作为下一级密钥；type 0 3DES，1 SM4
    public static int DesDiversifyV2(byte[] in, byte[] out, int datalen, int type) {
        if (datalen == 0 || datalen % 16 != 0) {
            return 0;
        }
        byte[] key = STAND_IN_ROOT_KEY;
        try {
            for (int i = 0; i < datalen; i += 16) {
                byte[] factor = new byte[16];
                System.arraycopy(in, i, factor, 0, 16);
                byte[] next = new byte[16];
                if (type == 1) {
                    sm4(false, key, true, null, factor, 16, next);
                } else {
                    next = tripleDes(true, false, key, 16, null, factor, 16);
                }
                key = next;
            }
        } catch (Exception e) {
            return 0;
        }
        System.arraycopy(key, 0, out, 0, 16);
        return 1;
    }

    // type 0 加密 1 解密；mode 0 ECB 1 CBC（初始向量为 0）
    public static int TripleDes(byte type, byte mode, byte[] in, byte[] out, int datalen, byte[] key, int keylen) {
        try {
            byte[] r = tripleDes(type == 0, mode == 1, key, keylen, new byte[8], in, datalen);
            System.arraycopy(r, 0, out, 0, datalen);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    // mode 1 加密 0 解密
    public static int Sm4Ecb(byte[] key, int mode, byte[] in, int len, byte[] out) {
        return sm4(false, key, mode == 1, null, in, len, out);
    }

    public static int Sm4Cbc(byte[] key, int mode, byte[] iv, byte[] in, int len, byte[] out) {
        return sm4(true, key, mode == 1, iv, in, len, out);
    }

    public static int SM3(byte[] in, int len, byte[] out) {
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, len);
        digest.doFinal(out, 0);
        return 1;
    }
}
