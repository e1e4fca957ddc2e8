import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Starts the sketch as main does and drives it frame by frame: mouse events are posted as the
 * window posts them, and checks run on the sketch's own thread, right after a frame is drawn.
 */
public class Sketch {
	final LadybugLesson2_0_1 app = new LadybugLesson2_0_1();
	private final ConcurrentLinkedQueue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<>();

	Sketch() {
		// Processing then calls draw() below after each frame of the sketch.
		app.registerMethod("draw", this);
		PApplet.runSketch(new String[] { "LadybugLesson2_0_1" }, app);
		// Waits for the first frame so setup has finished before any test acts.
		frames(1);
	}

	/** Called by the sketch after each draw(), once that frame's mouse events are handled. */
	public void draw() {
		// Only the tasks queued when this frame began are run. The count stays within the queue,
		// so poll never returns null here.
		for (int n = tasks.size(); n > 0; n--)
			tasks.poll().run();
	}

	/** Runs c after the next frame, on the sketch's thread, and returns what it returns. */
	<T> T onFrame(Callable<T> c) {
		FutureTask<T> task = new FutureTask<>(c);
		tasks.add(task);
		try {
			// If no frame comes in 20 s, the sketch is taken as stalled.
			return task.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Rethrows Errors as they are, so a failed assert in a check fails the test.
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new AssertionError("no frame drawn", e);
		}
	}

	void run(Runnable r) {
		onFrame(() -> {
			r.run();
			return null;
		});
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			onFrame(() -> null);
	}

	/** Waits, a frame at a time, until c gives something other than null; fails after max frames. */
	<T> T find(Callable<T> c, int max) {
		for (int i = 0; i < max; i++) {
			T found = onFrame(c);
			if (found != null)
				return found;
		}
		throw new AssertionError("not seen in " + max + " frames");
	}

	void waitFor(Callable<Boolean> c, int max) {
		// false maps to null so find keeps waiting.
		find(() -> c.call() ? true : null, max);
	}

	void click(int x, int y) {
		mouse(MouseEvent.PRESS, x, y);
	}

	void mouse(int action, float x, float y) {
		run(() -> app.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, (int) x, (int) y,
				PApplet.LEFT, 1)));
		// One more frame so the sketch has handled the event before the caller checks.
		frames(1);
	}

	void close() {
		// Drawing stops before the window is disposed.
		app.noLoop();
		app.frame.dispose();
	}
}
