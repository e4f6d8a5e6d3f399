/*
 * Makes random letter sets for the word game. generate(int) returns single letters taken from
 * alternating consonant and vowel pairs. generate(String) builds 16 letters from random Base62
 * conversions over consonants and writes the given string over even positions. vowelsIndexs fills
 * a list with distinct random numbers below 16.
 */
package com.dalvoza.dictionary.fragement.wordplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CharacterGenerator 
{
    public CharacterGenerator() {
    }

    /**
     * One ordering is chosen for the whole call, consonant-vowel or vowel-consonant, and one pair
     * is appended per loop. The length test can only match an even charsSize. For 25 the length
     * goes from 24 to 26, so the loop runs all 30 times to make 60 letters, and the first 25 are
     * kept. H appears twice in cons, so it is drawn twice as often as any other consonant.
     */
    public String []  generate(int charsSize) 
    {
    	
    	Random r = new Random();
    	String cons = "BCHDFGHJKLMNPRSTVWYZ";
    	String vowels = "AEIOU";
    	String letters = "";
    	
    	int order = r.nextInt(2); 
    	boolean cv = false;
    	boolean vc = false;
    	int i;
    	for (i = 0; i < charsSize + 5; i++) {
    		if( i == 0 )
    		{
    			if ( order == 0 )
    				cv = true;
    			else
    				cv = false;
    			if ( order == 1 )
    				vc = true;
    			else
    				vc = false;
    		}
    		if (cv)
    		{
    			letters += cons.charAt(r.nextInt(cons.length()));
    			letters += vowels.charAt(r.nextInt(vowels.length()));
    		}
    		
    		if (vc)
    		{    			
    			letters += vowels.charAt(r.nextInt(vowels.length()));
    			letters += cons.charAt(r.nextInt(cons.length()));
    		}
    		
    		if (letters.length() == charsSize)
    			break;
		}

        String chars [] = new String[charsSize];

        for (i = 0; i < chars.length; i++) {
        	chars[i] = letters.substring(i, i + 1);
		}

        return chars;
    }
    
    /**
     * Joins three Base62 conversions of random numbers below one billion over the consonant list,
     * where "CH" adds two letters. It then writes v over every even index below the length of a
     * fourth conversion over the vowel list. The builder must reach 16 characters, or substring
     * throws StringIndexOutOfBoundsException; the result is its first 16 characters, one per slot.
     */
    public  String []  generate(String v) 
    {
    	String consonants[] = {"B","CH","D","F","G","H","J","K","L","M","N","P","R","S","T","V","W","Y","Z"};
    	String vowels[] = {"A","E","I","O","U","U","O","I","E","A"};
    	long random=Double.valueOf(Math.random() * 1000000000).longValue();
    	StringBuilder cons=new StringBuilder(Base62.convertTo62Base(consonants, random, 8));
		random=Double.valueOf(Math.random() * 1000000000).longValue();
		cons.append(Base62.convertTo62Base(consonants, random,8));
		random=Double.valueOf(Math.random() * 1000000000).longValue();
		cons.append(Base62.convertTo62Base(consonants, random, 8));
		random=Double.valueOf(Math.random() * 1000000000).longValue();
    	String vow=Base62.convertTo62Base(vowels, random, 18);
    	int position=0;
    	List<Integer> vowelsIndexs=new ArrayList<>();
    	vowelsIndexs(vowelsIndexs,9);
    	for(String s:vow.split(""))
    	{

    		if(position<vow.length()&& position % 2 == 0)
    		{
    			cons.replace(position, position + 1,v);
    		}
    		position++;
    	}
        String chars [] = new String[16];
        for (int i = 0; i < chars.length; i++) {
        	chars[i] = cons.substring(i, i + 1);
		}

        return chars;
    }

	/**
	 * Reads the digits of two random numbers in pairs; for example, "0712" gives 7 and 12. Each
	 * pair below 16 that is not already listed is added, until the list holds max entries. The
	 * final pair of each run is never checked. The method recurses with fresh digits while short,
	 * and only 0 to 15 qualify, so max must be 16 or less for the recursion to finish.
	 */
	public static void vowelsIndexs(List<Integer> list,int max)
	{
		StringBuilder random=new StringBuilder(Double.valueOf(Math.random() * 1000000000).longValue()+"");
		random.append(Double.valueOf(Math.random() * 1000000000).longValue());
		if(list.size()<max)
		{
			String chars="";
			for(int i=0;i<random.length();i++)
			{
				String v=random.substring(i,i+1);
				if(chars.length()==2)
				{
					if(list.indexOf(Integer.valueOf(chars))==-1 && list.size()<max && Integer.valueOf(chars)<16)
						list.add(Integer.valueOf(chars));
					chars="";
				}
				chars+=v;
			}
			if(list.size()<max)
				vowelsIndexs(list,max);
		}
	}
}
