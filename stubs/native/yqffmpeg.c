/*
 * Stand-in for the native library "yqffmpeg" (the FFmpeg build that the live
 * view's player links against), which MxPlayer loads before "mxplayer". The
 * stand-in player decodes nothing, so this library holds nothing: it exists so
 * that System.loadLibrary("yqffmpeg") finds it.
 */
