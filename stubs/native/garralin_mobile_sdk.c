/*
 * Stands in for the native map engine library libgarralin_mobile_sdk (loaded by
 * SurveyApp.onCreate with System.loadLibrary("garralin_mobile_sdk")). The engine's entry points
 * are written in Java (stubs/java/com/garralin/mobile); this library only lets the load succeed.
 * It needs no JNI header: JNI_OnLoad reports the JNI version the library was written for.
 */
#define GARRALIN_JNI_VERSION_1_6 0x00010006

int JNI_OnLoad(void *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	return GARRALIN_JNI_VERSION_1_6;
}
