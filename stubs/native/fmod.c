/* Stand-in for the FMOD native library (libfmod.so) that AppActivity loads with
   System.loadLibrary("fmod"); the Java stand-in needs no native code, so it is empty. */
