/*
 * Runs CrossLinkageWithClustering over two tokenized corpora and reads back its outputs: a
 * word-to-label map and each corpus rewritten as label strings. For every document it rebuilds the
 * expected label string from the original tokens through the map and compares the two. It also
 * checks that chef and cook share a label.
 */
package org.jalbetor.crossdomain.preprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.mahout.common.StringTuple;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the word linking on the tokenized sample corpora in data/. */
public class CrossLinkageWithClusteringTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Configuration conf = new Configuration();

	/**
	 * Loads a SequenceFile of Text keys and values into a map; if a key repeats, its last value
	 * wins.
	 */
	private Map<String, String> readText(String path) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		SequenceFile.Reader reader = new SequenceFile.Reader(FileSystem.get(conf), new Path(path), conf);
		Text key = new Text(), value = new Text();
		while (reader.next(key, value))
			map.put(key.toString(), value.toString());
		reader.close();
		return map;
	}

	/**
	 * Every token must map to a label made of alpha followed by digits. The document's output
	 * value must equal its tokens' labels, each preceded by a space.
	 */
	private void assertRelabelled(String corpus, Map<String, String> documents, Map<String, String> labels) throws Exception {
		SequenceFile.Reader reader = new SequenceFile.Reader(FileSystem.get(conf), new Path(corpus), conf);
		Text key = new Text();
		StringTuple tokens = new StringTuple();
		while (reader.next(key, tokens)) {
			StringBuilder expected = new StringBuilder();
			for (String token : tokens.getEntries()) {
				assertTrue(token, labels.get(token).matches("alpha\\d+"));
				expected.append(' ').append(labels.get(token));
			}
			assertEquals(expected.toString(), documents.get(key.toString()));
		}
		reader.close();
	}

	@Test
	public void everyWordGetsALabelAndRelatedWordsShareOne() throws Exception {
		String out = tmp.getRoot().getPath();
		// All outputs go under the temporary root: out3 and out4 receive the relabelled corpora
		// and out5 the word labels.
		new CrossLinkageWithClustering("data/out1", "data/out2", out + "/out3", out + "/out4", out + "/out5", 2).process();

		Map<String, String> labels = readText(out + "/out5");
		assertRelabelled("data/out1", readText(out + "/out3"), labels);
		assertRelabelled("data/out2", readText(out + "/out4"), labels);
		// Equal labels show that the two words were linked into one group.
		assertEquals(labels.get("chef"), labels.get("cook"));
	}
}
