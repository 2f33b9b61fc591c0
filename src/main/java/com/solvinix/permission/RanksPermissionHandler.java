/*
 * Answers NeoForge permission queries for online players by looking up node names in the Ranks
 * config. The player's staff rank and VIP tier come from the Ranks database. For boolean nodes,
 * getPermission tries the staff, VIP and default checks in that order and stops at the first
 * grant; for integer nodes it takes the largest numeric suffix found across all three sources.
 * Each rank or tier check walks its enum, skips NONE, and includes every constant whose ordinal
 * does not exceed the player's own. When nothing grants the node, or the player is null, the
 * node's own default resolver decides, and the public static helpers expose the same lookups
 * without a PermissionNode.
 */
package com.solvinix.permission;

import com.solvinix.Ranks;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StaffRank;
import com.solvinix.data.VipTier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.handler.IPermissionHandler;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Permission handler that grants nodes from the Ranks config.
 *
 * Lookup chain per online permission query:
 *   1. Staff rank permissions (the player's rank and every lower rank)
 *   2. VIP tier permissions (the player's tier and every lower tier)
 *   3. Default permissions
 *   4. The node's default resolver
 *
 * Boolean nodes match the base node name or "node:contextValue";
 * integer nodes take the highest numeric value from "node.N" entries.
 */
public class RanksPermissionHandler implements IPermissionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("Ranks/Permissions");

    /**
     * Returned by getIdentifier; this is the id under which NeoForge's permission system refers to
     * this handler.
     */
    public static final ResourceLocation IDENTIFIER = ResourceLocation.fromNamespaceAndPath(
            "ranks", "vip_handler");

    /**
     * The constructor copies the nodes into a HashSet, which drops duplicates, and wraps it
     * unmodifiable so getRegisteredNodes can return the same set every time without callers
     * changing it.
     */
    private final Set<PermissionNode<?>> registeredNodes;

    public RanksPermissionHandler(Collection<PermissionNode<?>> permissions) {
        this.registeredNodes = Collections.unmodifiableSet(new HashSet<>(permissions));
        // The logged count is the size of the incoming collection, so duplicate nodes are counted
        // here even though the set keeps only one of each.
        LOGGER.info("RanksPermissionHandler activated with {} registered nodes", permissions.size());
        for (PermissionNode<?> node : permissions) {
            LOGGER.debug("  Registered node: {} (type: {})", node.getNodeName(), node.getType());
        }
    }

    @Override
    public ResourceLocation getIdentifier() {
        return IDENTIFIER;
    }

    @Override
    public Set<PermissionNode<?>> getRegisteredNodes() {
        return registeredNodes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... contexts) {
        // A null player skips every config lookup and goes straight to the default resolver, which
        // then receives a null UUID.
        if (player != null) {
            if (node.getType() == PermissionTypes.BOOLEAN) {
                // The first source that grants wins, so VIP and default lists are never consulted
                // once staff grants. If all three return false, control falls through to the
                // default resolver rather than returning false.
                if (hasStaffPermission(player, node.getNodeName(), contexts)) {
                    LOGGER.debug("GRANTED boolean permission '{}' to player '{}' via Staff",
                            node.getNodeName(), player.getName().getString());
                    return (T) Boolean.valueOf(true);
                }
                if (hasVipPermission(player, node.getNodeName(), contexts)) {
                    LOGGER.debug("GRANTED boolean permission '{}' to player '{}' via VIP",
                            node.getNodeName(), player.getName().getString());
                    return (T) Boolean.valueOf(true);
                }
                if (hasDefaultPermission(node.getNodeName(), contexts)) {
                    LOGGER.debug("GRANTED boolean permission '{}' to player '{}' via defaults",
                            node.getNodeName(), player.getName().getString());
                    return (T) Boolean.valueOf(true);
                }
            } else if (node.getType() == PermissionTypes.INTEGER) {
                // Each helper returns -1 when its source has no usable "node.N" entry. For
                // example, staff "homes.3", VIP "homes.5" and no default entry give staffVal 3,
                // vipVal 5, defaultVal -1, so best is 5.
                int staffVal = getStaffIntPermission(player, node.getNodeName());
                int vipVal = getVipIntPermission(player, node.getNodeName());
                int defaultVal = getDefaultIntPermission(node.getNodeName());
                int best = Math.max(Math.max(staffVal, vipVal), defaultVal);
                // Only when all three sources report -1 does the resolver supply the value; a
                // configured "node.0" still yields 0 here.
                if (best >= 0) {
                    LOGGER.debug("GRANTED integer permission '{}' = {} to player '{}' (staff={}, vip={})",
                            node.getNodeName(), best, player.getName().getString(), staffVal, vipVal);
                    return (T) Integer.valueOf(best);
                }
            }
        }
        // Also reached for node types other than boolean and integer, which this handler never
        // looks up in the config.
        return node.getDefaultResolver().resolve(player, player != null ? player.getUUID() : null, contexts);
    }

    @Override
    public <T> T getOfflinePermission(UUID player, PermissionNode<T> node, PermissionDynamicContext<?>... contexts) {
        // Offline queries never consult the config or database; the resolver gets a null player
        // and only the UUID.
        return node.getDefaultResolver().resolve(null, player, contexts);
    }

    // --- Default permission check ---

    private boolean hasDefaultPermission(String nodeName, PermissionDynamicContext<?>... contexts) {
        // The default list applies to every online player regardless of rank or tier. For node
        // "fly" and a context whose serialized value is "nether", both "fly" and "fly:nether"
        // count as a match.
        var config = Ranks.getConfig();
        if (config == null) return false;
        List<String> perms = config.getDefaultPermissions();
        if (perms == null || perms.isEmpty()) return false;

        if (perms.contains(nodeName)) return true;
        if (contexts != null) {
            for (PermissionDynamicContext<?> ctx : contexts) {
                String dynamicKey = nodeName + ":" + ctx.getSerializedValue();
                if (perms.contains(dynamicKey)) return true;
            }
        }
        return false;
    }

    private int getDefaultIntPermission(String nodeName) {
        var config = Ranks.getConfig();
        if (config == null) return -1;
        List<String> perms = config.getDefaultPermissions();
        if (perms == null || perms.isEmpty()) return -1;

        // The dot is part of the prefix, so for "homes" an entry "homesick.4" is not matched;
        // "homes.max" fails to parse and is skipped.
        String nodePrefix = nodeName + ".";
        // Using -1 as the not-found value means negative suffixes such as "homes.-2" can never
        // win.
        int highest = -1;
        for (String entry : perms) {
            if (entry.startsWith(nodePrefix)) {
                try {
                    int val = Integer.parseInt(entry.substring(nodePrefix.length()));
                    if (val > highest) highest = val;
                } catch (NumberFormatException ignored) {
                    // Not a numeric suffix
                }
            }
        }
        return highest;
    }

    // --- VIP permission checking ---

    private boolean hasVipPermission(ServerPlayer player, String nodeName, PermissionDynamicContext<?>... contexts) {
        // Unlike the staff helpers, a missing config or database is logged as a warning here. This
        // happens on every boolean query that gets past the staff check while either is still
        // null.
        var config = Ranks.getConfig();
        var db = Ranks.getDatabase();

        if (config == null || db == null) {
            // Config/DB not loaded yet
            LOGGER.warn("Permission check for '{}' but config={} db={} — systems not ready",
                    nodeName,
                    config != null, db != null);
            return false;
        }

        PlayerRankData data = db.get(player.getUUID());
        if (data == null) return false;

        VipTier playerTier = data.getVipTier();
        // Returning early on NONE means a player without a tier matches no tier lists, even if the
        // config has a list for NONE's id.
        if (playerTier == VipTier.NONE) return false;

        // Build keys to check: nodeName alone, then nodeName:contextValue for each context
        List<String> keysToCheck = new ArrayList<>();
        keysToCheck.add(nodeName); // base permission

        if (contexts != null) {
            for (PermissionDynamicContext<?> ctx : contexts) {
                String dynamicKey = nodeName + ":" + ctx.getSerializedValue();
                keysToCheck.add(dynamicKey);
            }
        }

        Map<String, List<String>> vipPerms = config.getVipPermissions();

        // Walks tiers in declaration order and includes each whose ordinal is at most the
        // player's, so a player also inherits every tier declared before their own. A tier whose
        // id has no entry in the config map is skipped.
        for (VipTier tier : VipTier.values()) {
            if (tier == VipTier.NONE) continue;
            if (tier.ordinal() > playerTier.ordinal()) continue;

            List<String> perms = vipPerms.get(tier.getId());
            if (perms == null) continue;

            for (String key : keysToCheck) {
                if (perms.contains(key)) {
                    return true;
                }
            }
        }

        // Reached only when no included tier listed any of the keys, so this debug line records
        // exactly which keys were tried.
        LOGGER.debug("DENIED permission '{}' for player '{}' (tier={}, keys={})",
                nodeName, player.getName().getString(), playerTier.getId(), keysToCheck);
        return false;
    }

    private int getVipIntPermission(ServerPlayer player, String nodeName) {
        var config = Ranks.getConfig();
        var db = Ranks.getDatabase();

        if (config == null || db == null) return -1;

        PlayerRankData data = db.get(player.getUUID());
        if (data == null) return -1;

        VipTier playerTier = data.getVipTier();
        if (playerTier == VipTier.NONE) return -1;

        // Scan all permission entries for "nodeName.N" pattern
        String nodePrefix = nodeName + ".";
        int highest = -1;
        // The same inclusion rule as the boolean check applies, but every included tier is scanned
        // instead of stopping at the first match, so the largest suffix across them is kept.
        Map<String, List<String>> vipPerms = config.getVipPermissions();

        // Check every tier up to the player's; the highest value wins
        for (VipTier tier : VipTier.values()) {
            if (tier == VipTier.NONE) continue;
            if (tier.ordinal() > playerTier.ordinal()) continue;

            List<String> perms = vipPerms.get(tier.getId());
            if (perms == null) continue;

            for (String entry : perms) {
                if (entry.startsWith(nodePrefix)) {
                    try {
                        int val = Integer.parseInt(entry.substring(nodePrefix.length()));
                        if (val > highest) highest = val;
                    } catch (NumberFormatException ignored) {
                        // Not a numeric suffix
                    }
                }
            }
        }

        if (highest < 0) {
            LOGGER.debug("DENIED integer permission '{}' for player '{}' (tier={})",
                    nodeName, player.getName().getString(), playerTier.getId());
        }

        return highest;
    }

    // --- Static utility methods ---

    /**
     * Checks whether the player's Staff rank, or any lower rank, grants the
     * exact node. Returns {@code false} when the systems are not yet loaded.
     */
    public static boolean staffGrants(ServerPlayer player, String node) {
        // Matches only the exact node string. No context keys are built and neither VIP tiers nor
        // defaults are consulted, so this can be false where getPermission would grant.
        var config = Ranks.getConfig();
        var db = Ranks.getDatabase();

        if (config == null || db == null || player == null) return false;

        var data = db.get(player.getUUID());
        if (data == null) return false;

        var staffRank = data.getStaffRank();
        if (staffRank == com.solvinix.data.StaffRank.NONE) return false;

        var staffPerms = config.getStaffPermissions();
        for (var sRank : com.solvinix.data.StaffRank.values()) {
            if (sRank == com.solvinix.data.StaffRank.NONE) continue;
            if (sRank.ordinal() > staffRank.ordinal()) continue;

            var perms = staffPerms.get(sRank.getId());
            if (perms == null) continue;

            if (perms.contains(node)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the highest integer value from any {@code "base.N"} entry across
     * the default permissions, the player's VIP tiers and Staff ranks, or
     * {@code -1} if no matching entry was found.
     */
    public static int intGrant(ServerPlayer player, String nodeName) {
        // The running highest value is passed through each highestSuffix call, so each source can
        // only raise it. For example, defaults "homes.1", VIP "homes.3" and staff "homes.2" give
        // 3. A null player returns -1 instead of falling back to a resolver.
        var config = Ranks.getConfig();
        var db = Ranks.getDatabase();

        if (config == null || db == null || player == null) return -1;

        var data = db.get(player.getUUID());
        String prefix = nodeName + ".";
        // Defaults are scanned before the database entry is checked, so a player with no stored
        // data still gets the default value.
        int highest = highestSuffix(config.getDefaultPermissions(), prefix, -1);

        if (data != null) {
            var tier = data.getVipTier();
            if (tier != VipTier.NONE) {
                var vipPerms = config.getVipPermissions();
                for (var t : VipTier.values()) {
                    if (t == VipTier.NONE || t.ordinal() > tier.ordinal()) continue;
                    highest = highestSuffix(vipPerms.get(t.getId()), prefix, highest);
                }
            }

            var staffRank = data.getStaffRank();
            if (staffRank != com.solvinix.data.StaffRank.NONE) {
                var staffPerms = config.getStaffPermissions();
                for (var r : com.solvinix.data.StaffRank.values()) {
                    if (r == com.solvinix.data.StaffRank.NONE || r.ordinal() > staffRank.ordinal()) continue;
                    highest = highestSuffix(staffPerms.get(r.getId()), prefix, highest);
                }
            }
        }

        return highest;
    }

    /** Helper: scans a list for entries starting with {@code prefix} and returns
     *  the highest numeric suffix, or {@code current} if nothing higher is found. */
    private static int highestSuffix(List<String> perms, String prefix, int current) {
        // A null list leaves the current value unchanged, so callers can pass a map lookup for an
        // unconfigured tier or rank directly.
        if (perms == null) return current;
        for (String entry : perms) {
            if (entry.startsWith(prefix)) {
                try {
                    int val = Integer.parseInt(entry.substring(prefix.length()));
                    // Only values strictly greater than current replace it, so an entry equal to
                    // an earlier source's value changes nothing.
                    if (val > current) current = val;
                } catch (NumberFormatException ignored) {}
            }
        }
        return current;
    }

    // --- Staff permission checking ---

    private boolean hasStaffPermission(ServerPlayer player, String nodeName, PermissionDynamicContext<?>... contexts) {
        // Same key-building and ordinal inclusion as the VIP check, but over staff ranks; a
        // missing config or database returns false without logging.
        var config = Ranks.getConfig();
        var db = Ranks.getDatabase();

        if (config == null || db == null) return false;

        PlayerRankData data = db.get(player.getUUID());
        if (data == null) return false;

        com.solvinix.data.StaffRank staffRank = data.getStaffRank();
        if (staffRank == com.solvinix.data.StaffRank.NONE) return false;

        List<String> keysToCheck = new ArrayList<>();
        keysToCheck.add(nodeName);

        if (contexts != null) {
            for (PermissionDynamicContext<?> ctx : contexts) {
                keysToCheck.add(nodeName + ":" + ctx.getSerializedValue());
            }
        }

        Map<String, List<String>> staffPerms = config.getStaffPermissions();

        // The loop variable is named tier but ranges over staff ranks; each rank at or below the
        // player's ordinal is checked against all keys.
        for (com.solvinix.data.StaffRank tier : com.solvinix.data.StaffRank.values()) {
            if (tier == com.solvinix.data.StaffRank.NONE) continue;
            if (tier.ordinal() > staffRank.ordinal()) continue;

            List<String> perms = staffPerms.get(tier.getId());
            if (perms == null) continue;

            for (String key : keysToCheck) {
                if (perms.contains(key)) return true;
            }
        }

        return false;
    }

    /**
     * Same scan as getVipIntPermission but over staff ranks, returning -1 without a denial log
     * when nothing matches.
     */
    private int getStaffIntPermission(ServerPlayer player, String nodeName) {
        var config = Ranks.getConfig();
        var db = Ranks.getDatabase();

        if (config == null || db == null) return -1;

        PlayerRankData data = db.get(player.getUUID());
        if (data == null) return -1;

        com.solvinix.data.StaffRank staffRank = data.getStaffRank();
        if (staffRank == com.solvinix.data.StaffRank.NONE) return -1;

        String nodePrefix = nodeName + ".";
        int highest = -1;
        Map<String, List<String>> staffPerms = config.getStaffPermissions();

        for (com.solvinix.data.StaffRank tier : com.solvinix.data.StaffRank.values()) {
            if (tier == com.solvinix.data.StaffRank.NONE) continue;
            if (tier.ordinal() > staffRank.ordinal()) continue;

            List<String> perms = staffPerms.get(tier.getId());
            if (perms == null) continue;

            for (String entry : perms) {
                if (entry.startsWith(nodePrefix)) {
                    try {
                        int val = Integer.parseInt(entry.substring(nodePrefix.length()));
                        if (val > highest) highest = val;
                    } catch (NumberFormatException ignored) {}
                }
            }
        }

        return highest;
    }
}
