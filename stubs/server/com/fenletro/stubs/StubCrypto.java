/*
 * Stand-in server's side of stubs/jni_mencrypt.c (the stand-in for the native library behind
 * com.fenletro.util.MEncrypt): the same Diffie-Hellman on AgentUtils.PRIME/ROOT, MD5, keyed hex
 * cipher and nid format.
 */
package com.fenletro.stubs;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import com.fenletro.cloud.AgentUtils;

public class StubCrypto {
	private static final BigInteger PRIME = new BigInteger(AgentUtils.PRIME);
	private static final BigInteger ROOT = new BigInteger(AgentUtils.ROOT);
	private static final SecureRandom mRandom = new SecureRandom();

	/**
	 * A private key x with 1 < x < PRIME - 1.
	 */
	public static BigInteger newPrivate() {
		BigInteger range = PRIME.subtract(BigInteger.valueOf(3));
		return new BigInteger(PRIME.bitLength() + 64, mRandom).mod(range).add(BigInteger.valueOf(2));
	}

	/**
	 * ROOT^priv mod PRIME as a decimal string.
	 */
	public static String dhPublic(BigInteger priv) {
		return ROOT.modPow(priv, PRIME).toString();
	}

	/**
	 * peerPub^priv mod PRIME as a decimal string, the same text dh_get_share_key gives the other side.
	 */
	public static String dhShare(String peerPub, BigInteger priv) {
		return new BigInteger(peerPub).modPow(priv, PRIME).toString();
	}

	public static byte[] md5(byte[] in) {
		try {
			return MessageDigest.getInstance("MD5").digest(in);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reverse of mdes_enc_hex; null for text that is not hex.
	 */
	public static byte[] decHex(String hex, byte[] key) {
		if (hex == null || (hex.length() & 1) != 0) {
			return null;
		}
		byte[] buf = new byte[hex.length() / 2];
		for (int i = 0; i < buf.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			buf[i] = (byte) ((hi << 4) | lo);
		}
		mdes(buf, key);
		return buf;
	}

	/**
	 * The nid sent by the app (16 hex digits) back to its 64-bit value.
	 */
	public static long nidDecode(String nid) {
		return Long.parseUnsignedLong(nid, 16);
	}

	// Undoes the cipher: s = FNV-1a-32(key); per byte i: s = s * 1103515245 + 12345,
	// k = (s >> 16) & 0xff ^ key[i % len], out = rotl8(in ^ k, i % 8), so in = rotr8(out, i % 8) ^ k.
	// Java int arithmetic wraps like the C uint32_t.
	private static void mdes(byte[] buf, byte[] key) {
		int s = 0x811c9dc5;
		int klen = (key == null) ? 0 : key.length;
		for (int i = 0; i < klen; i++) {
			s ^= key[i] & 0xff;
			s *= 16777619;
		}
		for (int i = 0; i < buf.length; i++) {
			s = s * 1103515245 + 12345;
			int k = (s >>> 16) & 0xff;
			if (klen > 0) {
				k ^= key[i % klen] & 0xff;
			}
			int r = i % 8;
			int b = buf[i] & 0xff;
			b = ((b >>> r) | (b << (8 - r))) & 0xff;
			buf[i] = (byte) (b ^ k);
		}
	}
}
