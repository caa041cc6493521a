/*
 * Stand-in for libjni_mmec (and its _v7_neon / _v7_vfpv3 builds), the native media engine behind
 * com.fenletro.media.Mec. It neither fetches, decodes nor renders streams.
 * - create checks the licence key in its params ("{key:'<k>', canvas:{...}}"). No key is valid, so
 *   it refuses (returns 0). Only a test may make it accept, through the native
 *   com.fenletro.media.MecLicence.accept(boolean) (src/test/java).
 * - Once accepted it keeps engines and channels with increasing ids (> 0). ctrl "query" answers
 *   {total_bytes, p2ping, buffer_percent, buffering} for a stream of STREAM_RATE bytes a second since
 *   the channel opened (buffering during its first BUFFER_MS); "speaker.mute", "mic.mute",
 *   "render.zoom" and "play" answer data "{}".
 * - chlDestroy reports a "close" event for the channel through Mec.onEvent on the calling thread.
 * Events are built with MediaEngineEvent(String type, String code, String data, int chlId).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define STREAM_RATE 65536
#define BUFFER_MS 1000

static const char *g_methods[] = { "speaker.mute", "mic.mute", "render.zoom", "play" };
#define METHOD_COUNT ((int) (sizeof(g_methods) / sizeof(g_methods[0])))

struct engine {
	jint handle;
	struct engine *next;
};

struct chl {
	jint engine;
	jint id;
	long long opened_ms;
	struct chl *next;
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_accept = 0;
static struct engine *g_engines = NULL;
static struct chl *g_chls = NULL;
static jint g_next_engine = 1;
static jint g_next_chl = 1;

static long long now_ms(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Callers hold g_lock. */
static int engine_exists(jint h)
{
	struct engine *e;

	for (e = g_engines; e != NULL; e = e->next) {
		if (e->handle == h)
			return 1;
	}
	return 0;
}

/* Callers hold g_lock. */
static struct chl *chl_find(jint h, jint id)
{
	struct chl *c;

	for (c = g_chls; c != NULL; c = c->next) {
		if (c->engine == h && c->id == id)
			return c;
	}
	return NULL;
}

static jobject new_event(JNIEnv *env, const char *type, const char *code, const char *data, jint id)
{
	jclass cls = (*env)->FindClass(env, "com/fenletro/media/MediaEngineEvent");
	jmethodID init;

	if (cls == NULL)
		return NULL;
	init = (*env)->GetMethodID(env, cls, "<init>",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
	if (init == NULL)
		return NULL;
	return (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, type),
			(*env)->NewStringUTF(env, code), (*env)->NewStringUTF(env, data), id);
}

JNIEXPORT void JNICALL Java_com_fenletro_media_MecLicence_accept(JNIEnv *env, jclass cls,
		jboolean yes)
{
	pthread_mutex_lock(&g_lock);
	g_accept = (yes == JNI_TRUE);
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_fenletro_media_Mec_create(JNIEnv *env, jobject thiz,
		jstring mediaEngineParams, jstring userParams)
{
	struct engine *e;
	jint h = 0;

	pthread_mutex_lock(&g_lock);
	/* No licence key is valid: without the test's accept every key is refused. */
	if (g_accept) {
		e = malloc(sizeof(*e));
		if (e != NULL) {
			h = g_next_engine++;
			e->handle = h;
			e->next = g_engines;
			g_engines = e;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return h;
}

JNIEXPORT jint JNICALL Java_com_fenletro_media_Mec_destroy(JNIEnv *env, jobject thiz, jint h)
{
	struct engine **pe, *e;
	struct chl **pc, *c;

	pthread_mutex_lock(&g_lock);
	for (pe = &g_engines; *pe != NULL; pe = &(*pe)->next) {
		if ((*pe)->handle == h) {
			e = *pe;
			*pe = e->next;
			free(e);
			break;
		}
	}
	for (pc = &g_chls; *pc != NULL;) {
		c = *pc;
		if (c->engine == h) {
			*pc = c->next;
			free(c);
		} else {
			pc = &c->next;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenletro_media_Mec_chlCreate(JNIEnv *env, jobject thiz, jint h,
		jstring params)
{
	struct chl *c;
	jint id = -1;

	pthread_mutex_lock(&g_lock);
	if (engine_exists(h)) {
		c = calloc(1, sizeof(*c));
		if (c != NULL) {
			id = g_next_chl++;
			c->engine = h;
			c->id = id;
			c->opened_ms = now_ms();
			c->next = g_chls;
			g_chls = c;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return id;
}

JNIEXPORT jint JNICALL Java_com_fenletro_media_Mec_chlDestroy(JNIEnv *env, jobject thiz, jint h,
		jint id)
{
	struct chl **pc, *c = NULL;
	jobject evt;
	jmethodID on_event;

	pthread_mutex_lock(&g_lock);
	for (pc = &g_chls; *pc != NULL; pc = &(*pc)->next) {
		if ((*pc)->engine == h && (*pc)->id == id) {
			c = *pc;
			*pc = c->next;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (c == NULL)
		return -1;
	free(c);

	evt = new_event(env, "close", "", "{}", id);
	on_event = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onEvent",
			"(ILcom/fenletro/media/MediaEngineEvent;)I");
	if (evt != NULL && on_event != NULL)
		(*env)->CallIntMethod(env, thiz, on_event, h, evt);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenletro_media_Mec_write(JNIEnv *env, jobject thiz, jint h,
		jobject pack)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenletro_media_Mec_message(JNIEnv *env, jobject thiz, jint h,
		jint msg, jint wparam, jint lparam)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_fenletro_media_Mec_ctrl(JNIEnv *env, jobject thiz, jint h,
		jint id, jstring method, jstring params)
{
	const char *m;
	char data[160];
	struct chl *c;
	jobject evt;
	long long elapsed;
	int i, found = 0;

	if (method == NULL)
		return NULL;
	m = (*env)->GetStringUTFChars(env, method, NULL);

	pthread_mutex_lock(&g_lock);
	c = chl_find(h, id);
	if (c != NULL && strcmp(m, "query") == 0) {
		elapsed = now_ms() - c->opened_ms;
		snprintf(data, sizeof(data),
				"{total_bytes:%lld, p2ping:0, buffer_percent:%lld, buffering:%d}",
				elapsed * STREAM_RATE / 1000,
				(elapsed < BUFFER_MS) ? elapsed * 100 / BUFFER_MS : 100,
				(elapsed < BUFFER_MS) ? 1 : 0);
		found = 1;
	} else if (c != NULL) {
		for (i = 0; i < METHOD_COUNT; i++) {
			if (strcmp(m, g_methods[i]) == 0) {
				strcpy(data, "{}");
				found = 1;
				break;
			}
		}
	}
	pthread_mutex_unlock(&g_lock);

	evt = found ? new_event(env, m, "", data, id) : NULL;
	(*env)->ReleaseStringUTFChars(env, method, m);
	return evt;
}
