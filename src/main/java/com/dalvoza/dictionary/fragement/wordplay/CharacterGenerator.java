package com.dalvoza.dictionary.fragement.wordplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Builds random letter grids made of consonant-vowel pairs.
 */
public class CharacterGenerator 
{
    public CharacterGenerator() {
    }

    public String []  generate(int charsSize) 
    {
    	
    	Random r = new Random();
    	String cons = "BCHDFGHJKLMNPRSTVWYZ";
    	String vowels = "AEIOU";
    	String chara = "";
    	
    	// Chooses consonant-vowel order (0) or vowel-consonant order (1) for the whole string.
    	int ii = r.nextInt(2); 
    	boolean cv = false;
    	boolean vc = false;
    	int i;
    	// Pairs add two letters each, so an odd charsSize never matches exactly; the loop then
    	// stops after charsSize + 5 passes and only the first charsSize letters are used.
    	for (i = 0; i < charsSize + 5; i++) {
    		if( i == 0 )
    		{
    			if ( ii == 0 )
    				cv = true;
    			else
    				cv = false;
    			if ( ii == 1 )
    				vc = true;
    			else
    				vc = false;
    		}
    		if (cv)
    		{
    			chara += cons.charAt(r.nextInt(cons.length()));
    			chara += vowels.charAt(r.nextInt(vowels.length()));
    		}
    		
    		if (vc)
    		{    			
    			chara += vowels.charAt(r.nextInt(vowels.length()));
    			chara += cons.charAt(r.nextInt(cons.length()));
    		}
    		
    		if (chara.length() == charsSize)
    			break;
		}

        String chars [] = new String[charsSize];

        for (i = 0; i < chars.length; i++) {
        	chars[i] = chara.substring(i, i + 1);
		}

        return chars;
    }
    
    public  String []  generate(String v) 
    {
    	// "CH" has two letters, so cons may include a C followed by H as two separate cells.
    	String consonate[] = {"B","CH","D","F","G","H","J","K","L","M","N","P","R","S","T","V","W","Y","Z"};
    	String vowels[] = {"A","E","I","O","U","U","O","I","E","A"};
    	long random=Double.valueOf(Math.random() * 1000000000).longValue();
    	StringBuilder cons=new StringBuilder(Base62.convertTo62Base(consonate, random, 8));
		random=Double.valueOf(Math.random() * 1000000000).longValue();
		cons.append(Base62.convertTo62Base(consonate, random,8));
		random=Double.valueOf(Math.random() * 1000000000).longValue();
		cons.append(Base62.convertTo62Base(consonate, random, 8));
		random=Double.valueOf(Math.random() * 1000000000).longValue();
    	String vow=Base62.convertTo62Base(vowels, random, 18);
    	int ii=0;
    	List<Integer> vowelsIndexs=new ArrayList<>();
    	vowelsIndexs(vowelsIndexs,9);
    	// Replaces every even position below vow.length() with v, whatever s is; vowelsIndexs
    	// computes its list but the list is not used.
    	for(String s:vow.split(""))
    	{

    		if(ii<vow.length()&& ii % 2 == 0)
    		{
    			cons.replace(ii, ii + 1,v);
    		}
    		ii++;
    	}
        // Always returns 16 cells, whatever the length of v.
        String chars [] = new String[16];
        for (int i = 0; i < chars.length; i++) {
        	chars[i] = cons.substring(i, i + 1);
		}

        return chars;
    }

	/**
	 * Fills list with up to max distinct indices below 16, taken from random digits two at a time,
	 * and calls itself again until the list is full.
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
