/*
 * Every test runs on a single sketch, started once for the class and left on its start window.
 * Each body goes through s.run, so it executes on the sketch's thread between frames and can build
 * bugs and populations with app.new and call their methods directly. Tests share app state such as
 * ladyleft, numLeaves and the leaves graphics, and some change it, like a left leaf pixel or the
 * ladybug's position.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the lessons rest on (shared/jobs.md), on one started sketch that stays on its start
 * window, where only the whole-board ladybug and aphids are used.
 */
public class RulesTest {
	static Sketch s;
	static LadybugLesson2_0_1 app;

	@BeforeClass
	public static void start() {
		s = new Sketch();
		app = s.app;
	}

	@AfterClass
	public static void stop() {
		s.close();
	}

	@Test
	public void chanceToHideIsTheColourDistanceToTheLeafUnderTheAphid() {
		s.run(() -> {
			LadybugLesson2_0_1.bug left = app.new bug(1), right = app.new bug(0);
			// Both aphids sit over leaf pixel (10, 10) of their own board, and the right one is
			// shifted by a board width plus the gap.
			left.x = right.x = 15; // each board is drawn 5 px in from its edges: over pixel (10, 10)
			right.x += app.boardWidth + app.boarder;
			left.y = right.y = 15;
			left.c = app.leavesPGleft.get(10, 10);
			right.c = app.leavesPGright.get(10, 10);
			// An aphid coloured exactly like its leaf gets a chance of 0.
			assertEquals(0, left.chanceToHide(), 1e-6);
			assertEquals(0, right.chanceToHide(), 1e-6);
			// A white leaf under a black aphid gives the largest distance, a chance of 1.
			app.leavesPGleft.set(10, 10, 0xffffffff);
			left.c = 0xff000000;
			assertEquals(1, left.chanceToHide(), 1e-6);
		});
	}

	@Test
	public void addLeavesPaintsTheWholeBoardBeforeTheLeaves() {
		s.run(() -> {
			// numLeaves is put back, so later tests see leaves on the board again.
			int leaves = app.numLeaves;
			app.numLeaves = 0; // the ground alone
			app.addLeaves(app.leavesPGall, 0xff808080, 2);
			app.numLeaves = leaves;
			app.leavesPGall.loadPixels();
			for (int p : app.leavesPGall.pixels)
				assertEquals(0xff808080, p);
		});
	}

	/**
	 * Counts non-null aphids whose isTarget flag is set.
	 */
	static int targets(LadybugLesson2_0_1.AphidPop pop) {
		return (int) Arrays.stream(pop.pop).filter(a -> a != null && a.isTarget).count();
	}

	@Test
	public void theNearestNoticedAphidInFrontIsTheOneTarget() {
		s.run(() -> {
			LadybugLesson2_0_1.ladybug lady = app.ladyleft;
			LadybugLesson2_0_1.AphidPop pop = app.new AphidPop(app.maxAphids, 1);
			lady.x = lady.y = 250;
			lady.dx = 0;
			lady.dy = 1; // facing down the board
			lady.targetAphid = -1;
			// Facing +y from (250, 250), aphids at y 240 - i all lie behind. Aphid 3 is 150 ahead,
			// aphid 7 is 50 ahead, and aphid 9 is 170 to the side.
			for (int i = 0; i < app.maxAphids; i++) {
				pop.pop[i].x = 250;
				pop.pop[i].y = 240 - i; // near, but behind the ladybug
			}
			pop.pop[3].y = 400;
			pop.pop[7].y = 300;
			pop.pop[9].x = 420; // beside it, 170 away
			pop.pop[9].y = 250;
			lady.setBehavior(2); // notices every aphid in front
			lady.ChooseTarget(pop.pop);
			assertEquals(7, lady.targetAphid);
			// Only one flag is set after each choice, so choosing again clears the earlier
			// target's flag.
			assertEquals(1, targets(pop));
			pop.pop[7].y = 200;
			lady.ChooseTarget(pop.pop);
			// With aphid 7 moved behind, aphid 3, the nearest one in front, is chosen.
			assertEquals(3, lady.targetAphid);
			assertEquals(1, targets(pop));

			// Each aphid takes the colour of the left leaf pixel under it, offset by the board
			// gap, so its chance to hide is 0.
			for (LadybugLesson2_0_1.bug a : pop.pop)
				a.c = app.leavesPGleft.get((int) a.x - app.boarder, (int) a.y - app.boarder);
			lady.setBehavior(3); // camouflaged aphids are never noticed
			lady.ChooseTarget(pop.pop);
			assertEquals(-1, lady.targetAphid);
			assertEquals(0, targets(pop));
		});
	}

	@Test
	public void onlyTheTargetWithinReachIsEaten() {
		s.run(() -> {
			LadybugLesson2_0_1.ladybug lady = app.ladyleft;
			LadybugLesson2_0_1.AphidPop pop = app.new AphidPop(app.maxAphids, 1);
			lady.x = lady.y = 250;
			int caught = lady.get_aphidsCaught();
			// Aphids that are not targets are never eaten, even right under the ladybug.
			for (LadybugLesson2_0_1.bug a : pop.pop) {
				a.x = a.y = 250; // under the ladybug, but no target
			}
			LadybugLesson2_0_1.bug target = pop.pop[4];
			target.setTarget(true);
			// One pixel beyond 0.8 of the radius is out of reach; 2 px up, at one pixel inside, it
			// is eaten.
			target.y = 250 + 0.8f * lady.radius + 1;
			lady.eat(pop.pop);
			assertEquals(caught, lady.get_aphidsCaught());
			assertEquals(app.maxAphids, Arrays.stream(pop.pop).filter(a -> a != null).count());
			target.y -= 2;
			lady.eat(pop.pop);
			assertEquals(caught + 1, lady.get_aphidsCaught());
			// eat leaves the slot empty and does not refill it.
			assertNull(pop.pop[4]);
			assertEquals(app.maxAphids - 1, Arrays.stream(pop.pop).filter(a -> a != null).count());
		});
	}

	@Test
	public void anEmptySlotIsRefilledInTheSameFrameUnlessNoAphidIsLeft() {
		s.run(() -> {
			LadybugLesson2_0_1.AphidPop pop = app.new AphidPop(app.maxAphids, 1);
			LadybugLesson2_0_1.bug[] refilled = refill(pop);
			assertNotNull(refilled[0]);
			assertTrue(Aphids.hasParent(refilled, 1));

			// With no aphid left as a parent, replace returns without touching the new aphid's
			// weights.
			Arrays.fill(pop.pop, null);
			LadybugLesson2_0_1.bug orphan = app.new bug(1);
			float[] weights = orphan.weights.clone();
			orphan.replace(pop, true); // returns, and leaves the new aphid as it was
			assertArrayEquals(weights, orphan.weights, 0);
		});
	}

	@Test
	public void mutationKeepsSizeAtLeastThreeAndTopSpeedAtMostTen() {
		s.run(() -> {
			LadybugLesson2_0_1.bug parent = app.new bug(1), child = app.new bug(1);
			// The parent sits on both bounds, so each of 200 mutations tests whether radius can
			// drop below 3 or maxV rise above 10.
			parent.radius = 3;
			parent.maxV = 10;
			for (int i = 0; i < 200; i++) {
				child.mutCopy(parent, 1);
				assertTrue(child.radius >= 3);
				assertTrue(child.maxV <= 10);
			}
		});
	}

	@Test
	public void colorCountAveragesTheAphidsPresentAndGivesZerosForNone() {
		s.run(() -> {
			// Four slots, one empty: two red and one green among the three present give 2/3, 1/3
			// and 0.
			LadybugLesson2_0_1.AphidPop pop = app.new AphidPop(4, 1);
			pop.pop[0].c = pop.pop[1].c = 0xffff0000;
			pop.pop[2].c = 0xff00ff00;
			pop.pop[3] = null;
			pop.colorCount();
			assertArrayEquals(new float[] { 2 / 3f, 1 / 3f, 0 }, pop.rel_colors, 1e-6f);
			assertArrayEquals(new int[] { 2, 1, 0 }, pop.colors);
			Arrays.fill(pop.pop, null);
			// An empty population gives zeros for counts and shares.
			pop.colorCount();
			assertArrayEquals(new float[3], pop.rel_colors, 0);
			assertArrayEquals(new int[3], pop.colors);
		});
	}

	@Test
	public void setUpPopTogglesOnlyTheFlagsThatDiffer() {
		s.run(() -> {
			// The second identical call must change nothing, leaving variation off only on the
			// left.
			app.setUpPop(false, true, true, true);
			app.setUpPop(false, true, true, true);
			LadybugLesson2_0_1.bug[] left = refill(app.aphidsLeft), right = refill(app.aphidsRight);
			// All flags are set back on for the tests that follow.
			app.setUpPop(true, true, true, true);
			assertTrue("variation off on the left: an exact copy", Aphids.hasParent(left, 0));
			assertFalse("variation on on the right", Aphids.hasParent(right, 0));
		});
	}

	/** Empties slot 0, lets the population refill it, and returns the population. */
	static LadybugLesson2_0_1.bug[] refill(LadybugLesson2_0_1.AphidPop pop) {
		// One move with the left ladybug is enough to refill slot 0 within the same frame.
		pop.pop[0] = null;
		pop.move(app.ladyleft);
		return pop.pop.clone();
	}

	@Test
	public void hsvToRgbGivesThePrimariesAndWhite() {
		// Hue is in degrees, while saturation, value and the returned channels run from 0 to 1;
		// saturation 0 gives white at any hue.
		assertArrayEquals(new float[] { 1, 0, 0 }, app.HSV2RGB(new float[] { 0, 1, 1 }), 1e-6f);
		assertArrayEquals(new float[] { 0, 1, 0 }, app.HSV2RGB(new float[] { 120, 1, 1 }), 1e-6f);
		assertArrayEquals(new float[] { 0, 0, 1 }, app.HSV2RGB(new float[] { 240, 1, 1 }), 1e-6f);
		assertArrayEquals(new float[] { 1, 1, 1 }, app.HSV2RGB(new float[] { 200, 0, 1 }), 1e-6f);
	}
}
