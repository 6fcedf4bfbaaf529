/*
 * Wraps one WS4J relatedness measure over the NictWordNet database, chosen by a number from 1 to
 * 8, and returns the relatedness of two words. Both the database and the chosen calculator are
 * static, so all instances use whichever measure was built last.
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

public class SemanticSimilarity {

	private static ILexicalDatabase db = new NictWordNet();
	/**
	 * Replaced by each constructor call, which changes the measure for every existing instance.
	 */
	private static RelatednessCalculator calculator;
	
	SemanticSimilarity(int calculatorType){
		
		// 1 HirstStOnge, 2 LeacockChodorow, 3 Lesk, 4 WuPalmer, 5 Resnik, 6 JiangConrath, 7 Lin, 8
		// Path; any other value falls back to HirstStOnge.
		switch(calculatorType) {
			case 1:
				calculator = new HirstStOnge(db);
				break;
				
			case 2:
				calculator = new LeacockChodorow(db);
				break;
				
			case 3:
				calculator = new Lesk(db);
				break;
				
			case 4:
				calculator = new WuPalmer(db);
				break;
				
			case 5:
				calculator = new Resnik(db);
				break;
				
			case 6:
				calculator = new JiangConrath(db);
				break;
					
			case 7:
				calculator = new Lin(db);
				break;
						
			case 8:
				calculator = new Path(db);
				break;
				
			default:
				calculator = new HirstStOnge(db);
				break;
		}
	}
	
	public double similarity(String word1, String word2) {
		
		// Sets the process-wide WS4J MFS flag before every call, so the setting holds even if
		// other code changed it.
		WS4JConfiguration.getInstance().setMFS(true);
		
		return calculator.calcRelatednessOfWords(word1, word2);
		
	}
	
}
