package com.dalvoza.dictionary.spellcheck;

import android.database.Cursor;

import com.dalvoza.dictionary.activity.Search;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.language.DoubleMetaphone;

public class Spellcheck {
	
	// The eight workers add to this list under its lock, and it keeps eight words at most.
	private static ArrayList suggestions = new ArrayList();
	static int index=0;
	static int size;



	public static  void compare(String wrd, Cursor cdc){
		suggestions.clear();
		index=0;
		final int size=Search.WORD_IN_MEMORY_LIST.size();
		// Eight slices, rounded up so that they cover every word.
		final int divideSize=(size+7)/8;

		ExecutorService executorService;
		executorService= Executors.newFixedThreadPool(8);
		for(int i=0;i<8;i++){
			executorService.submit(new Thread(){
				@Override
				public void run() {
					compare(wrd, divideSize,size, suggestions );
				}
			});

		}
		executorService.shutdown();
		boolean terminated;
		do{
			try {
				terminated=executorService.awaitTermination(2, TimeUnit.SECONDS);
			}catch (InterruptedException ex){
				ex.printStackTrace();
				break;
			}
		}while (!terminated);
		
	}

	private static  void compare(String wrd, int divideSize, int size, ArrayList suggestions ){

		wrd=wrd.toLowerCase();
		int startIndex;
		int endIndex;

			// each worker claims the next slice of the word list
			synchronized (Search.WORD_IN_MEMORY_LIST){

					startIndex =index;
					endIndex =startIndex+divideSize;
					index= endIndex;
					if(endIndex>size) {
						endIndex = size;
					}
					if(startIndex>size){
						endIndex=startIndex=0;
					}

			Search.WORD_IN_MEMORY_LIST.notifyAll();
		}


		DoubleMetaphone meta =new DoubleMetaphone();
		String word=wrd.toLowerCase().trim();
		int l=wrd.length();
		Matrix matrix = new Matrix();
		if(l<4) {
			meta.setMaxCodeLen(l);
		}
		else {
			meta.setMaxCodeLen(l);
		}
		for(int i=startIndex;i<endIndex;i++){
			String w= Search.WORD_IN_MEMORY_LIST.get(i);

			if(suggestions.size()==8){
				break;
			}
			int wl=w.length();
			String cwrd=w.toLowerCase();


			if(meta.isDoubleMetaphoneEqual(word ,w)){
					if((matrix.getSimilarity(word, cwrd)<2  && l<=5) ){
						synchronized (suggestions) {
							if(suggestions.size()<8 && !suggestions.contains(w)){
								suggestions.add(w);
							}
						}
						continue;
				} else if(matrix.getSimilarity(word, cwrd)<4 && l>5 ){
					synchronized (suggestions) {
						if(suggestions.size()<8 && !suggestions.contains(w)){
							suggestions.add(w);
						}
					}
					continue;
				}


			}
			  else if(meta.isDoubleMetaphoneEqual(word ,w, true)){
				  if((matrix.getSimilarity(word, cwrd)<2  && l<=5) ){
					  synchronized (suggestions) {
					  	if(suggestions.size()<8 && !suggestions.contains(w)){
					  		suggestions.add(w);
					  	}
					  }
					  continue;
				  } else if(matrix.getSimilarity(word, cwrd)<4 && l>5 ) {
					  synchronized (suggestions) {
					  	if(suggestions.size()<8 && !suggestions.contains(w)){
					  		suggestions.add(w);
					  	}
					  }
					  continue;
				  }

			}
			
			
			if((matrix.getSimilarity(word, cwrd)<4  && l>7) ){
				
					String m1=meta.doubleMetaphone(w);
					String m2=meta.doubleMetaphone(word);
					if(LevenshteinDistance.getLevenshteinDistance(m1, m2)<2 ){
						synchronized (suggestions) {
							if(suggestions.size()<8 && !suggestions.contains(w)){
								suggestions.add(w);
							}
						}
						continue;
					}else {
						// katika alternative metaphone
						m1=meta.doubleMetaphone(w, true);
						m2=meta.doubleMetaphone(word, true);
						if(LevenshteinDistance.getLevenshteinDistance(m1, m2)<2){
							synchronized (suggestions) {
								if(suggestions.size()<8 && !suggestions.contains(w)){
									suggestions.add(w);
								}
							}
							continue;
						}
					}

			}
			if(matrix.getSimilarity(word, cwrd)<2 && (wl-l<2 && l-wl<2) && l>4){
				String m1=meta.doubleMetaphone(w);
				String m2=meta.doubleMetaphone(word);
				if(LevenshteinDistance.getLevenshteinDistance(m1, m2)<2 ){
					synchronized (suggestions) {
						if(suggestions.size()<8 && !suggestions.contains(w)){
							suggestions.add(w);
						}
					}
				}else {
					// katika alternative metaphone
					m1=meta.doubleMetaphone(w, true);
					m2=meta.doubleMetaphone(word, true);
					if(LevenshteinDistance.getLevenshteinDistance(m1, m2)<2 ){
						synchronized (suggestions) {
							if(suggestions.size()<8 && !suggestions.contains(w)){
								suggestions.add(w);
							}
						}
					}
				}

			}
		}
	}
}
