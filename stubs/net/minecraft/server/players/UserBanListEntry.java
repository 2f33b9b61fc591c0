// Stand-in for net.minecraft.server.players.UserBanListEntry, the part the mod calls (see README: stubs/).
package net.minecraft.server.players;

import java.util.Date;

import com.mojang.authlib.GameProfile;

/** A ban: who, when, by whom, until when (null: for ever) and why. */
public class UserBanListEntry {
    private final GameProfile user;
    private final Date created;
    private final String source;
    private final Date expires;
    private final String reason;

    public UserBanListEntry(GameProfile user, Date created, String source, Date expires, String reason) {
        this.user = user;
        this.created = created;
        this.source = source;
        this.expires = expires;
        this.reason = reason;
    }

    public GameProfile getUser() { return user; }

    public Date getCreated() { return created; }

    public String getSource() { return source; }

    public Date getExpires() { return expires; }

    public String getReason() { return reason; }

    public boolean hasExpired() { return expires != null && expires.before(new Date()); }
}
