/*
 * Draws a 5x5 letter board on a canvas and turns a finger drag across it into a word. Touch events
 * only record the finger position and ask for a redraw. paint then finds the cell under the
 * finger, colours it, appends its letter to word and records its id in hoveredChars, so the word
 * grows while drawing rather than while handling touch. A registered WordComposingLister hears
 * when a drag starts, each time the word changes and when the finger lifts. setPath can also feed
 * cell ids one at a time to show a scripted path, and while simulation is on, cells visited twice
 * get their own colour.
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

public class GameView2 extends View implements View.OnTouchListener
{
    private ShapeDrawable mDrawable;
    /**
     * Ids of cells already taken into the current word or scripted path, in the order they were
     * added; paint does not append the letter of a cell listed here again.
     */
    List<Integer> hoveredChars;
    /**
     * Ids that setPath received a second time; read only while simulation is on.
     */
    List<Integer> alreadyPassed;
    /**
     * One cell per letter, allocated by setChar and refilled with new Rect objects on every paint,
     * so a cell's colour comes only from the lists and the finger position, never from an earlier
     * frame.
     */
    private Rect[] rect;
    StringBuilder word = new StringBuilder();
    /**
     * Last finger position. Lifting resets it to 0,0, which lies outside every cell: the first
     * cell starts at x 10 and contains needs x + 10 > 10.
     */
    private float pointX = 0f;
    private float pointY = 0f;
    private boolean redraw = false;
    private boolean simulation = false;
    private Canvas canvas;
    private CharacterGenerator cg = new CharacterGenerator();
    private String[] chars;
    private boolean correctWord = false;
    private Activity activity;
    public GameView2(Activity ac, String[] chars)
    {
        super(ac);
        this.activity = ac;
        this.hoveredChars = new ArrayList<>();
        this.alreadyPassed = new ArrayList<>();
        this.setOnTouchListener(this);
        this.chars = chars;
    }

    TextView wordView;
    protected void onDraw(Canvas canvas) {
        paint(canvas);
    }

    private String text = "";
    private void paint(Canvas canvas)
    {
        // Nothing is drawn until setChar has allocated rect.
        if(rect == null){
           return;
        }

        int i=0;
        int k=0;
        int header = 10;
        int spacer = 10;
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        // Six gaps of 10 px (two margins and four spacers) are taken from the size before it is
        // split by five; for a width of 1080 each cell is (1080 - 60) / 5 = 204 px wide.
        int w = (width-header*6)/5;
        int h = (height-header*6)/5;
        int startX = header;
        int startY = header;

        // 5x5 grid; each cell id is the two-digit "column row" number
        for (i = 0; i < 5; i++) {
            for (k = 0; k < 5; k++) {
                // When the column is 0 the string has a leading zero that the parse drops, so row
                // 4 column 0 becomes 4 and row 4 column 3 becomes 34.
                int cord = Integer.valueOf(""+k+i);
                rect[i * 5 + k] = new Rect(startX, startY, startX + w, startY+h,cord);
                // A cell already in the path keeps its selected colour without being added again,
                // which stops a letter from repeating while the finger stays on it.
                if(this.hoveredChars.contains(cord)) {
                    if (simulation && alreadyPassed.contains(cord)) {
                        rect[i * 5 + k].selectedTwice();
                    } else {
                        rect[i * 5 + k].selected();
                    }
                }
                else if( rect[i*5+k].contains((int)pointX, (int)pointY))
                {
                    rect[i*5+k].selected();

                    word.append(this.chars[i*5+k]);
                    hoveredChars.add(cord);
                } else{
                    rect[i*5+k].normalState();
                }
                rect[i*5+k].draw(canvas, this.chars[i*5+k],w,h);
                startX = startX+w+spacer;

            }
            startX = header;
            startY = startY+h+spacer;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if(this.chars != null)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pointX = event.getX();
                pointY = event.getY();
                // The word is cleared on press, not on lift, so the finished word stays readable
                // until the next drag.
                this.word.delete(0, this.word.length());
                if(wordComposingLister != null){
                    wordComposingLister.startComposing();
                }
                // The redraw adds the cell under the pressed point, if there is one, as the first
                // letter.
                invalidate();
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                pointX = event.getX();
                pointY = event.getY();
                int size = rect.length;
                int i = 0;
                // Only the first cell containing the point matters; if that cell is already in the
                // path, the search ends without a redraw and handled stays false.
                for(i=0;i<size;i++){
                    if(rect[i].contains((int)pointX, (int)pointY)){
                        if(!this.hoveredChars.contains(rect[i].getId())){
                            invalidate();
                            // This runs before the requested redraw appends the new cell, so the
                            // listener receives the word as it stood before this cell; text keeps
                            // the same string from being reported twice.
                            if(!text.equals(word.toString()) && wordComposingLister != null){
                                wordComposingLister.composingWord(word.toString());
                            }
                            text = word.toString();
                            handled = true;
                        }
                        break;

                    }
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP) {
                pointX = 0;
                pointY = 0;
                // The lists are cleared but word is kept, so endComposing receives the whole
                // dragged word.
                hoveredChars.clear();
                alreadyPassed.clear();
                invalidate();
                if(wordComposingLister != null){
                    wordComposingLister.endComposing( word.toString());
                }
                text = "";
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Replaces the letters with 25 new ones but keeps the existing rect array, so setChar must
     * have run first for the board to be drawn.
     */
    public void randomize(){
        chars = cg.generate(25);
        invalidate();
    }


    public String[] getChars(){
        return this.chars;
    }

    /**
     * Sizes rect to the number of letters; its entries stay null until the next paint fills them.
     */
    public void setChar(String[] characters){
        this.chars = characters;
        this.rect = new Rect[this.chars.length];
        invalidate();

    }

    public void timeout(){

    }

    /**
     * Turning simulation off empties both lists without a redraw, so the old path stays on screen
     * until the next invalidate.
     */
    public void setSimulation(boolean flag){
        redraw = flag;
        this.simulation = flag;
        if(!flag){
            hoveredChars.clear();
            alreadyPassed.clear();
        }
    }


    /**
     * Adds one cell id to a scripted path. It can be called off the UI thread, so the cell is
     * added and redrawn on the UI thread, which draws and touches the lists.
     */
    public void setPath(final int path){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeated id goes into alreadyPassed and is still added to hoveredChars, so
                // while simulation is on, paint draws it in the twice-selected colour.
                if(hoveredChars.contains(path)){
                    alreadyPassed.add(path);
                }
                hoveredChars.add(path);
                invalidate();
            }
        });


    }


    private WordComposingLister wordComposingLister;
    public void setWordComposingLister(WordComposingLister wordComposingLister){
        this.wordComposingLister = wordComposingLister;
    }

    /**
     * Callbacks arrive in the order startComposing, zero or more composingWord, then endComposing;
     * the boolean that endComposing returns is not read here.
     */
    public interface WordComposingLister{
        public void startComposing();
        public boolean endComposing(String path);
        public void composingWord(String path);
    }

    /**
     * One board cell with its own rounded drawable; selected, selectedTwice or normalState sets
     * the drawable's paint colour before draw.
     */
    public class Rect{
        private int top;
        private int left;
        private int right;
        private int bottom;
        private String charString;
        private ShapeDrawable mDrawable;
        private int colorSelected = 0xff3c2210;
        private int colorSelectedMoreThanOnce = 0xd8ab0802;
        private int colorNormalState = 0xff55b6f7;
        private int colorDisabled = Color.GRAY;
        private int id = 0;

        public Rect(int left , int top , int right , int bottom, int id){
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.id = id;
            mDrawable = new ShapeDrawable(new RoundRectShape(
                    new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
        }

        /**
         * Hit test with a 10 px margin: for a cell from left 10 to right 214 it accepts x from 1
         * to 203, and it accepts y only strictly between top + 10 and bottom - 10.
         */
        public boolean contains(int x, int y){
            boolean inside = false;
            if (( x +10) > left && x < (right -10) && y > (top+10) && y < (bottom-10)){
                inside = true;
            }
            return inside;
        }

        public void setColor(int color){
            mDrawable.getPaint().setColor(color);
        }

        public void selected(){
            mDrawable.getPaint().setColor(colorSelected);
        }
        public void selectedTwice(){
            mDrawable.getPaint().setColor(colorSelectedMoreThanOnce);
        }

        public void normalState(){
            mDrawable.getPaint().setColor(colorNormalState);
        }
        /**
         * A null letter overrides any selection colour with gray and draws an empty string. Text
         * size is half the cell width and the baseline sits two thirds of the way down; for a 204
         * x 204 cell the text is 102 px, starting 68 px from the left and 136 px from the top.
         */
        public void draw( Canvas canvas, String chr, int width, int height) {
            // Kept so that getChar returns the letter last drawn in this cell.
            this.charString = chr;
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(width/2);
            if(chr == null){
                mDrawable.getPaint().setColor(colorDisabled);
            }

            mDrawable.setBounds( left, top, right, bottom);
            mDrawable.draw( canvas );
            canvas.drawText((chr == null)?"":chr,left+(width/3),top+(height-height/3),paint);

        }

        public String getChar(){
            return this.charString;
        }

        public int getId() {
            return id;
        }
    }

}
