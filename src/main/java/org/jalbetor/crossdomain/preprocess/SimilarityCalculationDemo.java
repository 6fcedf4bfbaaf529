/*
 * Prints the relatedness of one fixed word pair under each of eight WS4J measures over
 * NictWordNet, one tab-separated line per measure giving class name and score, followed by the
 * elapsed time.
 */
package org.jalbetor.crossdomain.preprocess;

import edu.cmu.lti.lexical_db.ILexicalDatabase;
import edu.cmu.lti.lexical_db.NictWordNet;
import edu.cmu.lti.ws4j.RelatednessCalculator;
import edu.cmu.lti.ws4j.impl.HirstStOnge;
import edu.cmu.lti.ws4j.impl.JiangConrath;
import edu.cmu.lti.ws4j.impl.LeacockChodorow;
import edu.cmu.lti.ws4j.impl.Lesk;
import edu.cmu.lti.ws4j.impl.Lin;
import edu.cmu.lti.ws4j.impl.Path;
import edu.cmu.lti.ws4j.impl.Resnik;
import edu.cmu.lti.ws4j.impl.WuPalmer;
import edu.cmu.lti.ws4j.util.WS4JConfiguration;

/**
 *  Example code for calculating the Relatedness Measures using the WS4J library
 */
public class SimilarityCalculationDemo {
	
	private static ILexicalDatabase db = new NictWordNet();
	
	/**
	 * Listed in the same order as the type numbers 1 to 8 in SemanticSimilarity, so line k of the
	 * output matches type k.
	 */
	private static RelatednessCalculator rcs[] = {
		new HirstStOnge(db), new LeacockChodorow(db), new Lesk(db),  new WuPalmer(db), 
		new Resnik(db), new JiangConrath(db), new Lin(db), new Path(db)
	};
	
	private static void run(String word1, String word2) {
		
		WS4JConfiguration.getInstance().setMFS(true);
		for ( RelatednessCalculator rc : rcs )
		{
			double s = rc.calcRelatednessOfWords(word1, word2);
			System.out.println(rc.getClass().getName()+"\t"+s);
		}
	}
	
	public static void main(String[] args) {
		// Static fields are initialised before main runs, so this timing covers only the eight
		// relatedness calls and their printing.
		long t0 = System.currentTimeMillis();
		run("shuttle", "space");
		long t1 = System.currentTimeMillis();
		System.out.println("Done in "+(t1-t0)+" msec.");
	}
}
