/*
 * A 3x3 noughts-and-crosses board drawn as a centred square: the player taps in X and the computer
 * answers with O half a second later. Each move is checked for a win or a full board. Every change
 * of turn text, icon, touch lock and final result goes out as a broadcast for other code to show
 * and count, so the view keeps no score itself.
 */
package com.privador.tictactoe.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privador.tictactoe.R;

public class CanvasView1E extends View {
    public static String text;
    public static String iconText;

    /**
     * The eight winning triples of cell indexes: three rows, three columns, then the two
     * diagonals.
     */
    private static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
    private static final long COMPUTER_DELAY = 500;

    /**
     * Cell index is row*3+col; 0 marks an empty cell, 'X' the player and 'O' the computer. It is
     * package-visible so tests can read the position directly.
     */
    final char[] board = new char[9];
    private boolean touchable = true;
    /**
     * Set once a game ends and never cleared, so every later tap is ignored until a new view is
     * built.
     */
    private boolean over = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held in one field so that the same Runnable that was posted can be removed again in
     * onDetachedFromWindow.
     */
    private final Runnable computerMove = this::computerMove;

    public CanvasView1E(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = "YOUR TURN";
        iconText = "X";
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is the largest square that fits, centred on the longer axis. For example, a
        // 900x1200 view gives size 900, cell 300, pad 60, left 0 and top 150.
        float size = Math.min(getWidth(), getHeight());
        float cell = size / 3, pad = cell / 5;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        paint.setColor(getContext().getColor(R.color.white));
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(left + i * cell, top, left + i * cell, top + size, paint);
            canvas.drawLine(left, top + i * cell, left + size, top + i * cell, paint);
        }
        for (int i = 0; i < 9; i++) {
            // Column is i%3 and row is i/3, matching the board's index order; with the numbers
            // above, cell 5 starts at x 600 and y 450.
            float x = left + i % 3 * cell, y = top + i / 3 * cell;
            if (board[i] == 'X') {
                paint.setColor(getContext().getColor(R.color.red_new));
                canvas.drawLine(x + pad, y + pad, x + cell - pad, y + cell - pad, paint);
                canvas.drawLine(x + cell - pad, y + pad, x + pad, y + cell - pad, paint);
            } else if (board[i] == 'O') {
                paint.setColor(getContext().getColor(R.color.green_new));
                // The circle keeps the same pad inset as the X, so its radius is cell/2 - pad,
                // which is 90 for a 300 cell.
                canvas.drawCircle(x + cell / 2, y + cell / 2, cell / 2 - pad, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when it ignores an event. Only the first touch-down counts, and taps
        // are refused while the board is locked or the game is over.
        if (event.getAction() != MotionEvent.ACTION_DOWN || !touchable || over) {
            return true;
        }
        float size = Math.min(getWidth(), getHeight());
        // Math.floor rather than an int cast, so a tap just left of or above the grid gives -1,
        // not 0. For example, (450, 700) on a 900x1200 view gives col floor(1.5)=1 and row
        // floor(1.83)=1, which is cell 4.
        int col = (int) Math.floor((event.getX() - (getWidth() - size) / 2) * 3 / size);
        int row = (int) Math.floor((event.getY() - (getHeight() - size) / 2) * 3 / size);
        // Taps in the margins outside the square, or on a taken cell, change nothing.
        if (col < 0 || col > 2 || row < 0 || row > 2 || board[row * 3 + col] != 0) {
            return true;
        }
        board[row * 3 + col] = 'X';
        invalidate();
        // If this move ended the game, end() has already sent the final broadcasts and no computer
        // move is scheduled.
        if (!finished('X')) {
            // TOUCH carries YES whenever the player's turn ends (here and in end) and NO when it
            // comes back in computerMove.
            send("TOUCH", "touch", "YES");
            send("TEXT", "text", "COMPUTER'S TURN");
            send("ICON_TEXT", "iconText", "O");
            // The computer answers COMPUTER_DELAY (500 ms) later on the view's thread, not inside
            // this touch event.
            postDelayed(computerMove, COMPUTER_DELAY);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A move still pending when the screen goes must not report into the next game.
        removeCallbacks(computerMove);
        super.onDetachedFromWindow();
    }

    private void computerMove() {
        // A free cell always exists here, because this move is only posted when finished('X')
        // found the board not full.
        board[pick()] = 'O';
        invalidate();
        if (!finished('O')) {
            send("TEXT", "text", "YOUR TURN");
            send("ICON_TEXT", "iconText", "X");
            send("TOUCH", "touch", "NO");
        }
    }

    /** A cell that completes O's line, else one that blocks X's, else the first free one. */
    private int pick() {
        // O is tried before X, so a winning cell beats a blocking one; within each mark the lowest
        // free index wins. Example: with X at 3, 4 and 6 and O at 0 and 1, cell 2 completes O's
        // top row and is taken, though X threatens 2 and 5.
        for (char mark : new char[]{'O', 'X'}) {
            for (int i = 0; i < 9; i++) {
                if (board[i] == 0) {
                    board[i] = mark;
                    boolean line = wins(mark);
                    // The trial mark is always undone before returning, so probing leaves the
                    // board as it was.
                    board[i] = 0;
                    if (line) {
                        return i;
                    }
                }
            }
        }
        // indexOf(0) finds the first '\0' char, that is, the first empty cell. After a first X at
        // 4 no line can be made, so O takes 0.
        return new String(board).indexOf(0);
    }

    private boolean wins(char mark) {
        for (int[] line : LINES) {
            if (board[line[0]] == mark && board[line[1]] == mark && board[line[2]] == mark) {
                return true;
            }
        }
        return false;
    }

    private boolean finished(char mark) {
        // The win test comes before the full-board test, so a move that fills the last cell and
        // completes a line counts as a win, not a draw.
        if (wins(mark)) {
            end(mark == 'X' ? "YOU WIN!" : "YOU LOSE!", mark == 'X' ? "WIN" : "LOSS");
        } else if (new String(board).indexOf(0) < 0) {
            end("IT'S A DRAW!", "DRAW");
        }
        // Returns over as end() left it, which is false when the game goes on.
        return over;
    }

    private void end(String message, String result) {
        // over is set before broadcasting, so any tap that arrives after the result is already
        // refused.
        over = true;
        send("TOUCH", "touch", "YES");
        send("TEXT", "text", message);
        send("ICON_TEXT", "iconText", "-");
        // The result goes under the extra key RESULT as WIN, LOSS or DRAW, after the touch, text
        // and icon updates.
        send("RESULT", "RESULT", result);
    }

    private void send(String action, String key, String value) {
        // Each action becomes "android.intent.action." plus its name, for example
        // android.intent.action.TEXT with the extra text; the view only broadcasts and never
        // touches other views directly.
        getContext().sendBroadcast(new Intent("android.intent.action." + action).putExtra(key, value));
    }
}
