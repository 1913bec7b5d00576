/*
 * Stand-in for the native library "fdl" and for the PostScript printers it talks to; neither can
 * be had here. It holds every native method of PrinterProperties, TrueTypeConvNative and
 * PSFileParser, and each does its work on the files it is given.
 *
 * A printer is the folder $FDL_PRINTERS/NAME (FDL_PRINTERS defaults to /tmp/fdl-printers), made on
 * first use. Fonts sent to its RAM go to ram/, those sent to its disk to disk/ (CID fonts to
 * disk/CIDFont/, CMaps to disk/CMap/), each under the name read from the font file. The optional
 * file "disks" holds the number of disks (default 1, 0 for a printer without a disk) and the
 * optional file "password" the exit server password (default 0). Printed pages are appended to
 * printed.ps.
 */
#include <jni.h>
#include <dirent.h>
#include <iconv.h>
#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define TOTAL_RAM 16777216L
#define DISK_SIZE 104857600L
#define TT2PS_OUT "/tmp/tt2ps.out"

enum { FT_TRUETYPE, FT_TYPE1_ASCII, FT_TYPE1_BIN, FT_TYPE42, FT_CID, FT_CMAP };

/* Percent copied of the current download, read by DownloadProgress from another thread. */
static volatile int progress = 100;

/* A growing string for replies and printed pages. */
typedef struct { char *s; size_t len, cap; } buf_t;

static void put(buf_t *b, const char *fmt, ...)
{
  va_list ap;
  va_start(ap, fmt);
  int n = vsnprintf(NULL, 0, fmt, ap);
  va_end(ap);
  if (b->len + n + 1 > b->cap) {
    b->cap = (b->len + n + 1) * 2;
    b->s = realloc(b->s, b->cap);
  }
  va_start(ap, fmt);
  vsnprintf(b->s + b->len, n + 1, fmt, ap);
  va_end(ap);
  b->len += n;
}

static void path_of(char *out, const char *printer, const char *sub)
{
  const char *base = getenv("FDL_PRINTERS");
  if (base == NULL || *base == '\0')
    base = "/tmp/fdl-printers";
  snprintf(out, PATH_MAX, "%s/%s/%s", base, printer, sub);
}

static void make_dirs(const char *path)
{
  char tmp[PATH_MAX];
  snprintf(tmp, sizeof tmp, "%s", path);
  for (char *p = tmp + 1; *p; p++)
    if (*p == '/') {
      *p = '\0';
      mkdir(tmp, 0755);
      *p = '/';
    }
  mkdir(tmp, 0755);
}

static void open_printer(const char *printer)
{
  static const char *subs[] = { "ram", "disk/CIDFont", "disk/CMap" };
  char path[PATH_MAX];
  for (int i = 0; i < 3; i++) {
    path_of(path, printer, subs[i]);
    make_dirs(path);
  }
}

/* Reads at most max bytes of a file (all of it when max is 0); the caller frees the result. */
static unsigned char *load(const char *path, long max, long *len)
{
  FILE *f = fopen(path, "rb");
  if (f == NULL)
    return NULL;
  fseek(f, 0, SEEK_END);
  long size = ftell(f);
  fseek(f, 0, SEEK_SET);
  if (max > 0 && size > max)
    size = max;
  unsigned char *data = malloc(size + 1);
  *len = fread(data, 1, size, f);
  data[*len] = '\0';
  fclose(f);
  return data;
}

/* The printer's setting in the file name, or def when the file is missing. */
static void setting(const char *printer, const char *name, const char *def, char *out, size_t n)
{
  char path[PATH_MAX];
  long len;
  path_of(path, printer, name);
  unsigned char *data = load(path, 255, &len);
  snprintf(out, n, "%s", data ? (char *) data : def);
  free(data);
  out[strcspn(out, " \t\r\n")] = '\0';
}

static int num_disks(const char *printer)
{
  char value[32];
  setting(printer, "disks", "1", value, sizeof value);
  return atoi(value);
}

static int password_ok(const char *printer, const char *passwd)
{
  char value[256];
  setting(printer, "password", "0", value, sizeof value);
  return strcmp(value, passwd) == 0;
}

static int starts(const unsigned char *data, long len, const char *prefix)
{
  long n = strlen(prefix);
  return len >= n && memcmp(data, prefix, n) == 0;
}

static int file_type(const unsigned char *data, long len)
{
  if (starts(data, len, "true") || (len >= 4 && memcmp(data, "\0\1\0\0", 4) == 0))
    return FT_TRUETYPE;
  if (len >= 2 && data[0] == 0x80 && data[1] == 1)
    return FT_TYPE1_BIN;
  if (starts(data, len, "%!PS-TrueTypeFont"))
    return FT_TYPE42;
  if (starts(data, len, "%!PS-AdobeFont") || starts(data, len, "%!FontType1")
      || starts(data, len, "%!PS-Adobe-3.0 Resource-Font"))
    return FT_TYPE1_ASCII;
  if (starts(data, len, "%!PS-Adobe-3.0 Resource-CIDFont"))
    return FT_CID;
  if (starts(data, len, "%!PS-Adobe-3.0 Resource-CMap"))
    return FT_CMAP;
  return -1;
}

static int type_of_file(const char *path)
{
  long len;
  unsigned char *data = load(path, 64, &len);
  int type = data ? file_type(data, len) : -1;
  free(data);
  return type;
}

static unsigned get16(const unsigned char *p) { return (p[0] << 8) | p[1]; }
static unsigned long get32(const unsigned char *p) { return ((unsigned long) get16(p) << 16) | get16(p + 2); }

/* The offset of a TrueType table, with its length in *size, or 0 when there is none. */
static unsigned long tt_table(const unsigned char *data, long len, const char *tag, unsigned long *size)
{
  unsigned tables = len >= 12 ? get16(data + 4) : 0;
  for (unsigned i = 0; i < tables && 12 + 16 * (i + 1) <= len; i++) {
    const unsigned char *rec = data + 12 + 16 * i;
    if (memcmp(rec, tag, 4) == 0 && get32(rec + 8) + get32(rec + 12) <= (unsigned long) len) {
      *size = get32(rec + 12);
      return get32(rec + 8);
    }
  }
  return 0;
}

/* A TrueType font's PostScript name (name table entry 6), else the file's base name. */
static void tt_name(const char *path, const unsigned char *data, long len, char *out, size_t n)
{
  unsigned long size, at = tt_table(data, len, "name", &size);
  out[0] = '\0';
  if (at != 0 && size >= 6) {
    const unsigned char *name = data + at;
    unsigned count = get16(name + 2), strings = get16(name + 4);
    for (unsigned i = 0; i < count && 6 + 12 * (i + 1) <= size && out[0] == '\0'; i++) {
      const unsigned char *rec = name + 6 + 12 * i;
      unsigned platform = get16(rec), length = get16(rec + 8), offset = get16(rec + 10);
      if (get16(rec + 6) != 6 || strings + offset + length > size)
        continue;
      /* Macintosh names are single bytes, the others UTF-16 big-endian. */
      int step = platform == 1 ? 1 : 2;
      size_t k = 0;
      for (unsigned j = step - 1; j < length && k + 1 < n; j += step)
        out[k++] = name[strings + offset + j];
      out[k] = '\0';
    }
  }
  if (out[0] == '\0') {
    const char *base = strrchr(path, '/');
    snprintf(out, n, "%s", base ? base + 1 : path);
    char *dot = strrchr(out, '.');
    if (dot != NULL && dot != out)
      *dot = '\0';
  }
}

/* The name after key (as in "/FontName /Times-Roman"), or 0 when the file has none. */
static int ps_name(const unsigned char *data, long len, const char *key, char *out, size_t n)
{
  long klen = strlen(key);
  for (long i = 0; i + klen < len; i++) {
    if (memcmp(data + i, key, klen) != 0)
      continue;
    long j = i + klen;
    while (j < len && (data[j] == ' ' || data[j] == '\t' || data[j] == '\r' || data[j] == '\n'))
      j++;
    if (j >= len || data[j] != '/')
      continue;
    size_t k = 0;
    for (j++; j < len && k + 1 < n && !strchr(" \t\r\n/()[]{}<>%", data[j]) && data[j]; j++)
      out[k++] = data[j];
    out[k] = '\0';
    return k > 0;
  }
  return 0;
}

/* Reads a font file's type and name; returns the type, or -1 when it is no font or has no name. */
static int font_info(const char *path, char *name, size_t n)
{
  static const char *keys[] = { NULL, "/FontName", "/FontName", "/FontName", "/CIDFontName", "/CMapName" };
  long len;
  unsigned char *data = load(path, 0, &len);
  int type = data ? file_type(data, len) : -1;
  if (type == FT_TRUETYPE)
    tt_name(path, data, len, name, n);
  else if (type > 0 && !ps_name(data, len, keys[type], name, n))
    type = -1;
  free(data);
  return type;
}

/* Copies a font file into the printer's folder sub under the font's own name. */
static void store(const char *printer, const char *path, const char *sub)
{
  char name[256], dest[PATH_MAX];
  progress = 0;
  open_printer(printer);
  FILE *in = font_info(path, name, sizeof name) >= 0 ? fopen(path, "rb") : NULL;
  if (in != NULL) {
    path_of(dest, printer, sub);
    snprintf(dest + strlen(dest), PATH_MAX - strlen(dest), "/%s", name);
    FILE *out = fopen(dest, "wb");
    fseek(in, 0, SEEK_END);
    long total = ftell(in), copied = 0;
    fseek(in, 0, SEEK_SET);
    char chunk[4096];
    size_t got;
    while (out != NULL && (got = fread(chunk, 1, sizeof chunk, in)) > 0) {
      fwrite(chunk, 1, got, out);
      copied += got;
      progress = (int) (copied * 100 / total);
    }
    if (out != NULL)
      fclose(out);
    fclose(in);
  }
  progress = 100;
}

/* Adds the fonts of a printer folder to the reply: "(name)" or "[(name)(type)]" each. */
static long list_fonts(const char *printer, const char *sub, buf_t *b, int withType)
{
  char dir[PATH_MAX], path[PATH_MAX];
  long bytes = 0;
  path_of(dir, printer, sub);
  DIR *d = opendir(dir);
  struct dirent *e;
  while (d != NULL && (e = readdir(d)) != NULL) {
    struct stat st;
    snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode))
      continue;
    bytes += st.st_size;
    if (b == NULL)
      continue;
    int type = type_of_file(path);
    const char *pstype = type == FT_CID ? "9" : (type == FT_TYPE42 || type == FT_TRUETYPE) ? "42" : "1";
    if (withType)
      put(b, "[(%s)(%s)]", e->d_name, pstype);
    else
      put(b, "(%s)", e->d_name);
  }
  if (d != NULL)
    closedir(d);
  return bytes;
}

/* The reply that PrinterProperties.parseString reads. */
static jstring properties(JNIEnv *env, const char *printer)
{
  buf_t b = { NULL, 0, 0 };
  open_printer(printer);
  int disks = num_disks(printer);
  long ram = list_fonts(printer, "ram", NULL, 0);
  long disk = list_fonts(printer, "disk", NULL, 0) + list_fonts(printer, "disk/CIDFont", NULL, 0)
              + list_fonts(printer, "disk/CMap", NULL, 0);
  long size = disks > 0 ? DISK_SIZE * disks : 0;
  put(&b, "(3010)(fdl stand-in printer)(3)(true)(true)(%ld)(%ld)(%d)(%ld)(%ld)",
      TOTAL_RAM, TOTAL_RAM - ram, disks, size, disks > 0 ? size - disk : 0);
  put(&b, "[");
  list_fonts(printer, "disk", &b, 0);
  put(&b, "][");
  list_fonts(printer, "ram", &b, 1);
  list_fonts(printer, "disk", &b, 1);
  put(&b, "][");
  list_fonts(printer, "disk/CIDFont", &b, 1);
  put(&b, "]");
  jstring reply = (*env)->NewStringUTF(env, b.s);
  free(b.s);
  return reply;
}

static void clear(const char *printer, const char *sub)
{
  char dir[PATH_MAX], path[PATH_MAX];
  path_of(dir, printer, sub);
  DIR *d = opendir(dir);
  struct dirent *e;
  while (d != NULL && (e = readdir(d)) != NULL) {
    snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
    unlink(path);
  }
  if (d != NULL)
    closedir(d);
}

static void print(const char *printer, buf_t *page)
{
  char path[PATH_MAX];
  open_printer(printer);
  path_of(path, printer, "printed.ps");
  FILE *f = fopen(path, "a");
  if (f != NULL) {
    fputs(page->s, f);
    fclose(f);
  }
  free(page->s);
}

/* A PostScript string literal of s, with its parentheses and backslashes escaped. */
static void put_string(buf_t *b, const char *s)
{
  put(b, "(");
  for (; *s; s++)
    put(b, strchr("()\\", *s) ? "\\%c" : "%c", *s);
  put(b, ")");
}

/* The JNI methods: each takes the Java strings and hands their characters on. */
#define STR(js) ((js) ? (*env)->GetStringUTFChars(env, js, NULL) : NULL)
#define FREE(js, s) if (s) (*env)->ReleaseStringUTFChars(env, js, s)

JNIEXPORT jint JNICALL Java_PrinterProperties_DownloadProgress(JNIEnv *env, jobject self)
{
  return progress;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_getPrinterProperties(JNIEnv *env, jobject self, jstring jprinter)
{
  const char *printer = STR(jprinter);
  jstring reply = properties(env, printer);
  FREE(jprinter, printer);
  return reply;
}

JNIEXPORT void JNICALL Java_PrinterProperties_ResetPrinter(JNIEnv *env, jobject self, jstring jprinter, jstring jpasswd)
{
  const char *printer = STR(jprinter), *passwd = STR(jpasswd);
  if (password_ok(printer, passwd))
    clear(printer, "ram");
  FREE(jprinter, printer);
  FREE(jpasswd, passwd);
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_FormatDisk(JNIEnv *env, jobject self, jstring jprinter, jstring jpasswd)
{
  const char *printer = STR(jprinter), *passwd = STR(jpasswd);
  jstring reply;
  open_printer(printer);
  if (password_ok(printer, passwd) && num_disks(printer) > 0) {
    clear(printer, "disk");
    clear(printer, "disk/CIDFont");
    clear(printer, "disk/CMap");
    reply = properties(env, printer);
  } else {
    reply = (*env)->NewStringUTF(env, "");
  }
  FREE(jprinter, printer);
  FREE(jpasswd, passwd);
  return reply;
}

static void download(JNIEnv *env, jstring jprinter, jstring jpath, const char *sub, int needsDisk)
{
  const char *printer = STR(jprinter), *path = STR(jpath);
  if (!needsDisk || num_disks(printer) > 0)
    store(printer, path, sub);
  FREE(jprinter, printer);
  FREE(jpath, path);
}

JNIEXPORT void JNICALL Java_PrinterProperties_DownloadRAM(JNIEnv *env, jobject self, jstring jprinter, jstring jpath)
{
  download(env, jprinter, jpath, "ram", 0);
}

JNIEXPORT void JNICALL Java_PrinterProperties_DownloadDisk(JNIEnv *env, jobject self, jstring jprinter, jstring jpath)
{
  download(env, jprinter, jpath, "disk", 1);
}

JNIEXPORT void JNICALL Java_PrinterProperties_DownloadCMapFont(JNIEnv *env, jobject self, jstring jprinter, jstring jpath)
{
  download(env, jprinter, jpath, "disk/CMap", 1);
}

JNIEXPORT void JNICALL Java_PrinterProperties_DownloadCIDFont(JNIEnv *env, jobject self, jstring jprinter,
                                                              jstring jpath, jboolean cmapflag, jstring jfolder)
{
  download(env, jprinter, jpath, "disk/CIDFont", 1);
  const char *printer = STR(jprinter), *folder = STR(jfolder);
  DIR *d = cmapflag && num_disks(printer) > 0 ? opendir(folder) : NULL;
  struct dirent *e;
  char path[PATH_MAX];
  while (d != NULL && (e = readdir(d)) != NULL) {
    snprintf(path, sizeof path, "%s/%s", folder, e->d_name);
    if (type_of_file(path) == FT_CMAP)
      store(printer, path, "disk/CMap");
  }
  if (d != NULL)
    closedir(d);
  FREE(jprinter, printer);
  FREE(jfolder, folder);
}

static void delete(JNIEnv *env, jstring jprinter, jstring jfont, const char *sub)
{
  const char *printer = STR(jprinter), *font = STR(jfont);
  char path[PATH_MAX];
  path_of(path, printer, sub);
  snprintf(path + strlen(path), PATH_MAX - strlen(path), "/%s", font);
  unlink(path);
  FREE(jprinter, printer);
  FREE(jfont, font);
}

JNIEXPORT void JNICALL Java_PrinterProperties_DeleteDisk(JNIEnv *env, jobject self, jstring jprinter, jstring jfont)
{
  delete(env, jprinter, jfont, "disk");
}

JNIEXPORT void JNICALL Java_PrinterProperties_DeleteCIDDisk(JNIEnv *env, jobject self, jstring jprinter, jstring jfont)
{
  delete(env, jprinter, jfont, "disk/CIDFont");
}

/* A page with the character codes 32 to 255 of the font, labelled in decimal or hex. */
JNIEXPORT void JNICALL Java_PrinterProperties_PrintSample(JNIEnv *env, jobject self, jstring jprinter, jstring jfont,
                                                          jint radix, jint width, jint height)
{
  const char *printer = STR(jprinter), *font = STR(jfont);
  buf_t b = { NULL, 0, 0 };
  put(&b, "%%!PS-Adobe-3.0\n%%%%Title: Sample of %s\n%%%%BoundingBox: 0 0 %d %d\n%%%%EndComments\n",
      font, width, height);
  put(&b, "<< /PageSize [%d %d] >> setpagedevice\n/Helvetica findfont 14 scalefont setfont\n", width, height);
  put(&b, "36 %d moveto ", height - 48);
  put_string(&b, font);
  put(&b, " show\n/Label /Helvetica findfont 6 scalefont def\n/Sample /%s findfont 14 scalefont def\n", font);
  double cell = (width - 72) / 16.0, row = (height - 120) / 14.0;
  for (int code = 32; code < 256; code++) {
    double x = 36 + cell * (code % 16), y = height - 84 - row * (code / 16 - 2);
    put(&b, "Label setfont %.1f %.1f moveto (", x, y);
    put(&b, radix == 1 ? "%02X" : "%d", code);
    put(&b, ") show Sample setfont %.1f %.1f moveto <%02X> show\n", x, y - row / 2, code);
  }
  put(&b, "showpage\n%%%%EOF\n");
  print(printer, &b);
  FREE(jprinter, printer);
  FREE(jfont, font);
}

/* Pages listing the printer's fonts, one line each with its place and type. */
JNIEXPORT void JNICALL Java_PrinterProperties_PrintFontList(JNIEnv *env, jobject self, jstring jprinter)
{
  const char *printer = STR(jprinter);
  static const char *subs[] = { "ram", "disk", "disk/CIDFont" };
  buf_t b = { NULL, 0, 0 };
  put(&b, "%%!PS-Adobe-3.0\n%%%%Title: Fonts of %s\n%%%%EndComments\n/Courier findfont 10 scalefont setfont\n",
      printer);
  put(&b, "36 756 moveto (Fonts of printer ) show ");
  put_string(&b, printer);
  put(&b, " show\n");
  int y = 732;
  for (int i = 0; i < 3; i++) {
    buf_t list = { NULL, 0, 0 };
    list_fonts(printer, subs[i], &list, 1);
    /* Each entry reads "[(name)(type)]". */
    for (char *p = list.s; p != NULL && (p = strstr(p, "[(")) != NULL; p += 2) {
      char name[256], type[8];
      if (sscanf(p, "[(%255[^)])(%7[^)])]", name, type) != 2)
        continue;
      put(&b, "36 %d moveto (%-40s %-5s type %s) show\n", y, name, i == 0 ? "RAM" : "disk", type);
      y -= 12;
      if (y < 36) {
        put(&b, "showpage\n");
        y = 756;
      }
    }
    free(list.s);
  }
  put(&b, "showpage\n%%%%EOF\n");
  print(printer, &b);
  FREE(jprinter, printer);
}

JNIEXPORT jint JNICALL Java_PrinterProperties_GetFileType(JNIEnv *env, jclass cls, jstring jpath)
{
  const char *path = STR(jpath);
  int type = type_of_file(path);
  FREE(jpath, path);
  return type;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_GetEnvCMapPath(JNIEnv *env, jobject self)
{
  const char *path = getenv("FDL_CMAP_PATH");
  return path ? (*env)->NewStringUTF(env, path) : NULL;
}

/* The 258 glyph names that a post table of format 2.0 numbers below 258 (the Macintosh order). */
static const char *mac_names[258] = {
  ".notdef", ".null", "nonmarkingreturn", "space", "exclam", "quotedbl", "numbersign", "dollar",
  "percent", "ampersand", "quotesingle", "parenleft", "parenright", "asterisk", "plus", "comma",
  "hyphen", "period", "slash", "zero", "one", "two", "three", "four", "five", "six", "seven",
  "eight", "nine", "colon", "semicolon", "less", "equal", "greater", "question", "at", "A", "B",
  "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
  "V", "W", "X", "Y", "Z", "bracketleft", "backslash", "bracketright", "asciicircum",
  "underscore", "grave", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
  "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "braceleft", "bar", "braceright",
  "asciitilde", "Adieresis", "Aring", "Ccedilla", "Eacute", "Ntilde", "Odieresis", "Udieresis",
  "aacute", "agrave", "acircumflex", "adieresis", "atilde", "aring", "ccedilla", "eacute",
  "egrave", "ecircumflex", "edieresis", "iacute", "igrave", "icircumflex", "idieresis", "ntilde",
  "oacute", "ograve", "ocircumflex", "odieresis", "otilde", "uacute", "ugrave", "ucircumflex",
  "udieresis", "dagger", "degree", "cent", "sterling", "section", "bullet", "paragraph",
  "germandbls", "registered", "copyright", "trademark", "acute", "dieresis", "notequal", "AE",
  "Oslash", "infinity", "plusminus", "lessequal", "greaterequal", "yen", "mu", "partialdiff",
  "summation", "product", "pi", "integral", "ordfeminine", "ordmasculine", "Omega", "ae",
  "oslash", "questiondown", "exclamdown", "logicalnot", "radical", "florin", "approxequal",
  "Delta", "guillemotleft", "guillemotright", "ellipsis", "nonbreakingspace", "Agrave", "Atilde",
  "Otilde", "OE", "oe", "endash", "emdash", "quotedblleft", "quotedblright", "quoteleft",
  "quoteright", "divide", "lozenge", "ydieresis", "Ydieresis", "fraction", "currency",
  "guilsinglleft", "guilsinglright", "fi", "fl", "daggerdbl", "periodcentered", "quotesinglbase",
  "quotedblbase", "perthousand", "Acircumflex", "Ecircumflex", "Aacute", "Edieresis", "Egrave",
  "Iacute", "Icircumflex", "Idieresis", "Igrave", "Oacute", "Ocircumflex", "apple", "Ograve",
  "Uacute", "Ucircumflex", "Ugrave", "dotlessi", "circumflex", "tilde", "macron", "breve",
  "dotaccent", "ring", "cedilla", "hungarumlaut", "ogonek", "caron", "Lslash", "lslash", "Scaron",
  "scaron", "Zcaron", "zcaron", "brokenbar", "Eth", "eth", "Yacute", "yacute", "Thorn", "thorn",
  "minus", "multiply", "onesuperior", "twosuperior", "threesuperior", "onehalf", "onequarter",
  "threequarters", "franc", "Gbreve", "gbreve", "Idotaccent", "Scedilla", "scedilla", "Cacute",
  "cacute", "Ccaron", "ccaron", "dcroat"
};

/* PostScript's StandardEncoding above code 127; below it, its names are ASCII's (mac_names 3 to 97)
 * but for quoteright at 39 and quoteleft at 96. */
static const char *standard_high[256] = {
  [161] = "exclamdown", "cent", "sterling", "fraction", "yen", "florin", "section", "currency",
  "quotesingle", "quotedblleft", "guillemotleft", "guilsinglleft", "guilsinglright", "fi", "fl",
  [177] = "endash", "dagger", "daggerdbl", "periodcentered", [182] = "paragraph", "bullet",
  "quotesinglbase", "quotedblbase", "quotedblright", "guillemotright", "ellipsis", "perthousand",
  [191] = "questiondown", [193] = "grave", "acute", "circumflex", "tilde", "macron", "breve",
  "dotaccent", "dieresis", [202] = "ring", "cedilla", [205] = "hungarumlaut", "ogonek", "caron",
  "emdash", [225] = "AE", [227] = "ordfeminine", [232] = "Lslash", "Oslash", "OE", "ordmasculine",
  [241] = "ae", [245] = "dotlessi", [248] = "lslash", "oslash", "oe", "germandbls"
};

/* The charsets of DownloadProperties' encodings 0 to 10 (ISO Latin 1 to 10, TIS 620-2533). */
static const char *charsets[] = { "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-9",
                                  "ISO-8859-10", "ISO-8859-13", "ISO-8859-14", "ISO-8859-15",
                                  "ISO-8859-16", "TIS-620" };

#define ENC_BEST_MATCH -1
#define ENC_STANDARD -2

/* A TrueType font's Unicode cmap subtable (format 4; 0 when it has none) and its glyph names from
 * its post table (format 2.0; "" for a glyph without one). */
typedef struct {
  const unsigned char *data;
  long len;
  unsigned long cmap;
  unsigned glyphs;
  char (*names)[64];
} tt_font;

static void tt_open(tt_font *f, const unsigned char *data, long len)
{
  unsigned long size, at = tt_table(data, len, "cmap", &size);
  f->data = data;
  f->len = len;
  f->cmap = 0;
  f->glyphs = 0;
  for (unsigned i = 0; at && size >= 4 && i < get16(data + at + 2) && 4 + 8 * (i + 1) <= size; i++) {
    const unsigned char *rec = data + at + 4 + 8 * i;
    unsigned long sub = at + get32(rec + 4);
    int unicode = get16(rec) == 0 || (get16(rec) == 3 && get16(rec + 2) == 1);
    /* Platform 3 (Windows, Unicode BMP) comes before platform 0 (Unicode). */
    if (unicode && (f->cmap == 0 || get16(rec) == 3) && sub + 14 <= at + size && get16(data + sub) == 4)
      f->cmap = sub;
  }
  at = tt_table(data, len, "post", &size);
  if (at && size >= 34 && get32(data + at) == 0x20000 && 34 + 2 * get16(data + at + 32) <= size)
    f->glyphs = get16(data + at + 32);
  f->names = calloc(f->glyphs + 1, sizeof *f->names);
  if (f->glyphs == 0)
    return;
  /* The names from 258 on are Pascal strings after the glyphs' name numbers. */
  const unsigned char *p = data + at + 34 + 2 * f->glyphs, *end = data + at + size;
  const unsigned char **strings = calloc(f->glyphs, sizeof *strings);
  unsigned count = 0;
  for (; p < end && p + 1 + *p <= end && count < f->glyphs; p += 1 + *p)
    strings[count++] = p;
  for (unsigned g = 0; g < f->glyphs; g++) {
    unsigned k = get16(data + at + 34 + 2 * g);
    /* A glyph other than 0 numbered .notdef has no name of its own. */
    if (k < 258 && (k > 0 || g == 0))
      snprintf(f->names[g], 64, "%s", mac_names[k]);
    else if (k >= 258 && k - 258 < count)
      snprintf(f->names[g], 64, "%.*s", strings[k - 258][0], strings[k - 258] + 1);
  }
  free(strings);
}

/* The glyph of a Unicode character in the font's format 4 cmap, or 0. */
static unsigned tt_glyph(const tt_font *f, unsigned long u)
{
  if (f->cmap == 0 || u > 0xFFFF)
    return 0;
  const unsigned char *sub = f->data + f->cmap;
  unsigned segs = get16(sub + 6) / 2;
  if (f->cmap + 16 + 8 * segs > (unsigned long) f->len)
    return 0;
  for (unsigned i = 0; i < segs; i++) {
    const unsigned char *last = sub + 14 + 2 * i, *first = last + 2 * segs + 2;
    const unsigned char *delta = first + 2 * segs, *range = delta + 2 * segs;
    if (u > get16(last))
      continue;
    if (u < get16(first))
      return 0;
    if (get16(range) == 0)
      return (u + get16(delta)) & 0xFFFF;
    const unsigned char *g = range + get16(range) + 2 * (u - get16(first));
    if (g + 2 > f->data + f->len || get16(g) == 0)
      return 0;
    return (get16(g) + get16(delta)) & 0xFFFF;
  }
  return 0;
}

/* The glyph and its name for each of the 256 codes of an encoding (ENC_STANDARD or 0 to 10);
 * returns how many codes have a glyph. */
static int tt_encode(const tt_font *f, int id, unsigned glyph[256], char name[256][64])
{
  iconv_t cd = id >= 0 && id <= 10 ? iconv_open("UTF-32BE", charsets[id]) : (iconv_t) -1;
  int found = 0;
  for (int c = 0; c < 256; c++) {
    glyph[c] = 0;
    strcpy(name[c], ".notdef");
    if (id == ENC_STANDARD) {
      const char *want = c == 39 ? "quoteright" : c == 96 ? "quoteleft"
                         : c >= 32 && c < 127 ? mac_names[c - 29] : standard_high[c];
      for (unsigned g = 1; want != NULL && g < f->glyphs && glyph[c] == 0; g++)
        if (strcmp(f->names[g], want) == 0)
          glyph[c] = g;
      if (glyph[c] != 0)
        strcpy(name[c], want);
    } else if (cd != (iconv_t) -1) {
      char in = (char) c, *pin = &in, *pout;
      unsigned char out[4];
      size_t inleft = 1, outleft = 4;
      pout = (char *) out;
      if (iconv(cd, &pin, &inleft, &pout, &outleft) != (size_t) -1 && outleft == 0)
        glyph[c] = tt_glyph(f, get32(out));
      if (glyph[c] != 0 && glyph[c] < f->glyphs && f->names[glyph[c]][0] != '\0')
        strcpy(name[c], f->names[glyph[c]]);
      else if (glyph[c] != 0)
        snprintf(name[c], 64, "uni%04lX", get32(out));
    }
    found += glyph[c] != 0;
  }
  if (cd != (iconv_t) -1)
    iconv_close(cd);
  return found;
}

/* Writes the font's Encoding for the encoding id (Best Match: the one with the most glyphs) and
 * its CharStrings: every post name, and the uniXXXX names the Encoding uses. */
static void tt_write_encoding(FILE *out, const unsigned char *data, long len, int id)
{
  tt_font f;
  unsigned glyph[256];
  char name[256][64];
  tt_open(&f, data, len);
  if (id == ENC_BEST_MATCH) {
    id = ENC_STANDARD;
    int most = tt_encode(&f, id, glyph, name);
    for (int e = 0; e <= 10; e++) {
      int found = tt_encode(&f, e, glyph, name);
      if (found > most) {
        most = found;
        id = e;
      }
    }
  }
  tt_encode(&f, id, glyph, name);
  fprintf(out, "/Encoding 256 array\n0 1 255 {1 index exch /.notdef put} for\n");
  for (int c = 0; c < 256; c++)
    if (glyph[c] != 0)
      fprintf(out, "dup %d /%s put\n", c, name[c]);
  fprintf(out, "readonly def\n/CharStrings %u dict dup begin\n/.notdef 0 def\n", f.glyphs + 257);
  for (unsigned g = 1; g < f.glyphs; g++)
    if (f.names[g][0] != '\0')
      fprintf(out, "/%s %u def\n", f.names[g], g);
  for (int c = 0; c < 256; c++)
    if (glyph[c] != 0 && (glyph[c] >= f.glyphs || f.names[glyph[c]][0] == '\0'))
      fprintf(out, "/%s %u def\n", name[c], glyph[c]);
  fprintf(out, "end readonly def\n");
  free(f.names);
}

/* Writes the TrueType font as a Type 42 font to /tmp/tt2ps.out. */
JNIEXPORT jint JNICALL Java_TrueTypeConvNative_convert(JNIEnv *env, jobject self, jstring jpath, jint id)
{
  const char *path = STR(jpath);
  long len;
  unsigned char *data = load(path, 0, &len);
  int ok = data != NULL && file_type(data, len) == FT_TRUETYPE;
  FILE *out = ok ? fopen(TT2PS_OUT, "w") : NULL;
  if (out != NULL) {
    char name[256];
    unsigned long size, head = tt_table(data, len, "head", &size);
    double em = head && size >= 44 ? get16(data + head + 18) : 1000, box[4] = { 0, 0, 0, 0 };
    for (int i = 0; head && size >= 44 && i < 4 && em > 0; i++)
      box[i] = (short) get16(data + head + 36 + 2 * i) / em;
    tt_name(path, data, len, name, sizeof name);
    fprintf(out, "%%!PS-TrueTypeFont-1.0\n%%%%Title: %s\n11 dict begin\n/FontName /%s def\n", name, name);
    fprintf(out, "/FontType 42 def\n/PaintType 0 def\n/FontMatrix [1 0 0 1 0 0] def\n");
    fprintf(out, "/FontBBox [%.3f %.3f %.3f %.3f] def\n/EncodingID %d def\n", box[0], box[1], box[2], box[3], id);
    tt_write_encoding(out, data, len, id);
    fprintf(out, "/sfnts [");
    /* PostScript strings hold at most 65535 bytes, so the data is split into several. */
    for (long i = 0; i < len; i++) {
      if (i % 65534 == 0)
        fprintf(out, "%s<", i ? ">\n" : "\n");
      fprintf(out, "%02x%s", data[i], i % 32 == 31 ? "\n" : "");
    }
    fprintf(out, ">\n] def\nFontName currentdict end definefont pop\n");
    fclose(out);
  }
  free(data);
  FREE(jpath, path);
  return out != NULL ? 0 : -1;
}

static jint name_into(JNIEnv *env, jstring jpath, jobjectArray names, int truetype)
{
  const char *path = STR(jpath);
  char name[256];
  int type = font_info(path, name, sizeof name);
  int ok = truetype ? type == FT_TRUETYPE : type > 0;
  if (ok)
    (*env)->SetObjectArrayElement(env, names, 0, (*env)->NewStringUTF(env, name));
  FREE(jpath, path);
  return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_TrueTypeConvNative_parseInfo(JNIEnv *env, jobject self, jstring jpath, jobjectArray info)
{
  return name_into(env, jpath, info, 1);
}

JNIEXPORT jint JNICALL Java_PSFileParser_parseFile(JNIEnv *env, jobject self, jstring jpath, jobjectArray args)
{
  return name_into(env, jpath, args, 0);
}
