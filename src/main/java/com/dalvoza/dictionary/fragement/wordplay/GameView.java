/*
 * Draws a 5 by 5 grid of rounded letter cells and lets the user compose a word by dragging a
 * finger across them. Touch events store the finger position and request a redraw. The hit test
 * runs inside paint, which appends each newly touched cell's letter to word and records its code
 * in hoveredChars. Progress goes to WordComposingLister as a start, any number of composing
 * updates, then an end. setSimulation and setPath drive the same highlighting without touch, and
 * cells visited twice get a different colour.
 */
package com.dalvoza.dictionary.fragement.wordplay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GameView extends View implements View.OnTouchListener {

	private ShapeDrawable mDrawable;
	private WordComposingLister wordComposingLister;
	TextView wordView;
	/**
	 * Letters of the current drag; paint appends to it and ACTION_DOWN clears it.
	 */
	StringBuilder word = new StringBuilder();
	private float pointX=0;
	private float pointY=0;
	/**
	 * While true, paint highlights selected cells and hit-tests the finger point.
	 */
	private boolean redraw = false;
	private boolean simulation = false;
	private CharacterGenerator cg = new CharacterGenerator(); 
	private String[] chars ;
	/**
	 * Codes of cells already selected in this drag; a listed cell is not appended again.
	 */
	List<Integer> hoveredChars;
	List<Integer> alreadyPassed;
	/**
	 * The word last sent to composingWord, so that an unchanged word is not sent again.
	 */
	private String text = "";
	private Canvas canvas;
	private Activity activity;

	public GameView(Activity ac, String[] chars) {
		super(ac);
		activity = ac;
		hoveredChars = new ArrayList<>();
		alreadyPassed = new ArrayList<>();
		setOnTouchListener(this);
		this.chars = chars;
	}

	protected void onDraw(Canvas canvas) {
		paint(canvas);
	}

	/**
	 * Each cell is a fifth of the canvas after 60 pixels are set aside, with 10-pixel gaps. On a
	 * 1080-wide canvas the cells are 204 wide and start at x = 10, 224, 438, 652 and 866. The
	 * finger counts only inside the middle half of a cell, because 25% is trimmed from each side.
	 */
	private void paint(Canvas canvas) {
		int screenHeight = canvas.getHeight();
		int screenWidth = canvas.getWidth();
		int xspacer=10;
		int yspacer=10;
		int width = (screenWidth-60) / 5 ;
		int height =(screenHeight-60) / 5;
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(width / 2);
		
		int xMargin = Double.valueOf(0.25*width).intValue();
		int yMargin = Double.valueOf(0.25*height).intValue();
		int x=xspacer;
		int y=yspacer;
		// j walks the cells in row order from 0 to 24 and indexes chars, so a non-null chars needs
		// at least 25 entries.
		int i=0;
		int j=0;
		int color;
		if (this.chars == null || this.chars.length <= 0)
			color = Color.GRAY;
		else
			color = 0xff55b6f7;
		for(i=0;i<5;i++)
		{
			for(int k=0; k<5; k++)
			{			
				// The cell code is the column digit followed by the row digit. Column 2, row 3
				// gives "23", which is 23; column 0, row 3 gives "03", which is 3. setPath takes
				// the same codes.
				int cord =Integer.valueOf(k+""+i);
				mDrawable = new ShapeDrawable(new RoundRectShape(
		                new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null));
				// Cells already selected keep their highlight and are not appended again, even
				// though every redraw re-runs this test.
				if (redraw && hoveredChars.contains(cord))
				{
					if (simulation && alreadyPassed.contains(cord))
						mDrawable.getPaint().setColor(0xd8ab0802);
					else
						mDrawable.getPaint().setColor(0xff3c2210);
				}
				else if(redraw && (x+xMargin)<pointX && (x+width-xMargin)>pointX && (y+yMargin<pointY && (y+height-yMargin)>pointY))
				{
					mDrawable.getPaint().setColor(0xff3c2210);
					if (chars != null)
						word.append(chars[j]);
					hoveredChars.add(cord);
				}
				else
					mDrawable.getPaint().setColor(color);
				mDrawable.setBounds ( x, y, x + width, y + height);
		        mDrawable.draw(canvas);
		        canvas.drawText(chars == null ? "" : chars[j], width/3+x, y +height -height/3, paint);        
		        x=x+width+xspacer;
		        j++;
			}
			x=xspacer;
			y=y+height+yspacer;
		}
        
	}
	    
	/**
	 * On ACTION_MOVE, composingWord is sent before the redraw requested there has run, so the word
	 * it carries holds only letters from earlier draws. ACTION_UP sends the word as built so far,
	 * then clears the selection and turns highlighting off before the next draw.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// deals with the touch events, validate if the
		// touched characters is an handled one, compose the word
		// and display
		boolean handled = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			redraw=true;
			pointX = event. getX();
			pointY = event.getY();
			word.delete(0, word.length());
			if(wordComposingLister != null )
				wordComposingLister.startComposing();
			invalidate();
			handled = true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			pointX = event. getX();
			pointY = event.getY();
			invalidate();
			if (!text.equals(word.toString() ) && wordComposingLister != null )
				wordComposingLister.composingWord(word.toString());
			handled = true;
			text = word.toString();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			pointX = event. getX();
			pointY = event.getY();
			invalidate();
			hoveredChars.clear();
			alreadyPassed.clear();
			if(wordComposingLister != null )
				wordComposingLister.endComposing(word.toString());
			redraw = false;
			handled = true;
			text="";
		}
		return handled;
	}

	/**
	 * Fills all 25 cells with fresh single letters from CharacterGenerator.
	 */
	public void randomize()
	{
		chars = cg.generate(25);
		invalidate();
	}

	public String[] getChars() 
	{
		return chars;
	}

	public void setChar(String[] chars) 
	{
		this.chars = chars;
		invalidate();
	}

	public void timeout()
	{

	}

	/**
	 * Turns highlighting on or off without touch; turning it off also drops the stored path.
	 */
	public void setSimulation(boolean s)
	{
		this.redraw = s;
		simulation = s;
		if (!s)
		{
			hoveredChars.clear();
			alreadyPassed.clear();
		}
	}

	/**
	 * Callable from any thread: the cell is added on the UI thread, which draws and touches the
	 * lists. A cell added twice is noted in alreadyPassed for the alternate colour.
	 */
	public void setPath(final int path)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hoveredChars.contains(path))
					alreadyPassed.add(path);
				hoveredChars.add(path);
				invalidate();
			}
		});
	}

	public void setWordComposingLister(WordComposingLister lister)
	{
		this.wordComposingLister = lister;
	}

	public interface WordComposingLister
	{
		public void startComposing();
		public void composingWord(String word);
		public void endComposing(String word);
	}
}
