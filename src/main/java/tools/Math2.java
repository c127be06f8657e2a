package tools;

import org.ejml.data.DenseMatrix64F;

public class Math2 {

	/** Subtracts each column's mean from that column, in place. */
	public static void subColMean(DenseMatrix64F Y)
	{
		for(int j = 0; j<Y.numCols; j++)
		{
			double mean = 0;
			for(int i = 0; i<Y.numRows; i++)
				mean += Y.get(i, j);

			mean /= Y.numRows;

			for(int i = 0; i<Y.numRows; i++)
				Y.set(i, j, Y.get(i, j) - mean);
		}
	}

	/** n values: start, start + step, start + 2 step, ... */
	public static double[] range(double start, double step, int n)
	{
		double[] r = new double[n];

		for(int i = 0; i<n; i++)
			r[i] = start + i*step;

		return r;
	}

	public static double[] colMean(double[][] x)
	{
		double[] mean = new double[x[0].length];

		for(double[] row: x)
			for(int j = 0; j<mean.length; j++)
				mean[j] += row[j];

		for(int j = 0; j<mean.length; j++)
			mean[j] /= x.length;

		return mean;
	}

	/** Sample standard deviation, n - 1 in the denominator as in MATLAB's std. */
	public static double[] colStandardDeviation(double[][] x)
	{
		return colStandardDeviation(x, colMean(x));
	}

	private static double[] colStandardDeviation(double[][] x, double[] mean)
	{
		double[] std = new double[mean.length];

		for(double[] row: x)
			for(int j = 0; j<std.length; j++)
				std[j] += (row[j] - mean[j])*(row[j] - mean[j]);

		for(int j = 0; j<std.length; j++)
			std[j] = Math.sqrt(std[j]/(x.length - 1));

		return std;
	}

	/** Each column made zero-mean with unit standard deviation, in place. */
	public static void colZscore(double[][] x)
	{
		double[] mean = colMean(x);
		double[] std = colStandardDeviation(x, mean);

		for(double[] row: x)
			for(int j = 0; j<row.length; j++)
				row[j] = (row[j] - mean[j])/std[j];
	}
}
