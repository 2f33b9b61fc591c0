// Stand-in for com.hudcreator.economy.EconomyBridge, the part the mod calls (see README: stubs/).
package com.hudcreator.economy;

public class EconomyBridge {
}
