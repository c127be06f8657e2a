/*
 * Checks the signal routines on sines, ramps and near-linear columns with known answers: two-pass
 * filtering, design errors, decimation, resampling, framed spectra and principal components.
 * maxError over a middle range skips edge transients, and amplitude filters a unit sine and reads
 * its largest remaining value.
 */
package tools;

import static org.junit.Assert.*;

import biz.source_code.dsp.filter.IirFilterCoefficients;

import java.util.Arrays;
import java.util.function.Consumer;

import org.ejml.data.DenseMatrix64F;
import org.jdsp.iirfilterdesigner.IIRDesigner;
import org.jdsp.iirfilterdesigner.exceptions.BadFilterParametersException;
import org.jdsp.iirfilterdesigner.model.ApproximationFunctionType;
import org.jdsp.iirfilterdesigner.model.FilterCoefficients;
import org.jdsp.iirfilterdesigner.model.FilterType;
import org.junit.Test;

public class SignalTest {

	private static double[] sine(int n, double f, double fs, double level)
	{
		double[] x = new double[n];
		for(int i = 0; i<n; i++)
			x[i] = level + Math.sin(2*Math.PI*f*i/fs);
		return x;
	}

	private static double maxError(double[] x, double[] y, int from, int to)
	{
		double error = 0;
		for(int i = from; i<to; i++)
			error = Math.max(error, Math.abs(x[i] - y[i]));
		return error;
	}

	private static int peak(double[] x, int from, int to)
	{
		int best = from;
		for(int i = from; i<to; i++)
			if(x[i] > x[best])
				best = i;
		return best;
	}

	// largest output in the middle half for a unit sine of f Hz at 100 Hz, so both passes count
	private static double amplitude(double f, int n, Consumer<double[]> filter)
	{
		double[] x = sine(n, f, 100, 0);
		filter.accept(x);
		return maxError(x, new double[n], n/4, 3*n/4);
	}

	@Test
	public void lowpassKeepsTheSlowPartAndTheLevel()
	{
		double[] slow = sine(3000, 1, 100, 5);
		double[] x = slow.clone();
		double[] fast = sine(3000, 20, 100, 0);
		for(int i = 0; i<x.length; i++)
			x[i] += fast[i];
		// Pass edge 5 Hz, stop edge 10 Hz, 100 Hz sampling; samples outside 300..2699 hold
		// start-up transients.
		Signal.lowpass(x, 5, 10, 100);
		// 40 dB down leaves at most a hundredth of the 20 Hz amplitude
		assertEquals(0, maxError(x, slow, 300, 2700), 1e-2);
		// Two passes square each gain: 1 dB ripple gives 10^(-2/20) ≈ 0.794 at 5 Hz, and 40 dB
		// gives 1e-4 at 10 Hz.
		assertTrue(amplitude(5, 3000, y -> Signal.lowpass(y, 5, 10, 100)) > 0.79);
		assertTrue(amplitude(10, 3000, y -> Signal.lowpass(y, 5, 10, 100)) < 1e-4);
	}

	@Test
	public void highpassRemovesDrift()
	{
		double[] wave = sine(3000, 5, 100, 0);
		double[] x = wave.clone();
		for(int i = 0; i<x.length; i++)
			x[i] += 3 + 0.01*i;
		Signal.highpass(x, 0.1, 0.5, 100);
		assertEquals(0, maxError(x, wave, 300, 2700), 1e-2);
		// 20000 samples hold 20 cycles of 0.1 Hz; 20 dB applied twice gives 1e-2.
		assertTrue(amplitude(0.5, 20000, y -> Signal.highpass(y, 0.1, 0.5, 100)) > 0.79);
		assertTrue(amplitude(0.1, 20000, y -> Signal.highpass(y, 0.1, 0.5, 100)) < 1e-2);
	}

	@Test
	public void filtfiltKeepsPeaksWhereFilterDelaysThem() throws BadFilterParametersException
	{
		FilterCoefficients coefficients = IIRDesigner.designDigitalFilter(ApproximationFunctionType.CHEBYSHEV2,
				FilterType.LOWPASS, new double[]{5}, new double[]{10}, 1, 40, 100);
		double[] x = sine(3000, 1, 100, 0);
		double[] forward = x.clone();
		double[] both = x.clone();
		Signal.filter(forward, coefficients);
		Signal.filtfilt(both, coefficients);
		// One pass delays the 1 Hz peak by over two samples; forward then backward cancels the
		// phase.
		assertEquals(peak(x, 1500, 1600), peak(both, 1500, 1600));
		assertTrue(peak(forward, 1500, 1600) > peak(x, 1500, 1600) + 2);
	}

	@Test
	public void designRefusesBadEdges()
	{
		BadFilterParametersException swapped = assertThrows(BadFilterParametersException.class,
				() -> IIRDesigner.designDigitalFilter(ApproximationFunctionType.CHEBYSHEV2, FilterType.LOWPASS,
						new double[]{10}, new double[]{5}, 1, 40, 100));
		assertTrue(swapped.getMessage().contains("passband edge below the stopband"));
		// 60 Hz lies past the 50 Hz Nyquist limit of 100 Hz sampling.
		BadFilterParametersException outside = assertThrows(BadFilterParametersException.class,
				() -> IIRDesigner.designDigitalFilter(ApproximationFunctionType.BUTTERWORTH, FilterType.HIGHPASS,
						new double[]{60}, new double[]{10}, 1, 20, 100));
		assertTrue(outside.getMessage().contains("between 0 and 50"));
	}

	@Test
	public void decimateKeepsTheLevel() throws BadFilterParametersException
	{
		FilterCoefficients designed = IIRDesigner.designDigitalFilter(ApproximationFunctionType.CHEBYSHEV2,
				FilterType.LOWPASS, new double[]{40}, new double[]{50}, 1, 40, 1000);
		IirFilterCoefficients coefficients = new IirFilterCoefficients();
		coefficients.a = designed.getACoefficients();
		coefficients.b = designed.getBCoefficients();
		double[] x = sine(1005, 200, 1000, 7);
		double[] y = Signal.decimate(x, 10, 1000, coefficients);
		// 1005 samples by factor 10 give 100 outputs; the 200 Hz tone lies past the 50 Hz stopband
		// edge, leaving the level 7.
		assertEquals(100, y.length);
		for(int i = 10; i<90; i++)
			assertEquals(7, y[i], 2e-2);
	}

	@Test
	public void decimatorCentresEvenOrdersAndMirrorsTheLastKeptSample()
	{
		sincWindowDecimator decimator = new sincWindowDecimator();
		decimator.designFilter(2, 4);
		double[] h = decimator.getH();
		// The 4-tap filter must be symmetric about its centre.
		assertEquals(h[0], h[3], 1e-12);
		assertEquals(h[1], h[2], 1e-12);
		double[] level = decimator.decimate(sine(20, 0, 100, 1));
		assertEquals(1, level[level.length-1], 1e-12);

		decimator.designFilter(10, 31);
		double[] ramp = new double[1005];
		for(int i = 0; i<ramp.length; i++)
			ramp[i] = i;
		// Five samples past the last multiple of 10 must not change any output.
		assertArrayEquals(decimator.decimate(Arrays.copyOf(ramp, 1000)), decimator.decimate(ramp), 1e-12);
	}

	@Test
	public void resampleBringsTheRateTo100()
	{
		double[] x = sine(2500, 2, 250, 0);
		double[] y = Signal.resample(x, 250);
		// Going from 250 Hz to 100 Hz scales 2500 samples by 0.4; input already at 100 Hz returns
		// unchanged.
		assertEquals(1000, y.length);
		assertEquals(0, maxError(y, sine(1000, 2, 100, 0), 10, 990), 1e-2);
		assertArrayEquals(x, Signal.resample(x, 100), 1e-12);

		double[] z = Signal.upsample(x, 1.2);
		// Factor 1.2 gives 3000 samples, as if sampled at 300 Hz.
		assertEquals(3000, z.length);
		assertEquals(0, maxError(z, sine(3000, 2, 300, 0), 0, 2998), 1e-3);
	}

	@Test
	public void spectraOfFramesWithoutDC()
	{
		// These are 0.5 - 0.5 cos(2 pi k/6) for k = 1..5, without zero end points.
		assertArrayEquals(new double[]{0.25, 0.75, 1, 0.75, 0.25}, Signal.hanning(5), 1e-12);

		float[] x = Util.doubleToFloat(sine(3000, 10, 100, 0));
		float[] shifted = Util.doubleToFloat(sine(3000, 10, 100, 40));
		float[] spectrum = Signal.logAbsStft(x, 200, 100, new float[100][200]);
		assertEquals(100, spectrum.length);
		// 200-sample frames at 100 Hz give 0.5 Hz bins, so 10 Hz peaks in bin 20; the offset of 40
		// must not change the spectrum.
		assertEquals(20, peak(Util.floatToDouble(spectrum), 0, 100));
		assertArrayEquals(spectrum, Signal.logAbsStft(shifted, 200, 100, new float[100][200]), 1e-3f);
	}

	@Test
	public void pcaFindsTheLine()
	{
		DenseMatrix64F Y = new DenseMatrix64F(50, 3);
		for(int i = 0; i<50; i++)
			for(int j = 0; j<3; j++)
				Y.set(i, j, 10 + i*(j + 1) + 0.01*Math.sin(7*i + j));
		DenseMatrix64F W = Signal.pca(Y, 2);
		assertEquals(50, W.numRows);
		assertEquals(2, W.numCols);
		double first = 0, second = 0;
		for(int i = 0; i<50; i++)
		{
			first += W.get(i, 0)*W.get(i, 0);
			second += W.get(i, 1)*W.get(i, 1);
		}
		// Columns i, 2i and 3i plus 10 and a wobble of 0.01 lie near one line, so the second
		// component must carry almost no energy.
		assertTrue(second < 1e-5*first);
	}
}
