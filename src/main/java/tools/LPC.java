package tools;

import java.util.Arrays;

/**
 * Linear prediction: the prediction-error filter A(z) = 1 + a1 z^-1 + ... + ap z^-p and its line
 * spectral pairs.
 */
public class LPC {

	private final double[] coefficients;

	public LPC(int p)
	{
		coefficients = new double[p+1];
		coefficients[0] = 1;
	}

	public double[] getCoefficients()
	{
		return coefficients;
	}

	/** R[lag] for lags 0..maxOrder over the samples x[start + j*increment], j < count, rounded. */
	public static void createAutoCorrelation(long[] R, double[] x, int count, int start, int increment, int maxOrder)
	{
		for(int lag = 0; lag<=maxOrder; lag++)
		{
			double sum = 0;
			for(int j = lag; j<count; j++)
				sum += x[start + j*increment]*x[start + (j-lag)*increment];

			R[lag] = Math.round(sum);
		}
	}

	/** Levinson-Durbin recursion on R[0..p]. R[0] = 0 leaves {1, 0, ..., 0}. */
	public static void calculate(LPC lpc, long[] R)
	{
		double[] a = lpc.coefficients;
		double error = R[0];

		for(int i = 1; i<a.length && error != 0; i++)
		{
			double acc = R[i];
			for(int j = 1; j<i; j++)
				acc += a[j]*R[i-j];

			double k = -acc/error;
			double[] previous = a.clone();

			for(int j = 1; j<i; j++)
				a[j] = previous[j] + k*previous[i-j];

			a[i] = k;
			error *= 1 - k*k;
		}
	}

	/**
	 * The p line spectral frequencies of A(z), ascending in (0, pi): the zeros on the unit circle
	 * of P(z) = A(z) + z^-(p+1) A(1/z) and Q(z) = A(z) - z^-(p+1) A(1/z). The angle steps by delta
	 * and every sign change is refined with nb bisections.
	 */
	public static double[] lpc2lsp(double[] a, int p, double[] lsp, int nb, double delta)
	{
		double[] P = new double[p+2];
		double[] Q = new double[p+2];

		for(int k = 0; k<=p+1; k++)
		{
			double ak = k <= p ? a[k] : 0;
			double ar = k >= 1 ? a[p+1-k] : 0;
			P[k] = ak + ar;
			Q[k] = ak - ar;
		}

		int found = 0;

		for(int s = 0; s<2; s++)
		{
			double[] poly = s == 0 ? P : Q;
			double low = delta;
			double fLow = onCircle(poly, low, s == 0);

			for(double high = low + delta; high < Math.PI && found < lsp.length; high += delta)
			{
				double fHigh = onCircle(poly, high, s == 0);

				if(fLow*fHigh < 0)
				{
					double l = low, h = high, fl = fLow;
					for(int i = 0; i<nb; i++)
					{
						double mid = (l + h)/2;
						double fMid = onCircle(poly, mid, s == 0);
						if(fl*fMid <= 0)
							h = mid;
						else
						{
							l = mid;
							fl = fMid;
						}
					}
					lsp[found++] = (l + h)/2;
				}
				low = high;
				fLow = fHigh;
			}
		}
		Arrays.sort(lsp, 0, found);
		return lsp;
	}

	// The symmetric P, or antisymmetric Q, made real on the unit circle at angle w.
	private static double onCircle(double[] poly, double w, boolean symmetric)
	{
		double half = (poly.length - 1)/2.;
		double sum = 0;

		for(int k = 0; k<poly.length; k++)
			sum += poly[k]*(symmetric ? Math.cos(w*(k - half)) : Math.sin(w*(half - k)));

		return sum;
	}
}
