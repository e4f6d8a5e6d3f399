package com.dalvoza.dictionary.fragement.wordplay;

/**
 * Writes a number in the base given by the length of elements.
 */
public class Base62
{	
	/**
	 * length is the highest power tried, so the result holds at most length + 1 symbols; null
	 * means 6.
	 */
	public static String convertTo62Base( String []elements,long toBeConverted,Integer length)
	{
		int highestPower = 6;
		if(length!=null)
			highestPower=length;
		String convertedString = "";
		int numOfDiffChars = elements.length;
		// Numbers from 1 to n map straight to elements[n-1], which differs from the positional
		// digits used for larger values.
		if(toBeConverted < numOfDiffChars + 1 && toBeConverted > 0)
			convertedString +=elements[(int) (toBeConverted-1)];
		else if (toBeConverted > numOfDiffChars)
		{
			// if toBeConverted > numOfDiffChars, we need to do some division
			// to get the letters forming the last number in numOfDiffChars base
			long mod = 0;
			boolean determinedTheLength = false;
			for (int j = highestPower; j >= 0; j--)
			{
				// modulo and remainder operations to get each character
				long multiplier = (long) (toBeConverted / Math.pow(numOfDiffChars, j));
				// For n > base, the leading digit is only written once it is non-zero; after that
				// a zero digit becomes elements[0].
				if (multiplier > 0 && toBeConverted >= numOfDiffChars && multiplier < numOfDiffChars )
				{
					convertedString += elements[(int) multiplier];
					determinedTheLength = true;
				}
				// if already determined the length of the string and don't
				// find any character to add to the string, just add the first
				// character
				else if (determinedTheLength && multiplier == 0)
					convertedString += elements[0];
				else if (toBeConverted< numOfDiffChars)
					convertedString += elements[(int) mod];
				
				// Math.pow works in doubles, so very large inputs can lose precision in the
				// division and the remainder.
				mod = (long) (toBeConverted % (Math.pow(numOfDiffChars, j)));
				toBeConverted = mod;
			}
		}
		return convertedString;
	}
}
