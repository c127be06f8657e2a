package tools;

import biz.source_code.dsp.filter.IirFilter;
import biz.source_code.dsp.filter.IirFilterCoefficients;

import com.google.common.primitives.Doubles;

import gnu.trove.list.array.TDoubleArrayList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.apache.commons.math3.util.FastMath;
import org.ejml.data.DenseMatrix64F;
import org.ejml.factory.DecompositionFactory;
import org.ejml.interfaces.decomposition.SingularValueDecomposition;
import org.ejml.ops.CommonOps;
import org.ejml.ops.SingularOps;
import org.jdsp.iirfilterdesigner.exceptions.BadFilterParametersException;
import org.jdsp.iirfilterdesigner.model.ApproximationFunctionType;
import org.jdsp.iirfilterdesigner.model.FilterCoefficients;
import org.jdsp.iirfilterdesigner.model.FilterType;
import org.jtransforms.fft.FloatFFT_1D;

public class Signal {
	/**
	 * Chebyshev II design with 1 dB passband ripple and 40 dB stopband attenuation. x is filtered
	 * in place.
	 */
	public static void lowpass(double[] x, double fpass, double fstop, double fs)
	{
		FilterCoefficients coefficients = null;
		try {
			coefficients = org.jdsp.iirfilterdesigner.IIRDesigner.designDigitalFilter(ApproximationFunctionType.CHEBYSHEV2,
					FilterType.LOWPASS, new double[]{fpass},new double[]{fstop},1.,40.,fs);
		} catch (BadFilterParametersException ex) {
			throw new IllegalArgumentException(ex);

		}

		filtfilt(x,coefficients);
	}

	/**
	 * Butterworth design with 1 dB ripple and 20 dB attenuation. Note the argument order: fstop
	 * comes before fpass.
	 */
	public static void highpass(double[] x, double fstop, double fpass, double fs)
	{
		FilterCoefficients coefficients = null;
		try {
			coefficients = org.jdsp.iirfilterdesigner.IIRDesigner.designDigitalFilter(ApproximationFunctionType.BUTTERWORTH,
					FilterType.HIGHPASS, new double[]{fpass},new double[]{fstop},1.,20.,fs);
		} catch (BadFilterParametersException ex) {
			throw new IllegalArgumentException(ex);

		}

		filtfilt(x,coefficients);
	}


	public static void filter(double[] x, FilterCoefficients coefficients)
	{
		IirFilterCoefficients iirCoeffs = new IirFilterCoefficients();
		iirCoeffs.a = coefficients.getACoefficients();
		iirCoeffs.b = coefficients.getBCoefficients();
		IirFilter iirFilter = new IirFilter(iirCoeffs);



		for(int i = 0; i<iirCoeffs.a.length; i++)
			iirFilter.step(x[iirCoeffs.a.length-i]);

		for(int i = 0; i<x.length; i++)
			x[i] = iirFilter.step(x[i]);
	}
	
	public static void filtfilt(double[] x, FilterCoefficients coefficients)
	{
		IirFilterCoefficients iirCoeffs = new IirFilterCoefficients();
		iirCoeffs.a = coefficients.getACoefficients();
		iirCoeffs.b = coefficients.getBCoefficients();
		filtfilt(x,iirCoeffs);
	}
	
	/**
	 * Zero-phase filtering in place: a forward pass, then a new filter run backwards over the
	 * forward output. x must hold at least 21 samples, because the warm-up reads x[20] down to
	 * x[1].
	 */
	public static void filtfilt(double[] x, IirFilterCoefficients coefficients)
	{
		IirFilter iirFilter = new IirFilter(coefficients);

		// Every sample is shifted by x[0] before the forward pass. A signal that starts at a
		// steady level therefore enters the filter near zero, which limits the start-up transient.
		// The level is put back after the backward pass, scaled by the DC gain of both passes.
		double offset = x[0];
		int init = 20;
		// Warm-up: samples 20 down to 1 are fed as a mirrored lead-in and their outputs are thrown
		// away, so the filter state has settled when x[0] arrives.
		for(int i = init; i>0; i--)
			iirFilter.step(x[i]-offset);
			
		for(int i = 0; i<x.length; i++)
			x[i] = iirFilter.step(x[i]-offset);
		
		// A new filter instance, so no state from the forward pass carries into the backward pass.
		iirFilter = new IirFilter(coefficients);
		int len = x.length - init;

		// Warm-up for the backward pass uses the last 20 forward outputs. It ends at x[length-1],
		// which is where the reverse run starts.
		for(int i = len; i<x.length; i++)
			iirFilter.step(x[i]);

		for(int i = x.length-1; i>-1; i--)
			x[i] = iirFilter.step(x[i]);

		double gain = Arrays.stream(coefficients.b).sum()/Arrays.stream(coefficients.a).sum();
		for(int i = 0; i<x.length; i++)
			x[i] += offset*gain*gain;
	}

	/**
	 * Y is modified: column means are subtracted. Returns Y projected onto its leading
	 * numComponents right singular vectors, as rows x numComponents.
	 */
	public static  DenseMatrix64F pca(DenseMatrix64F Y, int numComponents) {
		Math2.subColMean(Y);
		SingularValueDecomposition<DenseMatrix64F> svd = DecompositionFactory.svd(
				Y.numRows, Y.numCols, false, true, false);
		if(!svd.decompose(Y))
			throw new RuntimeException("SVD failed");
		// V is transposed, so each row is one direction.
		DenseMatrix64F V = svd.getV(null, true);
		DenseMatrix64F W = svd.getW(null);
		// Sorts singular values in descending order and reorders the rows of V to match, so the
		// leading rows are the principal directions.
		SingularOps.descendingOrder(null, false, W, V, true);
		V.reshape(numComponents, Y.numCols, true);
		W.reshape(Y.numRows, numComponents, false);
		// W is reused as the output. Example: a 100x5 Y with 2 components gives 100x2.
		CommonOps.multTransB(Y, V, W);
		return W;
	}

	public static double[] lineSpectralPairs(double x[], int p)
	{
		LPC lpcExtraction = new LPC(p);
		long R[] = new long[p+1];
		LPC.createAutoCorrelation(R, x, x.length, 0, 1, p);		
		LPC.calculate(lpcExtraction, R);
		double[] LPCcoefficients = lpcExtraction.getCoefficients();
		double LSPcoeficients[] =  new double[LPCcoefficients.length - 1];
		LSPcoeficients = LPC.lpc2lsp(LPCcoefficients, p, LSPcoeficients, 4,0.02);		
		return LSPcoeficients;
	} 

	/**
	 * Filters x in place, then keeps every r-th sample. Leftover samples at the end are dropped:
	 * 1005 samples with r = 10 give 100 outputs.
	 */
	public static double[] decimate(double[] x, int r, int fs, IirFilterCoefficients coeffs)
	{
		filtfilt(x,coeffs);
		double z[] = new double[x.length/r];

		for(int i = 0; i<z.length; i++)
			z[i] = x[i*r];

		return z;
	}

	public static double[] upsample(double[] y, double r)
	{
		// Create a cubic spline interpolation from data set
		SplineInterpolator interpolator = new SplineInterpolator();
		double x[] = new double[y.length];

		for(int i = 0; i<x.length; i++)
			x[i] = i;

		// The spline is fitted over the sample indices 0..n-1 and needs at least 3 points.
		PolynomialSplineFunction fun = interpolator.interpolate(x,y);

		// Calculate cubic spline points.
		double[] z = new double[(int)Math.round(FastMath.floor(y.length*r))];	
		double[] u = Math2.range(0.,1./r,z.length);

		for (int i = 0; i < z.length-2; ++i)
			z[i] = fun.value(u[i]);

		// copy last element
		z[z.length-2] = y[y.length-1];
		z[z.length-1] = y[y.length-1];

		return z;
	}

	/**
	 * 
	 * @param x Input signal
	 * @param fs Sampling frequency
	 */
	public static double[] resample(double[]x, int fs)
	{
		int factor = (int) Math.round(FastMath.ceil(fs/100.));
		double scale = Math.round(FastMath.ceil(fs/100.))/(fs/100.);
		
		double y[] = null;
		
		if(scale != 1.0)
			y = upsample(x,scale);
		else
			y = x;

		sincWindowDecimator decimator = new sincWindowDecimator();
		decimator.designFilter(factor, 31);
		return decimator.decimate(y);
	}


	public static void removeDC(double[] x)
	{
		// compute mean
		double mean = 0;
		for(int i = 0; i<x.length;i++)
			mean += x[i];

		mean /= x.length;

		// remove DC
		for(int i = 0; i<x.length; i++)
			x[i] -= mean;
	}

	public static void removeDC(float[] x)
	{
		// compute mean
		float mean = 0;
		for(int i = 0; i<x.length;i++)
			mean += x[i];

		mean /= x.length;

		// remove DC
		for(int i = 0; i<x.length; i++)
			x[i] -= mean;
	}

	public static void removeDC(float x[][])
	{
		// Rows are processed in parallel, so they must be distinct arrays.
		Arrays.asList(x).stream().parallel().forEach(e -> Signal.removeDC(e) );
	}


	/**
	 * stft must be preallocated as noutput x wlen and is overwritten. Each frame has its DC
	 * removed, is Hann-windowed, then transformed.
	 */
	public static void stft(float[] x, int wlen, int noutput, float[][]stft)
	{
		int len = x.length;
		// The last frame always ends inside x. Example: 3000 samples, wlen 200, noutput 100 gives
		// hop 28, and the last frame covers 2772 to 2971.
		int hop = (len - wlen +1)/noutput;
		double[] window = hanning(wlen);

		int start = 0;

		for(int i = 0; i<noutput; i++)
		{
			start = hop*i;

			for(int j = 0; j<wlen; j++)			
				stft[i][j] = x[start+j];
		}
		// remove dc component from each row
		removeDC(stft);

		for(int i = 0; i<noutput; i++)
			for(int j = 0; j<wlen; j++)
				stft[i][j]*=window[j];


		FloatFFT_1D fft = new FloatFFT_1D(wlen);

		for(int i = 0; i<noutput; i++)		
			fft.realForward(stft[i]);				
	}


	/**
	 * 
	 * @param stft matrix of size noutput * wlen. 
	 * After the fft operation every row has wlen/2 usable fft coefficients
	 */
	public static void absstft(float[][] stft)
	{
		for(float[] row: stft)		
			for(int j = 0; j<row.length; j++)
				row[j]*=row[j];

		
		for(float[] row:stft)		
			for(int j = 1; j<row.length/2; j++)
				row[j] = row[2*j+1] + row[2*j];
	}

	/**
	 * Per-bin mean over all frames of log1p(power), for the first wlen/2 bins. The stft buffer is
	 * reused as scratch.
	 */
	public static float[] logAbsStft(float[] x, int wlen, int noutput, float[][]stft)
	{
		stft(x,wlen,noutput,stft);		
		absstft(stft);
		float result[] = new float[wlen/2];	

		for(float[] row:stft)
			for(int i = 0; i<result.length; i++)
				result[i] += FastMath.log1p(row[i]);
		
		for(int i = 0; i<result.length; i++)
			result[i] /= noutput;
		
		return result;
	}

	
	public static float[][] logAbsStft(float[][] x, int wlen, int noutput)
	{
		float[][] result = new float[x.length][];
		// One scratch buffer is shared by all rows, so this loop has to stay sequential.
		float[][] stft = new float[noutput][wlen];

		for(int i = 0; i<x.length;i++)
			result[i] = logAbsStft(x[i],wlen,noutput,stft);

		return result;
	}

	/**
	 * Hann window whose denominator is n+1, so the endpoints are not zero. Example: n = 10 gives
	 * w[0] = 0.5(1 - cos(2π/11)). The second half mirrors the first, w[i] = w[n-1-i]; for odd n
	 * the middle entry is computed with the first half.
	 */
	public static double[] hanning(int n)
	{
		double[] w = new double[n];

		for (int i = 0; i < (n+1)/2; i++)
			w[i] = 0.5 * (1 - Math.cos(2 * Math.PI * (i + 1) / (n+1)));

		int k = w.length-1;

		for(int i = n/2; i<w.length; i++)
			w[i] = w[k-i];
		
		return w;
	}


	
	public static float[][] computeFeatures(double x[], final int nepochs)
	{	
		// Epoch e covers samples e*3000 to (e+1)*3000, so x needs at least nepochs*3000 samples.
		// Doubles.toArray copies each view, so the in-place filtering downstream leaves x
		// unchanged. The list keeps epoch order even though the stream runs in parallel.
		List<float[]> featureList = IntStream.range(0, nepochs).parallel().mapToObj(epoch -> 
		Doubles.asList(x).subList(epoch * 3000, (epoch+1) * 3000))
		.map(e -> Util.doubleToFloat(computeFeatures(Doubles.toArray(e))))
		.collect(Collectors.toList());
		
		float[][] features = new float[featureList.size()][];
		
		for(int i = 0; i<featureList.size(); i++)
			features[i] = featureList.get(i);
				
		return features;
	}
	
	
	/** 
	 * Compute features
	 * @param x signal of length 3000
	 * @return features
	 */
	public static double[] computeFeatures(double x[])
	{	
		TDoubleArrayList features = new TDoubleArrayList();
		int wlen = 200;
		int noutput = 100;
		float[][] stft = new float [noutput][wlen];
		FilterCoefficients coefficients = null;
		try{
		double fstop = 0.1;
		double fpass = 0.5;
		double fs = 100.;
		coefficients = org.jdsp.iirfilterdesigner.IIRDesigner.designDigitalFilter(ApproximationFunctionType.BUTTERWORTH,
				FilterType.HIGHPASS, new double[]{fpass},new double[]{fstop},1.,20.,fs);
		} catch (BadFilterParametersException ex) {
			ex.printStackTrace();

		}
		
		filtfilt(x,coefficients);
		removeDC(x);
		features.add(Signal.lineSpectralPairs(x,10));
		features.add(Util.floatToDouble(Signal.logAbsStft(Util.doubleToFloat(x), wlen, noutput,stft)));
		
		return features.toArray();
	}
}
