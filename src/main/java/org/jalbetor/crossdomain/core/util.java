/*
 * Evaluates a recommender's predicted rating matrix against a comma-separated test file whose
 * lines are user id, item id, rating. Rows of the matrix belong to the users in `userlist` and
 * columns to the items in `itemlist`, matched by list position. Most methods first rank each row
 * by repeated max-selection to get a top-N item set, then compare those sets or raw predictions
 * with the test ratings to produce RMSE, precision, recall, F1 or hit rates. `precision2` writes
 * the ranked lists to a file instead, and `prediction_for_demo` returns one user's list. Each
 * method reads the matrix and lists from its own parameters and reopens the test file itself, so
 * calls can come in any order.
 */
package org.jalbetor.crossdomain.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class util {
	/**
	 * Column positions inside each split test line.
	 */
	public static final int USER_INDEX = 0;
	public static final int ITEM_INDEX = 1;
	public static final int RATING_INDEX = 2;
	
	String path;
	
	double [][] pRatingMatrix;
	List<String> userlist, itemlist;
	
	/**
	 * Keeps the file path and matrix, but every method below takes a parameter of the same name
	 * that shadows these fields.
	 */
	public util(String file, double[][] ratingMatrix) {
		path = file;
		pRatingMatrix = ratingMatrix;
	}
	
	/**
	 * Root-mean-square error over test lines with a non-zero prediction. A line whose user or item
	 * is absent from the lists gets index -1, throws on the array access and is skipped by the
	 * inner catch, as are lines that fail to parse. For example, two counted lines with errors 1
	 * and 0.5 give sqrt((1 + 0.25) / 2) ≈ 0.79.
	 */
	public double calculateRMSE(String test, double[][] pRatingMatrix, List<String> userlist, List<String> itemlist, int maxItemID){
		double error = 0;
		int count=0;
		try{
			BufferedReader in = new BufferedReader(new FileReader(test));
			String str;
			while((str = in.readLine()) != null)
			{
				String[] tempData = str.split(",");
				try{
					double rating = Double.parseDouble(tempData[RATING_INDEX]);
					double predicted = pRatingMatrix[userlist.indexOf(tempData[USER_INDEX])][itemlist.indexOf(tempData[ITEM_INDEX])];
					// Only ratings with a non-zero prediction are counted
					if(predicted != 0){
						error += Math.pow((rating - predicted), 2);
						count++;
					}
				}
				catch(Exception e){
				}
			}
			in.close();
		}
		catch(IOException e){
			
		}
		// Prevents 0/0 when nothing was counted; a result of 0 can therefore also mean there was
		// no usable data.
		if(count == 0)
			return 0;
		return Math.sqrt((error)/count); 
	}
	
	/**
	 * Returns {topN, mean precision, mean recall, F1, number of users scored}. Ratings of 4 or 5
	 * count as relevant, and a user is scored only with at least topN relevant test ratings.
	 */
	public double [] precision(String test, double[][] pRatingMatrix, List<String> userlist, List<String> itemlist, int topN){
		double [] result = new double[5];
		int count=0, matchCount=0;
		// Top-N item indices per user, picked by repeatedly taking the highest unprocessed prediction
		int [][] index = new int[pRatingMatrix.length][topN];
		for(int i=0;i<pRatingMatrix.length;i++){
			Set<Integer> processed = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				// Only predictions above -1 can be chosen. Ties keep the lowest column because the
				// comparison is strict. If nothing qualifies, the rank keeps its default index 0,
				// so that index can appear more than once. Example: row [0.5, 2.0, 1.0] with topN
				// 2 picks 1, then 2.
				double max=-1;
				for(int k=0;k<pRatingMatrix[0].length;k++){
					if(processed.contains(k))
						continue;
					if(max<pRatingMatrix[i][k]){
						max=pRatingMatrix[i][k];
						index[i][j] = k;
					}
				}
				processed.add(index[i][j]);
			}
		}
		
		// Sets make the membership test cheap. Repeated indices collapse, so a set can hold fewer
		// than topN items.
		List<Set<Integer>> indexSet = new ArrayList<Set<Integer>>();
		
		for(int i=0;i<pRatingMatrix.length;i++){
			HashSet<Integer> temp1 = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				temp1.add(index[i][j]);
			}
			indexSet.add(temp1);
		}
		
		// This first pass finds the largest ids so that the test data fits a dense array. Ids must
		// be non-negative integers. The catch wraps the whole loop, so one bad line stops the rest
		// of the pass.
		int maxUserID=0, maxItemID=0;
		Set<String> userset = new HashSet<String>();
		try{
			BufferedReader in = new BufferedReader(new FileReader(test));
			String str;
			while((str = in.readLine()) != null)
			{
				String[] tempData = str.split(",");
				if(maxUserID < Integer.parseInt(tempData[USER_INDEX]))
					maxUserID = Integer.parseInt(tempData[USER_INDEX]);
				if(maxItemID < Integer.parseInt(tempData[ITEM_INDEX]))
					maxItemID = Integer.parseInt(tempData[ITEM_INDEX]); 
				userset.add(tempData[USER_INDEX]); 
			}
			in.close();
		}
		catch(Exception e){
			
		}
		int five = 0;
		int four = 0;
		// Indexed directly by raw id, so memory grows with maxUserID times maxItemID. Ratings are
		// parsed as int, so a value like 4.5 aborts the remaining lines of this pass.
		int [][] testData = new int[maxUserID+1][maxItemID+1];
		try{
			BufferedReader in = new BufferedReader(new FileReader(test));
			String str;
			while((str = in.readLine()) != null)
			{
				String[] tempData = str.split(",");
				testData[Integer.parseInt(tempData[USER_INDEX])][Integer.parseInt(tempData[ITEM_INDEX])] = Integer.parseInt(tempData[RATING_INDEX]);
				if(Double.parseDouble(tempData[RATING_INDEX])==5)
					five++;
				if(Double.parseDouble(tempData[RATING_INDEX])==4)
					four++;
			}
			System.out.println(five+"====================sd===================="+four);
			in.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(five+"====================sd===================="+four);
		double prec=0, recall=0;
		matchCount = 0;
		int N=0;
		int numUser = userset.size();
		int tempcount=0;
		int userindex = 0, itemindex = 0;
		// Every id from 0 to the maximum is visited. Ids with no test lines end with count 0 and
		// fall into the else branch.
		for(int i=0;i<=maxUserID;i++){
			matchCount = 0;
			count = 0;
			for(int j=0;j<=maxItemID;j++){
				// Ratings of 4 or 5 count as relevant
				if(testData[i][j] == 5 || testData[i][j] == 4){
					// The int is turned back into a string, so a list entry such as "007" never
					// matches id 7.
					userindex = userlist.indexOf(Integer.toString(i));
					// An item missing from `itemlist` gives -1, which no top-N set contains, so it
					// counts as a relevant miss.
					itemindex = itemlist.indexOf(Integer.toString(j));
					// A test user with no row in the prediction matrix is left out
					if(userindex == -1)
						continue;
					if(indexSet.get(userindex).contains(itemindex))
						matchCount++;
					count++;
				}
			}
			// Example: topN 5, 8 relevant items, 3 of them in the top-5 gives precision 3/5 = 0.6
			// and recall 3/8 = 0.375.
			if(count>=topN){
				tempcount++;
				prec += (double)matchCount/topN;
				recall += (double)matchCount/count;
				System.out.println("count: "+count+"=");
			}
			else{
				System.out.println("count:eeeeeeeeeeeeeeeeeeeeeeee "+matchCount+"kkl"+N);
			}
		}
		System.out.println("tempcount"+tempcount);
		result[0] = topN;
		// With no scored users this is 0.0/0, which is NaN.
		result[1] = prec/tempcount;
		result[2] = recall/tempcount;
		// Harmonic mean. Continuing the example, 2·0.6·0.375/0.975 ≈ 0.46.
		result[3] = 2*result[1]*result[2]/(result[1] + result[2]);
		result[4] = tempcount;
		return result;
	}
	
/**
 * Same metrics and result layout as `precision`. Here test ratings are grouped by user id string,
 * so ids need not be integers, no dense array is built, and only users present in the test file
 * are visited.
 */
public double [] precision_new(String test, double[][] pRatingMatrix, List<String> userlist, List<String> itemlist, int topN){
		double [] result = new double[5];
		int count=0;
		int [][] index = new int[pRatingMatrix.length][topN];
		for(int i=0;i<pRatingMatrix.length;i++){
			Set<Integer> processed = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				double max=-1;
				for(int k=0;k<pRatingMatrix[0].length;k++){
					if(processed.contains(k))
						continue;
					if(max<pRatingMatrix[i][k]){
						max=pRatingMatrix[i][k];
						index[i][j] = k;
					}
				}
				processed.add(index[i][j]);
			}
		}
		
		List<Set<Integer>> indexSet = new ArrayList<Set<Integer>>();
		
		for(int i=0;i<pRatingMatrix.length;i++){
			HashSet<Integer> temp1 = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				temp1.add(index[i][j]);
			}
			indexSet.add(temp1);
		}
		
		// Test ratings grouped by user id
		Hashtable<String, Set<Rating>> ratingsByUser = new Hashtable<String, Set<Rating>>();
		try{
			BufferedReader in = new BufferedReader(new FileReader(test));
			String str;
			Set<Rating> tempSet=null;
			while((str = in.readLine()) != null)
			{
				String[] tempData = str.split(",");
				// The first line for a user creates that user's set. Putting an existing set back
				// just replaces the entry with the same object.
				if(ratingsByUser.get(tempData[USER_INDEX])==null)
					tempSet = new HashSet<Rating>();
				else
					tempSet = ratingsByUser.get(tempData[USER_INDEX]);
				Rating rating = new Rating(tempData[ITEM_INDEX],tempData[RATING_INDEX]);
				tempSet.add(rating);
				ratingsByUser.put(tempData[USER_INDEX], tempSet);
			}
			in.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		Set<String> keys = ratingsByUser.keySet();
		double prec=0, recall=0;
		int matchCount1 = 0;
		int tempcount=0;
		int userindex = 0, itemindex = 0;
		for(String key: keys){
			matchCount1 = 0;
			count = 0;
			Set<Rating> ratings = ratingsByUser.get(key);
			for(Rating rating: ratings){
				// Ratings must be integer strings. This loop has no catch, so a
				// NumberFormatException leaves the method.
				if(Integer.parseInt(rating.rating) == 4 || Integer.parseInt(rating.rating) == 5){
					userindex = userlist.indexOf(key);
					itemindex = itemlist.indexOf(rating.itemId);
					if(userindex == -1)
						continue;
					if(indexSet.get(userindex).contains(itemindex))
						matchCount1++;
					count++;
				}
			}
			if(count>=topN){
				tempcount++;
				prec += (double)matchCount1/topN;
				recall += (double)matchCount1/count;
			}
		}
		result[0] = topN;
		result[1] = prec/tempcount;
		result[2] = recall/tempcount;
		result[3] = 2*result[1]*result[2]/(result[1] + result[2]);
		result[4] = tempcount;
		return result;
	}
	
	/**
	 * Ranks every row but returns the top-N only for the user whose id is "-1". If that id is
	 * absent, indexOf returns -1 and `indexSet.get` throws. Entries follow HashSet iteration
	 * order, not rank, and slots beyond the set's size stay null.
	 */
	public String [] prediction_for_demo(double[][] pRatingMatrix, List<String> userlist, List<String> itemlist, int topN){
		String user = "-1";
		String [] prediction = new String[topN];
		int [][] index = new int[pRatingMatrix.length][topN];
		for(int i=0;i<pRatingMatrix.length;i++){
			Set<Integer> processed = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				double max=-1;
				for(int k=0;k<pRatingMatrix[0].length;k++){
					if(processed.contains(k))
						continue;
					if(max<pRatingMatrix[i][k]){
						max=pRatingMatrix[i][k];
						index[i][j] = k;
					}
				}
				processed.add(index[i][j]);
			}
		}
		
		List<Set<Integer>> indexSet = new ArrayList<Set<Integer>>();
		
		for(int i=0;i<pRatingMatrix.length;i++){
			HashSet<Integer> temp1 = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				temp1.add(index[i][j]);
			}
			indexSet.add(temp1);
		}
		int userIdx = userlist.indexOf(user);
		Set<Integer> topItems = indexSet.get(userIdx);
		int count = 0;
		for(Integer i: topItems){
			prediction[count] = itemlist.get(i);
			count++;
		}
		return prediction;
		
	}
	
	/**
	 * Mean precision where every test rating of any value counts as relevant. The denominator is
	 * min(count, topN), so a user with fewer test items than topN can still reach 1. Example: topN
	 * 10 and 4 test items with 2 hits gives 0.5.
	 */
	public double precision4(String test, double[][] pRatingMatrix, List<String> userlist, List<String> itemlist, int topN){
		int count=0, matchCount=0;
		int [][] index = new int[pRatingMatrix.length][topN];
		for(int i=0;i<pRatingMatrix.length;i++){
			Set<Integer> processed = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				double max=-1;
				for(int k=0;k<pRatingMatrix[0].length;k++){
					if(processed.contains(k))
						continue;
					if(max<pRatingMatrix[i][k]){
						max=pRatingMatrix[i][k];
						index[i][j] = k;
					}
				}
				processed.add(index[i][j]);
			}
		}
		
		List<Set<Integer>> indexSet = new ArrayList<Set<Integer>>();
		
		for(int i=0;i<pRatingMatrix.length;i++){
			HashSet<Integer> temp1 = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				temp1.add(index[i][j]);
			}
			indexSet.add(temp1);
		}
		
		int maxUserID=0, maxItemID=0;
		Set<String> userset = new HashSet<String>();
		try{
			BufferedReader in = new BufferedReader(new FileReader(test));
			String str;
			while((str = in.readLine()) != null)
			{
				String[] tempData = str.split(",");
				if(maxUserID < Integer.parseInt(tempData[USER_INDEX]))
					maxUserID = Integer.parseInt(tempData[USER_INDEX]);
				if(maxItemID < Integer.parseInt(tempData[ITEM_INDEX]))
					maxItemID = Integer.parseInt(tempData[ITEM_INDEX]); 
				userset.add(tempData[USER_INDEX]); 
			}
			in.close();
		}
		catch(Exception e){
			
		}
		// A parse failure in this pass is swallowed, leaving the later cells zero.
		int [][] testData = new int[maxUserID+1][maxItemID+1];
		try{
			BufferedReader in = new BufferedReader(new FileReader(test));
			String str;
			while((str = in.readLine()) != null)
			{
				String[] tempData = str.split(",");
				testData[Integer.parseInt(tempData[USER_INDEX])][Integer.parseInt(tempData[ITEM_INDEX])] = Integer.parseInt(tempData[RATING_INDEX]);
			}
			in.close();
		}
		catch(Exception e){
			
		}
		double prec=0;
		matchCount = 0;
		int N=0;
		int numUser = userset.size();
		// The sum is divided by all distinct test users, including those skipped here for having
		// no matrix row, so skipped users pull the mean down.
		for(int i=0;i<=maxUserID;i++){
			// A test user with no row in the prediction matrix adds nothing
			int userindex = userlist.indexOf(Integer.toString(i));
			if(userindex == -1)
				continue;
			count = 0;
			matchCount = 0;
			for(int j=0;j<=maxItemID;j++){
				if(testData[i][j] != 0){
					if(indexSet.get(userindex).contains(itemlist.indexOf(Integer.toString(j))))
						matchCount++;
					count++;
				}
			}
			if(count<topN) N=count;
			else N=topN;
			if(N==0) prec += 0;
			else prec += (double)matchCount/N;
		}
		return prec/numUser;
	}
	/**
	 * Writes each user's top-N as "<itemIndex predicted>" pairs to a file named Top plus topN
	 * beside the test file, and always returns 0. Write errors are swallowed.
	 */
	public double precision2(String test, double[][] pRatingMatrix, List<String> userlist, List<String> itemlist, int topN){
		int count=0, matchCount=0;
		// For each user and rank: [0] item index, [1] predicted value
		Double [][][] index = new Double[pRatingMatrix.length][topN][2];
		for(int i=0;i<pRatingMatrix.length;i++){
			Set<Integer> processed = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				double max=-1;
				for(int k=0;k<pRatingMatrix[0].length;k++){
					if(processed.contains(k))
						continue;
					if(max<pRatingMatrix[i][k]){
						max=pRatingMatrix[i][k];
						index[i][j][0] = Double.valueOf(k);
						index[i][j][1] = max;
					}
				}
				// The index is stored as a Double, so it is rounded back to int to mark the column
				// as used.
				processed.add((int)Math.round(index[i][j][0]));
			}
		}
		try {
			
			// If the test path has no parent, the null parent makes the file resolve against the
			// working directory.
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(new File(test).getParentFile(), "Top"+topN)));
	             for(int i=0;i<pRatingMatrix.length;i++){
	            	// Example line: "12: <3 4.7>  <0 4.1> \n". Rows are labelled by `userlist`
	            	// position, so the list must be at least as long as the matrix.
	            	String str=userlist.get(i)+":";
					for(int j=0;j<topN;j++){
						str = str + " <" + (int)Math.round(index[i][j][0]) + " " + index[i][j][1] + "> ";
					}
					str+="\n";
					bw.write(str);
	             }
			bw.close();
		} catch (Exception e) {
			
		}
		

		return 0;
	}
	/**
	 * Counts test lines whose item falls in the user's top-N, classifies those hits against
	 * threshold Th, and returns hits as a percentage of lines processed. Example: 30 hits out of
	 * 200 lines gives 15.0.
	 */
	public double precision3(String test, double[][] pRatingMatrix, List<String> userlist, List<String> itemlist, int topN, int Th){
		int count=0, matchCount=0;
		int [][] index = new int[pRatingMatrix.length][topN];
		for(int i=0;i<pRatingMatrix.length;i++){
			Set<Integer> processed = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				double max=-1;
				for(int k=0;k<pRatingMatrix[0].length;k++){
					if(processed.contains(k))
						continue;
					if(max<pRatingMatrix[i][k]){
						max=pRatingMatrix[i][k];
						index[i][j] = k;
					}
				}
				processed.add(index[i][j]);
			}
		}
		
		List<Set<Integer>> indexSet = new ArrayList<Set<Integer>>();
		
		for(int i=0;i<pRatingMatrix.length;i++){
			HashSet<Integer> temp1 = new HashSet<Integer>();
			for(int j=0;j<topN;j++){
				temp1.add(index[i][j]);
			}
			indexSet.add(temp1);
		}
		int tp=0, tn=0, fp=0, fn=0;
		try{
			BufferedReader in = new BufferedReader(new FileReader(test));
			String str;
			while((str = in.readLine()) != null)
			{
				String[] tempData = str.split(",");
				try{
					// An unknown user makes `indexSet.get(-1)` throw, so the line is skipped
					// before `count++`. An unknown item only fails the contains test and is still
					// counted.
					if(indexSet.get(userlist.indexOf(tempData[USER_INDEX])).contains(itemlist.indexOf(tempData[ITEM_INDEX])))
					{
						matchCount++;
						// Th splits predicted and actual values into high (at or above Th) and
						// low. The four tests are exclusive, so each hit lands in exactly one of
						// tp, tn, fp or fn.
						if(pRatingMatrix[userlist.indexOf(tempData[USER_INDEX])][itemlist.indexOf(tempData[ITEM_INDEX])] >= Th
								&& Double.parseDouble(tempData[RATING_INDEX]) >= Th)
							tp++;
						if(pRatingMatrix[userlist.indexOf(tempData[USER_INDEX])][itemlist.indexOf(tempData[ITEM_INDEX])] < Th
								&& Double.parseDouble(tempData[RATING_INDEX]) < Th)
							tn++;
						if(pRatingMatrix[userlist.indexOf(tempData[USER_INDEX])][itemlist.indexOf(tempData[ITEM_INDEX])] >= Th
								&& Double.parseDouble(tempData[RATING_INDEX]) < Th)
							fp++;
						if(pRatingMatrix[userlist.indexOf(tempData[USER_INDEX])][itemlist.indexOf(tempData[ITEM_INDEX])] < Th
								&& Double.parseDouble(tempData[RATING_INDEX]) >= Th)
							fn++;
					}
					count++;
				}
				catch(Exception e){
				}
			}
			in.close();
		}
		catch(IOException e){
			
		}
		System.out.println("matchCount: "+matchCount);
		System.out.println("count: "+count);
		// With no tp or fp this prints NaN. The second line prints tp/(tp+fn) under the same
		// label.
		System.out.println("Precision: "+(double)tp/(double)(tp+fp));
		System.out.println("Precision: "+(double)tp/(double)(fn+tp));
		// Also guards against 0/0 when no line was counted.
		if(matchCount == 0)
			return 0;
		return (double)matchCount/count*100; 
	}
}
