/*
 * Checks KullbackLeiblerDivergence.distance on a known pair of two-element distributions, and
 * checks that vectors of unequal length raise Mahout's CardinalityException.
 */
package org.jalbetor.crossdomain.core;

import static org.junit.Assert.assertEquals;

import org.apache.mahout.math.CardinalityException;
import org.apache.mahout.math.DenseVector;
import org.junit.Test;

public class KullbackLeiblerDivergenceTest {

	@Test
	public void distanceIsSumOfPTimesLogPOverQ() {
		KullbackLeiblerDivergence kl = new KullbackLeiblerDivergence();
		// With natural logs, 0.5·ln(0.5/0.25) + 0.5·ln(0.5/0.75) = 0.3466 − 0.2027 ≈ 0.1438, which
		// is within 0.0005 of 0.144.
		assertEquals(0.144, kl.distance(new DenseVector(new double[] {0.5, 0.5}),
				new DenseVector(new double[] {0.25, 0.75})), 0.0005);
	}

	@Test(expected = CardinalityException.class)
	public void vectorsOfDifferentSizesThrow() {
		new KullbackLeiblerDivergence().distance(new DenseVector(2), new DenseVector(3));
	}
}
