/** What a newborn aphid owes the population it was born into. */
class Aphids {
	/**
	 * Whether one of pop[1..] could be the parent of pop[0] under mutation scaled by k (0: an
	 * exact copy; 1: mutCopy's ranges of colour, weights, size and top speed).
	 */
	static boolean hasParent(LadybugLesson2_0_1.bug[] pop, float k) {
		// pop[0] is the aphid under test; every later slot is a candidate parent.
		LadybugLesson2_0_1.bug b = pop[0];
		for (int j = 1; j < pop.length; j++) {
			LadybugLesson2_0_1.bug p = pop[j];
			// A null slot holds an eaten aphid and never counts as a parent.
			boolean close = p != null && Math.abs(p.radius - b.radius) <= 0.5f * k
					&& Math.abs(p.maxV - b.maxV) <= 2 * k;
			// s = 0, 8 and 16 pick the blue, green and red bytes of the ARGB colour; alpha is not
			// compared.
			for (int s = 0; close && s < 24; s += 8)
				close = Math.abs((p.c >> s & 0xff) - (b.c >> s & 0xff)) <= 64 * k;
			for (int i = 0; close && i < b.weights.length; i++)
				close = Math.abs(p.weights[i] - b.weights[i]) <= k;
			if (close)
				return true;
		}
		return false;
	}
}
