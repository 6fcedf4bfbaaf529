/*
 * Builds a CrossDomain recommender from two rating files and each domain's topic-model outputs,
 * then runs generatePrediction for one demo user file. It checks the returned item IDs as a set,
 * so their order does not matter.
 */
package org.jalbetor.crossdomain.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Runs CrossDomain on the sample data in data/, one domain of books and one of films. */
public class CrossDomainTest {

	/**
	 * The direction argument is the only thing that varies besides the demo file: the tests pass 1
	 * and expect f-prefixed IDs, and pass 2 and expect b-prefixed IDs.
	 */
	private static String[] recommend(String demoRatings, int direction) throws Exception {
		return new CrossDomain(demoRatings, "data/ratings1.csv", "data/ratings2.csv",
				"data/domain1/doc-topic/part-m-00000", "data/domain2/doc-topic/part-m-00000",
				"data/domain1/topic-term", "data/domain2/topic-term",
				"data/domain1/dictionary.file-0", "data/domain2/dictionary.file-0", 2, 2, 2, 2,
				"data/domain1/docIndex", "data/domain2/docIndex", 2, direction).generatePrediction();
	}

	@Test
	public void cookeryBookReaderGetsCookeryFilms() throws Exception {
		// Wrapping both sides in HashSets ignores both the order and any duplicates in the
		// returned array.
		assertEquals(new HashSet<String>(Arrays.asList("f1", "f4")),
				new HashSet<String>(Arrays.asList(recommend("data/demo1.csv", 1))));
	}

	@Test
	public void sportFilmViewerGetsSportBooks() throws Exception {
		assertEquals(new HashSet<String>(Arrays.asList("b1", "b3")),
				new HashSet<String>(Arrays.asList(recommend("data/demo2.csv", 2))));
	}
}
