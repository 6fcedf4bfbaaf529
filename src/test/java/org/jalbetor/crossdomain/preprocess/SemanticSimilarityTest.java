/*
 * Checks that a SemanticSimilarity built with 3 ranks chef–cook above chef–stadium, comparing only
 * their order.
 */
package org.jalbetor.crossdomain.preprocess;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SemanticSimilarityTest {

	@Test
	public void relatedPairScoresAboveUnrelatedPair() {
		SemanticSimilarity lesk = new SemanticSimilarity(3);
		assertTrue(lesk.similarity("chef", "cook") > lesk.similarity("chef", "stadium"));
	}
}
