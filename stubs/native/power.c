/*
 * Stand-in for the power device (see README): the native library "power" that PowerdQnx loads.
 * Each call reads one small text file, holding a number, in the folder named by the POWERD_DIR
 * environment variable. A missing file reads as a healthy unit: present and good 1, charge 100,
 * state 6 (idle), times 0. So `echo 0 > $POWERD_DIR/primaryPresent` cuts the primary power.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jlong readValue(const char *name, jlong missing)
{
  const char *dir = getenv("POWERD_DIR");
  char path[4096];
  long long value;
  FILE *f;

  if (dir == NULL) return missing;
  snprintf(path, sizeof path, "%s/%s", dir, name);
  f = fopen(path, "r");
  if (f == NULL) return missing;
  if (fscanf(f, "%lld", &value) != 1) value = missing;
  fclose(f);
  return (jlong)value;
}

#define FLAG(method, file) \
  JNIEXPORT jboolean JNICALL Java_com_tridium_platPower_PowerdQnx_##method(JNIEnv *env, jclass cls, jint handle) \
  { return readValue(file, 1) != 0; }

JNIEXPORT jint JNICALL Java_com_tridium_platPower_PowerdQnx_open0(JNIEnv *env, jclass cls)
{
  return 1;
}

JNIEXPORT void JNICALL Java_com_tridium_platPower_PowerdQnx_close0(JNIEnv *env, jclass cls, jint handle)
{
}

FLAG(isPrimaryPresent0, "primaryPresent")
FLAG(testBattery0, "batteryGood")
FLAG(isBatteryGood0, "batteryGood")
FLAG(isBattery2Good0, "battery2Good")
FLAG(isUpsPowerPresent0, "upsPowerPresent")
FLAG(isUpsBatteryGood0, "upsBatteryGood")

JNIEXPORT jlong JNICALL Java_com_tridium_platPower_PowerdQnx_getBatteryTestTime0(JNIEnv *env, jclass cls, jint handle)
{
  return readValue("batteryTestTime", 0);
}

JNIEXPORT jlong JNICALL Java_com_tridium_platPower_PowerdQnx_getBattery2TestTime0(JNIEnv *env, jclass cls, jint handle)
{
  return readValue("battery2TestTime", 0);
}

JNIEXPORT jint JNICALL Java_com_tridium_platPower_PowerdQnx_getBatteryCharge0(JNIEnv *env, jclass cls, jint handle)
{
  return (jint)readValue("batteryCharge", 100);
}

JNIEXPORT jint JNICALL Java_com_tridium_platPower_PowerdQnx_getBatteryState0(JNIEnv *env, jclass cls, jint handle)
{
  return (jint)readValue("batteryState", 6);
}

JNIEXPORT jint JNICALL Java_com_tridium_platPower_PowerdQnx_getBatteryChargeTime0(JNIEnv *env, jclass cls, jint handle)
{
  return (jint)readValue("batteryChargeTime", 0);
}
