package org.jalbetor.crossdomain.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.mahout.math.Vector;
import org.apache.mahout.math.VectorWritable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class construct user profile by weight averaging topic distribution of items by user rating for the item
 *
 */

public class UserProfileBuilder {
	//user-> row index, item-> column index, rating-> value in that index
	private static final int USER_INDEX=0;
	private static final int ITEM_INDEX=1;
	private static final int RATING_INDEX=2;

	private static final Logger log = LoggerFactory.getLogger(UserProfileBuilder.class);
	
	private String ratingFilePath,topicDistbFilePath,docIndexPath;

	public double[][] weightedUserProfile;

	public double[][] ratingMatrix;
	public double[][] topicItemMatrix;
	public List<String> topiclist;//list of topics

	public List<String> userlist;
	public List<String> itemlist;
	double [][]pRatingMatrix;

	UserProfileBuilder (String ratingFileP, String itemOverTopicFileP, String docIndexPath) throws Exception{
		this.ratingFilePath=ratingFileP;
		this.topicDistbFilePath=itemOverTopicFileP;
		this.docIndexPath=docIndexPath;//contains docId-filename index

		// This must run first because weightedAverage reads the matrices it fills.
		readInputFiles();
		weightedAverage(); }

	private void readInputFiles() throws Exception
	{
		int numUser=0;
		int numItem=0;

		//collect list of users and items
		Set<String> userset = new HashSet<String>();
		Set<String> itemset = new HashSet<String>();

		//collect user and item list
		try{
			BufferedReader in = new BufferedReader(new FileReader(ratingFilePath));	
			String str;
			String tempData[];
			while ((str = in.readLine()) != null) { 
				tempData=str.split(",");
				userset.add(tempData[USER_INDEX]);
				itemset.add(tempData[ITEM_INDEX]); } 
			in.close();
			numUser=userset.size();
			numItem=itemset.size(); }
		catch (IOException e) { log.error("Problem reading rating file",e); throw e; }

		//creating sorted lists of users and items
		TreeSet<String> tuserset = new TreeSet<String>(userset);
		TreeSet<String> titemset = new TreeSet<String>(itemset);

		// Sorting fixes each user's row index and each item's column index.
		userlist=new ArrayList<String>(tuserset);
		itemlist=new ArrayList<String>(titemset);

		if(numItem==0||numUser==0)
		{
			log.warn("Either no user or no item in rating matrix. This may raise error further");
		}
		ratingMatrix=new double[numUser][numItem];

		try{
			BufferedReader in = new BufferedReader(new FileReader(ratingFilePath));
			String str;
			String tempData[];
			while ((str = in.readLine()) != null) { 
				tempData=str.split(",");
				// Duplicate user-item lines overwrite earlier ones, so the last rating wins. Each
				// line needs at least three comma-separated fields.
				ratingMatrix[userlist.indexOf(tempData[USER_INDEX])][itemlist.indexOf(tempData[ITEM_INDEX])] = Double.parseDouble(tempData[RATING_INDEX]); } 
			in.close(); }
		catch (IOException e) { log.error("Problem reading rating file",e); throw e; } 


		IntWritable key1 = new IntWritable();
		Text val1 = new Text();
		Configuration conf = new Configuration();
		FileSystem fs = FileSystem.get(conf); 


		//Reading document-filename hashtable
		Hashtable<Integer, String> fileHash = new Hashtable<Integer, String>();
		SequenceFile.Reader reader1 = new SequenceFile.Reader(fs, new Path(docIndexPath), conf);
		while (reader1.next(key1, val1)) {
			String str = val1.toString();
			// The first character of the stored name is dropped. The rest must equal an item id
			// from the rating file for the itemset check below to match.
			fileHash.put(key1.get(), str.substring(1,str.length())); }
		reader1.close();

		int numTopic=0;
		int count=0;
		boolean first=true;	
		IntWritable key = new IntWritable();
		VectorWritable val = new VectorWritable();
		SequenceFile.Reader reader = new SequenceFile.Reader(fs, new Path(topicDistbFilePath), conf);
		while (reader.next(key, val)) {
			// Vectors for documents that are not rated items are skipped and take no row.
			if(itemset.contains(fileHash.get(key.get())))
			{
				Vector v= val.get();
				if(first)
				{
					numTopic=v.size();
					if(numTopic==0)
					{
						log.warn("No topic. This may give error further");
					}
					topicItemMatrix=new double[numItem][numTopic];
					first=false; }

				// Row k holds item itemlist.get(k), the sorted order every reader of the matrix assumes.
				int row=itemlist.indexOf(fileHash.get(key.get()));
				Iterator<Vector.Element> iter= v.all().iterator();
				int i=0;
				while(iter.hasNext())
				{
					topicItemMatrix[row][i]=iter.next().get();
					i++;
				}
				count++;
			}
		}
		//Check count==numItem
		reader.close();	
		// This also fails when an item's vector appears twice or is missing.
		if(count!=numItem) throw new Exception("Number of items in topic distribution file should be same as rating file");
	}

	//calculate weightedUserProfile from rating and itemOverTopic distribution by weighted average
	private void weightedAverage()
	{
		try{
			//get number of user, item and topic
			int numUser=ratingMatrix.length;
			// With no users, or no topic vector that matched an item, this throws, and the catch
			// below passes it on to the constructor's caller.
			int numItem=ratingMatrix[0].length;
			int numTopic=topicItemMatrix[0].length;

			weightedUserProfile=new double [numUser][numTopic]; 

			double sum1=0,sum2=0;
			for(int i=0;i<numUser;i++)
			{
				for(int j=0;j<numTopic;j++)
				{
					sum1=0;
					sum2=0;
					for(int k=0;k<numItem;k++)
					{
						// A rating of 0 cannot be told apart from no rating, so it is left out of
						// both sums.
						if(ratingMatrix[i][k]!=0)//taking affinity as 0 for non-rated item
						{
							sum1=sum1+ratingMatrix[i][k];
							sum2=sum2+ratingMatrix[i][k]*topicItemMatrix[k][j];
						}
					}
					//get rid of divide by 0 problem. User has not given any rating yet.
					if(sum1==0)
					{
						weightedUserProfile[i][j]=0;	
					}
					else
					{	
						// For example, ratings 4 and 2 on items with topic weights 0.5 and 0.2
						// give (4*0.5 + 2*0.2) / (4 + 2) = 0.4.
						weightedUserProfile[i][j]=sum2/sum1;
					}
				}
			}
		}catch (Exception e)
		{e.printStackTrace(); throw e;}
	}
}
