/*
 * Supplies a Kullback–Leibler divergence as a Mahout DistanceMeasure, so it can be passed wherever
 * Mahout expects one; it has no parameters to configure.
 */
package org.jalbetor.crossdomain.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.hadoop.conf.Configuration;
import org.apache.mahout.common.distance.DistanceMeasure;
import org.apache.mahout.common.parameters.Parameter;
import org.apache.mahout.math.CardinalityException;
import org.apache.mahout.math.Vector;

public class KullbackLeiblerDivergence  implements DistanceMeasure{

    @Override
    public Collection<Parameter<?>> getParameters() {
        return Collections.emptyList();
    }

    @Override
    public void createParameters(String prefix, Configuration jobConf) {
    }

    @Override
    public void configure(Configuration config) {
    }
   
    /**
     * Sums p·ln(p/q) position by position and skips positions where either value is 0; e.g.
     * p=(0.5,0.5) and q=(0.25,0.75) give 0.5·ln2 + 0.5·ln(2/3) ≈ 0.144. The result depends on
     * argument order, with v1 as p and v2 as q.
     */
    @Override
    public double distance(Vector v1, Vector v2) 
    {
    	int size1 = v1.size();
    	int size2 = v2.size();
    	Iterator<Vector.Element> iter1 = v1.all().iterator();
    	Iterator<Vector.Element> iter2 = v2.all().iterator();
        double dist = 0.0;
       if(size1 != size2){
    	   throw new CardinalityException(size1, size2);
       }
       for(int i = 0;i < size1 ;i++){
    	   double pi = iter1.next().get();
    	   double qi = iter2.next().get();
    	   // terms with a zero component are skipped
    	   if(pi == 0.0 || qi == 0.0) dist += 0;
    	   else dist += pi*Math.log(pi/qi);
       }
       return dist;
    }

    /**
     * The precomputed length is not needed, so this overload just delegates.
     */
    @Override
    public double distance(double centroidLengthSquare, Vector centroid,
            Vector v) {
      
        return distance(centroid, v);
    }

}
