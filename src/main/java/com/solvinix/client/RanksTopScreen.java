/*
 * Client screen that shows player rankings and lets the viewer like other players. Opening the
 * screen sends a request to the server. Each frame it draws a header and the daily like quota,
 * then four category tabs, then a clipped scrolling area. That area holds the ranked list, the
 * online players and either a per-grade breakdown or a hint, followed by a scrollbar and a short
 * like animation. Rendering stores tab positions, heart-button hit boxes and content height in
 * fields, so clicks and scrolling are tested against the layout of the last drawn frame. A heart
 * click sends a like packet and starts a 700 ms "+1" animation.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.data.StatType;
import com.solvinix.data.VipTier;
import com.solvinix.network.LikePlayerPacket;
import com.solvinix.network.RanksTopResponsePacket;
import com.solvinix.network.RequestRanksTopPacket;
import com.solvinix.network.SyncValidationInfoPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ecran "Classement" (onglet du HUD).
 * Montre le classement selon l'onglet choisi (grade, reputation, likes, votes),
 * puis les joueurs connectes, avec un bouton ♥ pour aimer un joueur.
 */
public class RanksTopScreen extends Screen {

	private static final int AMBER   = 0xFFE3C56F;
	private static final int HEART   = 0xFFE36FA5;

	/* onglet de classement affiche (voir ClientRankData.getRanksTop) */
	private static final String[] CAT_LABELS = { "Grade", "Reputation", "♥ Likes", "🗳 Votes" };
	/**
	 * Category index from 0 to 3, matching CAT_LABELS; it picks the list from ClientRankData, the
	 * section header, the value column and whether the grade breakdown is shown.
	 */
	private int category = 0;

	/**
	 * Pixels the content is shifted upward; mouseScrolled keeps it between 0 and
	 * totalContentHeight minus the visible height.
	 */
	private int scrollOffset = 0;
	/**
	 * Measured at the end of each render, so scrolling always uses the height from the previous
	 * frame.
	 */
	private int totalContentHeight = 0;
	/**
	 * Starts at 40 until the first render replaces it with the real top of the scrolling band.
	 */
	private int scrollableTop = 40;
	/**
	 * Panel edges, recomputed each render and also read by wrapped and renderEntryRow.
	 */
	private int left, right;

	/* animation "+1 coeur" apres un clic sur le bouton ♥ */
	private long likeAnimStart = 0;
	/**
	 * Horizontal centre and top of the clicked heart button, where the "+1" text starts.
	 */
	private int likeAnimX, likeAnimY;

	public RanksTopScreen() { super(Component.literal("Classement")); }

	@Override
	public boolean isPauseScreen() { return false; }

	@Override
	public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

	@Override
	protected void init() {
		super.init();
		/* on redemande les donnees au serveur a chaque ouverture de l'ecran */
		PacketDistributor.sendToServer(new RequestRanksTopPacket(), new CustomPacketPayload[0]);
	}

	/* enregistre les zones cliquables dessinees cette frame (bouton coeur)
	 * pour les tester au clic sans avoir a tout recalculer. */
	private record Hit(int x1, int y1, int x2, int y2, UUID uuid) {}
	/**
	 * Rebuilt each render with only the rows that overlap the visible band, so a click can never
	 * hit a row that is scrolled out of view.
	 */
	private final List<Hit> likeHits = new ArrayList<>();
	/**
	 * Written by render and read by mouseClicked; all are zero before the first frame, so a click
	 * before then finds no category tab.
	 */
	private final int[] catX = new int[CAT_LABELS.length];
	private int catY, catW;

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
		likeHits.clear();
		/* fond */
		g.fill(0, 0, width, height, 0xFF17130E);
		Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);
		Hud.renderTabs(this, g, font, mouseX, mouseY, 2);

		int cx = width / 2;
		// The panel is at most 380 wide and leaves a 20 px margin on each side; for example, width
		// 300 gives 260.
		int panelW = Math.min(380, width - 40);
		left  = cx - panelW / 2;
		right = left + panelW;
		int y = 26;

		String title = "CLASSEMENT DES RANGS";
		g.drawString(font, title, cx - font.width(title) / 2, y, 0xFFC9A227, true);
		y += 13;
		int total = ClientRankData.getRanksTopTotal();
		String sub = total + " joueur" + (total > 1 ? "s" : "") + " classes";
		g.drawString(font, sub, cx - font.width(sub) / 2, y, 0xFFB6AC9A, false);
		y += 12;

		SyncValidationInfoPacket vinfo = ClientRankData.getValidationInfo();
		if (vinfo != null && vinfo.likeQuota() > 0) {
			// Clamped so that going over the quota shows 0 in red instead of a negative number;
			// for example, quota 5 with 7 given shows "0 / 5".
			int rem = Math.max(0, vinfo.likeQuota() - vinfo.likesGivenToday());
			String likeText = "♥ Likes restants aujourd'hui : " + rem + " / " + vinfo.likeQuota();
			g.drawString(font, likeText, cx - font.width(likeText) / 2, y,
					rem > 0 ? HEART : 0xFFE36F6F, false);
		}
		// y moves down even when the quota line is hidden, so the tabs stay in the same place.
		y += 13;

		/* joueurs connectes, puis onglets de categorie */
		Set<UUID> onlineSet = new HashSet<>();
		ClientPacketListener conn = Minecraft.getInstance().getConnection();
		if (conn != null) for (PlayerInfo pi : conn.getOnlinePlayers()) onlineSet.add(pi.getProfile().getId());
		// The four tabs share the panel width with three 4 px gaps, each capped at 110; for
		// example, panelW 380 gives (380-12)/4 = 92.
		catW = Math.min(110, (panelW - (CAT_LABELS.length - 1) * 4) / CAT_LABELS.length);
		catY = y;
		for (int i = 0; i < CAT_LABELS.length; i++) {
			catX[i] = left + i * (catW + 4);
			boolean sel = i == category;
			boolean hov = mouseX >= catX[i] && mouseX <= catX[i] + catW && mouseY >= catY && mouseY <= catY + 16;
			Hud.bevel(g, catX[i], catY, catX[i] + catW, catY + 16,
					sel ? 0xFF2A241C : 0xFF1E1813, sel ? 0xFF3D3428 : 0xFF3A352D, 0xFF0E0A06);
			if (sel) Hud.frame(g, catX[i], catY, catX[i] + catW, catY + 16, 0xFFC9A227);
			else if (hov) Hud.frame(g, catX[i], catY, catX[i] + catW, catY + 16, 0xFFB87333);
			int tcol = sel ? 0xFFC9A227 : (hov ? 0xFFEDE6D8 : 0xFFB6AC9A);
			g.drawString(font, CAT_LABELS[i],
					catX[i] + catW / 2 - font.width(CAT_LABELS[i]) / 2, catY + 4, tcol, false);
		}
		y = catY + 16 + 6;

		/* zone scrollable */
		scrollableTop = y;
		int scrollableBottom = height - 18;
		int visible = scrollableBottom - scrollableTop;
		// The clip is widened by 4 px on each side so that section bevels drawn at left-4 and
		// right+4 stay visible.
		g.enableScissor(left - 4, scrollableTop, right + 4, scrollableBottom);

		int yy = scrollableTop - scrollOffset;

		/* --- liste classee selon l'onglet */
		List<GradeDefinition> grades = ClientRankData.getGrades();
		List<RanksTopResponsePacket.Entry> top = ClientRankData.getRanksTop(category);

		// With no local player, self is null and no row is marked "(vous)".
		UUID self = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getUUID() : null;

		String header = switch (category) {
			case 1 -> "❖ MEILLEURE REPUTATION";
			case 2 -> "♥ LES PLUS APPRECIES";
			case 3 -> "🗳 LES PLUS GROS VOTEURS";
			default -> "★ MEILLEURS JOUEURS";
		};
		Hud.bevel(g, left - 4, yy, right + 4, yy + 14, 0xFF3A352D, Hud.lighten(0xFF3A352D, 0.2F), 0xFF0E0A06);
		g.drawString(font, header, left, yy + 3, 0xFFC9A227, false);
		yy += 18;

		/* progression vers la prochaine recompense de votes (tous les N votes). */
		if (category == 3) {
			long myVotes = ClientRankData.getStat(StatType.VOTES);
			int small = ClientRankData.getVoteRewardEverySmall();
			int big   = ClientRankData.getVoteRewardEvery();
			yy = wrapped(g, yy, "Tes votes : " + myVotes, AMBER);
			if (small > 0) {
				// Votes still needed before the next multiple; for example, small 10 and 23 votes
				// gives 7, and an exact multiple such as 30 gives 10, not 0.
				long rem = small - (myVotes % small);
				yy = wrapped(g, yy, "  • Petit lot (tous les " + small + " votes) : plus que " + rem + " vote(s).", 0xFF6FE36F);
			}
			if (big > 0) {
				long rem = big - (myVotes % big);
				yy = wrapped(g, yy, "  • Gros lot (tous les " + big + " votes) : plus que " + rem + " vote(s).", AMBER);
			}
			yy += 4;
		}

		// An empty list is shown as loading, because the data arrives only after the request sent
		// in init.
		if (top.isEmpty()) {
			g.drawString(font, "(chargement...)", left, yy, 0xFF766B5B, false);
			yy += 14;
		} else {
			int rank = 1;
			for (RanksTopResponsePacket.Entry e : top) {
				// Ranks count from 1 to get medals; the online list passes 0 so no rank is drawn.
				yy = renderEntryRow(g, e, yy, rank, category,
						mouseX, mouseY, scrollableTop, scrollableBottom, self, grades, onlineSet);
				rank++;
			}
		}
		yy += 8;

		/* --- joueurs connectes */
		List<RanksTopResponsePacket.Entry> onlineList = ClientRankData.getRanksTopOnline();
		Hud.bevel(g, left - 4, yy, right + 4, yy + 14, 0xFF3A352D, Hud.lighten(0xFF3A352D, 0.2F), 0xFF0E0A06);
		g.drawString(font, "🟢 CONNECTES — clique ♥ pour aimer", left, yy + 3, 0xFFC9A227, false);
		yy += 18;
		if (onlineList.isEmpty()) {
			g.drawString(font, "(personne connecte)", left, yy, 0xFF766B5B, false);
			yy += 14;
		} else {
			for (RanksTopResponsePacket.Entry e : onlineList) {
				yy = renderEntryRow(g, e, yy, 0, category,
						mouseX, mouseY, scrollableTop, scrollableBottom, self, grades, onlineSet);
			}
		}
		yy += 8;

		/* --- repartition par grade (onglet Grade uniquement) */
		if (category == 0) {
			Hud.bevel(g, left - 4, yy, right + 4, yy + 14, 0xFF3A352D, Hud.lighten(0xFF3A352D, 0.2F), 0xFF0E0A06);
			g.drawString(font, "⚒ REPARTITION PAR GRADE", left, yy + 3, 0xFFC9A227, false);
			yy += 18;
			int[] counts = ClientRankData.getRanksTopCounts();
			// Starts at 1 so the bar ratio never divides by zero when every count is 0.
			int maxCount = 1;
			for (int c : counts) if (c > maxCount) maxCount = c;
			// Grades are listed from the highest index down, skipping empty grades and indices
			// with no loaded definition.
			for (int i = counts.length - 1; i >= 0; i--) {
				if (counts[i] <= 0) continue;
				if (i >= grades.size()) continue;
				GradeDefinition g0 = grades.get(i);
				g.drawString(font, g0.displayName(), left, yy + 3, 0xFF000000 | g0.color(), false);
				String cnt = String.valueOf(counts[i]);
				g.drawString(font, cnt, right - 6 - font.width(cnt), yy + 3, 0xFFEDE6D8, false);
				// The bar spans from left+110 to right-56 and is drawn only if wider than 10 px;
				// its fill is barW times count/maxCount, for example 214 * 3/6 = 107.
				int barX = left + 110, barW = right - 56 - barX;
				if (barW > 10) {
					int barY = yy + 4;
					Hud.bevel(g, barX, barY, barX + barW, barY + 6, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
					int filled = (int) (barW * ((float) counts[i] / maxCount));
					Hud.glossBar(g, barX, barY, filled, 6, g0.color());
				}
				yy += 16;
			}
		} else {
			String hint = "Clique sur ♥ pour aimer un joueur (cumulable, dans la limite du quota).";
			g.drawString(font, hint, left, yy, 0xFF766B5B, false);
			yy += 14;
		}

		// Adding scrollOffset back gives the full content height, which does not depend on the
		// current scroll.
		totalContentHeight = yy + scrollOffset - scrollableTop;

		g.disableScissor();

		/* scrollbar */
		if (totalContentHeight > visible) {
			// The thumb size is proportional to visible/total, with a minimum of 20; for example,
			// 200*200/800 = 50. maxS is positive here because total exceeds visible.
			int bh = Math.max(20, visible * visible / totalContentHeight);
			int maxS = totalContentHeight - visible;
			int sbY = scrollableTop + (int) ((float) scrollOffset / maxS * (visible - bh));
			Hud.bevel(g, right + 6, sbY, right + 10, sbY + bh,
					0xFFB87333, Hud.lighten(0xFFB87333, 0.3F), Hud.darken(0xFFB87333, 0.3F));
		}

		renderLikeAnim(g);

		Hud.renderHint(this, g, font);

		super.render(g, mouseX, mouseY, pt);
	}

	/** dessine un texte avec retour a la ligne, retourne le y suivant. */
	private int wrapped(GuiGraphics g, int yy, String text, int color) {
		// Wraps to the panel width, advancing 10 px per line.
		for (FormattedCharSequence line : font.split(Component.literal(text), right - left)) {
			g.drawString(font, line, left, yy, color, false);
			yy += 10;
		}
		return yy;
	}

	private void renderLikeAnim(GuiGraphics g) {
		// A value of 0 means no animation is running.
		if (likeAnimStart <= 0) return;
		long dt = System.currentTimeMillis() - likeAnimStart;
		if (dt >= 700) { likeAnimStart = 0; return; }
		float progress = dt / 700f;
		// Alpha fades linearly while the text rises 16 px; at 350 ms, progress is 0.5, alpha is
		// 127 and yOff is -8. Alpha below 8 is skipped.
		int alpha = (int) (255 * (1f - progress)) & 0xFF;
		if (alpha < 8) return;
		int yOff = (int) (-16 * progress);
		g.drawString(font, "+1 ♥", likeAnimX - 8, likeAnimY + yOff, (alpha << 24) | 0xE36FA5, true);
	}

	/** dessine une ligne de joueur : medaille du rang classement (si rank&gt;0),
	 *  pastille verte si connecte, nom, symbole VIP, "(vous)" ou bouton ♥,
	 *  et a droite la valeur (grade, reputation, likes ou votes selon l'onglet).
	 */
	private int renderEntryRow(GuiGraphics g, RanksTopResponsePacket.Entry e, int yy, int rank, int catForValue,
			int mouseX, int mouseY, int scrollableTop, int scrollableBottom, UUID self,
			List<GradeDefinition> grades, Set<UUID> onlineSet) {
		int rh = 16;
		Hud.bevel(g, left, yy, right, yy + rh, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
		int x = left + 6;
		// Ranks 1 to 3 get gold, silver and bronze; other ranks get grey. The name then starts at
		// left+34.
		if (rank > 0) {
			int medal = rank == 1 ? 0xFFFFD700 : rank == 2 ? 0xFFC0C0C0
					: rank == 3 ? 0xFFCD7F32 : 0xFFB6AC9A;
			g.drawString(font, "#" + rank, left + 6, yy + 4, medal, false);
			x = left + 34;
		}
		/* pastille verte si connecte */
		if (onlineSet.contains(e.uuid())) {
			// A 5x5 dark square with a 3x3 bright core, after which the name moves right by 9 px.
			g.fill(x, yy + 5, x + 5, yy + 10, 0xFF1E5E1E);
			g.fill(x + 1, yy + 6, x + 4, yy + 9, 0xFF6FE36F);
			x += 9;
		}
		g.drawString(font, e.name(), x, yy + 4, 0xFFEDE6D8, false);
		int afterName = x + font.width(e.name()) + 3;
		// Ordinal 0 shows no VIP symbol.
		if (e.vipOrdinal() > 0) {
			VipTier vip = VipTier.fromOrdinal(e.vipOrdinal());
			g.drawString(font, vip.getSymbol(), afterName, yy + 4, 0xFF000000 | vip.getColor(), false);
		}

		/* bouton ♥ / "(vous)" a droite */
		boolean isSelf = self != null && self.equals(e.uuid());
		int rowRight = right - 6;
		if (isSelf) {
			String me = "(vous)";
			g.drawString(font, me, right - 6 - font.width(me), yy + 4, 0xFF766B5B, false);
			// rowRight is the right edge for the value text, placed just left of "(vous)" or of
			// the heart button.
			rowRight = right - 6 - font.width(me) - 6;
		} else {
			int bw = 20, bx = right - bw - 4, by = yy + 2, bh = 12;
			boolean hov = mouseX >= bx && mouseX <= bx + bw
					&& mouseY >= by && mouseY <= by + bh
					&& mouseY >= scrollableTop && mouseY <= scrollableBottom;
			Hud.bevel(g, bx, by, bx + bw, by + bh,
					hov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2F), 0xFF0E0A06);
			String heart = e.likedByViewer() ? "♥" : "♡";
			g.drawString(font, heart, bx + bw / 2 - font.width(heart) / 2, by + 2,
					e.likedByViewer() ? HEART : 0xFFB6AC9A, false);
			if (yy + rh > scrollableTop && yy < scrollableBottom) {
				likeHits.add(new Hit(bx, by, bx + bw, by + bh, e.uuid()));
			}
			rowRight = bx - 4;
		}

		/* valeur (texte + couleur) selon l'onglet */
		String value; int vcol;
		switch (catForValue) {
			case 1: value = e.reputation() + "/1000"; vcol = 0xFF6FE36F; break;
			case 2: value = "♥ " + e.likes(); vcol = HEART; break;
			case 3: value = "🗳 " + e.votes(); vcol = AMBER; break;
			default:
				// A grade index outside the loaded list is shown as "-".
				if (e.gradeIndex() >= 0 && e.gradeIndex() < grades.size()) {
					GradeDefinition g0 = grades.get(e.gradeIndex());
					value = g0.displayName(); vcol = 0xFF000000 | g0.color();
				} else { value = "-"; vcol = 0xFFB6AC9A; }
				break;
		}
		g.drawString(font, value, rowRight - font.width(value), yy + 4, vcol, false);

		// Returns the next row's y: a 16 px row plus a 2 px gap.
		return yy + rh + 2;
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		// A positive sy (wheel up) lowers the offset, at 12 px per notch.
		int amt = (int) (-sy * 12);
		// Uses scrollableTop and totalContentHeight from the last render.
		int visible = height - 18 - scrollableTop;
		int maxS = Math.max(0, totalContentHeight - visible);
		scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
		return true;
	}

	@Override
	public boolean mouseClicked(double mx, double my, int btn) {
		/* onglets de navigation HUD */
		int tab = Hud.tabAt(this, mx, my);
		if (tab >= 0) {
			// Tab 2 is this screen, so clicking it is consumed and does nothing.
			if (tab != 2) ClientRankData.openHudPage(tab);
			return true;
		}

		/* onglets categorie */
		for (int i = 0; i < CAT_LABELS.length; i++) {
			if (mx >= catX[i] && mx <= catX[i] + catW && my >= catY && my <= catY + 16) {
				// Changing category resets scrolling; clicking the current tab is consumed with no
				// change.
				if (category != i) { category = i; scrollOffset = 0; }
				return true;
			}
		}

		/* bouton ♥ sur une ligne ? */
		for (Hit h : likeHits) {
			if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
				// The first hit box that matches wins; the animation starts right away without
				// waiting for the server.
				likeAnimStart = System.currentTimeMillis();
				likeAnimX = (h.x1() + h.x2()) / 2;
				likeAnimY = h.y1();
				PacketDistributor.sendToServer(
						new LikePlayerPacket(h.uuid()), new CustomPacketPayload[0]);
				return true;
			}
		}
		return super.mouseClicked(mx, my, btn);
	}

	@Override
	public boolean keyPressed(int k, int sc, int mod) {
		/* R : page 3 du HUD ; Echap : fermer */
		if (k == 82) { ClientRankData.openHudPage(3); return true; }
		if (k == 256) { onClose(); return true; }
		return super.keyPressed(k, sc, mod);
	}
}
