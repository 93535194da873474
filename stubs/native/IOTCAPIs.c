/* Stand-in for the camera SDK's IOTC transport library (libIOTCAPIs.so).
 * The app only loads it (System.loadLibrary); it exports nothing. */
static const char iotcapis_stub[] __attribute__((unused)) = "IOTCAPIs stand-in";
