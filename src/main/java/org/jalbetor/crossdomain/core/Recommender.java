/*
 * Relates source-domain users to target-domain items and writes the results into
 * sourceProfile.pRatingMatrix, which each method replaces with a fresh array of source users by
 * target items. Prediction23, 22 and 21 first pick, for each source user, the topN target users at
 * the smallest cosine distance. They then combine those neighbours' ratings, weighted by 1 minus
 * distance; 22 and 21 compare only after projecting the source profile into target topics through
 * uc.topicSimMatrix. Prediction20 skips neighbours and stores, for each item, the distance between
 * the projected profile and the item's topic vector.
 */
package org.jalbetor.crossdomain.core;

import java.util.HashSet;
import java.util.Set;

import org.apache.mahout.common.distance.CosineDistanceMeasure;
import org.apache.mahout.math.RandomAccessSparseVector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Recommender{

	private static final Logger log = LoggerFactory.getLogger(Recommender.class);
	
	public double [][] pRatingMatrix1;
	public double [][] pRatingMatrix2;
	
	public static final int USER_INDEX = 0;
	public static final int ITEM_INDEX = 1;
	public static final int RATING_INDEX = 2;
	
	int nTopRecom;
	UserProfileBuilder userProfile1;
	UserProfileBuilder userProfile2;
	/**
	 * Compares the two domains' weighted profiles directly, without topic projection. The score is
	 * the share of neighbour weight that has rated each item, not a rating value.
	 */
	public void Prediction23(UserProfileBuilder sourceProfile,UserProfileBuilder targetProfile,int topN, UserClusterSimFinder uc)
	{
		CosineDistanceMeasure cosine = new CosineDistanceMeasure();
	    
		// Each pick is a different target user, so there are no more neighbours than target users.
		topN = Math.min(topN, targetProfile.ratingMatrix.length);
		int maxSimIndex[][] = new int[sourceProfile.ratingMatrix.length][topN];
		double maxSimValue[][] = new double[sourceProfile.ratingMatrix.length][topN];
		double sum =0.0,tempsim=0.0;
		// Sizing the columns by the first row of targetProfile.ratingMatrix requires at least one
		// target user.
		sourceProfile.pRatingMatrix = new double[sourceProfile.ratingMatrix.length][targetProfile.ratingMatrix[0].length];
		// for each source user pick the topN closest target users by profile distance
		for(int userD1=0;userD1 < sourceProfile.ratingMatrix.length; userD1++)
		{
			Set<Integer> processed = new HashSet<Integer>();
			
			for(int n=0;n < topN;n++)
			{
				int index = 0;
				// Starts above any cosine distance, which lies between 0 and 2, so the first
				// unpicked target user always wins; the strict < keeps the lowest index on ties.
				double sim = 111111;
				for(int userD2 = 0; userD2< targetProfile.ratingMatrix.length; userD2++)
				{
					
					if(!processed.contains(userD2))
					{
						double sim1 = cosine.distance((new RandomAccessSparseVector(sourceProfile.weightedUserProfile[userD1].length).assign(sourceProfile.weightedUserProfile[userD1])),
								new RandomAccessSparseVector(targetProfile.weightedUserProfile[userD2].length).assign(targetProfile.weightedUserProfile[userD2]));
						if(sim1 < sim)
						{
							index = userD2;
							sim = sim1;
						}
					}
				}
				maxSimValue[userD1][n] = sim;
				maxSimIndex[userD1][n] = index;
				// Marking the pick stops later rounds from choosing the same target user, so the
				// topN neighbours are distinct and ordered from closest to farthest.
				processed.add(index);
			}
		}
		int countTry =0;
		for(int userD1=0;userD1 < sourceProfile.ratingMatrix.length; userD1++)
		{
			for(int itemD2 =0; itemD2 < targetProfile.ratingMatrix[0].length; itemD2++)
			{
				sum = 0.0;
				tempsim=0.0;
				int flag = 0;
				for(int n=0;n < topN;n++)
				{
					if(targetProfile.ratingMatrix[maxSimIndex[userD1][n]][itemD2]!=0.0)
					{
						// Weights are 1 minus distance; only neighbours who rated the item add to
						// sum, while all of them add to tempsim. E.g. distances 0.2 and 0.6 give
						// weights 0.8 and 0.4, and if only the first rated the item the score is
						// 0.8/1.2 ≈ 0.67.
						sum += (1.0-maxSimValue[userD1][n]);
						flag++;
					}
					else
						sum += 0*(1.0-maxSimValue[userD1][n]);
					tempsim += (1.0-maxSimValue[userD1][n]);
				}
				
				// No neighbour rated the item, so it gets 0 instead of a ratio.
				if(flag==0)
					sourceProfile.pRatingMatrix[userD1][itemD2] = 0.0;
				else
				{	
				// Maps the target item to the source item list by id; -1 means the source domain
				// has no such item, so the user cannot have rated it there.
				int index = sourceProfile.itemlist.indexOf(targetProfile.itemlist.get(itemD2));
				
				// items the source user already rated get no prediction
				if(index!= -1 && sourceProfile.ratingMatrix[userD1][index]!=0.0)
					sourceProfile.pRatingMatrix[userD1][itemD2] = 0.0;
				else
					sourceProfile.pRatingMatrix[userD1][itemD2] = sum/tempsim;
				countTry++;
				}	
			}
			
		}
	}

	/**
	 * Runs the same neighbour search as Prediction21, including the topic projection, and scores
	 * each item as ratings weighted by 1 minus distance over the total weight. Items the source
	 * user already rated are not zeroed.
	 */
	public void Prediction22(UserProfileBuilder sourceProfile,UserProfileBuilder targetProfile,int topN, UserClusterSimFinder uc)
	{
		CosineDistanceMeasure cosine = new CosineDistanceMeasure();
	    
		// Each pick is a different target user, so there are no more neighbours than target users.
		topN = Math.min(topN, targetProfile.ratingMatrix.length);
		int maxSimIndex[][] = new int[sourceProfile.ratingMatrix.length][topN];
		double maxSimValue[][] = new double[sourceProfile.ratingMatrix.length][topN];
		double sum =0.0,tempsim=0.0,prod=0.0;
		sourceProfile.pRatingMatrix = new double[sourceProfile.ratingMatrix.length][targetProfile.ratingMatrix[0].length];
		int profileLen1 = sourceProfile.weightedUserProfile[0].length;
		int profileLen2 = targetProfile.weightedUserProfile[0].length;
		
		
		
		double tempProfile[] = new double[profileLen2];
		for(int userD1=0 ;userD1 < sourceProfile.ratingMatrix.length;userD1++)
		{
			Set<Integer> processed = new HashSet<Integer>();
			
			for(int n=0;n < topN;n++)
			{
				int index = 0;
				double sim = 111111;
				for(int userD2 = 0; userD2< targetProfile.ratingMatrix.length; userD2++)
				{
					
					if(!processed.contains(userD2))
					{
						
						// map the source profile into the target topic space
						for(int i =0;i < profileLen2;i++)
						{
							prod = 0.0;
							sum = 0.0;
							for(int j=0; j < profileLen1;j++)
							{
								// Takes a weighted mean of the source topic weights, using column
								// i of topicSimMatrix (rows indexed by source topic) as the
								// weights. Column (0.3, 0.1) with weights (0.5, 0.2) gives
								// (0.15+0.02)/0.4 = 0.425, and an all-zero column yields 0.
								prod += uc.topicSimMatrix[j][i]*sourceProfile.weightedUserProfile[userD1][j];
								sum+=uc.topicSimMatrix[j][i];
							}
							if(sum==0.0)
								tempProfile[i] = 0.0;
							else
								tempProfile[i] = prod/sum;
						}
						double sim1 = cosine.distance((new RandomAccessSparseVector(profileLen2).assign(tempProfile)),
								new RandomAccessSparseVector(profileLen2).assign(targetProfile.weightedUserProfile[userD2]));
						if(sim1 < sim)
						{
							index = userD2;
							sim = sim1;
						}
					}
				}
				maxSimValue[userD1][n] = sim;
				maxSimIndex[userD1][n] = index;
				processed.add(index);
			}
		}
		int countTry =0;
		for(int userD1=0;userD1 < sourceProfile.ratingMatrix.length; userD1++)
		{
			for(int itemD2 =0; itemD2 < targetProfile.ratingMatrix[0].length; itemD2++)
			{
				sum = 0.0;
				tempsim=0.0;
				int flag = 0;
				for(int n=0;n < topN;n++)
				{
					if(targetProfile.ratingMatrix[maxSimIndex[userD1][n]][itemD2]!=0.0)
					{
						// Rated neighbours add rating times weight, while unrated ones still add
						// their weight to tempsim and pull the mean down. E.g. weights 0.8 and 0.4
						// with a rating of 4 from the first only give 3.2/1.2 ≈ 2.67.
						sum += targetProfile.ratingMatrix[maxSimIndex[userD1][n]][itemD2]*(1.0-maxSimValue[userD1][n]);
						flag++;
					}
					else
						sum += 0*(1.0-maxSimValue[userD1][n]);
					tempsim += (1.0-maxSimValue[userD1][n]);
				}
				
				if(flag==0)
					sourceProfile.pRatingMatrix[userD1][itemD2] = 0.0;
				else
				{	
					sourceProfile.pRatingMatrix[userD1][itemD2] = sum/tempsim;
				countTry++;
				}	
			}
			
		}
	
	}

	/**
	 * Projects each source profile into the target topic space before measuring distance, then
	 * scores items by the weighted ratings of the topN neighbours as in Prediction22. Unlike
	 * Prediction22, it leaves 0 for items the source user already rated.
	 */
	public void Prediction21(UserProfileBuilder sourceProfile,UserProfileBuilder targetProfile,int topN, UserClusterSimFinder uc)
	{
		CosineDistanceMeasure cosine = new CosineDistanceMeasure();
	    
		// Each pick is a different target user, so there are no more neighbours than target users.
		topN = Math.min(topN, targetProfile.ratingMatrix.length);
		int maxSimIndex[][] = new int[sourceProfile.ratingMatrix.length][topN];
		double maxSimValue[][] = new double[sourceProfile.ratingMatrix.length][topN];
		double sum =0.0,tempsim=0.0,prod=0.0;
		sourceProfile.pRatingMatrix = new double[sourceProfile.ratingMatrix.length][targetProfile.ratingMatrix[0].length];
		int profileLen1 = sourceProfile.weightedUserProfile[0].length;
		int profileLen2 = targetProfile.weightedUserProfile[0].length;
		
		
		
		double tempProfile[] = new double[profileLen2];
		for(int userD1=0 ;userD1 < sourceProfile.ratingMatrix.length;userD1++)
		{
			Set<Integer> processed = new HashSet<Integer>();
			
			for(int n=0;n < topN;n++)
			{
				int index = 0;
				double sim = 111111;
				for(int userD2 = 0; userD2< targetProfile.ratingMatrix.length; userD2++)
				{
					
					if(!processed.contains(userD2))
					{
						
						// tempProfile depends only on userD1 and uc.topicSimMatrix, so every
						// candidate userD2 is compared with the same projected profile.
						for(int i =0;i < profileLen2;i++)
						{
							prod = 0.0;
							sum = 0.0;
							for(int j=0; j < profileLen1;j++)
							{
								prod += uc.topicSimMatrix[j][i]*sourceProfile.weightedUserProfile[userD1][j];
								sum+=uc.topicSimMatrix[j][i];
							}
							if(sum==0.0)
								tempProfile[i] = 0.0;
							else
								tempProfile[i] = prod/sum;
						}
						double sim1 = cosine.distance((new RandomAccessSparseVector(profileLen2).assign(tempProfile)),
								new RandomAccessSparseVector(profileLen2).assign(targetProfile.weightedUserProfile[userD2]));
						if(sim1 < sim)
						{
							index = userD2;
							sim = sim1;
						}
					}
				}
				maxSimValue[userD1][n] = sim;
				maxSimIndex[userD1][n] = index;
				processed.add(index);
			}
		}
		int countTry =0;
		for(int userD1=0;userD1 < sourceProfile.ratingMatrix.length; userD1++)
		{
			for(int itemD2 =0; itemD2 < targetProfile.ratingMatrix[0].length; itemD2++)
			{
				sum = 0.0;
				tempsim=0.0;
				int flag = 0;
				for(int n=0;n < topN;n++)
				{
					if(targetProfile.ratingMatrix[maxSimIndex[userD1][n]][itemD2]!=0.0)
					{
						sum += targetProfile.ratingMatrix[maxSimIndex[userD1][n]][itemD2]*(1.0-maxSimValue[userD1][n]);
						flag++;
					}
					else
						sum += 0*(1.0-maxSimValue[userD1][n]);
					tempsim += (1.0-maxSimValue[userD1][n]);
				}
				
				if(flag==0)
					sourceProfile.pRatingMatrix[userD1][itemD2] = 0.0;
				else
				{	
				int index = sourceProfile.itemlist.indexOf(targetProfile.itemlist.get(itemD2));
				
				// An item the source user has already rated in the source domain gets 0, so only
				// unrated items receive a score.
				if(index!= -1 && sourceProfile.ratingMatrix[userD1][index]!=0.0)
					sourceProfile.pRatingMatrix[userD1][itemD2] = 0.0;
				else
					sourceProfile.pRatingMatrix[userD1][itemD2] = sum/tempsim;
				countTry++;
				}	
			}
			
		}
	
	}
	// scores every target item for each source user by the distance between the
	// source profile mapped into target topics and the item's topic vector
	public void Prediction20(UserProfileBuilder sourceProfile,UserProfileBuilder targetProfile,int topN, UserClusterSimFinder uc)
	{
		CosineDistanceMeasure cosine = new CosineDistanceMeasure();
		double sum =0.0,prod=0.0;
		sourceProfile.pRatingMatrix = new double[sourceProfile.ratingMatrix.length][targetProfile.ratingMatrix[0].length];
		// Lengths come from the first user of each domain, so every profile within a domain must
		// have the same length and both domains need at least one user.
		int profileLen1 = sourceProfile.weightedUserProfile[0].length;
		int profileLen2 = targetProfile.weightedUserProfile[0].length;
		
		
		double tempProfile[] = new double[profileLen2];
		for(int userD1=0 ;userD1 < sourceProfile.ratingMatrix.length;userD1++)
		{
			
			
			
						
						// Uses the same topic projection as Prediction21, done once per source
						// user because it does not depend on the item.
						for(int i =0;i < profileLen2;i++)
						{
							prod = 0.0;
							sum = 0.0;
							for(int j=0; j < profileLen1;j++)
							{
								prod += uc.topicSimMatrix[j][i]*sourceProfile.weightedUserProfile[userD1][j];
								sum+=uc.topicSimMatrix[j][i];
							}
							if(sum==0.0)
								tempProfile[i] = 0.0;
							else
								tempProfile[i] = prod/sum;
						}
						// Stores a cosine distance, so smaller values mean the item's topic vector
						// is closer to the user's projected profile. targetProfile.topicItemMatrix
						// needs one row per target item, each as long as the target profile.
						for(int itemD2 =0; itemD2 < targetProfile.ratingMatrix[0].length; itemD2++)
						{
							sourceProfile.pRatingMatrix[userD1][itemD2] = cosine.distance((new RandomAccessSparseVector(profileLen2).assign(tempProfile)),
									new RandomAccessSparseVector(profileLen2).assign(targetProfile.topicItemMatrix[itemD2]));
						}
		}
	
	}
	
	
	
}
