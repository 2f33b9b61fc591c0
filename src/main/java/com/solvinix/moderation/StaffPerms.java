package com.solvinix.moderation;

import com.solvinix.permission.RanksPermissionHandler;

import net.minecraft.server.level.ServerPlayer;

/**
 * Centralized permission nodes for staff sub-actions. A player passes a check when they have
 * vanilla OP level 2, or when the matching node is granted via
 * {@link RanksPermissionHandler#staffGrants}.
 */
public final class StaffPerms {

    private StaffPerms() {}

    /**
     * Node strings are matched as-is by the grant lookup; renaming one silently revokes it from
     * everyone who holds it.
     */
    public static final String PANEL        = "ranks.mod.panel";
    public static final String HISTORY      = "ranks.mod.history";
    public static final String JOURNAL      = "ranks.mod.journal";
    public static final String JOURNAL_PM   = "ranks.mod.journal.pm";
    public static final String NOTES        = "ranks.mod.notes";
    public static final String AUDIT        = "ranks.mod.audit";

    // Teleport / inspection
    public static final String TP           = "ranks.mod.tp";
    public static final String TP_HERE      = "ranks.mod.tphere";
    public static final String HOMES        = "ranks.mod.homes";
    public static final String HOMES_DELETE = "ranks.mod.homes.delete";
    public static final String INVSEE       = "ranks.mod.invsee";
    public static final String INVSEE_EDIT  = "ranks.mod.invsee.edit";
    public static final String ENDERCHEST   = "ranks.mod.enderchest";
    public static final String ENDERCHEST_EDIT = "ranks.mod.enderchest.edit";
    public static final String REFUND       = "ranks.mod.refund";

    // Stealth
    public static final String VANISH       = "ranks.mod.vanish";
    /**
     * Seers keep vanished players in their Tab list and get the fake leave/join skipped for them;
     * see VanishService.canSee.
     */
    public static final String VANISH_SEE   = "ranks.mod.vanish.see";

    // Sanctions
    public static final String WARN         = "ranks.mod.warn";
    public static final String MUTE         = "ranks.mod.mute";
    public static final String KICK         = "ranks.mod.kick";
    public static final String TEMPBAN      = "ranks.mod.tempban";
    public static final String BAN          = "ranks.mod.ban";
    public static final String PARDON       = "ranks.mod.pardon";

    // Civisme / Reputation
    public static final String CIVISME      = "ranks.mod.civisme";
    public static final String REPUTATION   = "ranks.mod.reputation";

    /** Returns true when {@code p} is allowed to perform the action under {@code node}. */
    public static boolean can(ServerPlayer p, String node) {
        if (p == null) return false;
        // A null player never passes, even for a node nobody is meant to be denied.
        if (p.hasPermissions(2)) return true;     // op fallback
        // OP level 2 wins before any node lookup, so removing a grant never restricts an operator.
        return RanksPermissionHandler.staffGrants(p, node);
    }
}
