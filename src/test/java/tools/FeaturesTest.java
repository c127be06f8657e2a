/*
 * Checks linear prediction, line spectral pairs, the per-epoch feature count and Haar packet
 * entropies against signals with known answers, chiefly a second-order autoregressive process.
 */
package tools;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class FeaturesTest {

	private static double[] ar2(int n)
	{
		// Seed 3 makes the noise, and so every tolerance, repeatable.
		Random random = new Random(3);
		double[] x = new double[n];
		for(int i = 2; i<n; i++)
			x[i] = 1.6*x[i-1] - 0.8*x[i-2] + 10*random.nextGaussian();
		return x;
	}

	@Test
	public void lpcRecoversAnArProcess()
	{
		double[] x = ar2(3000);
		LPC lpc = new LPC(2);
		long[] R = new long[3];
		LPC.createAutoCorrelation(R, x, x.length, 0, 1, 2);
		LPC.calculate(lpc, R);
		// x[i] = 1.6 x[i-1] - 0.8 x[i-2] + noise has the prediction-error filter 1 - 1.6 z^-1 +
		// 0.8 z^-2.
		assertArrayEquals(new double[]{1, -1.6, 0.8}, lpc.getCoefficients(), 0.05);

		LPC silent = new LPC(2);
		// Zero R[0] ends the recursion before any step.
		LPC.calculate(silent, new long[3]);
		assertArrayEquals(new double[]{1, 0, 0}, silent.getCoefficients(), 0);

		double[] lsp = Signal.lineSpectralPairs(x, 10);
		assertEquals(10, lsp.length);
		assertTrue(lsp[0] > 0 && lsp[9] < Math.PI);
		for(int i = 1; i<lsp.length; i++)
			assertTrue(lsp[i] > lsp[i-1]);
	}

	@Test
	public void computeFeaturesPerEpoch()
	{
		double[] x = ar2(6000);
		assertEquals(110, Signal.computeFeatures(x.clone()).length);
		float[][] rows = Signal.computeFeatures(x, 2);
		assertEquals(2, rows.length);
		assertEquals(110, rows[1].length);
	}

	@Test
	public void waveletPacketEntropies()
	{
		double[] x = ar2(3000);
		double[][] halves = Entropies.wavedecomposition(x);
		double before = 0, after = 0;
		for(double v: x)
			before += v*v;
		for(double[] half: halves)
			for(double v: half)
				after += v*v;
		// (3000 + 1)/2 = 1500 samples per half, and the orthonormal step keeps the total energy.
		assertEquals(1500, halves[1].length);
		assertEquals(before, after, 1e-9*before);
		// The odd last 1 pairs with itself: (1 + 0)/sqrt 2 = sqrt 0.5 and (1 + 1)/sqrt 2 = sqrt 2.
		assertArrayEquals(new double[]{Math.sqrt(0.5), Math.sqrt(2)}, Entropies.wavedecomposition(new double[]{1, 0, 1})[0], 1e-12);

		// a constant leaves even energies in the approximation and none in the detail
		double[] constant = {2, 2, 2, 2, 2, 2, 2, 2};
		assertArrayEquals(new double[]{Math.log(4), 0}, Entropies.wavewpentropy(constant, 1, 1), 1e-12);
		// Renyi order 2 gives log(4 (1/4)^2)/(1 - 2) = ln 4, the same as Shannon.
		assertArrayEquals(new double[]{Math.log(4), 0}, Entropies.wavewpentropy(constant, 1, 2), 1e-12);

		// an impulse leaves one coefficient in every packet, noise spreads its energy
		double[] impulse = new double[3000];
		impulse[0] = 1;
		double[] noise = Entropies.wavewpentropy(new Random(4).doubles(3000).toArray(), 6, 1);
		assertArrayEquals(new double[64], Entropies.wavewpentropy(impulse, 6, 1), 1e-12);
		for(double e: noise)
			assertTrue(e > 1);
	}
}
