/* Stand-in for the camera SDK's RDT transport library (libRDTAPIs.so).
 * The app only loads it (System.loadLibrary); it exports nothing. */
static const char rdtapis_stub[] __attribute__((unused)) = "RDTAPIs stand-in";
