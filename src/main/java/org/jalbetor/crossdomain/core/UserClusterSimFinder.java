/*
 * Compares two topic models and their user clusters. readfiles loads two term dictionaries (term
 * to integer id) and, from local folders, the topic-term vectors stored in part-* sequence files.
 * It also builds dictCommon, one shared column index over the union of both vocabularies.
 * topicSimilarityFider moves every topic vector onto that shared index and fills topicSimMatrix
 * with cosine distances for every topic pair. The constructor runs these two steps in that order,
 * because the second one needs the dictionaries and vectors that the first one loads.
 * clusterSimilarityFinder maps each first-model topic to its nearest second-model topic, scores
 * cluster pairs and writes the score rows to a sequence file.
 */
package org.jalbetor.crossdomain.core;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.mahout.common.distance.CosineDistanceMeasure;
import org.apache.mahout.math.RandomAccessSparseVector;
import org.apache.mahout.math.Vector;
import org.apache.mahout.math.VectorWritable;

public class UserClusterSimFinder {

	/**
	 * These paths are static, so every instance shares them and each constructor call overwrites
	 * them; readfiles and clusterSimilarityFinder read them from here.
	 */
	private static String pathTopicTermDist1;
	private static String pathTopicTermDist2;
	private static String pathUserCluster1;
	private static String pathUserCluster2;
	private static String pathDictionary1;
	private static String pathDictionary2;
	private static String pathToWrite;
	private Vector[] topicTermDist1;
	private Vector[] topicTermDist2;
	private double[][] userCluster1;
	private double[][] userCluster2;
	/**
	 * Holds cosine distances rather than similarities, so a lower value means two topics are
	 * closer.
	 */
	public double[][] topicSimMatrix;
	private double[][] clusterSimMatrix;
	/**
	 * dict1 and dict2 map a term id to its term, one map per model.
	 */
	Hashtable<Integer, String> dict1;
	Hashtable<Integer, String> dict2;

	/**
	 * Maps each term found in either vocabulary to a column from 0 to the union size minus one.
	 */
	private Hashtable<String, Integer> dictCommon;

	/**
	 * The numTopic counts size the vector arrays and must match the number of stored records;
	 * topicSimilarityFider reads topicSimMatrix[0], so numTopic1 must be at least 1.
	 */
	UserClusterSimFinder( String topicTermDist1, String topicTermDist2,
			String dictionary1, String dictionary2, String pathToWrite,
			int numCluster1, int numCluster2, int numTopic1, int numTopic2)
			throws Exception {

		UserClusterSimFinder.pathTopicTermDist1 = topicTermDist1;
		UserClusterSimFinder.pathTopicTermDist2 = topicTermDist2;
		UserClusterSimFinder.pathDictionary1 = dictionary1;
		UserClusterSimFinder.pathDictionary2 = dictionary2;
		UserClusterSimFinder.pathToWrite = pathToWrite;

		this.topicTermDist1 = new Vector[numTopic1];
		this.topicTermDist2 = new Vector[numTopic2];

		this.userCluster1 = new double[numCluster1][numTopic1];
		this.userCluster2 = new double[numCluster2][numTopic2];
		this.topicSimMatrix = new double[numTopic1][numTopic2];
		this.clusterSimMatrix = new double[numCluster1][numCluster2];

		this.dict1 = new Hashtable<Integer, String>();
		this.dict2 = new Hashtable<Integer, String>();
		this.dictCommon = new Hashtable<String, Integer>();

		// Ordering matters: topicSimilarityFider needs the dictionaries and vectors already
		// loaded.
		readfiles();
		topicSimilarityFider();
	}

	private void readfiles() throws Exception {

		// Converting the dictionary files into hash tables
		Configuration conf = new Configuration();
		FileSystem fs = FileSystem.get(conf);
		Set<String> temp1 = new HashSet<String>();
		Set<String> temp2 = new HashSet<String>();

		// The same key and value objects are refilled by every next call; put and add store
		// key.toString(), so nothing keeps the reused Text itself.
		Text key = new Text();
		IntWritable value = new IntWritable();

		SequenceFile.Reader reader1 = new SequenceFile.Reader(fs,
				new Path(UserClusterSimFinder.pathDictionary1), conf);
		SequenceFile.Reader reader2 = new SequenceFile.Reader(fs,
				new Path(UserClusterSimFinder.pathDictionary2), conf);
		// If one id appears twice, the later term replaces the earlier one in dict1.
		while (reader1.next(key, value)) {
			this.dict1.put(value.get(), key.toString());
			temp1.add(key.toString());
		}
		while (reader2.next(key, value)) {
			this.dict2.put(value.get(), key.toString());
			temp2.add(key.toString());
		}
		// temp2 becomes the union of both vocabularies.
		temp2.addAll(temp1);

		// Columns follow HashSet iteration order, not either source id; for vocabularies {a,b} and
		// {b,c}, the three terms get columns 0 to 2 in some hash order.
		int i = 0;
		for (String str : temp2) {
			this.dictCommon.put(str, i);
			i++;
		}

		reader1.close();
		reader2.close();

		// reading the topic-term distributions from the sequence files

		IntWritable key1 = new IntWritable();
		VectorWritable val = new VectorWritable();

		// Folders are checked and listed through java.io.File, so they must be local directories,
		// even though reading goes through the configured FileSystem.
		File folder1 = new File(pathTopicTermDist1);
		File folder2 = new File(pathTopicTermDist2);
		if (!folder1.isDirectory()) {
			throw new Exception("Specified path in not a folder");
		}
		if (!folder2.isDirectory()) {
			throw new Exception("Specified path in not a folder");
		}
		// Only files whose names start with part- are read, in whatever order listFiles returns
		// them.
		FileFilter fileFilter = new WildcardFileFilter("part-*");
		
		File[] files1 = folder1.listFiles(fileFilter);
		File[] files2 = folder2.listFiles(fileFilter);

		// count keeps running across files, so records from all part files are stacked in read
		// order; more records than numTopic1 overflow the array, and fewer leave null slots.
		int count = 0;
		for (File file : files1) {
			SequenceFile.Reader reader = new SequenceFile.Reader(fs,
					new Path(file.toString()), conf);
			while (reader.next(key1, val)) {
				this.topicTermDist1[count] = val.get();
				count++;
			}
			reader.close();
		}
		count = 0;
		for (File file : files2) {
			SequenceFile.Reader reader = new SequenceFile.Reader(fs,
					new Path(file.toString()), conf);
			while (reader.next(key1, val)) {
				this.topicTermDist2[count] = val.get();
				count++;
			}
			reader.close();
		}

	}

	private void topicSimilarityFider() {

		int numTopic1 = this.topicSimMatrix.length;

		int numTopic2 = this.topicSimMatrix[0].length;

		int numOfCommonWord = this.dictCommon.size();

		int numWord1 = this.dict1.size();
		int numWord2 = this.dict2.size();

		double topicTermDistMatrix1[][] = new double[numTopic1][numOfCommonWord];

		double topicTermDistMatrix2[][] = new double[numTopic2][numOfCommonWord];

		CosineDistanceMeasure cosine = new CosineDistanceMeasure();

		for (int i = 0; i < numTopic1; i++) {

			// Element k of the iterator is taken to be term id k, so the vector must list every id
			// in order.
			Iterator<Vector.Element> iter1 = topicTermDist1[i].all().iterator();

			// Ids must run from 0 to numWord1-1 without gaps; a missing id gives a null term, and
			// the Hashtable lookup then throws NullPointerException.
			for (int k = 0; k < numWord1; k++) {
				double temp = iter1.next().get();
				String str = dict1.get(k);
				topicTermDistMatrix1[i][dictCommon.get(str)] = temp;
			}
		}

		for (int i = 0; i < numTopic2; i++) {

			Iterator<Vector.Element> iter2 = topicTermDist2[i].all().iterator();

			for (int k = 0; k < numWord2; k++) {
				double temp = iter2.next().get();
				String str = dict2.get(k);
				topicTermDistMatrix2[i][dictCommon.get(str)] = temp;
			}
		}

		// Compares every topic pair, numTopic1 × numTopic2 distances; two vectors pointing in the
		// same direction give 0.
		for (int i = 0; i < numTopic1; i++) {
			for (int j = 0; j < numTopic2; j++) {

				this.topicSimMatrix[i][j] = cosine.distance(
						new RandomAccessSparseVector(numOfCommonWord)
								.assign(topicTermDistMatrix1[i]),
						new RandomAccessSparseVector(numOfCommonWord)
								.assign(topicTermDistMatrix2[j]));
			}
		}
	}

	/**
	 * Gives the same result as topicSimilarityFider but rebuilds both shared-index vectors for
	 * each pair, filling them on two threads.
	 */
	private void topicSimilarityFider1() {

		int numTopic1 = this.topicSimMatrix.length;

		int numTopic2 = this.topicSimMatrix[0].length;

		int numOfCommonTopic = this.dictCommon.size();

		int numWord1 = this.dict1.size();
		int numWord2 = this.dict2.size();

		// These vectors are reused for every pair; each pass writes the same dictionary positions
		// again, so no earlier topic's values remain.
		final Vector vec1 = new RandomAccessSparseVector(numOfCommonTopic);
		final Vector vec2 = new RandomAccessSparseVector(numOfCommonTopic);

		CosineDistanceMeasure cosine = new CosineDistanceMeasure();

		for (int i = 0; i < numTopic1; i++) {
			for (int j = 0; j < numTopic2; j++) {

				final Iterator<Vector.Element> iter1 = topicTermDist1[i].all()
						.iterator();
				final Iterator<Vector.Element> iter2 = topicTermDist2[j].all()
						.iterator();

				Thread t1 = new Thread(new Runnable() {

					public void run() {
						for (int k = 0; k < numWord1; k++) {
							double temp = iter1.next().get();
							String str = dict1.get(k);
							vec1.set(dictCommon.get(str), temp);
						}
					}
				});

				Thread t2 = new Thread(new Runnable() {

					public void run() {
						for (int k = 0; k < numWord2; k++) {
							double temp = iter2.next().get();
							String str = dict2.get(k);
							vec2.set(dictCommon.get(str), temp);
						}
					}
				});
				// Both joins finish before the distance is computed, so vec1 and vec2 are fully
				// written.
				try {
					t1.start();
					t2.start();
					t1.join();
					t2.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				this.topicSimMatrix[i][j] = cosine.distance(vec1, vec2);
			}
		}
	}

	private void clusterSimilarityFinder() throws IOException {

		int numTopic1 = this.topicSimMatrix.length;
		int numTopic2 = this.topicSimMatrix[0].length;
		int numCluster1 = userCluster1.length;
		int numCluster2 = userCluster2.length;

		int[] topSimCluster = new int[numTopic1];
		// creating the vector from the topic1 to the most similar topic from
		// topic2
		for (int i = 0; i < numTopic1; i++) {
			// topicSimMatrix holds cosine distances, so the most similar topic is the first column
			// holding the smallest value; ties keep the earlier index.
			double max = this.topicSimMatrix[i][0];
			int index = 0;
			for (int j = 0; j < numTopic2; j++) {
				if (max > topicSimMatrix[i][j]) {
					max = this.topicSimMatrix[i][j];
					index = j;
				}
			}
			topSimCluster[i] = index;
		}

		double c1[] = new double[numCluster1];
		double c2[] = new double[numCluster1];
		Vector v1 = new RandomAccessSparseVector(numCluster1);
		Vector v2 = new RandomAccessSparseVector(numCluster1);
		KullbackLeiblerDivergence kl = new KullbackLeiblerDivergence();

		
		for (int i = 0; i < numCluster1; i++) {
			for (int j = 0; j < numCluster2; j++) {

				// c1 now refers to the row of userCluster1 itself, replacing the array allocated
				// above.
				c1 = this.userCluster1[i];
				int k = 0;
				for (; k < numCluster1; k++) {
					// Weight of cluster j on the topic matched to topic k, scaled by the distance
					// between topic k and that match.
					c2[k] = this.userCluster2[j][topSimCluster[k]]*topicSimMatrix[k][topSimCluster[k]];
				}

				v1.assign(c1);
				v2.assign(c2);

				// Stores 1 minus the divergence, so a divergence of 0 gives a score of 1.
				this.clusterSimMatrix[i][j] = 1 - kl.distance(v1, v2);
			}
		}

		Configuration conf = new Configuration();
		FileSystem fs = FileSystem.get(conf);
		Vector vec = new RandomAccessSparseVector(numCluster2);
		// Each row is keyed by its first-model cluster index.
		SequenceFile.Writer writer = new SequenceFile.Writer(fs, conf, new Path(
				pathToWrite), IntWritable.class, VectorWritable.class);
		for (int i = 0; i < numCluster1; i++) {
			// assign copies the row into the shared vec, and append writes it at once, so reusing
			// vec for the next row does not change rows already written.
			vec.assign(this.clusterSimMatrix[i]);
			writer.append(new IntWritable(i), new VectorWritable(vec));
		}
		writer.close();
	}
}
