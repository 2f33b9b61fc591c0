// Stand-in for com.mojang.authlib.GameProfile, the part the mod calls (see README: stubs/).
package com.mojang.authlib;

public class GameProfile {
}
