package org.jalbetor.crossdomain.core;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * One source user with profile (1,0) and two target users whose profiles have cosine
 * similarity 0.9 and 0.6 with it; the topic mapping is the identity. Target user 0 rated item x
 * with 4, target user 1 rated item y with 3.
 */
public class RecommenderTest {

	private UserProfileBuilder source, target;
	private UserClusterSimFinder uc;

	@Before
	public void setUp() throws Exception {
		source = new UserProfileBuilder("data/demo1.csv", "data/domain1/doc-topic/part-m-00000", "data/domain1/docIndex");
		target = new UserProfileBuilder("data/ratings2.csv", "data/domain2/doc-topic/part-m-00000", "data/domain2/docIndex");
		uc = new UserClusterSimFinder("data/domain1/topic-term", "data/domain2/topic-term",
				"data/domain1/dictionary.file-0", "data/domain2/dictionary.file-0", "/Cluster-Cluster-Sim", 2, 2, 2, 2);
		uc.topicSimMatrix = new double[][] {{1, 0}, {0, 1}};
		source.weightedUserProfile = new double[][] {{1, 0}};
		source.ratingMatrix = new double[][] {{5}};
		source.itemlist = Arrays.asList("z");
		target.weightedUserProfile = new double[][] {{0.9, Math.sqrt(0.19)}, {0.6, 0.8}};
		target.ratingMatrix = new double[][] {{4, 0}, {0, 3}};
		target.itemlist = Arrays.asList("x", "y");
	}

	@Test
	public void prediction22IsRatingAverageWeightedOverAllNeighbours() {
		new Recommender().Prediction22(source, target, 2, uc);
		assertArrayEquals(new double[] {3.6 / 1.5, 1.8 / 1.5}, source.pRatingMatrix[0], 1e-9);
	}

	@Test
	public void prediction23IsShareOfNeighbourWeightThatRated() {
		new Recommender().Prediction23(source, target, 2, uc);
		assertArrayEquals(new double[] {0.6, 0.4}, source.pRatingMatrix[0], 1e-9);
		// Asking for more neighbours than there are target users gives the same
		new Recommender().Prediction23(source, target, 3, uc);
		assertArrayEquals(new double[] {0.6, 0.4}, source.pRatingMatrix[0], 1e-9);
	}

	@Test
	public void prediction21GivesZeroForItemsTheSourceUserRated() {
		source.itemlist = Arrays.asList("y");
		new Recommender().Prediction21(source, target, 2, uc);
		assertArrayEquals(new double[] {3.6 / 1.5, 0.0}, source.pRatingMatrix[0], 1e-9);
	}
}
