/*
 * Builds cross-domain recommendations for one demo user. It loads that user's ratings in one
 * domain and the training ratings of the other. Recommender.Prediction20 then scores every item of
 * the other domain for the user, and util.prediction_for_demo turns the score matrix into N result
 * strings. All settings arrive through the constructor, so generatePrediction needs no other
 * setup, and main fills the constructor from command-line arguments.
 */
package org.jalbetor.crossdomain.core;

public class CrossDomain {
    private String singleDemoRatingPath;
    private String docIndexPath1,docIndexPath2;
    private String trainingRatingPath1,trainingRatingPath2;
    private String topicDistbPath1,topicDistbPath2; 
    private String topicTermDistPath1,topicTermDistPath2;
    private String dictionaryPath1,dictionaryPath2;
    private int numCluster1,numCluster2;
    private int numTopic1,numTopic2;
    private int N;
    private int direction;

    public CrossDomain(String singleDemoRatingPath,String trainingRatingPath1,String trainingRatingPath2 ,String topicDistbPath1,String topicDistbPath2,String topicTermDistPath1,String topicTermDistPath2,String dictionaryPath1,String dictionaryPath2,int numCluster1,int numCluster2,int numTopic1,int numTopic2,String docIndexPath1,String docIndexPath2,int N,int direction)
    {
        this.singleDemoRatingPath = singleDemoRatingPath;
        this.trainingRatingPath1 = trainingRatingPath1;
        this.trainingRatingPath2 = trainingRatingPath2;
        this.topicDistbPath1 = topicDistbPath1;
        this.topicDistbPath2 = topicDistbPath2;
        this.topicTermDistPath1 = topicTermDistPath1;
        this.topicTermDistPath2 = topicTermDistPath2;
        this.dictionaryPath1 = dictionaryPath1;
        this.dictionaryPath2 = dictionaryPath2;
        this.numCluster1 = numCluster1;
        this.numCluster2 = numCluster2;
        this.numTopic1 = numTopic1;
        this.numTopic2 = numTopic2;
        this.docIndexPath1 = docIndexPath1;
        this.docIndexPath2 = docIndexPath2;
        this.N = N;
        this.direction = direction;
        
    }
    /**
     * A direction of 1 puts the demo user in domain 1 and scores domain-2 items. Every other value
     * mirrors the roles, so the domain-2 paths and the cluster and topic counts move into the
     * first argument slots of UserClusterSimFinder.
     */
    public String[] generatePrediction() throws Exception
    {
        Recommender rc = new Recommender();
        String result[];
        if(direction==1) {
        UserProfileBuilder wa1 = new UserProfileBuilder(singleDemoRatingPath,topicDistbPath1,docIndexPath1);// single user
        UserProfileBuilder wa2 = new UserProfileBuilder(trainingRatingPath2,topicDistbPath2,docIndexPath2);// training for domain 2 
        UserClusterSimFinder uc1 = new UserClusterSimFinder(topicTermDistPath1,topicTermDistPath2,dictionaryPath1,dictionaryPath2,"/Cluster-Cluster-Sim",numCluster1,numCluster2,numTopic1,numTopic2);
        util ut1 = new util("",wa1.pRatingMatrix);
        // Prediction20 replaces wa1.pRatingMatrix with a new array of users by target items, so it
        // has to run before the next line reads that field.
        rc.Prediction20(wa1, wa2, 20,uc1);
        result = ut1.prediction_for_demo(wa1.pRatingMatrix,wa1.userlist,wa2.itemlist, N);
       return result;
        }
        else
        {
        // single user in domain 2, items predicted from domain 1
            UserProfileBuilder wa1 = new UserProfileBuilder(trainingRatingPath1,topicDistbPath1,docIndexPath1);// training for domain 1
            UserProfileBuilder wa2 = new UserProfileBuilder(singleDemoRatingPath,topicDistbPath2,docIndexPath2);// single user
            UserClusterSimFinder uc2 = new UserClusterSimFinder(topicTermDistPath2,topicTermDistPath1,dictionaryPath2,dictionaryPath1,"/Cluster-Cluster-Sim",numCluster2,numCluster1,numTopic2,numTopic1);
            util ut1 = new util("",wa1.pRatingMatrix);
            // Here wa2 holds the demo user, so it is the source profile and the domain-1 training
            // data is the target.
            rc.Prediction20(wa2, wa1, 20,uc2);
            result = ut1.prediction_for_demo(wa2.pRatingMatrix,wa2.userlist,wa1.itemlist, N);
           return result;
        }
    }
    public static void main(String args[])throws Exception
    {
        // Expects 17 arguments in constructor order. Positions 9–12, 15 and 16 are parsed as
        // integers, so a missing argument or a non-numeric value there stops the run with an
        // exception before any prediction starts.
        CrossDomain cd = new CrossDomain(args[0],args[1],args[2] ,args[3],args[4],args[5],args[6],args[7],args[8],Integer.parseInt(args[9]),Integer.parseInt(args[10]),Integer.parseInt(args[11]),Integer.parseInt(args[12]),args[13],args[14],Integer.parseInt(args[15]),Integer.parseInt(args[16]));
        for(String item : cd.generatePrediction())
            System.out.println(item);
    }
}
