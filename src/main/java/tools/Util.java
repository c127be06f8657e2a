/*
 * Moves objects to and from files by Java serialization, wrapping checked failures in a
 * RuntimeException that names the file, and converts float arrays to double and back.
 */
package tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Util {

	/** Reads one serialized object, as the .jo files hold. */
	public static Object load(String fileName)
	{
		try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName)))
		{
			return in.readObject();
		}
		catch(IOException | ClassNotFoundException ex)
		{
			// The original exception stays attached as the cause.
			throw new RuntimeException("Cannot load " + fileName, ex);
		}
	}

	public static void save(Object o, File file)
	{
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(o);
		}
		catch(IOException ex)
		{
			throw new RuntimeException("Cannot save " + file, ex);
		}
	}

	public static float[] doubleToFloat(double[] x)
	{
		float[] y = new float[x.length];

		for(int i = 0; i<x.length; i++)
			y[i] = (float) x[i];

		return y;
	}

	public static double[] floatToDouble(float[] x)
	{
		double[] y = new double[x.length];

		for(int i = 0; i<x.length; i++)
			y[i] = x[i];

		return y;
	}

	public static double[][] floatToDouble(float[][] x)
	{
		double[][] y = new double[x.length][];

		for(int i = 0; i<x.length; i++)
			y[i] = floatToDouble(x[i]);

		return y;
	}
}
