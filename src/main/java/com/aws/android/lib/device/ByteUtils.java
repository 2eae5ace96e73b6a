package com.aws.android.lib.device;

public class ByteUtils
{
	/**
	 * Returns first occurrence of a pattern, similar to indexOf call for strings
	 * 
	 * @param data
	 *            array of bytes
	 * @param pattern
	 *            pattern to search for
	 * @return first occurrence of a pattern
	 */
	public static int indexOf(final byte[] data, final byte[] pattern)
	{
		int ret = -1;

		// The failure table is built before the scan so that a mismatch never moves i backward.
		int[] failure = computeFailure(pattern);

		int j = 0;

		// Empty data returns -1 without scanning.
		if (data.length == 0)
		{
			return ret;
		}

		for (int i = 0; i < data.length; i++)
		{
			while (j > 0 && pattern[j] != data[i])
			{
				// Falls back to the longest prefix of the pattern that is also a suffix of what
				// has matched so far.
				j = failure[j - 1];
			}
			if (pattern[j] == data[i])
			{
				j++;
			}
			if (j == pattern.length)
			{
				// A match of length 3 that completes at i = 5 starts at index 3.
				ret = i - pattern.length + 1;
				return ret;
			}
		}

		return ret;
	}

	/**
	 * Computes failure array needed for pattern search
	 * 
	 * @param pattern
	 *            pattern to search for
	 * @return array of failure values
	 */
	private static int[] computeFailure(final byte[] pattern)
	{
		// failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
		// suffix. For a pattern A B A B this gives 0, 0, 1, 2.
		int[] failure = new int[pattern.length];
		int j = 0;

		for (int i = 1; i < pattern.length; i++)
		{
			while (j > 0 && pattern[j] != pattern[i])
			{
				j = failure[j - 1];
			}
			if (pattern[j] == pattern[i])
			{
				j++;
			}
			failure[i] = j;
		}

		return failure;
	}
}
