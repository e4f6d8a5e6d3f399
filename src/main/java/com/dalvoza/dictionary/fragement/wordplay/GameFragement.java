/*
 * Hosts a GameView2 for the word game, handing it the letter set and the word listener given to
 * instance().
 */
package com.dalvoza.dictionary.fragement.wordplay;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GameFragement extends Fragment {

    private Context context;
    private GameView2.WordComposingLister wordComposingLister;
    private GameView2 gameView;
    private static  String[]chars;

    public GameFragement() {
    }

    /**
     * Used in place of the constructor. The letters go into a static field, so every GameFragement
     * shares them and the latest call wins. The context and listener live only on this instance,
     * not in its arguments.
     */
    public static GameFragement instance(Context context, GameView2.WordComposingLister wcl, String[]chars){
        GameFragement fragment=new GameFragement();
        fragment.context=context;
        fragment.wordComposingLister=wcl;
        GameFragement.chars=chars;
        return fragment;
    }

    public GameView2 getGameView() {
        return gameView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is made each time the fragment's view is created, so getGameView returns the
        // latest one, or null before the first.
        gameView= new GameView2(getActivity(), chars);
        gameView.setWordComposingLister(wordComposingLister);
        if(chars!=null){
            gameView.setChar(chars);
        }
        return gameView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
