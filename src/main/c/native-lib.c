/*
 * native-lib: PictureSelectorClearImageActivity.ExtractImags.
 * Recovers images kept inside the gallery's cache and thumbnail files: it walks rootPath for
 * regular files whose path below rootPath contains "cache" or "thumb" (not .jpg/.jpeg/.png files
 * themselves, and not outputDir); with safMode 1 it also reads every file under outputDir except
 * .ImageCache, where SafUtils.copyCacheFiles leaves its local copies of the Android/data caches.
 * Each whole JPEG (SOI ... the EOI that closes it) and PNG (signature ... IEND chunk + CRC) stream
 * found in them is written as <container name>_<offset>.jpg/.png directly in <outputDir>/.ImageCache,
 * with the container's mtime. brandId and scanMode are not used. Returns "ok:<count>".
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <dirent.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <unistd.h>
#include <utime.h>

#define MIN_IMAGE 256 /* smaller streams are taken as false hits */

typedef struct {
    size_t rootLen;      /* length of the walk root; the name rule looks at the path below it */
    int anyName;         /* 1: every file counts, 0: only "cache"/"thumb" paths */
    const char *skip;    /* directory not to enter */
    const char *outDir;  /* <outputDir>/.ImageCache */
    int count;
} Walk;

/* Length of the JPEG starting at p (FF D8 FF), or 0 if it does not close inside n bytes.
   Segments are skipped by their length, so an EXIF thumbnail inside APP1 does not end it. */
static size_t jpeg_len(const unsigned char *p, size_t n) {
    size_t i = 2;
    while (i + 2 <= n) {
        if (p[i] != 0xFF) return 0;
        unsigned char m = p[i + 1];
        if (m == 0xFF) { i++; continue; }              /* fill byte */
        if (m == 0xD9) return i + 2;                    /* EOI */
        if ((m >= 0xD0 && m <= 0xD7) || m == 0x01) { i += 2; continue; }
        if (i + 4 > n) return 0;
        size_t seg = ((size_t) p[i + 2] << 8) | p[i + 3];
        if (seg < 2) return 0;
        i += 2 + seg;
        if (m == 0xDA) {                                /* scan data runs to the next real marker */
            while (i + 1 < n && !(p[i] == 0xFF && p[i + 1] != 0x00
                    && !(p[i + 1] >= 0xD0 && p[i + 1] <= 0xD7))) i++;
            if (i + 1 >= n) return 0;
        }
    }
    return 0;
}

/* Length of the PNG starting at p (signature checked by the caller), or 0. */
static size_t png_len(const unsigned char *p, size_t n) {
    size_t i = 8;
    while (i + 12 <= n) {
        size_t len = ((size_t) p[i] << 24) | ((size_t) p[i + 1] << 16) | ((size_t) p[i + 2] << 8) | p[i + 3];
        if (len > n - i - 12) return 0;
        int iend = memcmp(p + i + 4, "IEND", 4) == 0;
        i += 12 + len;
        if (iend) return i;
    }
    return 0;
}

static void save(Walk *w, const char *name, long off, const char *ext,
                 const unsigned char *data, size_t len, time_t mtime) {
    char out[4096];
    snprintf(out, sizeof out, "%s/%s_%ld.%s", w->outDir, name, off, ext);
    FILE *f = fopen(out, "wb");
    if (f == NULL) return;
    size_t done = fwrite(data, 1, len, f);
    if (fclose(f) != 0 || done != len) { remove(out); return; }
    struct utimbuf t = { mtime, mtime };
    utime(out, &t);
    w->count++;
}

/* Writes every whole JPEG/PNG stream of one container file. */
static void carve(Walk *w, const char *path, const char *name, const struct stat *st) {
    size_t n = (size_t) st->st_size;
    int fd = open(path, O_RDONLY);
    if (fd < 0) return;
    const unsigned char *p = mmap(NULL, n, PROT_READ, MAP_PRIVATE, fd, 0);
    close(fd);
    if (p == MAP_FAILED) return;
    static const unsigned char PNG_SIG[8] = { 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };
    size_t i = 0;
    while (i + 8 <= n) {
        size_t len = 0;
        const char *ext = NULL;
        if (p[i] == 0xFF && p[i + 1] == 0xD8 && p[i + 2] == 0xFF) {
            len = jpeg_len(p + i, n - i);
            ext = "jpg";
        } else if (p[i] == 0x89 && memcmp(p + i, PNG_SIG, 8) == 0) {
            len = png_len(p + i, n - i);
            ext = "png";
        }
        if (len >= MIN_IMAGE) {
            save(w, name, (long) i, ext, p + i, len, st->st_mtime);
            i += len;                                   /* nested streams belong to this one */
        } else {
            i++;
        }
    }
    munmap((void *) p, n);
}

/* Lower-case substring test. */
static int has(const char *s, const char *word) {
    size_t k = strlen(word);
    for (; *s; s++) {
        size_t j = 0;
        while (j < k && s[j] && (s[j] | 0x20) == word[j]) j++;
        if (j == k) return 1;
    }
    return 0;
}

static int is_image_name(const char *name) {
    const char *dot = strrchr(name, '.');
    if (dot == NULL) return 0;
    size_t k = strlen(dot + 1);
    return (k == 3 || k == 4) && (has(dot, ".jpg") || has(dot, ".jpeg") || has(dot, ".png"));
}

static void walk(Walk *w, const char *dir) {
    DIR *d = opendir(dir);
    if (d == NULL) return;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        char path[4096];
        if (snprintf(path, sizeof path, "%s/%s", dir, e->d_name) >= (int) sizeof path) continue;
        struct stat st;
        if (lstat(path, &st) != 0) continue;
        if (S_ISDIR(st.st_mode)) {
            if (strcmp(path, w->skip) != 0) walk(w, path);
        } else if (S_ISREG(st.st_mode) && st.st_size >= MIN_IMAGE && !is_image_name(e->d_name)
                && (w->anyName || has(path + w->rootLen, "cache") || has(path + w->rootLen, "thumb"))) {
            carve(w, path, e->d_name, &st);
        }
    }
    closedir(d);
}

JNIEXPORT jstring JNICALL
Java_com_calsatro_wx_PictureSelectorClearImageActivity_ExtractImags(JNIEnv *env, jobject thiz,
        jint brandId, jint scanMode, jstring rootPath, jstring outputDir, jint safMode) {
    const char *root = (*env)->GetStringUTFChars(env, rootPath, NULL);
    const char *output = (*env)->GetStringUTFChars(env, outputDir, NULL);
    char outDir[4096];
    snprintf(outDir, sizeof outDir, "%s/.ImageCache", output);
    mkdir(output, 0777);
    mkdir(outDir, 0777);
    Walk w = { strlen(root), 0, output, outDir, 0 };
    walk(&w, root);
    if (safMode == 1) {
        Walk copies = { strlen(output), 1, outDir, outDir, 0 };
        walk(&copies, output);
        w.count += copies.count;
    }
    char status[32];
    struct stat st;
    if (stat(outDir, &st) != 0) snprintf(status, sizeof status, "error:output");
    else snprintf(status, sizeof status, "ok:%d", w.count);
    (*env)->ReleaseStringUTFChars(env, rootPath, root);
    (*env)->ReleaseStringUTFChars(env, outputDir, output);
    return (*env)->NewStringUTF(env, status);
}
