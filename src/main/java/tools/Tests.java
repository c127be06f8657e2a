/*
 * Runs the signal tools as standalone methods: main calls only the decimator run, and each other
 * method loads or generates input, calls into Signal, Entropies or sincWindowDecimator, and mostly
 * saves results through Util. The two SVM methods share state only through files: test_svmtrain
 * writes the model file that test_svmpredict loads, and both slice the same label and feature
 * files. test_svmtrain must therefore run before test_svmpredict.
 */
package tools;

import com.google.common.primitives.Doubles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

public class Tests {

	public static void main(String[] args)
	{		
		test_decimator();
											
		System.out.println("done");
	}
	
	public static void test_decimator()
	{
		double x[] = (double[]) Util.load("in_decimate.jo");
		
		sincWindowDecimator decimator = new sincWindowDecimator();
		
		int order = 31;
		int decimationFactor = 10;
		// The clock starts before designFilter, so the printed time covers filter design plus
		// decimation; the nanosecond difference divided by 1e6 gives milliseconds.
		long startTime = System.nanoTime();			
		decimator.designFilter(decimationFactor, order);
		double[] output = decimator.decimate(x);
		double[] h = decimator.getH();		
			
		System.out.println("Elapsed time: " + (System.nanoTime() - startTime )/1e6);			
		Util.save(output,new File("out_decimate.jo"));
		// getH hands back the decimator's own tap array, so the saved taps are the normalized ones
		// that decimate used.
		Util.save(h,new File("filter.jo"));
		
	}
	
	
	public static void test_computeFeatures_tf()
	{
		float x[] = (float[]) Util.load("in_computeFeatures_tf.jo");
		// Integer division drops a partial trailing epoch: 7500 samples give 2 epochs, and the
		// last 1500 samples are ignored.
		int nepochs = x.length/3000;
	    double[][] y = Util.floatToDouble(Signal.computeFeatures(Util.floatToDouble(x),nepochs));
	    // Mean and standard deviation are taken before colZscore is called, so the saved scaling
	    // describes the features exactly as Signal.computeFeatures produced them, stored as the
	    // mean row followed by the std row.
	    double[] mean = Math2.colMean(y);
	    double[] std = Math2.colStandardDeviation(y);
	    Math2.colZscore(y);
	    double[][] scaling = {mean,std};
	    Util.save(scaling,new File("out_features_scaling.jo"));
	    Util.save(y,new File("out_features.jo"));

	}
	
	public static void test_wavedecomposition()
	{
		double y[] = new double[3000];
		
		// Only the first 3000 loaded samples are copied below, so the file must hold at least that
		// many.
		float x[] = (float[]) Util.load("test.jo");
		
		for(int i =0; i<y.length; i++)
			y[i] = x[i];
		
		Entropies.wavedecomposition(y);		
	}
	
	public static void test_wavewpentropy()
	{
		double y[] = new double[3000];
		
		for(int i =0; i<y.length; i++)
			y[i] = Math.random();
				
		Entropies.wavewpentropy(y,6,1);		
	}

	

	public static void test_computeFeatures()
	{
		long startTime = System.nanoTime();
		
		List<String> subjectNames = Arrays.asList("0101", "0201", "0302",
				 "0402", "0501", "0602", "0701", "0802",
				 "0902", "1001", "1101", "1201", "1301",
				 "1402", "1501", "1602","1702", "1802", "1901",  "2002");
		
		for(int k =0; k<subjectNames.size();k++)
		{		
			double[][] data = Util.floatToDouble((float[][]) Util.load("D:\\Data\\Subject\\2013\\"+subjectNames.get(k)+".jo"));
			
			// The epoch count comes from the first channel alone and is applied to every channel,
			// so a shorter channel would make subList throw.
			final int nepochs = data[0].length/3000;
			
			ArrayList featureList = new ArrayList();
			
			for(int i = 0; i<data.length; i++)
			{			
				// Each whole channel is high-pass filtered in place (stop 0.1, pass 0.3, at 100
				// Hz) before it is split, so every epoch is a slice of the filtered channel rather
				// than a separately filtered piece.
				Signal.highpass(data[i],0.1,0.3,100.);
				System.out.println(i);
			}	
						
			for(int i = 0; i<data.length; i++)
			{
				final double[] channel = data[i];
				
				// Doubles.toArray copies each epoch view before conversion. collect keeps epoch
				// order even though the stream is parallel, so temp[j] below is epoch j.
				List<double[]> list = IntStream.range(0, nepochs).parallel().mapToObj(epoch -> 
				Doubles.asList(channel).subList(epoch * 3000, (epoch+1) * 3000))
				.map(e -> Entropies.computeFeatures(Util.doubleToFloat(Doubles.toArray(e))))				
				.collect(Collectors.toList());
				
				float[][]temp = new float[list.size()][];
								
				for(int j = 0; j<list.size(); j++)
					temp[j] = Util.doubleToFloat(list.get(j));
				
				// featureList ends up with one epochs-by-features array per channel, in channel
				// order.
				featureList.add(temp);
				System.out.println(i);
		
			}
			
			Util.save(featureList,new File("D:\\Data\\Subject\\2013\\" + subjectNames.get(k)+"_features.jo"));
		}
		
		System.out.println("Elapsed time: " + (System.nanoTime() - startTime )/1e6);
	}

	public static void test_logAbsStft_withMatlab()
	{
		float[][] x = (float[][]) Util.load("test.jo");
		int wlen = 200;
		int noutput = 100;
		x = Signal.logAbsStft(x, wlen, noutput);
		Util.save(x,new File("test2.jo"));
	}

	public static void test_hanning()
	{
		int n = 10;
		Signal.hanning(n);
	}

	public static void test_stft()
	{
		float[] signal = new float[100];

		for(int i = 0; i<signal.length; i++)
			signal[i] = (i+1) % 7.f;

		int noutput = 20;
		int wlen = 10;
		float[][] stft = new float[noutput][wlen];
		Signal.stft(signal,wlen,noutput,stft);
	}

	public static void test_stft_withMatlab()
	{
		float[] x = (float[]) Util.load("in_stft_withMatlab.jo");
		int noutput = 100;
		int wlen = 200;

		float[][] stft = new float[noutput][wlen];
		Signal.stft(x,wlen,noutput,stft);

		Util.save(stft,new File("out_stft_withMatlab.jo"));
	}

	public static void test_absstft()
	{
		float[] signal = new float[100];

		for(int i = 0; i<signal.length; i++)
			signal[i] = (i+1) % 7.f;

		int noutput = 20;
		int wlen = 10;
		float[][] stft = new float[noutput][wlen];
		Signal.stft(signal,wlen,noutput,stft);
		Signal.absstft(stft);

	}

	public static void test_logAbsStft()
	{
		float[] signal = new float[100];

		for(int i = 0; i<signal.length; i++)
			signal[i] = (i+1) % 7.f;

		int noutput = 20;
		int wlen = 10;
		float[][] stft = new float[noutput][wlen];
		Signal.logAbsStft(signal, wlen, noutput, stft);

	}


	public static void test_logAbsStft_largeArray()
	{
		float[][] signal = new float[1000][3000];

		for(int i = 0; i<signal.length; i++)
			for(int j = 0; j<signal[0].length; j++)
				signal[i][j] = (float) Math.random();

		int noutput = 100;
		int wlen = 200;

		Signal.logAbsStft(signal, wlen, noutput);
	}

	public static ArrayList test_stft_largeArray()
	{
		float[][] signal = new float[1000][3000];

		for(int i = 0; i<signal.length; i++)
			for(int j = 0; j<signal[0].length; j++)
				signal[i][j] = (float) Math.random();

		int noutput = 100;
		int wlen = 200;

		ArrayList<float[][]> output = new ArrayList<float[][]> ();

		for(int i = 0; i<signal.length; i++)
		{
			float[][] stft = new float[noutput][wlen];
			Signal.stft(signal[i], wlen, noutput, stft);
			output.add(stft);
		}
		return output;
	}
	
	
	

	public static void test_svmtrain()
	{
		double[] allLabels = (double[]) Util.load("in_labels.jo");
		double[][] allFeatures  = (double[][]) Util.load("out_features.jo");

		
		// Rows 0 to 9999 train the model; test_svmpredict evaluates on rows 10000 to 19999, so
		// both input files need at least 20000 rows.
		int N = 10000;
		double labels[] = new double[N];
		System.arraycopy(allLabels, 0, labels, 0, N);
		double[][] features = new double[N][];
		System.arraycopy(allFeatures, 0, features, 0, N);
				
		
		int nSamples = labels.length;
		int nFeatures = features[0].length;

		svm_problem prob = new svm_problem();
		prob.y = labels;
		prob.l = labels.length;
		prob.x = new svm_node[nSamples][nFeatures];

		for (int i = 0; i < nSamples; i++)
			for (int j = 0; j < nFeatures; j++)
			{
				svm_node node = new svm_node();
				// Feature indices start at 0 here, and test_svmpredict builds its nodes the same
				// way; the two numberings must match.
				node.index = j;
				node.value = features[i][j];
				prob.x[i][j] = node;
			}

		svm_parameter param = new svm_parameter();

		// RBF gamma is the reciprocal of the feature count: with 50 features it would be 0.02.
		param.gamma = 1.0/nFeatures;
		param.C = 3;
		param.svm_type = svm_parameter.C_SVC;
		param.kernel_type = svm_parameter.RBF;
		param.cache_size = 20000;
		param.eps = 1e-3;
		// probability = 1 trains the probability model that svm_predict_probability in
		// test_svmpredict relies on.
		param.probability = 1;
		svm_model model = svm.svm_train(prob, param);

		// save the trained model
		String modelName = "[model]SVM_Fz";

		try{
			svm.svm_save_model(modelName, model);
		}catch (IOException e){
			System.err.println("Error occured during saving the svm model!");
			e.printStackTrace();
		}

	}
	
	public static void test_svmpredict()
	{
		
		svm_model model = null;
		String loadModelName = "[model]SVM_Fz";			
		
		double[] allLabels = (double[]) Util.load("in_labels.jo");
		double[][] allFeatures  = (double[][]) Util.load("out_features.jo");

		
		int N = 10000;
		double test_labels[] = new double[N];
		// A source offset of N skips the training rows, so evaluation uses rows N to 2N-1.
		System.arraycopy(allLabels, N, test_labels, 0, N);
		double[][] features = new double[N][];
		System.arraycopy(allFeatures, N, features, 0, N);		
		
		int nSamples = features.length;
		int nFeatures = features[0].length;
			
		svm_node[][] nodes = new svm_node[nSamples][nFeatures];
		
		for(int i = 0; i<nSamples; i++)
			for(int j = 0; j<nFeatures; j++)
			{
				svm_node node = new svm_node();
				node.index = j;
				node.value = features[i][j];							 				
				nodes[i][j] = node;
			}
			
			try{
				// A load failure is rethrown unchecked, whereas a failed save in test_svmtrain is
				// only logged.
				model = svm.svm_load_model(loadModelName);
			}catch (IOException e){  
				System.err.println("Error occured during loading the svm model!");
				throw new RuntimeException(e);
			}
						
			// svm_predict_probability writes one estimate per class into this array, so its length
			// is taken from the loaded model.
			double prob_estimates[] = new double[svm.svm_get_nr_class(model)];
			double target[] = new double[N];
					
			for(int i = 0; i<nodes.length; i++)
				target[i] = svm.svm_predict_probability(model, nodes[i], prob_estimates);

			
			int totalCorrect = 0;
			// Exact double comparison works here because the predicted value is one of the class
			// labels the model was trained on.
			for(int i = 0; i<target.length; i++)	
				if(target[i] == test_labels[i])
					totalCorrect++;
			// Accuracy is a percentage: 9000 correct out of 10000 gives 90.0.
			double accuracy = (100.*totalCorrect)/test_labels.length;
			System.out.println(accuracy);
	}

}
