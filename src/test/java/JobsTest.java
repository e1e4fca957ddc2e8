/*
 * Each test starts a fresh sketch through Sketch, reaches a lesson by pressing a lesson box and
 * then the start button, and checks the app's fields, or pixels read on the sketch's thread after
 * a frame. Every click is a single press followed by one drawn frame, so the next line already
 * sees its effect. Waits and searches count frames, not time, and fail once their frame budget
 * runs out. The helpers state, leavesAround, whiteOnTheLeft and newborn read the app inside
 * onFrame, so their reads happen between frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.event.MouseEvent;

/** One test a job of the program (shared/jobs.md), clicked at the drawn coordinates. */
public class JobsTest {
	/**
	 * Opaque ARGB values compared exactly with leavesLeft, leavesRight and leavesAll.
	 */
	static final int RED = 0xffc81414, GREEN = 0xff14c814, BLUE = 0xff1414c8; // the lessons' leaves

	Sketch s;
	LadybugLesson2_0_1 app;

	/**
	 * A new sketch per test keeps one test's lesson, scores and pause state from reaching the
	 * next.
	 */
	@Before
	public void start() {
		s = new Sketch();
		app = s.app;
	}

	@After
	public void stop() {
		s.close();
	}

	/**
	 * Lesson boxes sit 40 px apart from y 110, so lesson 3 is pressed at (110, 190). The second
	 * press hits start at (250, 370), and the extra frame lets the chosen lesson draw once before
	 * any check.
	 */
	void lesson(int n) {
		s.click(110, 110 + (n - 1) * 40);
		s.click(250, 370);
		s.frames(1);
	}

	@Test
	public void startOpensTheStartWindowOverTheLessonOneScene() {
		assertTrue(app.startWindow);
		assertEquals(0, app.lessonNum);
		assertEquals(30, Arrays.stream(app.aphidsAll.pop).filter(a -> a != null).count());
		assertEquals(24, app.fontScore.getSize());
		assertEquals(14, app.fontData.getSize());
		// Counts dark pixels in the box where the first lesson's name is drawn, and pixels sampled
		// every 10 px along y 30 whose green channel beats red and blue.
		int[] seen = s.onFrame(() -> {
			int letters = 0, green = 0; // dark letters of "Lesson 1 - Introduction", green leaves above the window
			for (int x = 130; x < 300; x++)
				for (int y = 103; y < 118; y++)
					letters += app.brightness(app.get(x, y)) < 50 ? 1 : 0;
			for (int x = 10; x < 1000; x += 10) {
				int c = app.get(x, 30);
				green += app.green(c) > app.red(c) && app.green(c) > app.blue(c) ? 1 : 0;
			}
			return new int[] { letters, green };
		});
		assertTrue("lesson names drawn", seen[0] > 100);
		assertTrue("green board", seen[1] > 80);
		// The ladybug's position is captured first; the wait passes once it moves within 30
		// frames, so the scene keeps running behind the start window.
		float x = app.ladyall.x, y = app.ladyall.y;
		s.waitFor(() -> app.ladyall.x != x || app.ladyall.y != y, 30);
	}

	@Test
	public void aLessonBoxGetsAnXAndStartAppliesIt() {
		s.click(110, 190);
		assertEquals(3, app.lessonNum);
		// The box under (110, 190) now draws dark, its red channel below 60.
		assertTrue(s.onFrame(() -> app.red(app.get(110, 190)) < 60));
		assertTrue(app.startWindow);
		s.click(250, 370);
		assertFalse(app.startWindow);
		assertEquals(GREEN, app.leavesLeft);
	}

	@Test
	public void startWithNoLessonChosenDoesNothing() {
		s.click(250, 370);
		assertTrue(app.startWindow);
		assertEquals(0, app.lessonNum);
	}

	@Test
	public void lessonOneTheLadybugFollowsTheMouseAndEatsTheAphidUnderIt() {
		lesson(1);
		assertEquals(1, app.ladyall.getBehavior());
		LadybugLesson2_0_1.bug prey = app.aphidsAll.pop[0];
		int[] score = new int[1];
		// Each frame in which slot 0 still holds the prey records the score and moves the mouse
		// onto the prey. The first frame with a different object in slot 0 returns a copy of the
		// population.
		LadybugLesson2_0_1.bug[] after = s.find(() -> {
			if (app.aphidsAll.pop[0] != prey)
				return app.aphidsAll.pop.clone();
			score[0] = app.ladyall.get_aphidsCaught();
			app.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, (int) prey.x, (int) prey.y, LadybugLesson2_0_1.LEFT, 0));
			return null;
		}, 600);
		assertTrue(prey.isTarget);
		// Exactly one catch happened between the last recorded frame and the frame the slot was
		// refilled.
		assertEquals(score[0] + 1, app.ladyall.get_aphidsCaught());
		assertNotNull(after[0]);
		assertTrue("a mutated copy of a survivor", Aphids.hasParent(after, 1));
	}

	@Test
	public void lessonTwoBothLadybugsHuntOnRedAndGreenLeaves() {
		lesson(2);
		assertEquals(RED, app.leavesLeft);
		assertEquals(GREEN, app.leavesRight);
		// Reads the pixel at (250, 250) of the left leaves' own graphics, not the screen.
		int leaf = s.onFrame(() -> app.leavesPGleft.get(250, 250));
		assertTrue(app.red(leaf) >= 180 && app.green(leaf) <= 40 && app.blue(leaf) <= 40);
		assertEquals(7, app.frameParamsLeft);
		assertEquals(7, app.frameParamsRight);
		s.waitFor(() -> app.ladyleft.get_aphidsCaught() >= 3 && app.ladyright.get_aphidsCaught() >= 3, 1800);
		assertTrue(app.hideChanceAvgLeft > 0 && app.hideChanceAvgRight > 0);
	}

	@Test
	public void lessonThreeWithoutVariationTheLeftCopiesASurvivorExactly() {
		lesson(3);
		assertEquals(GREEN, app.leavesLeft);
		assertEquals(GREEN, app.leavesRight);
		assertEquals(app.INHERITANCE_MASK | app.SELECTION_MASK, app.frameParamsLeft);
		assertEquals(7, app.frameParamsRight);
		// With k 0, the newborn on the left must equal one of the other aphids in colour, weights,
		// size and top speed.
		assertTrue(Aphids.hasParent(newborn(app.aphidsLeft), 0));
	}

	@Test
	public void lessonFourWithoutInheritanceTheLeftGetsRandomAphids() {
		lesson(4);
		assertEquals(RED, app.leavesLeft);
		assertEquals(RED, app.leavesRight);
		assertEquals(app.VARIATION_MASK | app.SELECTION_MASK, app.frameParamsLeft);
		// With k 1, the left newborn lies outside mutation range of every other left aphid, while
		// the right newborn lies within range of one.
		assertFalse(Aphids.hasParent(newborn(app.aphidsLeft), 1));
		assertTrue(Aphids.hasParent(newborn(app.aphidsRight), 1));
	}

	@Test
	public void lessonFiveWithoutSelectionTheLeftLadybugSeesEveryColour() {
		lesson(5);
		assertEquals(BLUE, app.leavesLeft);
		assertEquals(BLUE, app.leavesRight);
		assertEquals(app.INHERITANCE_MASK | app.VARIATION_MASK, app.frameParamsLeft);
		assertEquals(2, app.ladyleft.getBehavior());
		assertEquals(0, app.ladyright.getBehavior());
		s.waitFor(() -> app.ladyleft.get_aphidsCaught() >= 3, 1800);
	}

	/**
	 * Packs both ladybugs' positions and scores, the x of left slots 0 to 29 and the y of right
	 * slots 0 to 29 into 66 floats.
	 */
	float[] state() {
		float[] f = new float[6 + 60];
		f[0] = app.ladyleft.x;
		f[1] = app.ladyleft.y;
		f[2] = app.ladyright.x;
		f[3] = app.ladyright.y;
		f[4] = app.ladyleft.get_aphidsCaught();
		f[5] = app.ladyright.get_aphidsCaught();
		for (int i = 0; i < 30; i++) {
			f[6 + i] = app.aphidsLeft.pop[i].x;
			f[36 + i] = app.aphidsRight.pop[i].y;
		}
		return f;
	}

	@Test
	public void pauseStopsEverythingUntilClickedAgain() {
		lesson(2);
		// (577, 595) is the pause toggle.
		s.click(577, 595);
		float[] paused = s.onFrame(this::state);
		s.frames(10);
		// A delta of 0 requires every value to be identical after 10 more frames.
		assertArrayEquals(paused, s.onFrame(this::state), 0);
		s.click(577, 595);
		// A second press resumes, and some value must change within 10 frames.
		s.waitFor(() -> !Arrays.equals(paused, state()), 10);
	}

	@Test
	public void backShowsTheStartWindowWithScoresZeroAndNewPopulations() {
		lesson(2);
		s.waitFor(() -> app.ladyleft.get_aphidsCaught() > 0, 1800);
		LadybugLesson2_0_1.AphidPop left = app.aphidsLeft, right = app.aphidsRight;
		// (437, 595) is the back button.
		s.click(437, 595);
		assertTrue(app.startWindow);
		assertEquals(1, app.lessonNum);
		assertEquals(0, app.ladyleft.get_aphidsCaught() + app.ladyright.get_aphidsCaught() + app.ladyall.get_aphidsCaught());
		// Back builds new population objects instead of reusing the old ones.
		assertNotSame(left, app.aphidsLeft);
		assertNotSame(right, app.aphidsRight);
	}

	/** Whether every pixel of the leaves lies within 20 per channel of colour c. */
	boolean leavesAround(processing.core.PGraphics leaves, int c) {
		return s.onFrame(() -> {
			// pixels must be loaded before the array reflects the graphics.
			leaves.loadPixels();
			for (int p : leaves.pixels)
				if (Math.abs(app.red(p) - app.red(c)) > 20 || Math.abs(app.green(p) - app.green(c)) > 20
						|| Math.abs(app.blue(p) - app.blue(c)) > 20)
					return false;
			return true;
		});
	}

	@Test
	public void eachWheelRepaintsItsSideAroundTheColourUnderTheCursor() {
		lesson(2);
		// The expected colour is read from the screen under the wheel, so the test holds whatever
		// the wheel draws at that point.
		int blue = s.onFrame(() -> app.get(240, 533));
		s.click(240, 533);
		assertEquals(blue, app.leavesLeft);
		assertEquals(GREEN, app.leavesRight);
		assertTrue(leavesAround(app.leavesPGleft, blue));
		int red = s.onFrame(() -> app.get(785, 550));
		s.click(785, 550);
		assertEquals(red, app.leavesRight);
		assertTrue(leavesAround(app.leavesPGright, red));
	}

	@Test
	public void theLessonOneWheelAnswersWhereItIsDrawnAndNotAbove() {
		lesson(1);
		// (507, 515) lies above the lesson 1 wheel, so leavesAll stays green.
		s.click(507, 515);
		assertEquals(GREEN, app.leavesAll);
		int dark = s.onFrame(() -> app.get(507, 595));
		// The pixel under the wheel is not white, so the next press must change the leaves.
		assertNotEquals(0xffffffff, dark);
		s.click(507, 595);
		assertEquals(dark, app.leavesAll);
		assertTrue(leavesAround(app.leavesPGall, dark));
	}

	@Test
	public void theResetAreaZeroesEveryScore() {
		lesson(2);
		s.waitFor(() -> app.ladyleft.get_aphidsCaught() > 0 && app.ladyright.get_aphidsCaught() > 0, 1800);
		// (507, 535) is the reset area.
		s.click(507, 535);
		assertEquals(0, app.ladyleft.get_aphidsCaught() + app.ladyright.get_aphidsCaught() + app.ladyall.get_aphidsCaught());
	}

	@Test
	public void theLeftLadybugFollowsTheMouseUntilClickedAgain() {
		lesson(2);
		// (30, 525) switches the left ladybug to behaviour 1, and pressing it again switches it to
		// 3.
		s.click(30, 525);
		assertEquals(1, app.ladyleft.getBehavior());
		s.mouse(MouseEvent.MOVE, 100, 100);
		// The ladybug has 90 frames to come within 2 px of the cursor on both axes.
		s.waitFor(() -> Math.abs(app.ladyleft.x - 100) < 2 && Math.abs(app.ladyleft.y - 100) < 2, 90);
		s.click(30, 525);
		assertEquals(3, app.ladyleft.getBehavior());
	}

	/**
	 * Samples 49 by 49 = 2401 points on the left board and counts those that are exactly opaque
	 * white.
	 */
	int whiteOnTheLeft() {
		return s.onFrame(() -> {
			int white = 0;
			for (int x = 10; x < 500; x += 10)
				for (int y = 10; y < 500; y += 10)
					white += app.get(x, y) == 0xffffffff ? 1 : 0;
			return white;
		});
	}

	@Test
	public void hideBackgroundAnswersOnlyWhilePaused() {
		lesson(2);
		// Pressed while running, the hide button leaves showLeft true.
		s.click(30, 550);
		assertTrue(app.showLeft);
		s.click(577, 595);
		// While paused, (30, 550) hides the left background and (990, 550) hides the right one.
		s.click(30, 550);
		s.click(990, 550);
		assertFalse(app.showLeft);
		assertFalse(app.showRight);
		assertTrue(whiteOnTheLeft() > 2000);
		s.click(30, 550);
		assertTrue(app.showLeft);
		assertTrue(whiteOnTheLeft() < 50); // a target's outline is white on dark leaves
	}

	/** Waits for an aphid born on pop's side; returns that frame's population, newborn first. */
	LadybugLesson2_0_1.bug[] newborn(LadybugLesson2_0_1.AphidPop pop) {
		// The newborn is the aphid of age 0. It is swapped into slot 0 of a copy, so hasParent
		// compares it with every other aphid and the live array keeps its order.
		return s.find(() -> {
			for (int i = 0; i < pop.pop.length; i++)
				if (pop.pop[i].age == 0) {
					LadybugLesson2_0_1.bug[] p = pop.pop.clone();
					p[i] = p[0];
					p[0] = pop.pop[i];
					return p;
				}
			return null;
		}, 1800);
	}
}
