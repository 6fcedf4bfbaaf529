package org.jalbetor.crossdomain.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String testFile(String lines) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void topNMeasuresCountEachUsersHighestPredictions() throws Exception {
		// Each user's two relevant items are its two highest predictions; the rating 2 is not
		// relevant and its item is not in the user's top 2.
		double[][] p = {{0.9, 0.5, 0.1}, {0.1, 0.8, 0.7}};
		List<String> users = Arrays.asList("1", "2");
		List<String> items = Arrays.asList("1", "2", "3");
		String test = testFile("1,1,5\n1,2,4\n2,2,5\n2,3,4\n1,3,2\n");
		util ut = new util("", p);

		double[] expected = {2.0, 1.0, 1.0, 1.0, 2.0};
		assertArrayEquals(expected, ut.precision(test, p, users, items, 2), 1e-9);
		assertArrayEquals(expected, ut.precision_new(test, p, users, items, 2), 1e-9);
		assertEquals(1.0, ut.precision4(test, p, users, items, 2), 1e-9);
		assertEquals(80.0, ut.precision3(test, p, users, items, 2, 4), 1e-9);

		// A test user with no row in p is left out; precision4 still divides by all three users
		String unknownUser = testFile("1,1,5\n1,2,4\n2,2,5\n2,3,4\n3,1,5\n3,2,4\n");
		assertArrayEquals(expected, ut.precision(unknownUser, p, users, items, 2), 1e-9);
		assertArrayEquals(expected, ut.precision_new(unknownUser, p, users, items, 2), 1e-9);
		assertEquals(2.0 / 3, ut.precision4(unknownUser, p, users, items, 2), 1e-9);
	}

	@Test
	public void rmseOverRatedPredictions() throws Exception {
		double[][] p = {{3.5, 3.0}};
		String test = testFile("1,1,4\n1,2,2\n");
		assertEquals(Math.sqrt((0.25 + 1) / 2), new util("", p).calculateRMSE(test, p,
				Arrays.asList("1"), Arrays.asList("1", "2"), 2), 1e-9);
	}
}
