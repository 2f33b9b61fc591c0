// Stand-in for com.mojang.logging.LogUtils, the part the mod calls (see README: stubs/).
package com.mojang.logging;

public class LogUtils {
}
