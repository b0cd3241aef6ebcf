/*
 * Stand-in for the app's native decoder library "ffmpeg" (libffmpeg.so), which is not available.
 * It implements the native methods of com.belvavo.carinternetradio.ffmpeg.FFMpegLib and hands the
 * work on to Debian's FFmpeg libraries: libavformat opens and reads the stream, libavcodec decodes
 * it and libswresample turns the audio into interleaved 16-bit samples. Each open stream has a
 * reader thread that fills a sample buffer; the Java player takes blocks from it.
 * Built by the pom with gcc into target/native/libffmpeg.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>

#define MAX_STREAMS 8
/* The reader waits while this many seconds of samples are buffered. */
#define MAX_BUFFERED_SECONDS 60

typedef struct {
	int id;
	volatile int stop;
	int read_errors;
	int channels;
	int rate;
	int audio_index;
	AVFormatContext *fmt;
	AVCodecContext *dec;
	SwrContext *swr;
	int16_t *buf;	/* interleaved samples buf[start .. start+len) */
	size_t cap, start, len;
	pthread_t thread;
} Stream;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static Stream *streams[MAX_STREAMS];
static int next_id = 1;

static int interrupted(void *opaque)
{
	Stream *s = opaque;
	return s->stop;
}

static void free_stream(Stream *s)
{
	swr_free(&s->swr);
	avcodec_free_context(&s->dec);
	avformat_close_input(&s->fmt);
	av_free(s->buf);
	av_free(s);
}

static int throw_exception(JNIEnv *env, const char *message)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), message);
	return -1;
}

/* Appends converted samples, waiting while the buffer is full. Returns 0 once the stream is stopped. */
static int append(Stream *s, const int16_t *samples, size_t count)
{
	pthread_mutex_lock(&lock);
	while (!s->stop && s->len + count > s->cap)
		pthread_cond_wait(&changed, &lock);
	if (!s->stop) {
		if (s->start + s->len + count > s->cap) {
			memmove(s->buf, s->buf + s->start, s->len * sizeof(int16_t));
			s->start = 0;
		}
		memcpy(s->buf + s->start + s->len, samples, count * sizeof(int16_t));
		s->len += count;
	}
	pthread_mutex_unlock(&lock);
	return !s->stop;
}

static int decode(Stream *s, AVPacket *packet, AVFrame *frame)
{
	if (avcodec_send_packet(s->dec, packet) < 0) {
		s->read_errors++;
		return 1;
	}
	while (avcodec_receive_frame(s->dec, frame) >= 0) {
		uint8_t *out = NULL;
		int max = swr_get_out_samples(s->swr, frame->nb_samples);
		if (av_samples_alloc(&out, NULL, s->channels, max, AV_SAMPLE_FMT_S16, 0) < 0)
			return 0;
		int n = swr_convert(s->swr, &out, max, (const uint8_t **) frame->extended_data, frame->nb_samples);
		int ok = n < 0 || append(s, (int16_t *) out, (size_t) n * s->channels);
		av_freep(&out);
		av_frame_unref(frame);
		if (!ok)
			return 0;
	}
	return 1;
}

static void *reader(void *arg)
{
	Stream *s = arg;
	AVPacket *packet = av_packet_alloc();
	AVFrame *frame = av_frame_alloc();
	while (!s->stop) {
		int ret = av_read_frame(s->fmt, packet);
		if (ret == AVERROR(EAGAIN))
			continue;
		if (ret < 0) {
			if (ret != AVERROR_EOF && !s->stop)
				s->read_errors++;
			break;
		}
		int ok = packet->stream_index != s->audio_index || decode(s, packet, frame);
		av_packet_unref(packet);
		if (!ok)
			break;
	}
	av_frame_free(&frame);
	av_packet_free(&packet);
	return NULL;
}

/* Looks up an open stream; the caller holds the lock. */
static Stream *find(int id)
{
	for (int i = 0; i < MAX_STREAMS; i++)
		if (streams[i] && streams[i]->id == id)
			return streams[i];
	return NULL;
}

static int open_stream(Stream *s, const char *url, char *error, size_t size)
{
	AVDictionary *options = NULL;
	const AVCodec *codec = NULL;
	int ret;
	s->fmt = avformat_alloc_context();
	s->fmt->interrupt_callback.callback = interrupted;
	s->fmt->interrupt_callback.opaque = s;
	av_dict_set(&options, "rw_timeout", "15000000", 0);
	ret = avformat_open_input(&s->fmt, url, NULL, &options);
	av_dict_free(&options);
	if (ret < 0 || (ret = avformat_find_stream_info(s->fmt, NULL)) < 0
			|| (ret = av_find_best_stream(s->fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) < 0) {
		av_strerror(ret, error, size);
		return 0;
	}
	s->audio_index = ret;
	s->dec = avcodec_alloc_context3(codec);
	avcodec_parameters_to_context(s->dec, s->fmt->streams[ret]->codecpar);
	if ((ret = avcodec_open2(s->dec, codec, NULL)) < 0) {
		av_strerror(ret, error, size);
		return 0;
	}
	AVChannelLayout layout;
	if (s->dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
		av_channel_layout_default(&layout, s->dec->ch_layout.nb_channels);
	else
		av_channel_layout_copy(&layout, &s->dec->ch_layout);
	s->channels = layout.nb_channels;
	s->rate = s->dec->sample_rate;
	ret = swr_alloc_set_opts2(&s->swr, &layout, AV_SAMPLE_FMT_S16, s->rate,
			&layout, s->dec->sample_fmt, s->rate, 0, NULL);
	av_channel_layout_uninit(&layout);
	if (ret < 0 || s->channels <= 0 || s->rate <= 0 || (ret = swr_init(s->swr)) < 0) {
		av_strerror(ret, error, size);
		return 0;
	}
	s->cap = (size_t) s->rate * s->channels * MAX_BUFFERED_SECONDS;
	s->buf = av_malloc(s->cap * sizeof(int16_t));
	return s->buf != NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	av_log_set_level(AV_LOG_ERROR);
	avformat_network_init();
	return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_open(JNIEnv *env, jclass cls, jstring jurl)
{
	char error[256] = "Cannot open stream";
	const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
	Stream *s = av_mallocz(sizeof(Stream));
	int ok = open_stream(s, url, error, sizeof(error));
	(*env)->ReleaseStringUTFChars(env, jurl, url);
	pthread_mutex_lock(&lock);
	int slot = -1;
	for (int i = 0; ok && i < MAX_STREAMS && slot < 0; i++)
		if (!streams[i])
			slot = i;
	if (ok && slot < 0) {
		ok = 0;
		strcpy(error, "Too many open streams");
	}
	if (ok) {
		s->id = next_id++;
		streams[slot] = s;
		pthread_create(&s->thread, NULL, reader, s);
	}
	pthread_mutex_unlock(&lock);
	if (!ok) {
		free_stream(s);
		return throw_exception(env, error);
	}
	return s->id;
}

JNIEXPORT jint JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_getReadFrameErrors(JNIEnv *env, jclass cls, jint id)
{
	pthread_mutex_lock(&lock);
	Stream *s = find(id);
	int errors = s ? s->read_errors : -1;
	pthread_mutex_unlock(&lock);
	return s ? errors : throw_exception(env, "No such stream");
}

JNIEXPORT jlong JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_getBufferedTime(JNIEnv *env, jclass cls, jint id)
{
	pthread_mutex_lock(&lock);
	Stream *s = find(id);
	jlong micros = s ? (jlong) (s->len / s->channels) * 1000000 / s->rate : -1;
	pthread_mutex_unlock(&lock);
	return s ? micros : throw_exception(env, "No such stream");
}

JNIEXPORT jint JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_getChannelCount(JNIEnv *env, jclass cls, jint id)
{
	pthread_mutex_lock(&lock);
	Stream *s = find(id);
	int channels = s ? s->channels : -1;
	pthread_mutex_unlock(&lock);
	return s ? channels : throw_exception(env, "No such stream");
}

JNIEXPORT jint JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_getSampleRate(JNIEnv *env, jclass cls, jint id)
{
	pthread_mutex_lock(&lock);
	Stream *s = find(id);
	int rate = s ? s->rate : -1;
	pthread_mutex_unlock(&lock);
	return s ? rate : throw_exception(env, "No such stream");
}

/* Copies up to the block's length of buffered samples (whole frames) into it; 0 when none is buffered. */
JNIEXPORT jint JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_getNextSampleBlock(JNIEnv *env, jclass cls, jint id, jshortArray block)
{
	jsize size = (*env)->GetArrayLength(env, block);
	pthread_mutex_lock(&lock);
	Stream *s = find(id);
	size_t n = 0;
	if (s) {
		n = s->len < (size_t) size ? s->len : (size_t) size;
		n -= n % s->channels;
		(*env)->SetShortArrayRegion(env, block, 0, n, s->buf + s->start);
		s->start += n;
		s->len -= n;
		pthread_cond_broadcast(&changed);
	}
	pthread_mutex_unlock(&lock);
	return s ? (jint) n : throw_exception(env, "No such stream");
}

JNIEXPORT void JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_closeAll(JNIEnv *env, jclass cls)
{
	Stream *closing[MAX_STREAMS];
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_STREAMS; i++) {
		closing[i] = streams[i];
		streams[i] = NULL;
		if (closing[i])
			closing[i]->stop = 1;
	}
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
	for (int i = 0; i < MAX_STREAMS; i++) {
		if (closing[i]) {
			pthread_join(closing[i]->thread, NULL);
			free_stream(closing[i]);
		}
	}
}

JNIEXPORT void JNICALL Java_com_belvavo_carinternetradio_ffmpeg_FFMpegLib_debugLog(JNIEnv *env, jclass cls, jboolean state)
{
	av_log_set_level(state ? AV_LOG_DEBUG : AV_LOG_ERROR);
}
