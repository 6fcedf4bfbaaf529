/*
 * Writes a small docIndex SequenceFile, a matching doc-topic SequenceFile and a ratings CSV into a
 * temporary folder, then builds a UserProfileBuilder from them. It checks that each item's row in
 * topicItemMatrix, located through itemlist, equals the topic vector written for that document.
 */
package org.jalbetor.crossdomain.core;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.mahout.math.DenseVector;
import org.apache.mahout.math.VectorWritable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserProfileBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachRatedItemRowIsThatItemsOwnTopicVector() throws Exception {
		// The documents are written in an order that differs from their first appearance in the
		// ratings file, so the check depends on rows being found by name rather than by position.
		String[] docs = {"b2", "b1", "b3"};
		double[][] topics = {{0.1, 0.9}, {0.8, 0.2}, {0.5, 0.5}};
		Configuration conf = new Configuration();
		FileSystem fs = FileSystem.get(conf);
		String docIndex = new File(tmp.getRoot(), "docIndex").getPath();
		String docTopic = new File(tmp.getRoot(), "doc-topic").getPath();
		// Both files use the same IntWritable key for each document, which pairs every index name
		// with its topic vector.
		SequenceFile.Writer index = new SequenceFile.Writer(fs, conf, new Path(docIndex), IntWritable.class, Text.class);
		SequenceFile.Writer topic = new SequenceFile.Writer(fs, conf, new Path(docTopic), IntWritable.class, VectorWritable.class);
		for (int i = 0; i < docs.length; i++) {
			// Index values carry a leading slash before the item name, while the ratings file uses
			// the bare name.
			index.append(new IntWritable(i), new Text("/" + docs[i]));
			topic.append(new IntWritable(i), new VectorWritable(new DenseVector(topics[i])));
		}
		index.close();
		topic.close();
		File ratings = tmp.newFile("ratings.csv");
		// Each line is user,item,rating: user 1 rates b1 and b2 and user 2 rates b3, so every
		// written document is rated.
		Files.write(ratings.toPath(), "1,b1,5\n1,b2,3\n2,b3,4\n".getBytes(StandardCharsets.UTF_8));

		UserProfileBuilder profile = new UserProfileBuilder(ratings.getPath(), docTopic, docIndex);

		// A delta of 0.0 requires each row to match exactly.
		for (int i = 0; i < docs.length; i++)
			assertArrayEquals(docs[i], topics[i], profile.topicItemMatrix[profile.itemlist.indexOf(docs[i])], 0.0);
	}
}
