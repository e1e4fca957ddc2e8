/*
 * Runs an interactive classroom simulation in which ladybugs hunt coloured aphids on leaf-textured
 * backgrounds, so aphid colours drift toward the background over time. setup builds three
 * ladybugs, three AphidPop populations, leaf buffers and a colour wheel. Each frame, draw picks a
 * displayLesson method by lessonNum; that method steers each ladybug (behaviorMove), removes
 * caught aphids (eat), then lets AphidPop.move step, draw and refill empty slots with mutated
 * copies of survivors. Mouse clicks go first to the start window and then to setUp, which sets
 * variation, heritability, background colours and ladybug behaviour per lesson. Shared fields such
 * as lessonNum, PAUSE, the leaves colours and the hide-chance averages link these parts.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;

public class LadybugLesson2_0_1 extends PApplet {

	/**
	 * Bit flags OR-ed into frameParamsLeft and frameParamsRight; showFrameParams tests each one
	 * with & to print ON or OFF, so they only change the labels, not the simulation.
	 */
	int VARIATION_MASK = 0x1;
	int INHERITANCE_MASK = 0x2;
	int SELECTION_MASK = 0x4;
	int debugcolor;
	ladybug ladyleft;
	ladybug ladyright;
	ladybug ladyall;
	/**
	 * setup fills the first numAphids slots of the three bug arrays and nulls the rest up to
	 * maxAphids; with both at 30 the nulling loop does nothing.
	 */
	int numAphids = 30;
	int maxAphids = 30;
	int numWeights = 10;
	int maxDrift = 10; //how much the ladybug target can randomly change each update step
	boolean ladyleftAutonomous = true;
	/**
	 * The second constructor argument is the side code used throughout: 1 is the left half, 0 the
	 * right half, 2 the whole board.
	 */
	AphidPop aphidsLeft = new AphidPop(maxAphids, 1);
	AphidPop aphidsRight = new AphidPop(maxAphids, 0);
	AphidPop aphidsAll = new AphidPop(maxAphids, 2);
	bug aphidsleft[] = new bug[maxAphids];
	bug aphidsright[] = new bug[maxAphids];
	bug aphidsall[] = new bug[maxAphids];
	PFont fontScore;
	PFont fontWin;
	PFont fontData;
	int score = 0;
	float aphidsPerSecond = 0;
	int flag = 1;
	int avgAge = 0;
	int maxAge = 0;
	/**
	 * With these values setup opens a 2*500+3*5 = 1015 by 500+2*5+100 = 610 pixel window: two
	 * 500-pixel boards separated by borders, with a 100-pixel control strip below.
	 */
	int boardWidth = 500;
	int sideWidth = 500;
	int boardHeight = 500;
	int boarder = 5; //thickness of black outline around board and dividing line
	int numLeaves = 2000;
	int numLeftRed;
	int numLeftBlue;
	int numLeftGreen;
	int numRightRed;
	int numRightBlue;
	int numRightGreen;
	int numAllRed;
	int numAllBlue;
	int numAllGreen;
	PGraphics leavesPGleft;
	PGraphics leavesPGright;
	PGraphics leavesPGall;
	PGraphics color_wheel;
	int ladybugBehavior = 1;
	int targetColor;
	int buttonBox = 100; //size of box at the bottom to display things on
	boolean PAUSE = false; // can pause simulation to look more closely
	boolean showLeft = true;
	boolean showRight = true;
	PGraphics pg;
	boolean mutateAlpha = false;
	boolean startWindow = true;
	/**
	 * 0 means no lesson has been chosen yet; draw shows the lesson 1 board behind the start window
	 * in that case, and 1 to 5 select a lesson.
	 */
	int lessonNum = 0;
	int numLessons = 5;
	
	/**
	 * Written by ladybug.ChooseTarget as the mean chanceToHide over live aphids, then printed as a
	 * percentage by showColorCount.
	 */
	float hideChanceAvgLeft = 0;
	float hideChanceAvgRight = 0;
	
	/**
	 * Both start with all three flags (value 7); setUp overwrites them per lesson to match the
	 * settings it gives setUpPop.
	 */
	int frameParamsRight = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;
	int frameParamsLeft = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;

	/**
	 * Processing calls this once before draw. wheel_radius is declared further down, but field
	 * initialisers have already run by now, so the 80 by 80 wheel buffer gets its real size.
	 */
	public void setup() {
		pg = createGraphics(sideWidth, boardHeight / 3);
		frameRate(30);
		noiseSeed(0);
		// Sets the 1015 by 610 window that all the hard-coded button and wheel positions assume.
		size(2 * boardWidth + boarder * 3, boardHeight + 2 * boarder + buttonBox);
		background(255, 255, 255);
		// Ladybugs start at the centre of the left half, the right half and the whole board, with
		// radius 40 and matching side codes.
		ladyleft = new ladybug(250, 250, 40, 1);
		ladyright = new ladybug(750, 250, 40, 0);
		ladyall = new ladybug(500, 250, 40, 2);
		// aphids
		for (int i = 0; i < numAphids; i++) {
			aphidsleft[i] = new bug(1);
			aphidsright[i] = new bug(0);
			aphidsall[i] = new bug(2);
		}
		for (int i = numAphids; i < maxAphids; i++) {
			aphidsleft[i] = null;
			aphidsright[i] = null;
			aphidsall[i] = null;
		}
		// LEAVES
		leavesPGleft = createGraphics(boardWidth, boardHeight);
		addLeaves(leavesPGleft, color(100, 20, 20), 1);
		leavesPGright = createGraphics(boardWidth, boardHeight);
		addLeaves(leavesPGright, color(100, 20, 20), 1);
		// The whole-board buffer is 1010 pixels wide to cover both halves and the gap; addLeaves
		// with leftRight 2 scatters leaves up to x = 1000.
		leavesPGall = createGraphics(2 * boardWidth + 10, boardHeight);
		addLeaves(leavesPGall, color(20, 200, 20), 2);

		// FONTS
		fontWin = loadFont("Arial-Black-30.vlw");
		fontScore = loadFont("Arial-Black-24.vlw");
		fontData = loadFont("ArialNarrow-14.vlw");
		textFont(fontScore);

		// additional graphics
		color_wheel = createGraphics(wheel_radius * 2, wheel_radius * 2);
		draw_HSVCW(color_wheel, wheel_radius, wheel_radius, wheel_radius);

	}

	/**
	 * Clears to white every frame and then draws the current lesson; the start window is drawn
	 * last so that it sits on top of the running board.
	 */
	public void draw() {
		textAlign(CENTER);
		background(255, 255, 255);

		switch (lessonNum) {
		// Lesson 0 is the state before a lesson is chosen; it shows the lesson 1 board behind the
		// start window.
		case 0:
			displayLesson1();
			break;
		case 1:
			displayLesson1();
			break;
		case 2:
			displayLesson2();
			break;
		case 3:
			displayLesson3();
			break;
		case 4:
			displayLesson4();
			break;
		case 5:
			displayLesson5();
			break;
		default:
			break;
		}

		if (startWindow) {
			drawStartWindow();

		}

	}

	/**
	 * Single-board lesson with one ladybug over the whole width. The ladybug is drawn before the
	 * aphids move, so aphids appear on top of it here.
	 */
	public void displayLesson1() {
		image(leavesPGall, boarder, boarder);
		ladyall.displaylady();
		if (PAUSE == false) {
			ladyall.behaviorMove(aphidsAll.pop); // move lady before aphids
			ladyall.eat(aphidsAll.pop); // check if eaten
		}
		// Runs even while paused: AphidPop.move then skips motion but still draws every aphid and
		// refills slots emptied by eat.
		aphidsAll.move(ladyall); // then move aphids and replace eaten ones
		// MENU STUFF
		strokeWeight(boarder);
		noFill();
		stroke(0, 0, 0);
		rect(boarder / 2, boarder / 2, 2 * boardWidth + 2 * boarder, boardHeight + boarder);
		strokeWeight(1);
		fill(255, 255, 255);
		rect(0, boardHeight + 2 * boarder, 2 * boardWidth + 3 * boarder, buttonBox); // bottom of screen
		textFont(fontScore);
		fill(100, 100, 100);
		text(ladyall.get_aphidsCaught(), boarder + boardWidth - 10, 30);
		// colorCount runs before showColorCount here, so the bars show this frame's counts.
		colorCount();
		showColorCount(false);
		showBackgroundColor(false);
		menuButtons();
		showFrameParams(0, frameParamsLeft);
	}
	/**
	 * Two-board lesson with one ladybug and one population on each half. The code is the same in
	 * lessons 2 to 5; the lessons differ only in what setUp configured.
	 */
	public void displayLesson2() {
		// When a side is hidden its leaves are not drawn, so the aphids are shown against the
		// white page.
		if (showLeft)
			image(leavesPGleft, boarder, boarder);
		if (showRight)
			image(leavesPGright, 2 * boarder + boardWidth, boarder);
		if (PAUSE == false) {
			ladyleft.behaviorMove(aphidsLeft.pop); // move lady before aphids
			ladyleft.eat(aphidsLeft.pop); // check if eaten
			ladyright.behaviorMove(aphidsRight.pop);
			ladyright.eat(aphidsRight.pop);			
		}
		// MENU STUFF
		textFont(fontScore);
		fill(100, 100, 100);
		// Catch counts are centred over each half: 5+250-10 = 245 for the left and 500+10+250-10 =
		// 750 for the right.
		text(ladyleft.get_aphidsCaught(), boarder + boardWidth / 2 - 10, 30);
		text(ladyright.get_aphidsCaught(), boardWidth + 2 * boarder + boardWidth / 2 - 10, 30);
		aphidsLeft.move(ladyleft);
		aphidsRight.move(ladyright);
		ladyleft.displaylady();
		ladyright.displaylady();
		strokeWeight(boarder);
		noFill();
		stroke(0, 0, 0);
		rect(boarder / 2, boarder / 2, 2 * boardWidth + 2 * boarder, boardHeight + boarder);

		// Three vertical lines at x = 507, 502 and 512 form the thick divider between the two
		// boards.
		line(boardWidth + boarder + 2, 0, boardWidth + boarder + 2, boardHeight + boarder);

		line(boardWidth + 2, 0, boardWidth + 2, boardHeight + boarder);
		line(boardWidth + 2 * boarder + 2, 0, boardWidth + 2 * boarder + 2, boardHeight + boarder);
		strokeWeight(1);

		fill(255, 255, 255);
		rect(0, boardHeight + 2 * boarder, 2 * boardWidth + 3 * boarder, buttonBox); // bottom of screen
		showBackgroundColor(true);
		// showColorCount runs before colorCount in this method, so the bars show the counts from
		// the previous frame.
		showColorCount(true);
		menuButtons();
		colorCount();
		showFrameParams(0, frameParamsLeft);
		showFrameParams(1, frameParamsRight);
	}
	/**
	 * Same frame sequence as displayLesson2; what makes lesson 3 differ is the left population's
	 * variation being switched off by setUp.
	 */
	public void displayLesson3() {
		if (showLeft)
			image(leavesPGleft, boarder, boarder);
		if (showRight)
			image(leavesPGright, 2 * boarder + boardWidth, boarder);
		if (PAUSE == false) {
			ladyleft.behaviorMove(aphidsLeft.pop); // move lady before aphids
			ladyleft.eat(aphidsLeft.pop); // check if eaten
			ladyright.behaviorMove(aphidsRight.pop);
			ladyright.eat(aphidsRight.pop);			
		}
		// MENU STUFF
		textFont(fontScore);
		fill(100, 100, 100);
		text(ladyleft.get_aphidsCaught(), boarder + boardWidth / 2 - 10, 30);
		text(ladyright.get_aphidsCaught(), boardWidth + 2 * boarder + boardWidth / 2 - 10, 30);
		aphidsLeft.move(ladyleft);
		aphidsRight.move(ladyright);
		ladyleft.displaylady();
		ladyright.displaylady();
		strokeWeight(boarder);
		noFill();
		stroke(0, 0, 0);
		rect(boarder / 2, boarder / 2, 2 * boardWidth + 2 * boarder, boardHeight + boarder);

		line(boardWidth + boarder + 2, 0, boardWidth + boarder + 2, boardHeight + boarder);

		line(boardWidth + 2, 0, boardWidth + 2, boardHeight + boarder);
		line(boardWidth + 2 * boarder + 2, 0, boardWidth + 2 * boarder + 2, boardHeight + boarder);
		strokeWeight(1);

		fill(255, 255, 255);
		rect(0, boardHeight + 2 * boarder, 2 * boardWidth + 3 * boarder, buttonBox); // bottom of screen
		showBackgroundColor(true);
		showColorCount(true);
		menuButtons();
		colorCount();
		showFrameParams(0, frameParamsLeft);
		showFrameParams(1, frameParamsRight);
	}
	
	/**
	 * Same frame sequence as displayLesson2; lesson 4 differs through the left population's
	 * heritability being switched off by setUp.
	 */
	public void displayLesson4() {
		if (showLeft)
			image(leavesPGleft, boarder, boarder);
		if (showRight)
			image(leavesPGright, 2 * boarder + boardWidth, boarder);
		if (PAUSE == false) {
			ladyleft.behaviorMove(aphidsLeft.pop); // move lady before aphids
			ladyleft.eat(aphidsLeft.pop); // check if eaten
			ladyright.behaviorMove(aphidsRight.pop);
			ladyright.eat(aphidsRight.pop);			
		}
		// MENU STUFF
		textFont(fontScore);
		fill(100, 100, 100);
		text(ladyleft.get_aphidsCaught(), boarder + boardWidth / 2 - 10, 30);
		text(ladyright.get_aphidsCaught(), boardWidth + 2 * boarder + boardWidth / 2 - 10, 30);
		aphidsLeft.move(ladyleft);
		aphidsRight.move(ladyright);
		ladyleft.displaylady();
		ladyright.displaylady();
		strokeWeight(boarder);
		noFill();
		stroke(0, 0, 0);
		rect(boarder / 2, boarder / 2, 2 * boardWidth + 2 * boarder, boardHeight + boarder);

		line(boardWidth + boarder + 2, 0, boardWidth + boarder + 2, boardHeight + boarder);

		line(boardWidth + 2, 0, boardWidth + 2, boardHeight + boarder);
		line(boardWidth + 2 * boarder + 2, 0, boardWidth + 2 * boarder + 2, boardHeight + boarder);
		strokeWeight(1);

		fill(255, 255, 255);
		rect(0, boardHeight + 2 * boarder, 2 * boardWidth + 3 * boarder, buttonBox); // bottom of screen
		showBackgroundColor(true);
		showColorCount(true);
		menuButtons();
		colorCount();
		showFrameParams(0, frameParamsLeft);
		showFrameParams(1, frameParamsRight);
	}
	
	/**
	 * Same frame sequence as displayLesson2; lesson 5 differs because setUp gives the left ladybug
	 * behaviour 2, which notices aphids of any colour.
	 */
	public void displayLesson5() {
		if (showLeft)
			image(leavesPGleft, boarder, boarder);
		if (showRight)
			image(leavesPGright, 2 * boarder + boardWidth, boarder);
		if (PAUSE == false) {
			ladyleft.behaviorMove(aphidsLeft.pop); // move lady before aphids
			ladyleft.eat(aphidsLeft.pop); // check if eaten
			ladyright.behaviorMove(aphidsRight.pop);
			ladyright.eat(aphidsRight.pop);			
		}
		// MENU STUFF
		textFont(fontScore);
		fill(100, 100, 100);
		text(ladyleft.get_aphidsCaught(), boarder + boardWidth / 2 - 10, 30);
		text(ladyright.get_aphidsCaught(), boardWidth + 2 * boarder + boardWidth / 2 - 10, 30);
		aphidsLeft.move(ladyleft);
		aphidsRight.move(ladyright);
		ladyleft.displaylady();
		ladyright.displaylady();
		strokeWeight(boarder);
		noFill();
		stroke(0, 0, 0);
		rect(boarder / 2, boarder / 2, 2 * boardWidth + 2 * boarder, boardHeight + boarder);

		line(boardWidth + boarder + 2, 0, boardWidth + boarder + 2, boardHeight + boarder);

		line(boardWidth + 2, 0, boardWidth + 2, boardHeight + boarder);
		line(boardWidth + 2 * boarder + 2, 0, boardWidth + 2 * boarder + 2, boardHeight + boarder);
		strokeWeight(1);

		fill(255, 255, 255);
		rect(0, boardHeight + 2 * boarder, 2 * boardWidth + 3 * boarder, buttonBox); // bottom of screen
		showBackgroundColor(true);
		showColorCount(true);
		menuButtons();
		colorCount();
		showFrameParams(0, frameParamsLeft);
		showFrameParams(1, frameParamsRight);
	}

	/**
	 * Draws the colour summary in the control strip. Each aphid bar grows rightwards with width
	 * rel_colors*80. Each background bar is right-aligned so it ends at x = left+200. Example: a
	 * red channel of 200 gives width int(200*80/255) = 62 at x = 130+18 = 148.
	 */
	public void showColorCount(boolean twoSides) {
		fill(0, 0, 0);
		textFont(fontData);
		int left = 10;
		int top = 20 + 20 + boardHeight;
		int space = 20;
		int barTop = 10 + 20 + boardHeight;
		
		textAlign(CENTER);
		text("Aphid", (left + 65), top - space);
		text("Background", (left + 160), top - space);
		textAlign(LEFT);
		text("Red: ", left, top);
		text("Green: ", left, top + space);
		text("Blue: ", left, top + 2 * space);

		// In two-side mode the same layout is repeated offset by width/2 for the right board, and
		// each half also gets its hide-chance line.
		if (twoSides == true) {
			textAlign(CENTER);
			text("Aphid", width / 2 + (left + 65), top - space);
			text("Background", width / 2 + (left + 160), top - space);
			textAlign(LEFT);
			text("Red: ", width / 2 + left, top);
			text("Green: ", width / 2 + left, top + space);
			text("Blue: ", width / 2 + left, top + 2 * space);

			fill(255, 0, 0); // RED
			rect(left + 35, barTop, PApplet.parseInt(aphidsLeft.rel_colors[0] * (80)), 5);
			// background bar grows leftwards from a fixed right edge
			rect(left + 120 + (80 - PApplet.parseInt((red(leavesLeft) * 80) / 255)), barTop, 
					PApplet.parseInt((red(leavesLeft) * 80) / 255), 5);
			rect(width / 2 + left + 35, barTop, PApplet.parseInt(aphidsRight.rel_colors[0] * (80)), 5);
			rect(width / 2 + left + 120 + (80 - PApplet.parseInt((red(leavesRight) * 80) / 255)),
					barTop, PApplet.parseInt((red(leavesRight) * 80) / 255), 5);

			fill(0, 255, 0); // GREEN

			rect(left + 35, barTop + space, PApplet.parseInt(aphidsLeft.rel_colors[1] * 80), 5);
			rect(left + 120 + (80 - PApplet.parseInt((green(leavesLeft) * 80) / 255)), barTop + space, 
					PApplet.parseInt((green(leavesLeft) * 80) / 255), 5);
			rect(width / 2 + left + 35, barTop + space, 
					PApplet.parseInt(aphidsRight.rel_colors[1] * 80), 5);
			rect(width / 2 + left + 120 + (80 - PApplet.parseInt((green(leavesRight) * 80) / 255)),
					barTop + space, PApplet.parseInt((green(leavesRight) * 80) / 255), 5);

			fill(0, 0, 255); // BLUE
			rect(left + 35, barTop + 2 * space, PApplet.parseInt(aphidsLeft.rel_colors[2] * 80), 5);
			rect(left + 120 + (80 - PApplet.parseInt((blue(leavesLeft) * 80) / 255)), barTop + 2 * space, 
					PApplet.parseInt((blue(leavesLeft) * 80) / 255), 5);
			rect(width / 2 + left + 35, barTop + 2 * space, PApplet.parseInt(aphidsRight.rel_colors[2] * 80),
					5);
			rect(width / 2 + left + 120 + (80 - PApplet.parseInt((blue(leavesRight) * 80) / 255)),
					barTop + 2 * space, PApplet.parseInt((blue(leavesRight) * 80) / 255), 5);
			fill(0, 0, 0);
			
			// Values under 1% would print as 0, so they are shown as "< 1"; for example, 0.234
			// prints as "23%".
			text("Average chance to see an aphid: " + 
					(PApplet.parseInt(hideChanceAvgLeft*100) >= 1 ? 
							PApplet.parseInt(hideChanceAvgLeft*100) : "< 1") + "%", 3.0f/2*space + 150, boardHeight + 35 + 7.0f/2*space);
			text("Average chance to see an aphid: " + 
					(PApplet.parseInt(hideChanceAvgRight*100) >= 1 ? 
							PApplet.parseInt(hideChanceAvgRight*100) :"< 1") + "%", width / 2 + 3.0f/2*space + 150, boardHeight + 35 + 7.0f/2*space);
			
		} else {
			fill(255, 0, 0); // RED
			rect(left + 50, barTop, PApplet.parseInt(aphidsAll.rel_colors[0] * (80)), 5);
			rect(left + 120 + (80 - PApplet.parseInt((red(leavesAll) * 80) / 255)), barTop,
					PApplet.parseInt((red(leavesAll) * 80) / 255), 5);
			fill(0, 255, 0); // GREEN
			rect(left + 50, barTop + space, PApplet.parseInt(aphidsAll.rel_colors[1] * 80), 5);
			rect(left + 120 + (80 - PApplet.parseInt((green(leavesAll) * 80) / 255)), barTop + space,
					PApplet.parseInt((green(leavesAll) * 80) / 255), 5);
			fill(0, 0, 255); // BLUE
			rect(left + 50, barTop + 2 * space, PApplet.parseInt(aphidsAll.rel_colors[2] * 80), 5);
			rect(left + 120 + (80 - PApplet.parseInt((blue(leavesAll) * 80) / 255)), barTop + 2 * space,
					PApplet.parseInt((blue(leavesAll) * 80) / 255), 5);
		}

	}

	/**
	 * Two wheels are centred under each board (x = 250 and 765, y = 550); the single wheel is
	 * centred on the window (x = 507.5, y = 560). mousePressed tests regions around these same
	 * centres, so moving a wheel means changing both places.
	 */
	public void showBackgroundColor(boolean twoWheels) {
		if (twoWheels) {
			image(color_wheel, boardWidth * 0.5f - wheel_radius, boardHeight + 50 - wheel_radius);
			image(color_wheel, boardWidth * 1.5f + boarder * 3 - wheel_radius, boardHeight + 50 - wheel_radius);
		} else {
			image(color_wheel, width * 0.5f - wheel_radius, boardHeight + 60 - wheel_radius);
		}

	}

	/**
	 * Back spans x 447.5 to 507.5 and Pause spans x 547.5 to 607.5, both at y 585 to 605;
	 * lessonWindowCheckButtons tests these same rectangles.
	 */
	public void menuButtons() {
		fill(100, 100, 100); // show back button
		rect(width / 2 - 100, height - 25, 60, 20);
		textAlign(CENTER);
		fill(0, 0, 0);
		text("Back", width / 2 - 100 + 30, height - 25 + 15);
		fill(100, 100, 100); // show pause button
		rect(width / 2 + 40, height - 25, 60, 20);
		textAlign(CENTER);
		fill(0, 0, 0);
		text("Pause", width / 2 + 40 + 30, height - 25 + 15);
	}

	/**
	 * Back builds fresh populations for whichever layout was in use, then sets lessonNum to 1 and
	 * reopens the start window with lesson 1 ticked and the scores cleared.
	 */
	public void lessonWindowCheckButtons() {
		if ((mouseX > width / 2 - 100) && (mouseX < width / 2 - 100 + 60) && (mouseY > height - 25)
				&& (mouseY < height - 25 + 20)) {
			if(lessonNum>1){
				aphidsLeft = new AphidPop(maxAphids, 1);
				aphidsRight = new AphidPop(maxAphids, 0);
			}
			else{
				aphidsAll = new AphidPop(maxAphids, 2);
				
			}
			lessonNum = 1;
			startWindow = true;
			reset();
		} else
			if ((mouseX > width / 2 + 40) && (mouseX < width / 2 + 40 + 60) && (mouseY > height - 25)
					&& (mouseY < height - 25 + 20)) {
				// While paused, the ladybugs neither move nor eat and the aphids are drawn in
				// place.
				PAUSE = !PAUSE;
			}
	}

	/**
	 * Lesson 1 uses only the whole-board population; every other lessonNum, including 0, counts
	 * the left and right populations.
	 */
	public void colorCount() {
		if(lessonNum == 1)
			aphidsAll.colorCount();
		else{
			aphidsLeft.colorCount();
			aphidsRight.colorCount();
			}
	}

	/**
	 * While the start window is open, clicks only choose or start a lesson. Otherwise each hit
	 * test below is checked on its own, so one click can trigger more than one action. w =
	 * (500-10)/4 = 122, so the reset area spans x 446.5 to 568.5 and y 510 to 550.
	 */
	public void mousePressed() {

		if (startWindow == true) {
			startWindowCheckButtons();
		} else {
			lessonWindowCheckButtons();
			int step = 40;
			int w = (sideWidth - 10) / 4;

			// This area matches the reset button drawn by ladybugBehaviorButtons; in lesson 1 the
			// colour wheel drawn over it takes the click.
			if ((mouseX < boardWidth + boarder * 1.5 + w / 2) && (mouseX > boardWidth + boarder * 1.5 - w / 2)
					&& (mouseY < boardHeight + 15 + step) && (mouseY > boardHeight + 15)
					&& !(lessonNum == 1 && abs(mouseX - width * 0.5f) < wheel_radius && mouseY > boardHeight + 60 - wheel_radius)) {
				reset();
			}
			// change background color
			if ((mouseX > boardWidth * 0.5 - wheel_radius + boarder)
					&& (mouseX < boardWidth * 0.5 + boarder + wheel_radius)
					&& (mouseY > (boardHeight + 50 - wheel_radius)) && (mouseY < (boardHeight + 50 + wheel_radius))
					&& (lessonNum > 1)) {
				// Reads the pixel from the frame already on screen, which is the wheel at that
				// point. The leaves buffer is then repainted, so chanceToHide sees the new
				// background from the next frame.
				leavesLeft = get(mouseX, mouseY); // get(mouseX,mouseY) gets the color of a pixel at mouseX and mouseY
				addLeaves(leavesPGleft, leavesLeft, 1);
			}
			if ((mouseX > boardWidth * 1.5 - wheel_radius + boarder * 3)
					&& (mouseX < boardWidth * 1.5 + 3 * boarder + wheel_radius)
					&& (mouseY > (boardHeight + 50 - wheel_radius)) && (mouseY < (boardHeight + 50 + wheel_radius)
							&& (lessonNum > 1))) {
				leavesRight = get(mouseX, mouseY);
				addLeaves(leavesPGright, leavesRight, 1);
			}
			if ((mouseX > width * 0.5 - wheel_radius)
					&& (mouseX < width * 0.5 + wheel_radius)
					&& (mouseY > (boardHeight + 60 - wheel_radius)) && (mouseY < (boardHeight + 60 + wheel_radius)
							&& (lessonNum == 1))) {
				leavesAll = get(mouseX, mouseY);
				addLeaves(leavesPGall, leavesAll, 2);
			}
		
			// autonomous left ladybug code
			if ((mouseX < (20 + step * 0.5)) && (mouseX > 20) && (mouseY < (boardHeight + 15 + step * 0.5))
					&& (mouseY > (boardHeight + 15))) {
				if (ladyleftAutonomous) {
					ladyleftAutonomous = false;
					ladyleft.setBehavior(1); // 1 is user movement
				} else {
					ladyleftAutonomous = true;
					ladyleft.setBehavior(lessonNum == 5 ? 2 : 3); // 3 is moving to most conspicuous aphid, 2 (lesson 5) sees every colour
				}
			}
			// The hide-background checkboxes only react while paused, matching
			// ladybugBehaviorButtons, which only draws them while paused.
			if (PAUSE) {
				if ((mouseX < (20 + step * 0.5)) && (mouseX > 20) && (mouseY < (boardHeight + 15 + step + 5))
						&& (mouseY > (boardHeight + 15 + step * 0.5 + 5))) {
					showLeft = !showLeft;
				}
			}
			if (PAUSE) {
				if ((mouseX < (2 * boardWidth - 20 + step * 0.5)) && (mouseX > (2 * boardWidth - 20))
						&& (mouseY < (boardHeight + 15 + step + 5))
						&& (mouseY > (boardHeight + 15 + step * 0.5 + 5))) {
					showRight = !showRight;
				}
			}
		}		
	}

	/**
	 * Draws the reset and pause boxes, the autonomy checkbox and the pause-only hide-background
	 * checkboxes. The geometry (step 40, w 122) matches the hit areas tested in mousePressed.
	 */
	public void ladybugBehaviorButtons() {
		int n = 4;
		int step = 40; // size of button
		int h = boardHeight / 3;
		int w = (sideWidth - 10) / n;
		fill(100, 255, 100);
		rect(boardWidth + boarder * 1.5f - w / 2, boardHeight + 15, w, step); // reset button
		rect(boardWidth + boarder * 1.5f - w / 2, boardHeight + step + 15 + 10, w, step); // pause button
		color(0, 0, 0);
		noFill();
		strokeWeight(2);
		rect(20, boardHeight + 15, step * 0.5f, step * 0.5f); // display control autonomy
		if (ladyleftAutonomous == false) {
			// X marks user control
			line(20, boardHeight + 15, 20 + step * 0.5f, boardHeight + 15 + step * 0.5f);
			line(20, boardHeight + 15 + step * 0.5f, 20 + step * 0.5f, boardHeight + 15);
		}
		if (PAUSE) {
			rect(20, boardHeight + 15 + step * 0.5f + 5, step * 0.5f, step * 0.5f); // display control hide background
			fill(0, 0, 0);
			textFont(fontData);
			text("Hide Background", 20 + step * 0.5f + 45, boardHeight + 15 + 20 + step * 0.5f);
			if (showLeft == false) {
				line(20, boardHeight + 15 + step * 0.5f + 5, 20 + step * 0.5f, boardHeight + 15 + step + 5);
				line(20, boardHeight + 15 + step + 5, 20 + step * 0.5f, boardHeight + 15 + step * 0.5f + 5);
			}
		}
		if (PAUSE) {
			noFill();
			rect(2 * boardWidth - 20, boardHeight + 15 + step * 0.5f + 5, step * 0.5f, step * 0.5f); // display control
																									// hide background
			fill(0, 0, 0);
			textFont(fontData);
			text("Hide Background", 2 * boardWidth - (45 + step * 0.5f),
					boardHeight + 15 + 20 + step * 0.5f);
			if (showRight == false) {
				line(2 * boardWidth - 20, boardHeight + 15 + step * 0.5f + 5, 2 * boardWidth - 20 + step * 0.5f,
						boardHeight + 15 + step + 5);
				line(2 * boardWidth - 20, boardHeight + 15 + step + 5, 2 * boardWidth - 20 + step * 0.5f,
						boardHeight + 15 + step * 0.5f + 5);
			}
		}
		fill(0, 0, 0);
		textFont(fontData);
		text("User Controlled", 20 + step * 0.5f + 40, boardHeight + 15 + 15);
		text("Background Color", boardWidth / 2, boardHeight + step + 35);
		text("Background Color", boardWidth * 1.5f, boardHeight + step + 35);
		text("Reset", boardWidth + boarder * 1.5f, boardHeight + 10 + step * 0.75f);
		if (PAUSE == false) {
			text("Pause", boardWidth + boarder * 1.5f, boardHeight + 20 + step * 1.75f);
		} else {
			text("Unpause", boardWidth + boarder * 1.5f, boardHeight + 20 + step * 1.75f);
		}

	}

	/**
	 * Only the catch counters are cleared; populations, backgrounds and ladybug positions stay as
	 * they are.
	 */
	public void reset() {
		score = 0;
		ladyall.set_aphidsCaught(0);
		ladyleft.set_aphidsCaught(0);
		ladyright.set_aphidsCaught(0);
		
	}

	/**
	 * Returns the index of the strongest channel (0 red, 1 green, 2 blue). Ties go to red, then to
	 * green; for example, (100, 200, 200) gives 1.
	 */
	public int maxCol(int color) {
		float maxCol = max(red(color), green(color), blue(color));
		if (maxCol == red(color))
			return 0;
		else if (maxCol == green(color))
			return 1;
		else
			return 2;
	}

	/**
	 * One aphid. Heading theta is in radians with x += v*sin and y += v*cos. The ten weights feed
	 * runNN, with indices 0 to 4 for speed and 5 to 9 for turning. c and alphaC are the inherited
	 * colour and transparency, and side picks the board and leaves buffer.
	 */
	class bug {
		float theta;
		float v;
		float maxV;
		float frequency;
		float x, y;
		float radius;
		int age;
		int c; // current color
		int alphaC; // alpha channel of currentColor
		int side;

		float[] weights;
		boolean isTarget;

		/**
		 * Builds a random aphid inside its side's x range. It is either a founder or a slot filler
		 * that replace may overwrite with a parent's copy. weights[0] is fixed at 0.1 as the speed
		 * neuron's bias weight.
		 */
		bug(int side) {
			weights = new float[numWeights];
			this.side = side;
			if (side == 1)
				x = random(0, boardWidth);
			if (side == 0)
				x = random(boardWidth, 2 * boardWidth);
			if (side == 2)
				x = random(0, 2 * boardWidth);
			y = random(0, height);
			radius = 17;
			age = 0;
			v = random(0.5f, 2);
			maxV = random(2, 8); // clone's speeds can mutate
			theta = random(0, TWO_PI);
			c = color(random(0, 255), random(0, 255), random(0, 255));
			if (mutateAlpha)
				alphaC = 50 + PApplet.parseInt(random(0, 255 - 50)); // random alpha
			else
				alphaC = 255;
			for (int i = 0; i < numWeights; i++) {
				weights[i] = random(-10, 10);
			}
			weights[0] = 0.1f;
			isTarget = false;
		}
		
		public void setTarget(boolean target){
			isTarget = target;
		}

		/**
		 * Despite the name, the result grows with visibility. It is the RGB distance between the
		 * aphid and the leaf pixel under it, divided by the largest possible distance. For
		 * example, red (255,0,0) on green (0,255,0) gives sqrt(2/3) ≈ 0.82, and an exact match
		 * gives 0. ChooseTarget uses it as the chance of noticing the aphid.
		 */
		public float chanceToHide() {
			/* measures the visual distance between aphid's color and the background */
			int c2 = 0;
			// Screen coordinates are shifted by each buffer's on-screen offset: 5 for the left and
			// whole buffers, 510 for the right.
			if (side == 1)
				c2 = leavesPGleft.get(PApplet.parseInt(x - boarder), PApplet.parseInt(y - boarder));
			else if (side == 0)
				c2 = leavesPGright.get(PApplet.parseInt(x - boardWidth - 2 * boarder), PApplet.parseInt(y - boarder));
			else
				c2 = leavesPGall.get(PApplet.parseInt(x - boarder), PApplet.parseInt(y - boarder));
			return sqrt((red(c) - red(c2)) * (red(c) - red(c2)) + (green(c) - green(c2)) * (green(c) - green(c2))
					+ (blue(c) - blue(c2)) * (blue(c) - blue(c2))) / sqrt(3 * (255.0f * 255.0f));
			// maximum squared distance in color space = 3*255^2
		}

		/**
		 * Two single neurons share five inputs: a bias, the heading, the speed, the distance to
		 * the ladybug and the bearing to it. The first sets speed as |output|*maxV, and the second
		 * turns the heading by at most ±0.1 rad per frame.
		 */
		public void runNN(ladybug lady) {
			// inputs
			float[] inputs = new float[5];
			inputs[0] = 1; // standard bias
			// 2/(1+e^-t)-1 equals tanh(t/2), which maps any value into (-1, 1); since theta is
			// never wrapped, large headings saturate near ±1.
			inputs[1] = (2.0f / (1 + exp(-1 * this.theta))) - 1; // normalize theta to [-1 1]
			inputs[2] = (2.0f / (1 + exp(-1 * this.v))) - 1; // normalize v to [-1 1]
			float dx = lady.x - this.x;
			float dy = lady.y - this.y;
			// x,y mirrored from usual 0,0 at bottom to 0,0 at top (usual graphics)
			float d = sqrt(dx * dx + dy * dy);
			// With the sin/cos convention above, atan(dx/dy) plus PI when dy < 0 gives the bearing
			// in the same frame as theta; when dy is 0, the float division gives ±infinity and
			// atan returns ±π/2.
			float ta = atan(dx / dy);
			if (dy < 0)
				ta += PI;
			// Distance is never negative, so this lies in [0.5, 1); beyond about 10 pixels it is
			// practically 1, so this input mostly tells "touching" from "not touching".
			inputs[3] = 1.0f / (1 + exp(-1.0f * d));
			inputs[4] = (2.0f / (1 + exp(-1 * ta))) - 1;
			// output
			float output1 = 0;
			float output2 = 0; // to new theta using tanh
			float sum = 0;
			for (int i = 0; i < 5; i++) {
				sum += inputs[i] * this.weights[i];
			}
			output1 = (2.0f / (1 + exp(-1 * sum))) - 1; // sigmoid function
			sum = 0;
			for (int i = 0; i < 5; i++) {
				sum += inputs[i] * this.weights[5 + i];
			}
			output2 = ((2.0f / (1 + exp(-1 * sum))) - 1);
			output2 *= 0.1f;
			// "turn" from previous theta
			this.theta += output2;
			this.v = abs(output1 * maxV);
		}

		/**
		 * Turns this bug into an offspring of target, starting at the parent's position. With
		 * mutate 0 the weights, size, speeds and colour are copied exactly. With mutate 1 each
		 * gets a random nudge. Either way the heading is the parent's ±45° and age resets.
		 */
		public void mutCopy(bug target, int mutate) { // mutate is 1 for mutationOn, 0 for mutationOff
			x = target.x;
			y = target.y;
			side = target.side;
			age = 0;
			for (int i = 0; i < numWeights; i++) {
				weights[i] = target.weights[i] + mutate * random(-1, 1);
			}
			frequency = target.frequency + mutate * random(-0.1f, 0.1f);
			radius = target.radius + mutate * random(-0.5f, 0.5f); // mutate size
			if (radius < 3)
				radius = 3; // set minimum size
			maxV = target.maxV + mutate * random(-2, 2); // mutate max V
			if (maxV > 10) // cap max V
				maxV = 10;
			if (random(0, 1) < 0.5f){ //equal chance to go to the left or go to the right 
				theta = target.theta + QUARTER_PI;
			}
			else{
				theta = target.theta - QUARTER_PI;
			}

			int range = 8;
			// product of two uniform draws: small changes are more likely than large ones
			float nr = red(target.c) + mutate * random(-1 * range, range) * random(-1 * range, range);
			if (nr < 0)
				nr = 0;
			if (nr > 255)
				nr = 255;
			float ng = green(target.c) + mutate * random(-1 * range, range) * random(-1 * range, range);
			if (ng < 0)
				ng = 0;
			if (ng > 255)
				ng = 255;
			float nb = blue(target.c) + mutate * random(-1 * range, range) * random(-1 * range, range);
			if (nb < 0)
				nb = 0;
			if (nb > 255)
				nb = 255;
			c = color(nr, ng, nb);
			// Alpha starts from this bug's own alphaC, not the parent's. It is clamped to 10..255
			// even when alpha mutation is off.
			if (mutateAlpha) {
				alphaC = alphaC + mutate * (PApplet.parseInt(random(-1 * range, range)));
			}
			if (alphaC < 10) {
				alphaC = 10;
			}
			if (alphaC > 255) {
				alphaC = 255;
			}
		}

		public float get_radius() {
			return radius;
		}

		/**
		 * Fills this fresh bug from a random living member of pop. The bug already sits in pop, so
		 * it is excluded explicitly. With heritability off, the copy is skipped and the random
		 * constructor values remain.
		 */
		public void replace(AphidPop pop, boolean variation) {
			// this function copies mutates a copy of a random aphid and uses it to fill
			// this aphid variable
			bug a[] = null;
			boolean found = false;
			int mutation = 0;
			boolean allNull = true;
			if (variation)
				mutation = 1;
			a = pop.pop;
			for (int i = 0; i < pop.popsize; i++) {
				if (a[i] != null) { // don't try to copy mutate null pointers
					allNull = false;
					break;
				}
			}
			if (allNull)
				return;
			
			while (found == false) {
				// random(popsize-1) truncated gives 0 to popsize-2; with 30 slots, parents are
				// drawn from indices 0 to 28.
				int i = PApplet.parseInt(random(pop.popsize - 1));
				if (a[i] != null && a[i] != this) {
					found = true;
					if (pop.heritabilityOn)
						this.mutCopy(a[i], mutation);
				}
			}
		}

		/**
		 * Steps one frame: the network first updates theta and v, then the position moves and
		 * wraps toriodally within its side. Left wraps in x 5 to 505, right in 510 to 1010, the
		 * whole board in 0 to 1010, and every side wraps in y 5 to 505.
		 */
		public void move(ladybug lady) {
			runNN(lady);
			age++;
			x += v * sin(theta);
			y += v * cos(theta);
			if (side == 1) {
				if (x < boarder)
					x = boardWidth + boarder;
				if (x > boardWidth + boarder)
					x = boarder;
			}
			if (side == 0) {
				if (x < boardWidth + 2 * boarder)
					x = 2 * boardWidth + 2 * boarder;
				if (x > 2 * boardWidth + 2 * boarder)
					x = boardWidth + 2 * boarder;
			}
			if (side == 2) {
				if (x < 0)
					x = 2 * boardWidth + 2 * boarder;
				if (x > 2 * boardWidth + 2 * boarder)
					x = boarder;
			}
			if (y < boarder)
				y = boardHeight + boarder;
			if (y > boardHeight + boarder) {
				y = boarder;
			}
		}

		/**
		 * A targeted aphid gets a ring 5 pixels wider, coloured to contrast with the background.
		 * For example, leaves (200,20,20) average to 80, which is under 127, so the ring is white.
		 * The two eyes sit at half radius, ±0.2 rad either side of the heading.
		 */
		public void display() {
			noStroke();
			if (isTarget) {
				int c2 = 0;
				if (lessonNum == 1)
					c2 = leavesAll;
				else if (side == 1)
					c2 = leavesLeft;
				else
					c2 = leavesRight;
				// black outline on light backgrounds, white on dark ones
				int outlineShade = PApplet.parseInt((red(c2) + blue(c2) + green(c2)) / 3.0f) > 127 ? 0 : 255;
				fill(outlineShade, outlineShade, outlineShade, alphaC);
				ellipse(x, y, radius + 5, radius + 5);
			}
			fill(0, 0, 0, alphaC);
			ellipse(x + radius * 0.5f * sin(theta - 0.2f), y + radius * 0.5f * cos(theta - 0.2f), radius * 0.25f,
					radius * 0.25f); // draw eyes
			ellipse(x + radius * 0.5f * sin(theta + 0.2f), y + radius * 0.5f * cos(theta + 0.2f), radius * 0.25f,
					radius * 0.25f);
			fill(c, alphaC);
			ellipse(x, y, radius, radius);
		}
	}

	/**
	 * A fixed-size population in which a null slot is an aphid eaten this frame; move refills each
	 * null slot on the next call. The two flags decide whether refills copy a parent
	 * (heritability) and whether the copy mutates (variation).
	 */
	class AphidPop { // variation on? heritability on?
		public bug pop[];
		private int popsize;
		private boolean heritabilityOn;
		private boolean variationOn;
		private int side; // to correspond to what side of screen aphids should populate on
		public int colors[];
		public float rel_colors[];

		/**
		 * Starts fully populated with random founders, with both heritability and variation on.
		 */
		AphidPop(int popsize, int side) {
			this.popsize = popsize;
			heritabilityOn = true;
			variationOn = true;
			this.side = side;
			colors = new int[3];
			rel_colors = new float[3];
			pop = new bug[this.popsize];
			for (int i = 0; i < this.popsize; i++) {
				pop[i] = new bug(this.side);
			}
		}

		/**
		 * Called every frame, paused or not. Living aphids move only when unpaused but are always
		 * drawn, and each null slot gets a new bug that replace turns into a survivor's copy.
		 */
		public void move(ladybug lady) { // move the aphids and replace caught aphids
			// draw aphids and replant as needed
			for (int i = 0; i < popsize; i++) {
				if (pop[i] != null) {
					if (!PAUSE)
						pop[i].move(lady);
					pop[i].display();
				} else {
					pop[i] = new bug(this.side);
					pop[i].replace(this, variationOn);
				}

			}
		}

		/**
		 * colors counts aphids by dominant channel, with ties going to blue. rel_colors holds the
		 * mean of each channel scaled to 0..1; for example, two aphids with red 255 and 0 give
		 * 0.5. With no aphids, everything stays at 0. The local numAphids hides the sketch field.
		 */
		public void colorCount() {
			this.rel_colors[0] = this.rel_colors[1] = this.rel_colors[2] = this.colors[0] = this.colors[1] = this.colors[2] = 0;
			int numAphids = 0;

			for (int i = 0; i < popsize; i++) {
				if (pop[i] != null) {
					numAphids++;
					this.rel_colors[0] += red(pop[i].c);
					this.rel_colors[1] += green(pop[i].c);
					this.rel_colors[2] += blue(pop[i].c);
					if (red(pop[i].c) > green(pop[i].c) && red(pop[i].c) > blue(pop[i].c))
						this.colors[0]++;
					else if (green(pop[i].c) > red(pop[i].c) && green(pop[i].c) > blue(pop[i].c))
						this.colors[1]++;
					else
						this.colors[2]++;
				}
			}
			if (numAphids > 0) {
				// average channel value normalized to [0,1]
				this.rel_colors[0] /= (numAphids * 255);
				this.rel_colors[1] /= (numAphids * 255);
				this.rel_colors[2] /= (numAphids * 255);
			}

		}

		/**
		 * Flips the flag; setUpPop calls these only when the current value differs from the wanted
		 * one.
		 */
		public void ToggleH() {
			heritabilityOn = !heritabilityOn;
		}

		public void ToggleV() {
			variationOn = !variationOn;
		}
	}
	class PopData {
		int numRed;
		int numBlue;
		int numGreen;
		int avgColor; //as color
		float avgSpeed;
		float avgAlpha;
		
	}

	/**
	 * Predator. x, y and the per-frame velocity dx, dy set both position and the drawn heading.
	 * behavior 1 follows the mouse, 2 notices every aphid, and 3 or any other value chases
	 * conspicuous aphids. targetAphid is an index into the array passed in, or -1.
	 */
	class ladybug {
		float dx;
		float dy;
		float x;
		float y;
		float tx;
		float ty;
		float angle;
		float radius; // size of ladybug
		float circleAngle = 0;
		float circleRadius = boardWidth / 3;
		float deltaRadius = -0.5f;
		float maxSpeed;
		int behavior;
		int ladybugSide = 1; // 0 for RIGHT, 1 for LEFT , 2 for ALL
		int aphidsCaught;
		int targetAphid; 

		ladybug(float x, float y, float radius, int side) {
			this.x = x;
			this.y = y;
			tx = -1;
			ty = -1;
			this.radius = radius;
			maxSpeed = 10;
			behavior = 3; // 3 is follow most conspicuous
			ladybugSide = side; // 0 for RIGHT, 1 for LEFT, 2 for ALL
			aphidsCaught = 0;
			targetAphid = -1;
		}

		public int get_aphidsCaught() {
			return aphidsCaught;
		}

		public void set_aphidsCaught(int aphidsCaught) {
			this.aphidsCaught = aphidsCaught;
		}

		public void setBehavior(int behavior) {
			this.behavior = behavior;
		}

		public int getBehavior() {
			return behavior;
		}

		// MOVEMENT BEHAVIORS HERE
		public void behaviorMove(bug a[]) {
			// Every branch only sets dx and dy; move then applies the speed cap and bounces off
			// walls, so this method has to run before eat for the catch test to use the new
			// position.
			switch (behavior) {
			case 1:
				userMove();
				break;
			case 2:
				forwardAphidMove(a);
				break;
			case 3:
				forwardAphidMove(a);
				break;
			default:
				forwardAphidMove(a);
				break;
			}
			move();
		}

		/**
		 * Each component is capped on its own, so diagonal speed can reach maxSpeed*√2. On leaving
		 * its range, a component is reversed and stepped back. Horizontal limits are 5 to 495
		 * (left), 520 to 1010 (right), 5 to 1010 (whole); vertical limits are 5 to 505.
		 */
		public void move() {
			if (dx > maxSpeed)
				dx = maxSpeed;
			if (dx < -1.0f * maxSpeed)
				dx = -1.0f * maxSpeed;
			if (dy > maxSpeed)
				dy = maxSpeed;
			if (dy < -1.0f * maxSpeed)
				dy = -1.0f * maxSpeed;
			x += dx;
			y += dy;
			if (ladybugSide == 1)
				if (x < boarder || x > boardWidth - boarder) {
					dx = -1.0f * dx;
					x += dx;
				}
			if (ladybugSide == 0)
				if (x < boardWidth + 4 * boarder || x > 2 * boardWidth + 2 * boarder) {
					dx = -1.0f * dx;
					x += dx;
				}
			if (ladybugSide == 2)
				if (x < boarder || x > 2 * boarder + 2 * boardWidth) {
					dx = -1.0f * dx;
					x += dx;
				}
			if (y < boarder || y > boardHeight + boarder) {
				dy = -1.0f * dy;
				y += dy;
			}
		}

		/**
		 * Chooses the nearest aphid that is both inside a ±135° cone around the current heading
		 * and "noticed" by a random draw against chanceToHide. It also moves the highlight flag
		 * from the old target to the new one.
		 */
		public void ChooseTarget(bug a[]){
			// picks the nearest aphid in front that is noticed, with conspicuous aphids more likely to be noticed
			float ltheta = atan(dx / dy);
			float leastDist = 1000;
			int leastIndex = -1;
			int totalAphids = 0;
			float avgHideChance = 0;
			float chanceToHide = 0;
			float angle;
			float dist = 0;
			
			if (dy < 0)
				ltheta += PI;
			if(targetAphid != -1 && a[targetAphid] != null)
				a[targetAphid].setTarget(false); // if target exists, turn off its highlight
			
			for (int i = 0; i < maxAphids; i++) {
				if (a[i] != null) {
					totalAphids++;
					chanceToHide = a[i].chanceToHide();
					avgHideChance += chanceToHide;
					float vx = (a[i].x - x);
					float vy = (a[i].y - y);
					angle = atan(vx / vy);
					if (vy < 0){
						angle += PI;
					}
					// The angle difference is not wrapped, so values above 5π/4 cover bearings on
					// the far side of the ±π seam.
					if(abs(ltheta - angle) < 3.0f * PI/4 || abs(ltheta - angle) > 5.0f * PI/4) //can only see things in front of us
					{
						if(behavior == 2) // notices every aphid regardless of color
							chanceToHide = 1;
						// Keeping the current target is favoured five-fold; for example, 0.15
						// becomes 0.75, and anything at or above 0.2 is always kept if it is still
						// in view.
						if(i == targetAphid) //stop flipflopping
							chanceToHide *= 5;
						if(random(0,1) < chanceToHide){
							dist = sqrt((a[i].x - x)*(a[i].x - x) + (a[i].y - y)*(a[i].y - y));
							if(dist < leastDist){
								leastDist = dist;
								leastIndex = i;
							}
						}
					}
				}
			}
			targetAphid = leastIndex;
			if(targetAphid != -1 && a[targetAphid] != null)
				a[targetAphid].setTarget(true);
			// Side 1 writes the left average; sides 0 and 2 both write the right one. With
			// behaviour 2 neither is updated, so the display keeps its last value.
			if(ladybugSide == 1 && behavior != 2){ 
				if (totalAphids != 0)
					hideChanceAvgLeft = avgHideChance/totalAphids;
				else
					hideChanceAvgLeft = 0;
			}
			else if(behavior != 2){ 
				if (totalAphids != 0)
					hideChanceAvgRight = avgHideChance/totalAphids;
				else
					hideChanceAvgRight = 0;
			}						
		}
		
		/**
		 * Steers toward the chosen target using the cube of each offset over the squared distance.
		 * For example, offsets (30, 40) give (108, 256), both capped to 10 by move; (0.3, 0.4)
		 * gives (1.08, 2.56), so it slows only when within a few pixels. With no target, dx and dy
		 * keep last frame's values and it coasts.
		 */
		public void forwardAphidMove(bug a[]) {
			maxSpeed = 10;
			ChooseTarget(a);
			if(targetAphid != -1 && a[targetAphid] != null) {
				float vx = (a[targetAphid].x - x);
				float vy = (a[targetAphid].y - y);
				dx = maxSpeed * vx * (vx * vx) / (vx * vx + vy * vy);
				dy = maxSpeed * vy * (vy * vy) / (vx * vx + vy * vy);
				}
		}

		/**
		 * Marks the first whole-board aphid whose radius contains the cursor as the target, which
		 * lets eat remove it. It then moves 30% of the way to the mouse; for example, 100 pixels
		 * away gives 30, capped to 20 by move.
		 */
		public void userMove() {
			maxSpeed = 20;
			float dist;
			boolean found = false;
			int mx = mouseX;
			for (int i = 0; i < maxAphids; i++) {
				aphidsAll.pop[i].setTarget(false);
				float vx = (aphidsAll.pop[i].x - mouseX);
				float vy = (aphidsAll.pop[i].y - mouseY);
				dist = sqrt(vx * vx + vy * vy);
				if (found == false && dist < aphidsAll.pop[i].radius) {
					found = true;
					aphidsAll.pop[i].setTarget(true);
				}
			}

			if (ladybugSide == 1)
				if (mx > boardWidth) {
					mx = boardWidth;
				}
			if (ladybugSide == 2)
				if (mx > width) {
					mx = width;
				}
				
			dx = 0.3f * (mx - x); //move part of the distance to the mouse
			dy = 0.3f * (mouseY - y);
			
		}

		/**
		 * Wanders toward a drifting point (±10 pixels per call) that is re-picked when it leaves
		 * the board or on a 5% chance, using the same cubic steering as forwardAphidMove.
		 */
		public void randomMove() {
			if (tx < 0 || ty < 0) {
				// INITIALLY, TARGET DOES NOT EXIST
				tx = random(boardWidth);
				ty = random(boardHeight);
			} else {
				tx += random(-1 * maxDrift, maxDrift); // move randomly a little
				ty += random(-1 * maxDrift, maxDrift); // move randomly a little
			}
			float vx = tx - x;
			float vy = ty - y;
			if (tx > boardWidth)
				tx = -1;
			if (ty > boardHeight)
				ty = -1; // target left the board, pick a new one
			if (random(1) > 0.95f)
				tx = -1; // sometimes redirect
			dx = maxSpeed * vx * (vx * vx) / (vx * vx + vy * vy);
			dy = maxSpeed * vy * (vy * vy) / (vx * vx + vy * vy);
		}

		/**
		 * Only aphids flagged as targets can be eaten, once their centre is within 0.8*radius (32
		 * pixels for radius 40). The slot becomes null, and AphidPop.move refills it on its next
		 * call.
		 */
		public void eat(bug a[]) {
			// eat targeted aphids that run into ladybug
			for (int i = 0; i < maxAphids; i++) {
				if (a[i] != null) {
					float distSqr = (a[i].x - x) * (a[i].x - x) + (a[i].y - y) * (a[i].y - y);
					if(a[i].isTarget)
						if (sqrt(distSqr) < radius * 0.8f){
							a[i] = null;
							aphidsCaught++;
						}
				}
			}
		}

		public float get_radius() {
			return radius;
		}

		/**
		 * The body heading comes from the current velocity in the same atan/PI convention as the
		 * aphids. The head sits at half radius ahead, and four spots sit at quarter radius at ±60°
		 * and ±120°.
		 */
		public void displaylady() {
			if (dy == 0)
				dy = 0.0001f; // fix for /0 errors
			float ltheta = atan(dx / dy);
			if (dy < 0)
				ltheta += PI;

			stroke(0, 0, 0);
			fill(255, 0, 0);
			ellipse(x, y, radius, radius);
			line(x + (radius - 1) / 2 * sin(ltheta), y + (radius - 1) / 2 * cos(ltheta), x - (radius - 1) / 2 * sin(ltheta), y - (radius - 1) / 2 * cos(ltheta));

			fill(0, 0, 0);
			ellipse(x + radius * 0.5f * sin(ltheta), y + radius * 0.5f * cos(ltheta),
					radius * 0.25f, radius * 0.25f); // draw head
			ellipse(x + radius / 4 * sin(ltheta + PI / 3), y + radius / 4 * cos(ltheta + PI / 3),
					radius / 5, radius / 5);
			ellipse(x + radius / 4 * sin(ltheta - PI / 3), y + radius / 4 * cos(ltheta - PI / 3),
					radius / 5, radius / 5);
			ellipse(x + radius / 4 * sin(ltheta + 2 * PI / 3), y + radius / 4 * cos(ltheta + 2 * PI / 3),
					radius / 5, radius / 5);
			ellipse(x + radius / 4 * sin(ltheta - 2 * PI / 3), y + radius / 4 * cos(ltheta - 2 * PI / 3),
					radius / 5, radius / 5);
		}
	}

	/**
	 * Repaints the whole buffer: first an opaque fill in the base colour, then numLeaves ellipses
	 * of 50 to 100 pixels at random spots. leftRight 1 covers one board's width and 2 covers both.
	 */
	public void addLeaves(PGraphics pg, int background, int leftRight) {
		pg.beginDraw();
		pg.stroke(background);
		pg.fill(background);
		pg.rect(0, 0, pg.width, height); // set background color with an opaque rectangle first
		for (int i = 0; i < numLeaves; i++) {
			int randRed;
			int randBlue;
			int randGreen;
			float x = random(-10, leftRight * boardWidth); // -10 so I can get rid of outline
			float y = random(-10, height); // -10 so I can get rid of outline
			float lengthX = random(50, 100); // length is x length
			float lengthY = random(50, 100); // width is y length
			randRed = PApplet.parseInt(random(-20, 20));
			randGreen = PApplet.parseInt(random(-20, 20));
			randBlue = PApplet.parseInt(random(-20, 20));
			// Each leaf shifts each channel by up to ±20 around the background. color() clamps
			// values that go past 0..255.
			int c = color(red(background) + randRed, green(background) + randGreen, blue(background) + randBlue);
			pg.stroke(c);
			pg.fill(c);
			pg.ellipse(x, y, lengthX, lengthY);
		}
		pg.endDraw();
	}

	/**
	 * The checkbox side and half the row pitch on the start window: rows sit 40 pixels apart, and
	 * the click tests in startWindowCheckButtons use the same spacing.
	 */
	int boxSize = 20;

	/**
	 * Draws a translucent panel with five checkboxes at y = 100, 140, 180, 220 and 260, crosses
	 * out the selected lesson and draws the Start button at (200, 360).
	 */
	public void drawStartWindow() {
		stroke(0, 255, 0);
		strokeWeight(3);
		fill(100, 100, 100, 180);
		rect(50, 50, width - 100, height - 200);
		stroke(0);
		strokeWeight(1);
		for (int i = 0; i < numLessons; i++) {
			rect(100, 100 + i * 2 * boxSize, boxSize, boxSize);
		}

		fill(0, 0, 0, 255);
		textFont(fontData);
		textAlign(LEFT);
		int txtX = 130;
		int txtY = 115;
		text("Lesson 1 - Introduction", txtX, txtY);
		text("Lesson 2 - Evolution in action", txtX, txtY + 2 * boxSize);
		text("Lesson 3 - Variation", txtX, txtY + 4 * boxSize);
		text("Lesson 4 - Inheritance",txtX, txtY + 6 * boxSize);
		text("Lesson 5 - Selection",txtX, txtY + 8 * boxSize);

		// REMEMBER text/checkbox spacing is the same
		if (lessonNum != 0) { // lessonNum 0 means none selected
			strokeWeight(2);
			// Lesson 3 gives offset (3-1)*40 = 80, so its cross lands on the box at y = 180.
			int offset = (lessonNum - 1) * 2 * boxSize; //-1 so that lesson 1 is at top
			line(100, 100 + offset, 100 + boxSize, 100 + offset + boxSize);
			strokeWeight(2);
			line(100, 100 + offset + boxSize, 100 + boxSize, 100 + offset);
		}
		fill(100, 100, 100); // show start button
		rect(200, height - 250, 100, 20);
		textAlign(CENTER | CENTER);
		fill(0);
		text("Start", 250, height - 235);
	}

	/**
	 * Start is tested before the checkboxes, so a click on Start uses the lesson already ticked.
	 * setUp runs only for lessons 1 to 5, and the start window closes at the same time.
	 */
	public void startWindowCheckButtons() {
		if ((mouseX > 200) && (mouseX < 200 + 100) && (mouseY > height - 250) && (mouseY < height - 250 + 20)
		    && (lessonNum >= 1) && (lessonNum <= numLessons)) {
		    startWindow = false; //start the lesson
		    setUp();
		} 
		
		if((mouseX >= 100) && (mouseX <= 100 + boxSize)){
			if(mouseY > 100 + 0 * boxSize && mouseY < 100 + 1 * boxSize) 
				lessonNum = 1;
			if(mouseY > 100 + 2 * boxSize && mouseY < 100 + 3 * boxSize)
				lessonNum = 2;
			if(mouseY > 100 + 4 * boxSize && mouseY < 100 + 5 * boxSize)
				lessonNum = 3;
			if(mouseY > 100 + 6 * boxSize && mouseY < 100 + 7 * boxSize)
				lessonNum = 4;
			if(mouseY > 100 + 8 * boxSize && mouseY < 100 + 9 * boxSize)
				lessonNum = 5;
		}
	}

	/**
	 * Toggles only the flags that differ, so each population ends up in the requested state
	 * whatever it was before. The private fields are readable here because AphidPop is an inner
	 * class of this sketch.
	 */
	public void setUpPop(boolean vL, boolean vR, boolean hL, boolean hR) {
		if (aphidsLeft.variationOn != vL) {
			aphidsLeft.ToggleV();
		}
		if (aphidsRight.variationOn != vR) {
			aphidsRight.ToggleV();
		}
		if (aphidsLeft.heritabilityOn != hL) {
			aphidsLeft.ToggleH();
		}
		if (aphidsRight.heritabilityOn != hR) {
			aphidsRight.ToggleH();
		}
	}

	/**
	 * Applies the chosen lesson's settings: frame labels, population flags, backgrounds and
	 * ladybug behaviour. Behaviour 0 reaches behaviorMove's default branch, which chases
	 * conspicuous aphids. Only lesson 1 rebuilds its population here; the side populations are
	 * rebuilt by the Back button.
	 */
	public void setUp()
	{
		switch (lessonNum) {
		case 1:
			frameParamsLeft = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;
			// Lesson 1 hands the ladybug to the mouse so the student catches the aphids directly.
			ladyall.setBehavior(1); // set to userMovment
			aphidsAll = new AphidPop(maxAphids, 2); //REFRESH SIMULATION
			reset();
			leavesAll = color(20, 200, 20);
			addLeaves(leavesPGall, leavesAll, 2);
			showBackgroundColor(false);
			break;
		case 2:
			frameParamsRight = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;
			frameParamsLeft = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;
			setUpPop(true, true, true, true);
			leavesLeft = color(200, 20, 20);
			leavesRight = color(20, 200, 20);
			addLeaves(leavesPGright, leavesRight, 1);
			addLeaves(leavesPGleft, leavesLeft, 1);
			ladyleft.setBehavior(0); // user control off for both ladybugs
			ladyright.setBehavior(0);
			break;
		case 3:
			frameParamsRight = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;
			// Lesson 3 compares a left side with variation off against a right side with
			// everything on, both on green leaves.
			frameParamsLeft = INHERITANCE_MASK | SELECTION_MASK;
			leavesLeft = color(20, 200, 20);
			leavesRight = color(20, 200, 20);
			addLeaves(leavesPGright, leavesRight, 1);
			addLeaves(leavesPGleft, leavesLeft, 1);
			setUpPop(false, true, true, true);
			ladyleft.setBehavior(0);
			ladyright.setBehavior(0);
			showBackgroundColor(true);
			break;
		case 4:
			frameParamsRight = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;
			// Lesson 4 turns heritability off on the left, so refills keep their random
			// constructor values instead of a parent's.
			frameParamsLeft = VARIATION_MASK | SELECTION_MASK;
			leavesLeft = color(200, 20, 20);
			leavesRight = color(200, 20, 20);
			addLeaves(leavesPGright, leavesRight, 1);
			addLeaves(leavesPGleft, leavesLeft, 1);
			setUpPop(true, true, false, true);
			ladyleft.setBehavior(0);
			ladyright.setBehavior(0);
			showBackgroundColor(true);
			break;
		case 5:
			frameParamsRight = INHERITANCE_MASK | VARIATION_MASK | SELECTION_MASK;
			frameParamsLeft = INHERITANCE_MASK | VARIATION_MASK;
			leavesLeft = color(20, 20, 200);
			leavesRight = color(20, 20, 200);
			addLeaves(leavesPGright, leavesRight, 1);
			addLeaves(leavesPGleft, leavesLeft, 1);
			setUpPop(true, true, true, true);
			// In lesson 5 the left ladybug notices every aphid in view whatever its colour, which
			// is why the left label reads "Color Selection: OFF".
			ladyleft.setBehavior(2);
			ladyright.setBehavior(0);
			showBackgroundColor(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Prints the three flag states as a text column at x = 350 for the left side or x = 850 for
	 * the right.
	 */
	public void showFrameParams(int side, int frameParams) {
		// side = 0 left, side = 1 right
		int space = 20;
		int left = 350;
		int top = 24 + boardHeight;

		fill(0, 0, 0, 255);
		textFont(fontData);
		textAlign(LEFT);

		text("Inheritance: " + ((frameParams & INHERITANCE_MASK) > 0 ? "ON" : "OFF"), left + boardWidth * side, top);
		text("Variation: " + ((frameParams & VARIATION_MASK) > 0 ? "ON" : "OFF"), left + boardWidth * side, top + space);
		text("Color Selection: " + ((frameParams & SELECTION_MASK) > 0 ? "ON" : "OFF"), left + boardWidth * side, top + 2 * space);
	}

	/**
	 * Index names for the three-element arrays passed to and returned by HSV2RGB.
	 */
	int H = 0, S = 1, V = 2; // HSV panel
	int R = 0, G = 1, B = 2;

	/**
	 * Radius of the colour wheel; it sets the wheel buffer size in setup and the wheel click
	 * regions in mousePressed.
	 */
	int wheel_radius = 40;

	// current background colors
	int leavesLeft;
	/**
	 * Background colours as packed ints; set by setUp and by wheel clicks, and read by the colour
	 * bars and the target ring contrast.
	 */
	int leavesRight;
	int leavesAll;

	/**
	 * Plots the wheel pixel by pixel in rings 0.5 pixels apart out to 0.95 of the radius, with hue
	 * taken from the angle in 0.5° steps. Saturation rises to 1 at half radius, then value falls
	 * toward the edge; with radius 40, ring 10 gives S 0.5, V 1 and ring 30 gives S 1, V 0.5.
	 */
	public void draw_HSVCW(PGraphics pg, float center_x, float center_y, float radius) {
		/* color variables */
		float[] rgb_array, hsv_array; // input
		hsv_array = new float[3];
		rgb_array = new float[3];
		float rad1, loop_radius, total_angle, theta1;
		float y, x;
		int c;
		loop_radius = radius * 0.95f;
		pg.beginDraw();
		for (rad1 = 0; rad1 < loop_radius; rad1 += 0.5f) { // small steps avoid holes in the circle
			// loop through all the hues and saturations using HSV
			hsv_array[S] = (rad1 * 2) <= radius ? (rad1 * 2) / radius : 1;
			hsv_array[V] = (rad1 * 2) <= radius ? 1 : (radius - rad1) * 2 / radius;
			for (total_angle = 0; total_angle < 360; total_angle += 0.5f) {
				hsv_array[H] = total_angle;

				theta1 = total_angle * PI / 180; // degree converted to radian
				// get the converted rgb value for each hue
				rgb_array = HSV2RGB(hsv_array);
				x = rad1 * cos(theta1);
				y = rad1 * sin(theta1);
				c = color(rgb_array[R] * 255, rgb_array[G] * 255, rgb_array[B] * 255);
				pg.set(PApplet.parseInt(center_x + x), PApplet.parseInt(center_y + y), c);
			}
		}
		pg.endDraw();
	}

	/**
	 * Converts HSV with H in degrees to RGB in 0..1 by the chroma method. For example, H 90, S 1,
	 * V 1 gives sector 1 with chroma 1 and x 0.5, so the output is (0.5, 1, 0). Hue 360 or above
	 * falls to the default branch and yields a grey of value m.
	 */
	public float[] HSV2RGB(float[] source) {
		float[] output = new float[3];
		// source H=0..360, S=0..1.0, V=0..1.0
		int k;
		float temp, chroma, m, x;
		output[R] = output[G] = output[B] = 0.0f;
		if (source[V] >= 0) {
			temp = source[H] / 60;
			chroma = source[S] * source[V];
			m = source[V] - chroma;
			// x is the second-largest component; it peaks at the sector boundaries where temp % 2
			// is 1.
			x = chroma * (1 - abs(temp % 2 - 1));
			switch (PApplet.parseInt(temp)) {
			case 0: {
				output[R] = chroma;
				output[G] = x;
				break;
			}
			case 1: {
				output[G] = chroma;
				output[R] = x;
				break;
			}
			case 2: {
				output[G] = chroma;
				output[B] = x;
				break;
			}
			case 3: {
				output[B] = chroma;
				output[G] = x;
				break;
			}
			case 4: {
				output[B] = chroma;
				output[R] = x;
				break;
			}
			case 5: {
				output[R] = chroma;
				output[B] = x;
				break;
			}
			default: {
				break;
			}
			}
			// R, G and B values range between 0 to 1.0
			for (k = 0; k < 3; k++) {
				output[k] += m;
			}
		}
		return output;
	}

	/**
	 * Draws the per-side flag labels and both colour wheels together.
	 */
	public void DrawControlBox() {
		showFrameParams(0, frameParamsLeft);
		showFrameParams(1, frameParamsRight);
		showBackgroundColor(true);
	}

	/**
	 * Launches the sketch by class name, appending any command-line arguments after it.
	 */
	public static void main(String args[]) {
		String[] appletArgs = new String[] { "LadybugLesson2_0_1" };
		if (args != null) {
			PApplet.main(PApplet.concat(appletArgs, args));
		} else {
			PApplet.main(appletArgs);
		}
	}

}
