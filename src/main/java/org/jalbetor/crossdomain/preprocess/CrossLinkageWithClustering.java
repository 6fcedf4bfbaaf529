/*
 * Groups the distinct words of two Hadoop sequence files of tokenised documents into clusters by
 * pairwise WordNet relatedness, then rewrites both corpora with cluster labels in place of words.
 * process runs three steps in a fixed order: createDictionary fills dict, match reads dict and
 * fills the static word-to-label table ht, and replace reads ht to write the relabelled documents
 * and a word-to-label dictionary file. All paths, the threshold and the label counter are static,
 * so they are shared by every instance.
 */
package org.jalbetor.crossdomain.preprocess;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.mahout.common.StringTuple;

public class CrossLinkageWithClustering {
	
	/**
	 * Number of the next cluster; labels are "alpha" plus this value, so a dictionary of n words
	 * yields labels alpha0 to alpha(n-1). The constructor resets it to zero.
	 */
	private static int alphaCount;
	private static int threshold;
	private static String docReadPath1;
	private static String docReadPath2;
	private static String docWritePath1;
	private static String docWritePath2;
	private static String dictWritePath;
	/**
	 * Maps each word to its final cluster label; filled by match, then read by replace.
	 */
	private static Hashtable<String, String> ht;
	
	private Set<String> dict; //for storing unique words within corpus.
	
	CrossLinkageWithClustering(String readPath1, String readPath2, String writePath1, String writePath2, String writePath3, int t) {
		docReadPath1 = readPath1;
		docReadPath2 = readPath2;
		docWritePath1 = writePath1;
		docWritePath2 = writePath2;
		dictWritePath = writePath3;
		alphaCount = 0;
		ht = new Hashtable<String, String>();
		threshold = t;
	}
	
	/**
	 * Collects every distinct token from both input files into a fresh set. On an IOException it
	 * prints the message and keeps whatever was read before the failure.
	 */
	private void createDictionary() {
		dict = new HashSet<String>();
		
		Text key = new Text();
		StringTuple value = new StringTuple();
		
		SequenceFile.Reader reader1, reader2;
				
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			
			reader1 = new SequenceFile.Reader(fs, new Path(docReadPath1), conf);
			reader2 = new SequenceFile.Reader(fs, new Path(docReadPath2), conf);
			
			// The same key and value objects are refilled by each call to next.
			while (reader1.next(key, value)) {
				
				Iterator<String> temp1 = value.getEntries().iterator();
				
				while (temp1.hasNext()) 
					dict.add(temp1.next());
			}
			
			while (reader2.next(key, value))
			{
				Iterator<String> temp1 = value.getEntries().iterator();
				
				while (temp1.hasNext())
					dict.add(temp1.next());
			}
			
			reader1.close();
			reader2.close();
			
		}
		
		catch(IOException e) {
			System.err.println("Error: " + e.getMessage());
		}
		
		
	}
	
	/**
	 * Runs one pass per dictionary word, scoring it with the Lesk measure against every word,
	 * itself included, so the work grows with the square of the dictionary size.
	 */
	private void match() {
		SemanticSimilarity ss = new SemanticSimilarity(3);
		
		for (String str1 : dict) {
			
			long t0 = System.currentTimeMillis();
			Set<String> temp = new HashSet<String>();
			
			for(String str2: dict) {
				double score = ss.similarity(str1, str2);
				// Only scores strictly greater than the threshold join the cluster; a score equal
				// to it is left out.
				if (score > threshold) { //change threshold to suit.
					temp.add(str2);
				}
				
			}
			
			// Later passes overwrite earlier labels. For example, with words a and b related above
			// the threshold, a's pass labels both alpha0 and b's pass relabels both alpha1.
			ht.put(str1, "alpha" + alphaCount);
			
			Iterator<String> temp2 = temp.iterator();
			
			while (temp2.hasNext()) {
				String str3 = temp2.next();
				ht.put(str3, "alpha" + alphaCount);
			}
			
			alphaCount++;
			
			long t1 = System.currentTimeMillis();
			
			System.out.println(alphaCount + " processed. Time taken " + (t1 - t0) + "ms");
		}
		
	}
	
	/**
	 * Rewrites each record of both inputs as Text, keeping its key, and writes the whole ht table
	 * to the dictionary path.
	 */
	private void replace() {
		Text key = new Text();
		StringTuple value = new StringTuple();
		
		SequenceFile.Reader reader1, reader2;
		SequenceFile.Writer writer1, writer2, writer3;
		
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			reader1 = new SequenceFile.Reader(fs, new Path(docReadPath1), conf);
			reader2 = new SequenceFile.Reader(fs, new Path(docReadPath2), conf);
			
			writer1 = new SequenceFile.Writer(fs, conf, new Path(docWritePath1), Text.class, Text.class);
			writer2 = new SequenceFile.Writer(fs, conf, new Path(docWritePath2), Text.class, Text.class);			
			writer3 = new SequenceFile.Writer(fs, conf, new Path(dictWritePath), Text.class, Text.class);
			
			while(reader1.next(key, value)) {
				
				Text text = new Text();
				
				Iterator<String> temp1 = value.getEntries().iterator();
				
				String str = "";
				
				while (temp1.hasNext()) {
					// Each label is preceded by a space, so the tokens [car, auto] with labels
					// alpha5 and alpha5 become " alpha5 alpha5" with a leading space.
					str += " " + ht.get(temp1.next());
				}
				
				text.set(str);
				writer1.append(key, text);
				
			}
			
			
			while(reader2.next(key, value)) {
				
				Text text = new Text();
				
				Iterator<String> temp1 = value.getEntries().iterator();
				
				String str = "";
				
				while (temp1.hasNext()) {
					str += " " + ht.get(temp1.next());
				}
				
				text.set(str);
				writer2.append(key, text);
				
			}
			
			Set<String> keys = ht.keySet();
			
			for (String k : keys) {
				Text tempkey = new Text(k);
				Text tempvalue = new Text(ht.get(k));
				writer3.append(tempkey, tempvalue);
			}
			
			reader1.close();
			reader2.close();
			writer1.close();
			writer2.close();
			writer3.close();
			
		}
		
		catch(IOException e) {
			e.printStackTrace();
			System.err.println("Error: " + e.getMessage());
		}
		
	}
	
	/**
	 * The order matters: match iterates over dict, and replace looks words up in ht.
	 */
	public void process() {
		createDictionary();
		System.out.println(dict.size());
		match();
		replace();
	}
	
	public static void main(String[] args) {
				
		// Inputs data/out1 and data/out2, outputs data/out3 and data/out4, dictionary data/out5,
		// and threshold 2.
		CrossLinkageWithClustering cl = new CrossLinkageWithClustering("data/out1", "data/out2", "data/out3", "data/out4", "data/out5", 2);
		cl.process();
	
	}
	
	
}
