package tools;

/** Wavelet-packet entropies on the Haar wavelet. */
public class Entropies {

	/**
	 * One level of the Haar transform, {approximation, detail}, each (n + 1)/2 long. An odd last
	 * sample is paired with itself.
	 */
	public static double[][] wavedecomposition(double[] x)
	{
		int n = (x.length + 1)/2;
		double[][] y = new double[2][n];

		for(int i = 0; i<n; i++)
		{
			double first = x[2*i];
			double second = 2*i+1 < x.length ? x[2*i+1] : first;
			y[0][i] = (first + second)/Math.sqrt(2);
			y[1][i] = (first - second)/Math.sqrt(2);
		}
		return y;
	}

	/**
	 * Entropy of the normalised energies of each of the 2^level packets at that level:
	 * Shannon for order 1, Renyi otherwise. A packet without energy gives 0.
	 */
	public static double[] wavewpentropy(double[] x, int level, int order)
	{
		double[][] packets = {x};

		// every node split, approximation first
		for(int l = 0; l<level; l++)
		{
			double[][] next = new double[2*packets.length][];
			for(int i = 0; i<packets.length; i++)
			{
				double[][] split = wavedecomposition(packets[i]);
				next[2*i] = split[0];
				next[2*i+1] = split[1];
			}
			packets = next;
		}

		double[] entropy = new double[packets.length];

		for(int i = 0; i<packets.length; i++)
		{
			double energy = 0;
			for(double c: packets[i])
				energy += c*c;

			if(energy == 0)
				continue;

			double sum = 0;
			for(double c: packets[i])
			{
				double p = c*c/energy;
				if(order == 1)
					sum -= p > 0 ? p*Math.log(p) : 0;
				else
					sum += Math.pow(p, order);
			}
			entropy[i] = order == 1 ? sum : Math.log(sum)/(1 - order);
		}
		return entropy;
	}

	/** Level 6 Shannon wavelet-packet entropies of one epoch: 64 values. */
	public static double[] computeFeatures(float[] x)
	{
		return wavewpentropy(Util.floatToDouble(x), 6, 1);
	}
}
