/*
 * Stand-in for libjni_mencrypt, the native library behind com.fenletro.util.MEncrypt.
 * The real library is not available; this one gives the same calls a plain, documented meaning,
 * mirrored on the stand-in server by com.fenletro.stubs.StubCrypto:
 * - dh_*: Diffie-Hellman on decimal numbers below 2^127 (AgentUtils.PRIME is 120 bits).
 * - md5_ex_encrypt: the 16-byte MD5 digest (RFC 1321).
 * - mdes_enc_hex / mdes_dec_hex: a keyed, position-dependent byte cipher to lower-case hex:
 *   s = FNV-1a-32(key); for byte i: s = s * 1103515245 + 12345, k = (s >> 16) & 0xff ^ key[i % len],
 *   out = rotl8(in ^ k, i % 8).
 * - nid_encode / nid_encode_by_lid: the 64-bit number as 16 lower-case hex digits.
 * - msg_convert_*: names and JSON are kept as they are; msg_send_multicast sends nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

typedef unsigned __int128 u128;

/* ---------- big numbers ---------- */

/* Returns 0 on success, -1 for an empty, non-decimal or too long string. */
static int dec_parse(const char *s, u128 *out)
{
	u128 v = 0;
	const u128 limit = (~(u128) 0 - 9) / 10;

	if (s == NULL || *s == '\0')
		return -1;
	for (; *s; s++) {
		if (*s < '0' || *s > '9' || v > limit)
			return -1;
		v = v * 10 + (unsigned) (*s - '0');
	}
	*out = v;
	return 0;
}

static void dec_format(u128 v, char *buf)
{
	char tmp[48];
	int n = 0;

	do {
		tmp[n++] = (char) ('0' + (int) (v % 10));
		v /= 10;
	} while (v != 0);
	while (n > 0)
		*buf++ = tmp[--n];
	*buf = '\0';
}

/* a * b mod m without overflow for m < 2^127 (shift and add). */
static u128 mulmod(u128 a, u128 b, u128 m)
{
	u128 r = 0;

	a %= m;
	while (b != 0) {
		if (b & 1) {
			r += a;
			if (r >= m)
				r -= m;
		}
		a <<= 1;
		if (a >= m)
			a -= m;
		b >>= 1;
	}
	return r;
}

static u128 powmod(u128 b, u128 e, u128 m)
{
	u128 r = 1 % m;

	b %= m;
	while (e != 0) {
		if (e & 1)
			r = mulmod(r, b, m);
		b = mulmod(b, b, m);
		e >>= 1;
	}
	return r;
}

/* ---------- Diffie-Hellman states, handed out as small int handles ---------- */

struct dh {
	jint handle;
	u128 prime;
	u128 gen;
	u128 priv;
	struct dh *next;
};

static pthread_mutex_t g_dh_lock = PTHREAD_MUTEX_INITIALIZER;
static struct dh *g_dh_list = NULL;
static jint g_dh_next = 1;

/* Looks a state up and copies it out, so no lock is held while computing. */
static int dh_find(jint h, struct dh *copy)
{
	struct dh *d;
	int found = 0;

	pthread_mutex_lock(&g_dh_lock);
	for (d = g_dh_list; d != NULL; d = d->next) {
		if (d->handle == h) {
			*copy = *d;
			found = 1;
			break;
		}
	}
	pthread_mutex_unlock(&g_dh_lock);
	return found;
}

static jstring new_dec_string(JNIEnv *env, u128 v)
{
	char buf[48];

	dec_format(v, buf);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_fenletro_util_MEncrypt_dh_1create(JNIEnv *env, jobject thiz,
		jstring prim, jstring generator)
{
	const char *ps, *gs;
	u128 p = 0, g = 0, r = 0;
	int bad;
	FILE *f;
	struct dh *d;
	jint h;

	if (prim == NULL || generator == NULL)
		return 0;
	ps = (*env)->GetStringUTFChars(env, prim, NULL);
	gs = (*env)->GetStringUTFChars(env, generator, NULL);
	bad = dec_parse(ps, &p) != 0 || dec_parse(gs, &g) != 0;
	(*env)->ReleaseStringUTFChars(env, prim, ps);
	(*env)->ReleaseStringUTFChars(env, generator, gs);
	if (bad || p <= 3 || (p >> 127) != 0)
		return 0;

	f = fopen("/dev/urandom", "rb");
	if (f == NULL)
		return 0;
	bad = fread(&r, sizeof(r), 1, f) != 1;
	fclose(f);
	if (bad)
		return 0;

	d = malloc(sizeof(*d));
	if (d == NULL)
		return 0;
	d->prime = p;
	d->gen = g;
	/* 1 < x < p - 1 */
	d->priv = r % (p - 3) + 2;
	pthread_mutex_lock(&g_dh_lock);
	h = g_dh_next++;
	d->handle = h;
	d->next = g_dh_list;
	g_dh_list = d;
	pthread_mutex_unlock(&g_dh_lock);
	return h;
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_dh_1get_1public_1key(JNIEnv *env,
		jobject thiz, jint h)
{
	struct dh d;

	if (!dh_find(h, &d))
		return NULL;
	return new_dec_string(env, powmod(d.gen, d.priv, d.prime));
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_dh_1get_1share_1key(JNIEnv *env,
		jobject thiz, jint h, jstring peer_pubkey)
{
	struct dh d;
	const char *s;
	u128 peer = 0;
	int bad;

	if (peer_pubkey == NULL || !dh_find(h, &d))
		return NULL;
	s = (*env)->GetStringUTFChars(env, peer_pubkey, NULL);
	bad = dec_parse(s, &peer) != 0;
	(*env)->ReleaseStringUTFChars(env, peer_pubkey, s);
	if (bad)
		return NULL;
	return new_dec_string(env, powmod(peer, d.priv, d.prime));
}

JNIEXPORT jint JNICALL Java_com_fenletro_util_MEncrypt_dh_1destroy(JNIEnv *env, jobject thiz,
		jint h)
{
	struct dh **pp, *d;

	pthread_mutex_lock(&g_dh_lock);
	for (pp = &g_dh_list; *pp != NULL; pp = &(*pp)->next) {
		if ((*pp)->handle == h) {
			d = *pp;
			*pp = d->next;
			free(d);
			break;
		}
	}
	pthread_mutex_unlock(&g_dh_lock);
	return 0;
}

/* ---------- MD5 (RFC 1321) ---------- */

static const uint32_t md5_k[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const unsigned char md5_r[64] = {
	7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
	5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
	4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
	6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(uint32_t st[4], const unsigned char *p)
{
	uint32_t w[16], a = st[0], b = st[1], c = st[2], d = st[3], f, t;
	int i, g;

	for (i = 0; i < 16; i++)
		w[i] = (uint32_t) p[i * 4] | ((uint32_t) p[i * 4 + 1] << 8)
			| ((uint32_t) p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
	for (i = 0; i < 64; i++) {
		if (i < 16) {
			f = (b & c) | (~b & d);
			g = i;
		} else if (i < 32) {
			f = (d & b) | (~d & c);
			g = (5 * i + 1) & 15;
		} else if (i < 48) {
			f = b ^ c ^ d;
			g = (3 * i + 5) & 15;
		} else {
			f = c ^ (b | ~d);
			g = (7 * i) & 15;
		}
		t = a + f + md5_k[i] + w[g];
		a = d;
		d = c;
		c = b;
		b = b + ((t << md5_r[i]) | (t >> (32 - md5_r[i])));
	}
	st[0] += a;
	st[1] += b;
	st[2] += c;
	st[3] += d;
}

static void md5(const unsigned char *in, size_t len, unsigned char out[16])
{
	uint32_t st[4] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
	unsigned char tail[128];
	uint64_t bits = (uint64_t) len * 8;
	size_t done = len & ~(size_t) 63, rest = len - done, tlen;
	size_t i;

	for (i = 0; i < done; i += 64)
		md5_block(st, in + i);
	memset(tail, 0, sizeof(tail));
	memcpy(tail, in + done, rest);
	tail[rest] = 0x80;
	tlen = (rest < 56) ? 64 : 128;
	for (i = 0; i < 8; i++)
		tail[tlen - 8 + i] = (unsigned char) (bits >> (8 * i));
	for (i = 0; i < tlen; i += 64)
		md5_block(st, tail + i);
	for (i = 0; i < 16; i++)
		out[i] = (unsigned char) (st[i / 4] >> (8 * (i % 4)));
}

JNIEXPORT jbyteArray JNICALL Java_com_fenletro_util_MEncrypt_md5_1ex_1encrypt(JNIEnv *env,
		jobject thiz, jbyteArray in)
{
	jsize len;
	jbyte *bytes;
	unsigned char digest[16];
	jbyteArray out;

	if (in == NULL)
		return NULL;
	len = (*env)->GetArrayLength(env, in);
	bytes = (*env)->GetByteArrayElements(env, in, NULL);
	md5((const unsigned char *) bytes, (size_t) len, digest);
	(*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
	out = (*env)->NewByteArray(env, 16);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, 16, (const jbyte *) digest);
	return out;
}

/* ---------- keyed cipher to hex ---------- */

/* Applies the cipher in place; decrypt reverses encrypt. */
static void mdes(unsigned char *buf, size_t len, const unsigned char *key, size_t klen, int decrypt)
{
	uint32_t s = 0x811c9dc5u;
	unsigned char k, b;
	unsigned r;
	size_t i;

	for (i = 0; i < klen; i++) {
		s ^= key[i];
		s *= 16777619u;
	}
	for (i = 0; i < len; i++) {
		s = s * 1103515245u + 12345u;
		k = (unsigned char) ((s >> 16) & 0xff);
		if (klen > 0)
			k ^= key[i % klen];
		r = (unsigned) (i % 8);
		b = buf[i];
		if (decrypt) {
			b = (unsigned char) ((b >> r) | (b << ((8 - r) & 7)));
			buf[i] = b ^ k;
		} else {
			b ^= k;
			buf[i] = (unsigned char) ((b << r) | (b >> ((8 - r) & 7)));
		}
	}
}

/* Copies a Java byte array into malloc'ed memory (length 0 for null). */
static unsigned char *get_bytes(JNIEnv *env, jbyteArray a, size_t *len)
{
	jsize n = (a == NULL) ? 0 : (*env)->GetArrayLength(env, a);
	unsigned char *p = malloc((size_t) n + 1);

	if (p != NULL && n > 0)
		(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) p);
	*len = (size_t) n;
	return p;
}

static int hex_val(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	return -1;
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_mdes_1enc_1hex(JNIEnv *env,
		jobject thiz, jbyteArray in, jbyteArray key)
{
	static const char digits[] = "0123456789abcdef";
	size_t len, klen, i;
	unsigned char *buf, *kbuf;
	char *hex;
	jstring out = NULL;

	if (in == NULL)
		return NULL;
	buf = get_bytes(env, in, &len);
	kbuf = get_bytes(env, key, &klen);
	hex = malloc(len * 2 + 1);
	if (buf != NULL && kbuf != NULL && hex != NULL) {
		mdes(buf, len, kbuf, klen, 0);
		for (i = 0; i < len; i++) {
			hex[i * 2] = digits[buf[i] >> 4];
			hex[i * 2 + 1] = digits[buf[i] & 15];
		}
		hex[len * 2] = '\0';
		out = (*env)->NewStringUTF(env, hex);
	}
	free(buf);
	free(kbuf);
	free(hex);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_fenletro_util_MEncrypt_mdes_1dec_1hex(JNIEnv *env,
		jobject thiz, jstring in, jbyteArray key)
{
	const char *s;
	size_t slen, len, klen, i;
	unsigned char *buf, *kbuf;
	int bad = 0;
	jbyteArray out = NULL;

	if (in == NULL)
		return NULL;
	s = (*env)->GetStringUTFChars(env, in, NULL);
	slen = strlen(s);
	len = slen / 2;
	buf = malloc(len + 1);
	if (buf == NULL || (slen & 1) != 0)
		bad = 1;
	for (i = 0; !bad && i < len; i++) {
		int hi = hex_val(s[i * 2]), lo = hex_val(s[i * 2 + 1]);
		if (hi < 0 || lo < 0)
			bad = 1;
		else
			buf[i] = (unsigned char) ((hi << 4) | lo);
	}
	(*env)->ReleaseStringUTFChars(env, in, s);
	kbuf = get_bytes(env, key, &klen);
	if (!bad && kbuf != NULL) {
		mdes(buf, len, kbuf, klen, 1);
		out = (*env)->NewByteArray(env, (jsize) len);
		if (out != NULL)
			(*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) buf);
	}
	free(buf);
	free(kbuf);
	return out;
}

/* ---------- nid, handle and message names ---------- */

static jstring hex64(JNIEnv *env, jlong v)
{
	char buf[17];

	snprintf(buf, sizeof(buf), "%016llx", (unsigned long long) v);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_nid_1encode(JNIEnv *env, jobject thiz,
		jstring uid, jlong nid, jint crypt_type)
{
	return hex64(env, nid);
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_nid_1encode_1by_1lid(JNIEnv *env,
		jobject thiz, jstring uid, jlong lid, jint crypt_type)
{
	return hex64(env, lid);
}

JNIEXPORT jint JNICALL Java_com_fenletro_util_MEncrypt_create(JNIEnv *env, jobject thiz,
		jstring pdef)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_com_fenletro_util_MEncrypt_destroy(JNIEnv *env, jobject thiz,
		jint h)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_msg_1convert_1type(JNIEnv *env,
		jobject thiz, jint h, jstring src_type, jint dst_ver)
{
	return src_type;
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_msg_1convert_1json(JNIEnv *env,
		jobject thiz, jint h, jstring src_type, jstring src_json, jint dst_ver)
{
	return src_json;
}

JNIEXPORT jstring JNICALL Java_com_fenletro_util_MEncrypt_msg_1send_1multicast(JNIEnv *env,
		jobject thiz, jint h, jstring msg_type, jstring msg_json)
{
	return NULL;
}
