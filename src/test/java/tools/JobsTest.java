/*
 * Runs jobs of Tests through files: each test writes inputs with Util.save, calls a job, and reads
 * its outputs back with Util.load. The file names are fixed, so jobs and tests meet only in the
 * working folder. run captures standard output so that printed text can be checked.
 */
package tools;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** The jobs of Tests, run in target/, the working folder that the build gives the tests. */
public class JobsTest {

	private static String run(Runnable job)
	{
		// The finally block restores the real stream even when the job throws, so later output is
		// not lost in the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try
		{
			job.run();
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void mainDecimatesTheSavedSignal()
	{
		// Deleting the input first makes the load fail, and the message must name the file.
		new File("in_decimate.jo").delete();
		RuntimeException missing = assertThrows(RuntimeException.class, () -> Tests.main(new String[0]));
		assertTrue(missing.getMessage().contains("in_decimate.jo"));

		double[] x = new double[1000];
		for(int i = 0; i<x.length; i++)
			x[i] = 3 + Math.sin(2*Math.PI*i/200.);
		Util.save(x, new File("in_decimate.jo"));

		String printed = run(() -> Tests.main(new String[0]));
		assertTrue(printed.startsWith("Elapsed time: ") && printed.trim().endsWith("done"));
		double[] y = (double[]) Util.load("out_decimate.jo");
		double[] h = (double[]) Util.load("filter.jo");
		assertEquals(100, y.length);
		assertEquals(31, h.length);
		assertEquals(1, java.util.Arrays.stream(h).sum(), 1e-12);
		// 1000 samples become 100, so output 50 lines up with input 500; taps summing to 1 keep
		// the level 3.
		assertEquals(x[500], y[50], 1e-2);
	}

	@Test
	public void featuresAreZscored()
	{
		Random random = new Random(1);
		float[] x = new float[3*3000];
		for(int i = 0; i<x.length; i++)
			x[i] = (float) (20*Math.sin(2*Math.PI*(5 + i/3000)*i/100.) + 5*random.nextGaussian());
		Util.save(x, new File("in_computeFeatures_tf.jo"));

		Tests.test_computeFeatures_tf();
		double[][] y = (double[][]) Util.load("out_features.jo");
		double[][] scaling = (double[][]) Util.load("out_features_scaling.jo");
		assertEquals(3, y.length);
		assertEquals(110, y[0].length);
		assertEquals(2, scaling.length);
		// zero mean, and squares adding up to n - 1 = 2 in every column
		for(int j = 0; j<110; j++)
		{
			assertEquals(0, y[0][j] + y[1][j] + y[2][j], 1e-9);
			assertEquals(2, y[0][j]*y[0][j] + y[1][j]*y[1][j] + y[2][j]*y[2][j], 1e-9);
		}
	}

	@Test
	public void matlabComparisonJobsSaveTheirResults()
	{
		float[] x = Util.doubleToFloat(new Random(3).doubles(3000).toArray());
		Util.save(x, new File("in_stft_withMatlab.jo"));
		Tests.test_stft_withMatlab();
		float[][] expected = new float[100][200];
		Signal.stft(x, 200, 100, expected);
		// The job must store exactly what Signal.stft gives for frame 200 and step 100.
		assertArrayEquals(expected, (float[][]) Util.load("out_stft_withMatlab.jo"));

		Util.save(new float[][]{x, x}, new File("test.jo"));
		Tests.test_logAbsStft_withMatlab();
		float[][] spectra = (float[][]) Util.load("test2.jo");
		assertEquals(2, spectra.length);
		assertEquals(100, spectra[1].length);
	}

	@Test
	public void svmSeparatesTwoClasses()
	{
		Random random = new Random(2);
		double[] labels = new double[20000];
		double[][] features = new double[20000][];
		for(int i = 0; i<labels.length; i++)
		{
			labels[i] = i % 2 == 0 ? 1 : -1;
			// Class +1 clusters near (2, -2) and class -1 near (-2, 2) with spread 0.5, so the
			// last printed number must exceed 99.
			features[i] = new double[]{2*labels[i] + random.nextGaussian()/2, -2*labels[i] + random.nextGaussian()/2};
		}
		Util.save(labels, new File("in_labels.jo"));
		Util.save(features, new File("out_features.jo"));

		Tests.test_svmtrain();
		String[] printed = run(Tests::test_svmpredict).trim().split("\\s+");
		assertTrue(Double.parseDouble(printed[printed.length-1]) > 99);
	}

	@Test
	public void entropyFeaturesOfEverySubject()
	{
		float[][] channels = new float[2][2*3000];
		for(int i = 0; i<channels[0].length; i++)
		{
			channels[0][i] = (float) Math.sin(2*Math.PI*10*i/100.);
			channels[1][i] = (float) Math.cos(2*Math.PI*3*i/100.);
		}
		for(String subject: new String[]{"0101", "0201", "0302", "0402", "0501", "0602", "0701", "0802", "0902",
				"1001", "1101", "1201", "1301", "1402", "1501", "1602", "1702", "1802", "1901", "2002"})
			Util.save(channels, new File("D:\\Data\\Subject\\2013\\" + subject + ".jo"));

		run(Tests::test_computeFeatures);
		// Each subject gets the same two channels of 6000 samples, that is two 3000-sample epochs;
		// 64 matches the 2^6 packets of level 6.
		List<?> features = (List<?>) Util.load("D:\\Data\\Subject\\2013\\2002_features.jo");
		assertEquals(2, features.size());
		float[][] channel = (float[][]) features.get(1);
		assertEquals(2, channel.length);
		assertEquals(64, channel[0].length);
	}
}
